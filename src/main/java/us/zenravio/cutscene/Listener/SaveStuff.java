/*
 * Records a cutscene while a player is in Command.creatingMode. Each move event saves the player's
 * position and view as the next numbered frame of the selected scene slot, and a per-tick timer
 * adds up the recording length. A left-click ends recording, marks the scene as previewed, sets
 * fly and walk speed to 0.1 and 0.2, and opens the main menu 10 ticks later. The static maps and
 * lists are keyed by Player and shared with other listeners; the random generator is also used for
 * menu sounds.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Commands.Command;
import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.Noteblock;

public class SaveStuff implements Listener {

    /**
     * Marks players whose recording timer is already running; in this file the value is only set
     * to 0.0 and is not used as the elapsed time.
     */
    public static HashMap<Player, Double> startTimerList = new HashMap<>();
    public static HashMap<Player, String> CameraTypeMap = new HashMap<>();

    /**
     * Besides the frame, every call writes all the scene-level settings below back to their
     * defaults, including time 0, and saves the whole config.
     */
    public static void saveLocationInConfig(Player player, String sceneName, int saveSlot, Location playerLocation, int frameIndex) {

        FileConfiguration config = CutScene.plugin.getConfig();
        double x = playerLocation.getX();
        double y = playerLocation.getY();
        double z = playerLocation.getZ();
        double pitch = (double) playerLocation.getPitch();
        double yaw = (double) playerLocation.getYaw();

        config.set("scenes." + saveSlot + ".cameraType", "Easy Camera");
        config.set("scenes." + saveSlot + ".world", player.getWorld().getName());
        config.set("scenes." + saveSlot + ".time", 0);
        config.set("scenes." + saveSlot + ".blockBreak", "None");
        config.set("scenes." + saveSlot + ".walkOnBlock", "None");
        config.set("scenes." + saveSlot + ".playOnJoin", false);
        config.set("scenes." + saveSlot + ".statusBlockBreak", false);
        config.set("scenes." + saveSlot + ".statusWalkOnBlock", false);
        config.set("scenes." + saveSlot + ".statusOpenChest", false);
        config.set("scenes." + saveSlot + ".statusTeleportEnd", false);
        config.set("scenes." + saveSlot + ".statusNearLocation", false);
        config.set("scenes." + saveSlot + ".xEnd", 0);
        config.set("scenes." + saveSlot + ".yEnd", 0);
        config.set("scenes." + saveSlot + ".zEnd", 0);
        config.set("scenes." + saveSlot + ".pitchEnd", 0);
        config.set("scenes." + saveSlot + ".yawEnd", 0);
        config.set("scenes." + saveSlot + ".xNearLocation", 0);
        config.set("scenes." + saveSlot + ".yNearLocation", 0);
        config.set("scenes." + saveSlot + ".zNearLocation", 0);
        config.set("scenes." + saveSlot + ".rangeNearLocation", 0);
        config.set("scenes." + saveSlot + ".startAnimation", false);
        config.set("scenes." + saveSlot + ".playOnce", false);
        config.set("scenes." + saveSlot + ".song", "None");
        config.set("scenes." + saveSlot + ".statusSong", false);

        config.set("scenes." + saveSlot + ".name", sceneName);
        // Each frame is stored under its own index: scenes.<slot>.<frameIndex>.x and so on.
        config.set("scenes." + saveSlot + "." + frameIndex + ".x", x);
        config.set("scenes." + saveSlot + "." + frameIndex + ".y", y);
        config.set("scenes." + saveSlot + "." + frameIndex + ".z", z);
        config.set("scenes." + saveSlot + "." + frameIndex + ".pitch", pitch);
        config.set("scenes." + saveSlot + "." + frameIndex + ".yaw", yaw);

        CutScene.plugin.saveConfig();

    }

    /**
     * Removes the whole scenes.<slot> subtree, frames and settings together; the config is saved
     * even when no scenes section exists.
     */
    public static void deleteLocationConfig(int saveSlot) {

        FileConfiguration config = CutScene.plugin.getConfig();

        if (config.contains("scenes")) {

            config.set("scenes." + saveSlot, null);

        }

        CutScene.plugin.saveConfig();

    }

    /**
     * Players whose short note is on cooldown; an entry is removed 30 ticks after it was added, or
     * when recording ends.
     */
    public static List<Player> playShortSound = new ArrayList<>();
    /**
     * Shared generator, also used by PositionTransitionInventoryListener for sound pitches.
     */
    public static Random random = new Random();

    @EventHandler
    public void onMove(PlayerMoveEvent event) {

        Player player = event.getPlayer();
        FileConfiguration config = CutScene.plugin.getConfig();

        if (Command.creatingMode.contains(player)) {

            // Short note sound while recording, at most once every 30 ticks

            if (!playShortSound.contains(player)) {
                // nextInt(3) + 1 gives 1, 2 or 3 as the argument to Noteblock.playSound.
                Noteblock.playSound(player, random.nextInt(3) + 1);

                playShortSound.add(player);

                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> playShortSound.remove(player), 30);
            }

            // The frame index starts at 0 for a player with no entry and grows by one per move
            // event, so frames land at scenes.<slot>.0, scenes.<slot>.1 and so on.
            int frameIndex = Command.frameIndexMap.getOrDefault(player.getUniqueId(), 0);
            int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

            saveLocationInConfig(player, Command.sceneName.getOrDefault(player.getUniqueId(), null), saveSlot, player.getLocation(), frameIndex);
            Command.frameIndexMap.put(player.getUniqueId(), frameIndex + 1);


            // Only the first move event of a recording starts a timer; the marker stays until 10
            // ticks after the left-click that ends recording.
            if (!startTimerList.containsKey(player)) {

                // A one-element array lets the anonymous runnable change the counter; it starts at
                // 0.0 because the player is absent from the map here.
                final double[] secs = {startTimerList.getOrDefault(player, 0.0)};
                BukkitRunnable task = new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Adds 0.05 seconds per tick, a tick being a twentieth of a second, so 40
                        // ticks add up to about 2.0.
                        secs[0] += 0.05;
                        // Once recording has stopped, the total is written to scenes.<slot>.time
                        // and the task cancels itself. The slot is looked up again at that moment.
                        if (!Command.creatingMode.contains(player)) {

                            int save = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

                            config.set("scenes." + save + ".time", secs[0]);
                            CutScene.plugin.saveConfig();

                            this.cancel();
                        }
                    }
                };
                // Runs every tick, starting at once.
                task.runTaskTimer(CutScene.plugin, 0, 1);

                startTimerList.put(player, 0.0);
            }
        }
    }

    @EventHandler
    public void endScenePunch(PlayerInteractEvent e) {

        Player player = e.getPlayer();

        // Either kind of left-click ends recording; other actions are ignored.
        if (e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK) {

            if (Command.creatingMode.contains(player)) {

                // Taking the player out of creatingMode is what makes the running timer save the
                // time and stop on its next tick.
                Command.creatingMode.remove(player);
                playShortSound.remove(player);

                int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

                CutScene.config.set("scenes." + saveSlot + ".previewed", true);
                CutScene.plugin.saveConfig();

                player.sendTitle("§a§lSAVED!", "§7...", 10, 40, 10);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                CameraListener.isCreatingAScene.remove(player);
                player.setFlySpeed(.1f);
                player.setWalkSpeed(.2f);

                // After 10 ticks the main menu opens and the timer marker is cleared, so the next
                // recording starts a fresh timer.
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    MainInventory.CutsceneInventory(player);
                    startTimerList.remove(player);
                }, 10);

            }

        }

    }


}
