/*
 * Runs the cutscene menus and scene playback for players. Clicks in the main scene list and the
 * scene editor read, toggle and save keys under scenes.<slot> in the plugin config. Chat messages
 * and block placements finish the prompts that are marked by a metadata flag on the player.
 * playScene turns a stored scene into scheduled tasks: an invisible armor stand moves frame by
 * frame while the player spectates it, and titles, commands, messages, explosions, action bars, a
 * song and particles fire at tick offsets on the same timeline. State is shared through static
 * lists and maps here and in AdvancedCameraListener, Command and CameraListener, and a random run
 * ID kept per player lets the tasks of a replaced run stop themselves. Creating a scene goes from
 * the name prompt to a yes/no speed question, an optional speed setup and the countdown in
 * createAScene, while quitting clears the flags and undoes a running scene's game mode and
 * position.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;

import us.zenravio.cutscene.Animations.BombAlert;
import us.zenravio.cutscene.Animations.ContinuumRift;
import us.zenravio.cutscene.Animations.CursedPath;
import us.zenravio.cutscene.Animations.GoblinAttack;
import us.zenravio.cutscene.Animations.HappyBirthday;
import us.zenravio.cutscene.Animations.NonAnimationParticleContainer;
import us.zenravio.cutscene.Animations.NonAnimationParticleEffect;
import us.zenravio.cutscene.Animations.RunItBack;
import us.zenravio.cutscene.Commands.Command;
import us.zenravio.cutscene.Commands.SongManager;
import us.zenravio.cutscene.Commands.StopCutscene;
import us.zenravio.cutscene.Inventory.AnimationInventory;
import us.zenravio.cutscene.Inventory.CameraTypesInventory;
import us.zenravio.cutscene.Inventory.CollectionInventory;
import us.zenravio.cutscene.Inventory.IndividualOptionInventory;
import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Inventory.ParticleInventory;
import us.zenravio.cutscene.Inventory.PositionTransitionInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;

/**
 * The handlers are instance methods picked up through the Bukkit Listener interface. playScene,
 * createAScene, changeOnJoinDelay and changeSpeedStuff are static, so they can be called without a
 * listener instance.
 */
public class MainInventoryListener implements Listener {

    /**
     * Metadata keys that mark a pending prompt. typeNameInChat answers selectSceneNameMD and
     * EditNearRangeMD, placeEditing answers the two block keys, and onQuitRemoveAll clears all
     * four so a prompt does not outlive the session.
     */
    public static String selectSceneNameMD = "SelectScene";
    public static String EditingBlockBreakMD = "BreakBlockMD";
    public static String EditingStepOnBlockMD = "StepOnBlockMD";
    public static String EditNearRangeMD = "NearRangeMD";

    /**
     * Scene slot the editor works on, set from main-menu clicks. Editor toggles, chat prompts and
     * block picks read it with a default of 0, so a player without an entry edits scene 0.
     */
    public static HashMap<UUID, Integer> shortSaveSlotMap = new HashMap<>();
    /**
     * Game mode the player had when playScene started. onQuitRemoveAll restores it if the player
     * leaves during a scene, while a normal ending uses a copy captured inside playScene instead.
     */
    public static HashMap<UUID, GameMode> getGamemodeMap = new HashMap<>();

    /**
     * Players whose current run has shown its first frame. While they are listed here and still in
     * isCurrentInAKingscene, their sneak toggles are cancelled. The end task and the quit handler
     * remove them.
     */
    private static final List<Player> thisNoLeaveCauseInACutscene = new ArrayList<>();
    /**
     * playScene appends the player on every call, and as an ArrayList it keeps one entry per call.
     */
    public static List<Player> wasInAEasyCutscene = new ArrayList<>();
    /**
     * Cancels sneak toggles for players in a running camera path, so spectating cannot be left by
     * sneaking. A stopped scene no longer counts.
     */
    @EventHandler
    public void noSmoothLeave(PlayerToggleSneakEvent e) {
        Player player = e.getPlayer();
        if (thisNoLeaveCauseInACutscene.contains(player) && AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
            e.setCancelled(true);
        }
    }

    /**
     * Moves the given stand rather than spawning one, then puts the player in spectator mode
     * watching it. Pitch and Yaw arrive in that order but Location takes yaw first, so they are
     * swapped when the location is built. Calling this for every frame is what makes the camera
     * follow the stand.
     */
    public static void spawnStand(Player player, ArmorStand stand, World world, double X, double Y, double Z, float Pitch, float Yaw) {

        stand.teleport(new Location(world, X, Y, Z, Yaw, Pitch));

        player.setGameMode(GameMode.SPECTATOR);
        player.setSpectatorTarget(stand);
    }

    /**
     * Players whose scene reached its normal end. A new playScene call and the smart chunk
     * loader's shutdown remove the player again.
     */
    public static List<Player> quickFinishedChunkList = new ArrayList<>();

    /**
     * Plays the scene stored under scenes.<Slot>. Registration and the camera stand come first,
     * then every effect and frame is scheduled against one tick counter, DelayNumber, so they all
     * shift together when the start is delayed. Nothing here waits; the method returns once the
     * tasks are queued.
     */
    public static void playScene(Player player, int Slot) {

        // Only an explicit previewed: false stops playback; a scene without the key plays.
        if (CutScene.config.contains("scenes." + Slot + ".previewed")) {
            if (!CutScene.config.getBoolean("scenes." + Slot + ".previewed", false)) {
                player.sendMessage(CutScene.PluginPrefix + "§cThis Kingscene has not been set up correctly.");
                player.playSound(player.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, 0.5f);
                return;
            }
        }

        // The player is registered before any task exists, because the watchdog, frame, loader and
        // end tasks below all test isCurrentInAKingscene or the run ID to decide whether they may
        // still act.
        AdvancedCameraListener.saveStartLocation.put(player.getUniqueId(), player.getLocation());
        AdvancedCameraListener.isCurrentInAKingscene.add(player);
        getGamemodeMap.put(player.getUniqueId(), player.getGameMode());
        wasInAEasyCutscene.add(player);

        quickFinishedChunkList.remove(player);

        // A fresh random run ID replaces any earlier one for this player. The frame, loader and
        // end tasks compare against the value captured here, so the tasks of an earlier run stop
        // acting once this put has happened.
        int CutsceneID = SaveStuff.random.nextInt(1, 1000);
        AdvancedCameraListener.getPlayerCutsceneID.put(player.getUniqueId(), CutsceneID);

        if (CutScene.config.getBoolean("scenes." + Slot + ".statusHideChat", false)) {
            AdvancedCameraListener.hideChatForThisPlayer.add(player);
            // 250 blank lines push the visible chat history off screen for the length of the
            // scene.
            for (int i = 0; i < 250; i++) {
                player.sendMessage("§e");
            }
        }

        FileConfiguration cfg = CutScene.plugin.getConfig();
        // Captured before the player becomes a spectator; the end task puts the player back in
        // this mode.
        GameMode gameMode = player.getGameMode();

        Location standLoc = player.getLocation();

        player.setAllowFlight(true);
        player.setFlying(true);

        // The stand starts two blocks behind where the player looks. getDirection is a unit
        // vector, so a player at z=10 facing +z gets a stand at z=8.
        standLoc.add(standLoc.getDirection().multiply(-2));
        ArmorStand stand = player.getWorld().spawn(standLoc, ArmorStand.class);
        // The metadata key is the player's UUID followed by Honig, which links the stand to the
        // player it films.
        stand.setMetadata(String.valueOf(player.getUniqueId()) + "Honig", new FixedMetadataValue(CutScene.plugin, String.valueOf(player.getUniqueId()) + "Honig"));
        stand.setGravity(false);
        stand.setVisible(false);
        stand.setInvulnerable(true);
        stand.setBasePlate(false);
        stand.setArms(true);

        // Stands in KingsceneEntities are skipped by the hide and show loops below, so those loops
        // leave the camera stands visible.
        CutScene.KingsceneEntities.add(stand);

        // Watchdog every 5 ticks. Once the player is no longer in isCurrentInAKingscene, the stand
        // is removed, and the next pass finds it dead and cancels.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (stand.isDead()) {
                    cancel();
                    return;
                }

                if (!AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
                    stand.remove();
                }
            }
        }.runTaskTimer(CutScene.plugin, 5, 5);

        // Everything scheduled below sits inside this check. Without a scenes section, only the
        // inventory close and ApplyPlayerHideLogic.Start after it run.
        if (cfg.contains("scenes")) {

            // Tick offset shared by all tasks. Blindness sets it to 20 and a start animation sets
            // it to 60 or 70, replacing the value rather than adding to it, so blindness plus
            // ContinuumRift gives 70, not 90. The frame loop then adds 1 per key.
            int DelayNumber = 0;
            int keyCount = 0;
            double FX = 0, FY = 0, FZ = 0;
            float FPitch = 0, FYaw = 0;
            String worldEnd = "world";
            boolean statusTeleportEnd = false;

            boolean statusSong = cfg.getBoolean("scenes." + Slot + ".statusSong");
            // Frame 0 doubles as the start position: the player is teleported there before the
            // first scheduled frame.
            double sx = cfg.getDouble("scenes." + Slot + ".0.x");
            double sy = cfg.getDouble("scenes." + Slot + ".0.y");
            double sz = cfg.getDouble("scenes." + Slot + ".0.z");
            float sPitch = (float) cfg.getDouble("scenes." + Slot + ".0.pitch");
            float sYaw = (float) cfg.getDouble("scenes." + Slot + ".0.yaw");
            boolean statusTeleportToCutsceneStartLocation = cfg.getBoolean("scenes." + Slot + ".statusTeleportToCutsceneStart", false);
            boolean statusSmartChunkLoader = cfg.getBoolean("scenes." + Slot + ".statusSmartChunkLoader");
            boolean statusBlindness = cfg.getBoolean("scenes." + Slot + ".statusBlindness");

            boolean hideArmorStand = cfg.getBoolean("scenes." + Slot + ".hideArmorStand", false);

            if (hideArmorStand) {
                AdvancedCameraListener.hidArmorStands.add(player);
                // Every armor stand in the player's current world that is not a camera stand is
                // hidden for this player only; the end task shows them again.
                for (ArmorStand s : player.getWorld().getEntitiesByClass(ArmorStand.class)) {
                    if (!CutScene.KingsceneEntities.contains(s)) {
                        player.hideEntity(CutScene.plugin, s);
                    }
                }
            }

            boolean hideScoreboard = cfg.getBoolean("scenes." + Slot + ".hideScoreboard", false);
            if (hideScoreboard) {
                // The current scoreboard is saved and an empty new one is shown; the end task
                // restores the saved one.
                AdvancedCameraListener.saveScoreboard.put(player.getUniqueId(), player.getScoreboard());
                player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
            }

            if (statusBlindness) {
                // 40 ticks of blindness at amplifier 1, without ambient glow or particles,
                // covering the 20-tick shift given to the timeline.
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 1, false,  false));
                DelayNumber = 20;
                // For 20 ticks the player is teleported onto their own position each tick, which
                // holds them in place while blind. Time counts from 0 to 19, and the 21st run
                // cancels.
                new BukkitRunnable() {
                    int Time = 0;
                    @Override
                    public void run() {
                        if (Time == 20) {
                            cancel();
                            return;
                        }
                        player.teleport(player.getLocation());

                        Time++;
                    }
                }.runTaskTimer(CutScene.plugin, 0, 1);
            }

            // Saved before the jump to the scene start, so it still holds where the player stood.
            // onQuitRemoveAll teleports the player back here.
            AdvancedCameraListener.startLocationForStopCommand.put(player.getUniqueId(), player.getLocation());
            String songString = cfg.getString("scenes." + Slot + ".song");
            String worldString = cfg.getString("scenes." + Slot + ".world");
            World world = Bukkit.getWorld(worldString);

            // Playback stops here if the scene world is missing. The stand and the lists filled
            // above are already set up by this point, so the stop command's cleanup undoes them.
            if (world == null) {
                player.sendMessage(CutScene.PluginPrefix + "§cWorld: §4" + worldString + " §cis not loaded or does not exist!");
                StopCutscene.removeCleanFromKingscenes(player);
                return;
            }

            // Location takes yaw before pitch, hence the order.
            player.teleport(new Location(world, sx, sy, sz, sYaw, sPitch));
            Location origin = player.getLocation();
            origin.add(origin.getDirection().multiply(-2));

            stand.teleport(origin);

            // Start animations are matched case-insensitively against the names AnimationInventory
            // offers. RunItBack plays without moving the timeline, the others push it to 60 or 70
            // ticks, and BombAlert's start is itself fired 4 ticks later.
            String startAnimationString = cfg.getString("scenes." + Slot + ".startAnimation");
            if (startAnimationString != null && startAnimationString.equalsIgnoreCase(AnimationInventory.RunItBackString)) {
                RunItBack.playAnimation(player);
            }
            if (startAnimationString != null && startAnimationString.equalsIgnoreCase(AnimationInventory.ContinuumRiftString)) {
                DelayNumber = 70;
                ContinuumRift.playAnimation(player);
            }
            if (startAnimationString != null && startAnimationString.equalsIgnoreCase(AnimationInventory.CursedPathString)) {
                DelayNumber = 60;
                CursedPath.playAnimation(player);
            }
            if (startAnimationString != null && startAnimationString.equalsIgnoreCase(AnimationInventory.HappyBirthdayString)) {
                DelayNumber = 70;
                HappyBirthday.playAnimation(player);
            }
            if (startAnimationString != null && startAnimationString.equalsIgnoreCase(AnimationInventory.GoblinAttackString)) {
                DelayNumber = 70;
                GoblinAttack.playAnimation(player);
            }
            if (startAnimationString != null && startAnimationString.equalsIgnoreCase(AnimationInventory.BombAlertString)) {
                DelayNumber = 60;
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    BombAlert.spawnStartAnimation(player);
                }, 4);
            }
            // A song plays only when the NoteBlockAPI plugin is loaded, a song other than None is
            // set and statusSong is true. It starts at DelayNumber as it stands now, before the
            // frame loop adds to it.
            if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
                if (songString != null) {
                    if (!songString.equalsIgnoreCase("None") && statusSong) {
                        // The lambda needs an effectively final copy because DelayNumber keeps
                        // changing below.
                        int finalDelayNumber = DelayNumber;
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                            SongManager.PlaySong(player, songString);
                        }, finalDelayNumber);
                    }
                }
            }

            if (cfg.contains("scenes." + Slot)) {
                String scenePath = "scenes." + Slot;
                // Only the direct keys of the scene are scanned. Timed events are keys whose names
                // start with titleID, commandID, sendMessageID, createExplosionID or actionBarID.
                // Their entrance is given in seconds, turned into ticks by ×20 and shifted by
                // DelayNumber.
                Set<String> keys = cfg.getConfigurationSection(scenePath).getKeys(false);

                for (String key : keys) {
                    if (key.startsWith("titleID")) {
                        String titleEntryPath = scenePath + "." + key;
                        String Line1 = cfg.getString(titleEntryPath + ".titleLine1", "Default First Line");
                        String Line2 = cfg.getString(titleEntryPath + ".titleLine2", "Default Second Line");
                        // Entrance and stay default to one second. With titleEntrance 3 and
                        // DelayNumber 70, the title shows at tick 3×20+70=130 and stays 20 ticks
                        // between 10-tick fades.
                        int titleEntrance = cfg.getInt(titleEntryPath + ".titleEntrance", 1);
                        int titleStay = cfg.getInt(titleEntryPath + ".titleStay", 1) * 20;

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // %empty% in the second line is replaced by nothing, so a second
                                // line of just %empty% shows as an empty subtitle.
                                player.sendTitle(Line1, Line2.replace("%empty%", ""), 10, titleStay, 10);
                            }
                        }.runTaskLater(CutScene.plugin, (titleEntrance * 20L) + DelayNumber);
                    }

                    if (key.startsWith("commandID")) {
                        String commandEntryPath = scenePath + "." + key;
                        String command = cfg.getString(commandEntryPath + ".command", "somethingiswronghuh");
                        // Commands, messages, explosions and action bars default to an entrance of
                        // 0 and fire right at DelayNumber; titles default to one second.
                        int commandEntrance = cfg.getInt(commandEntryPath + ".commandEntrance", 0);
                        long commandEntranceLoop = commandEntrance * 20L;

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The command runs as the player, with %player% replaced by the
                                // player's name.
                                player.performCommand(command.replace("%player%", player.getName()));
                            }
                        }.runTaskLater(CutScene.plugin, commandEntranceLoop + DelayNumber);
                    }

                    if (key.startsWith("sendMessageID")) {
                        String sendMessageEntryPath = scenePath + "." + key;
                        String message = cfg.getString(sendMessageEntryPath + ".sendMessage", "somethingiswronghuh");
                        int sendMessageEntrance = cfg.getInt(sendMessageEntryPath + ".sendMessageEntrance", 0);
                        long sendMessageEntranceLoop = sendMessageEntrance * 20L;

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                player.sendMessage(message);
                            }
                        }.runTaskLater(CutScene.plugin, sendMessageEntranceLoop + DelayNumber);
                    }

                    if (key.startsWith("createExplosionID")) {
                        String createExplosionEntryPath = scenePath + "." + key;
                        int createExplosionEntrance = cfg.getInt(createExplosionEntryPath + ".createExplosionEntrance", 0);
                        long createExplosionEntranceLoop = createExplosionEntrance * 20L;

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The explosion appears one block ahead of where the player looks.
                                // It is drawn with player.spawnParticle, so only this player sees
                                // it.
                                Location explosionLoc = player.getLocation();
                                explosionLoc.add(explosionLoc.getDirection().multiply(1));
                                player.spawnParticle(Particle.EXPLOSION_HUGE, explosionLoc, 0, 0, 0, 0, 1);
                                player.spawnParticle(Particle.EXPLOSION_HUGE, explosionLoc, 0, 0, 0, 0, 1);
                                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1, 1);
                            }
                        }.runTaskLater(CutScene.plugin, createExplosionEntranceLoop + DelayNumber);
                    }

                    if (key.startsWith("actionBarID")) {
                        String actionBarEntryPath = scenePath + "." + key;
                        String message = cfg.getString(actionBarEntryPath + ".message", "somethingiswronghuh");
                        int actionBarEntrance = cfg.getInt(actionBarEntryPath + ".actionBarEntrance", 0);
                        long actionBarEntranceLoop = actionBarEntrance * 20L;
                        // The action bar is resent every 20 ticks. Runs with Timer 0, 1 and 2 send
                        // it and the fourth run cancels, giving three sends 20 ticks apart.
                        new BukkitRunnable() {
                            int Timer = 0;
                            @Override
                            public void run() {
                                if (Timer == 3) {
                                    cancel();
                                    return;
                                }

                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));

                                Timer++;
                            }
                        }.runTaskTimer(CutScene.plugin, actionBarEntranceLoop + DelayNumber, 20);
                    }
                }
            }

            // Particles start at the current DelayNumber; an unset particle is passed on as
            // §cNone.
            NonAnimationParticleContainer.Play(player, cfg.getString("scenes." + Slot + ".particle", "§cNone"), DelayNumber);

            boolean smartChunkLoaderDone = false;
            // Every direct key of the scene, frames and settings alike, gets one frame task and
            // one tick, in the section's key order. With DelayNumber 20 and keys a, b and c, their
            // tasks run at ticks 20, 21 and 22.
            for (String timestamp : cfg.getConfigurationSection("scenes." + Slot).getKeys(false)) {

                double X = cfg.getDouble("scenes." + Slot + "." + timestamp + ".x");
                double Y = cfg.getDouble("scenes." + Slot + "." + timestamp + ".y");
                double Z = cfg.getDouble("scenes." + Slot + "." + timestamp + ".z");
                float Pitch = (float) cfg.getDouble("scenes." + Slot + "." + timestamp + ".pitch");
                float Yaw = (float) cfg.getDouble("scenes." + Slot + "." + timestamp + ".yaw");

                // The end position is read again on every pass. The values are the same each time,
                // and the last read is what the end task uses.
                double XEnd = cfg.getDouble("scenes." + Slot + ".xEnd");
                double YEnd = cfg.getDouble("scenes." + Slot + ".yEnd");
                double ZEnd = cfg.getDouble("scenes." + Slot + ".zEnd");
                float PitchEnd = (float) cfg.getDouble("scenes." + Slot + ".pitchEnd");
                float YawEnd = (float) cfg.getDouble("scenes." + Slot + ".yawEnd");
                // Loader interval is given in seconds with a default of 5, which makes 100 ticks
                // between runs.
                int intervals = cfg.getInt("scenes." + Slot + ".smartChunkLoaderIntervals", 5) * 20;

                statusTeleportEnd = cfg.getBoolean("scenes." + Slot + ".statusTeleportEnd");

                FX = XEnd;
                FY = YEnd;
                FZ = ZEnd;
                FPitch = PitchEnd;
                FYaw = YawEnd;

                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // Keys that are not frames have no x, y or z and read back as 0, so they
                        // are dropped here. A frame with only one or two coordinates at 0 still
                        // moves the camera.
                        if (!(X == 0 && Y == 0 && Z == 0)) {
                            // The first frame with coordinates marks the run as leave-protected,
                            // so noSmoothLeave starts cancelling sneaks from this tick.
                            // setSneaking(false) first drops a sneak the player is already
                            // holding.
                            if (!thisNoLeaveCauseInACutscene.contains(player)) {
                                if (AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
                                    player.setSneaking(false);
                                    thisNoLeaveCauseInACutscene.add(player);
                                }
                            }

                            // If the player left the scene, or a newer run replaced this run's
                            // ID, before this frame's tick, the stand is removed here instead of
                            // being moved.
                            if (AdvancedCameraListener.isCurrentInAKingscene.contains(player) && AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1) == CutsceneID) {
                                // spawnStand moves the existing stand within the player's current
                                // world, where the start teleport put the player.
                                spawnStand(player, stand, player.getWorld(), X, Y, Z, Pitch, Yaw);
                            } else {
                                stand.remove();
                                cancel();
                            }
                        }
                    }
                }.runTaskLater(CutScene.plugin, DelayNumber);

                // At most one loader is started per run, on the first key. It begins at once, at
                // tick 0, rather than at DelayNumber.
                if (!smartChunkLoaderDone) {
                    if (statusSmartChunkLoader) {

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // The loader cancels on its first run after the player has left
                                // this run, being no longer listed in isCurrentInAKingscene or
                                // holding a newer run's ID. On every other run it may clear the
                                // spectator target, which the next frame sets again.
                                if (!AdvancedCameraListener.isCurrentInAKingscene.contains(player) || AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1) != CutsceneID) {
                                    quickFinishedChunkList.remove(player);
                                    cancel();
                                    return;
                                }
                                if (player.getGameMode() == GameMode.SPECTATOR) {
                                    if (AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
                                        player.setSpectatorTarget(null);
                                    }
                                }
                            }
                        }.runTaskTimer(CutScene.plugin, 0, intervals);
                        smartChunkLoaderDone = true;
                    }
                }

                keyCount = keyCount + 1;
                DelayNumber = DelayNumber + 1;
            }

            // keyCount counts the keys visited, so the end task is scheduled only when the scene
            // section has at least one key. It runs on the same tick as the last frame, after all
            // earlier frames.
            if (keyCount > 0) {
                // Effectively final copies for the end task. finalEndWorld comes from worldEnd,
                // default world, which the editor's ender pearl click records together with the
                // end position.
                double finalFX = FX;
                double finalFY = FY;
                double finalFZ = FZ;
                float finalFPitch = FPitch;
                float finalFYaw = FYaw;
                boolean finalStatusTeleportEnd = statusTeleportEnd;
                World finalEndWorld = Bukkit.getWorld(cfg.getString("scenes." + Slot + ".worldEnd", "world"));
                // The end task is scheduled at the DelayNumber left after the loop, one past the
                // last frame. With a base of 0 and 30 keys, frames run at ticks 0 to 29 and this
                // task runs at tick 30.
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // A stopped run, or one replaced by a newer run, ends nothing.
                        if (AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1) != CutsceneID) return;

                        // Endless mode is read when the end is reached, not at the start. If it is
                        // set, nothing is undone: the player keeps spectating the stand at the
                        // last frame and stays in the run's lists.
                        boolean endless = cfg.getBoolean("scenes." + Slot + ".statusEndlessMode", false);
                        if (endless) {
                            cancel();
                            return;
                        }

                        // Restores the game mode captured before spectating and removes the stand.
                        // Dropping the player from isCurrentInAKingscene a few lines down also
                        // stops the sneak block and lets the watchdog cancel on its next pass.
                        player.setGameMode(gameMode);
                        stand.remove();
                        thisNoLeaveCauseInACutscene.remove(player);
                        if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
                            // The player is put on the stop lists of SongManager and
                            // NonAnimationParticleEffect. The song list is used only when
                            // NoteBlockAPI is loaded, the same condition under which the song was
                            // started.
                            SongManager.stopTheSongList.add(player);
                        }
                        NonAnimationParticleEffect.stopParticle.add(player);
                        AdvancedCameraListener.isCurrentInAKingscene.remove(player);

                        AdvancedCameraListener.hideChatForThisPlayer.remove(player);

                        quickFinishedChunkList.add(player);

                        // Both end teleports can apply, and the start-location one runs second, so
                        // with both on the player ends at the start. A missing saved start falls
                        // back to 0, 0, 0 in the world named world.
                        if (finalStatusTeleportEnd) {
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                            player.teleport(new Location(finalEndWorld, finalFX, finalFY, finalFZ, finalFYaw, finalFPitch));
                        }

                        if (statusTeleportToCutsceneStartLocation) {
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                            Location startLocation = AdvancedCameraListener.saveStartLocation.getOrDefault(player.getUniqueId(), new Location(Bukkit.getWorld("world"), 0, 0, 0));
                            player.teleport(startLocation);

                            AdvancedCameraListener.saveStartLocation.remove(player.getUniqueId());
                        }

                        // Stands hidden at the start are shown again. The loop looks at the world
                        // the player is in now and skips camera stands.
                        if (AdvancedCameraListener.hidArmorStands.contains(player)) {
                            for (ArmorStand s : player.getWorld().getEntitiesByClass(ArmorStand.class)) {
                                if (!CutScene.KingsceneEntities.contains(s)) {
                                    player.showEntity(CutScene.plugin, s);
                                }
                            }
                            AdvancedCameraListener.hidArmorStands.remove(player);
                        }

                        // A saved scoreboard is restored and its entry dropped; a null entry is
                        // simply dropped.
                        if (AdvancedCameraListener.saveScoreboard.containsKey(player.getUniqueId())) {
                            Scoreboard scoreboard = AdvancedCameraListener.saveScoreboard.getOrDefault(player.getUniqueId(), null);
                            if (scoreboard != null) {
                                player.setScoreboard(scoreboard);
                            }
                            AdvancedCameraListener.saveScoreboard.remove(player.getUniqueId());
                        }
                    }
                }.runTaskLater(CutScene.plugin, DelayNumber);
            }
        }

        // Runs whether or not scenes exist, after all tasks are queued.
        player.closeInventory();

        ApplyPlayerHideLogic.Start(player, Slot);
    }

    /**
     * Counts down 3, 2, 1 with titles one second apart, then switches the player into scene
     * recording. The runs at ticks 0, 20 and 40 show 3, 2 and 1 with falling sound pitch 2, 1.5
     * and 1. The run at tick 60 finds Time 0, registers the player and cancels.
     */
    public static void createAScene(Player player, String Name) {
        new BukkitRunnable() {
            int Time = 3;
            @Override
            public void run() {

                switch (Time) {
                    case 1:
                        player.sendTitle("§c1", "§7§lGO!", 5, 20, 5);
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1);
                        break;
                    case 2:
                        player.sendTitle("§e2", "§7§lSTEADY!", 5, 20, 5);
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1.5f);
                        break;
                    case 3:
                        player.sendTitle("§a3", "§7§lREADY!", 5, 20, 5);
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
                        break;
                    default:
                        break;
                }

                if (Time == 0) {
                    player.playNote(player.getLocation(), Instrument.PIANO, Note.sharp(1, Note.Tone.A));
                    player.sendTitle("§a§lSWEET!", "", 10, 30, 10);
                    player.sendMessage(CutScene.PluginPrefix + "§a§lSWEET! §7You can now create your cutscene by walking/flying around.");
                    player.sendMessage(CutScene.PluginPrefix + "§aTo end your current scene §8➜ §2§lPUNCH!");
                    // Recording state is set here: no location yet, the scene name, creating mode,
                    // frame index 0 and CameraListener's isCreatingAScene. onQuitRemoveAll clears
                    // creatingMode and isCreatingAScene.
                    Command.locMap.put(player.getUniqueId(), null);
                    Command.sceneName.put(player.getUniqueId(), Name);
                    Command.creatingMode.add(player);
                    Command.frameIndexMap.put(player.getUniqueId(), 0);
                    CameraListener.isCreatingAScene.add(player);
                    cancel();
                    return;
                }
                Time--;
            }
        }.runTaskTimer(CutScene.plugin, 0, 20);
    }

    /**
     * Cycles the language English, Spanish, Chinese and back to English under
     * Kingscenes.0.language, then saves and redraws the editor. An unknown stored value matches no
     * branch and nothing changes.
     */
    private void changeLanguage(Player player) {
        String currentLanguage = CutScene.config.getString("Kingscenes.0.language", CutScene.LANGUAGE_ENGLISH);

        if (currentLanguage.equalsIgnoreCase(CutScene.LANGUAGE_ENGLISH)) {
            CutScene.config.set("Kingscenes.0.language", CutScene.LANGUAGE_SPANISH);
            CutScene.plugin.saveConfig();
            SceneEditorInventory.Inventory(player);
            return;
        }

        if (currentLanguage.equalsIgnoreCase(CutScene.LANGUAGE_SPANISH)) {
            CutScene.config.set("Kingscenes.0.language", CutScene.LANGUAGE_CHINESE);
            CutScene.plugin.saveConfig();
            SceneEditorInventory.Inventory(player);
            return;
        }

        if (currentLanguage.equalsIgnoreCase(CutScene.LANGUAGE_CHINESE)) {
            CutScene.config.set("Kingscenes.0.language", CutScene.LANGUAGE_ENGLISH);
            CutScene.plugin.saveConfig();
            SceneEditorInventory.Inventory(player);
            return;
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        Player player = (Player) e.getWhoClicked();
        ItemStack clickedItem = e.getCurrentItem();
        if (clickedItem != null) {
            FileConfiguration cfg = CutScene.plugin.getConfig();
            if (clickedItem.hasItemMeta()) {
                // Only clicks inside a chest-type inventory are handled, so clicks in the player's
                // own inventory below the menu do nothing here.
                if (e.getClickedInventory().getType().equals(InventoryType.CHEST)) {
                    // The main menu is found by a title that contains MainInventoryTitle. Each
                    // branch below is a separate if, so one click reaches every branch its item
                    // matches.
                    if (e.getView().getTitle().contains(MainInventory.MainInventoryTitle)) {

                        // Cancelling keeps menu items from being taken or moved.
                        e.setCancelled(true);

                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(MainInventory.CloseInventoryString)) {
                            player.closeInventory();
                        }
                        // A missing page counts as 1. The next and previous buttons shift the page
                        // by one and redraw, and no bounds are checked here.
                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(MainInventory.MainInventoryNextPageString)) {
                            MainInventory.getPlayerMainInventoryPage.put(player.getUniqueId(), MainInventory.getPlayerMainInventoryPage.getOrDefault(player.getUniqueId(), 1) + 1);
                            MainInventory.CutsceneInventory(player);
                            player.playSound(player.getLocation(), Sound.BLOCK_COMPARATOR_CLICK, 1, 1);
                        }
                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(MainInventory.MainInventoryPreviousPageString)) {
                            MainInventory.getPlayerMainInventoryPage.put(player.getUniqueId(), MainInventory.getPlayerMainInventoryPage.getOrDefault(player.getUniqueId(), 1) - 1);
                            MainInventory.CutsceneInventory(player);
                            player.playSound(player.getLocation(), Sound.BLOCK_COMPARATOR_CLICK, 1, 1);
                        }

                        // Create buttons carry a 1-based number after CreateString. A name made of
                        // CreateString followed by 7 parses to 7 and selects scene slot 6, and
                        // then the camera-type menu opens.
                        if (clickedItem.getItemMeta().getDisplayName().contains(MainInventory.CreateString)) {
                            try {
                                int Slot = Integer.parseInt(clickedItem.getItemMeta().getDisplayName().replace(MainInventory.CreateString, ""));
                                Command.invSlotMap.put(player.getUniqueId(), Slot - 1);
                                shortSaveSlotMap.put(player.getUniqueId(), Slot - 1);
                                CameraTypesInventory.CameraInventory(player);
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 2);
                            } catch (NumberFormatException ns) {
                                Bukkit.getLogger().warning("Oh oh! A error occurred in Kingscenes. Please report this. #587 - MIL.JAVA");
                            }
                        }

                        // Diamonds are existing scenes. The menu slot is the scene number on the
                        // first page, and a title containing 2 adds 45, so slot 3 on page two is
                        // scene 48.
                        if (clickedItem.getType().equals(Material.DIAMOND)) {
                            int Slot = e.getSlot();
                            if (player.getOpenInventory().getTitle().contains("2")) {
                                Slot = Slot + 45;
                            }
                            shortSaveSlotMap.put(player.getUniqueId(), Slot);
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);

                            // A plain left click plays the scene at once.
                            if (e.getClick().equals(ClickType.LEFT)) {
                                int sceneSlot = e.getSlot();
                                if (player.getOpenInventory().getTitle().contains("2")) {
                                    sceneSlot = sceneSlot + 45;
                                }
                                playScene(player, sceneSlot);
                            }
                            // A plain right click selects the scene and opens the editor one tick
                            // later, outside the click event.
                            if (e.getClick().equals(ClickType.RIGHT)) {
                                int sceneSlot = e.getSlot();
                                if (player.getOpenInventory().getTitle().contains("2")) {
                                    sceneSlot = sceneSlot + 45;
                                }
                                shortSaveSlotMap.remove(player.getUniqueId());
                                shortSaveSlotMap.put(player.getUniqueId(), sceneSlot);
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    SceneEditorInventory.Inventory(player);
                                }, 1);
                            }

                            // Shift-left records the player's current world as the scene world.
                            // The slot comes from shortSaveSlotMap, which was set just above to
                            // the same page-adjusted slot.
                            if (e.getClick().equals(ClickType.SHIFT_LEFT)) {
                                int sceneSlot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                cfg.set("scenes." + sceneSlot + ".world", player.getWorld().getName());
                                CutScene.plugin.saveConfig();
                                MainInventory.CutsceneInventory(player);
                                player.playSound(player.getLocation(), Sound.ENTITY_DOLPHIN_EAT, 1, 2);
                            }
                            // Shift-right deletes the scene through SaveStuff.deleteLocationConfig
                            // and redraws the menu two ticks later.
                            if (e.getClick().equals(ClickType.SHIFT_RIGHT)) {
                                int sceneSlot = e.getSlot();
                                if (player.getOpenInventory().getTitle().contains("2")) {
                                    sceneSlot = sceneSlot + 45;
                                }

                                SaveStuff.deleteLocationConfig(sceneSlot);

                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    MainInventory.CutsceneInventory(player);
                                }, 2);
                            }
                        }
                        // Item frames are collections, numbered like scenes. A left click opens
                        // one, a right click deletes collections.<slot>, and a shift click starts
                        // it for this player.
                        if (clickedItem.getType().equals(Material.ITEM_FRAME)) {
                            int Slot = e.getSlot();
                            if (player.getOpenInventory().getTitle().contains("2")) {
                                Slot = Slot + 45;
                            }
                            if (!e.getClick().isShiftClick()) {
                                if (e.getClick().isLeftClick()) {
                                    CollectionInventory.Inventory(player, Slot);
                                } else if (e.isRightClick()) {
                                    cfg.set("collections." + Slot, null);
                                    CutScene.plugin.saveConfig();
                                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                    MainInventory.CutsceneInventory(player);
                                }
                            } else {
                                CollectionInventory.StartCollection(player, Slot, player.getName());
                            }
                        }
                    }
                    // The editor is matched by its exact title, ignoring case. Each click is
                    // cancelled and gives a click sound at a random pitch from 1 up to but not
                    // including 2, since nextFloat stays below 1.
                    if (e.getView().getTitle().equalsIgnoreCase(SceneEditorInventory.SceneEditorInventoryTitle)) {
                        e.setCancelled(true);
                        player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, SaveStuff.random.nextFloat() + 1);
                        // Toggles follow one pattern: read the flag (false when unset), invert it,
                        // save and redraw, so the first click on a new scene turns it on. HideChat
                        // and EndlessMode return, so no other branch sees that click.
                        if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(SceneEditorInventory.HideChatString)) {
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".statusHideChat", false);
                            cfg.set("scenes." + Slot + ".statusHideChat", status);
                            CutScene.plugin.saveConfig();
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                            SceneEditorInventory.Inventory(player);
                            return;
                        }

                        if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(SceneEditorInventory.EndlessModeString)) {
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".statusEndlessMode", false);
                            cfg.set("scenes." + Slot + ".statusEndlessMode", status);
                            CutScene.plugin.saveConfig();
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                            SceneEditorInventory.Inventory(player);
                            return;
                        }
                        // Gold ore: a plain left click closes the menu and waits for a block place
                        // flagged with EditingBlockBreakMD, and a plain right click toggles
                        // statusBlockBreak. Shift clicks do nothing here.
                        if (e.getCurrentItem().getType().equals(Material.GOLD_ORE)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            if (!e.getClick().isShiftClick()) {
                                if (e.getClick().isLeftClick()) {
                                    player.closeInventory();
                                    player.sendTitle("§a§lPLACE A BLOCK", "", 10, 30, 10);
                                    player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
                                    player.setMetadata(EditingBlockBreakMD, new FixedMetadataValue(CutScene.plugin, EditingBlockBreakMD));
                                }
                            } if (!e.getClick().isShiftClick()) {
                                if (e.getClick().isRightClick()) {
                                    int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                    boolean status = !cfg.getBoolean("scenes." + Slot + ".statusBlockBreak");
                                    cfg.set("scenes." + Slot + ".statusBlockBreak", status);
                                    CutScene.plugin.saveConfig();
                                    SceneEditorInventory.Inventory(player);
                                }
                            }
                        }
                        // The sign options apply only to players without kingproductions metadata.
                        // Shift toggles statusRessourcePack, a plain left click opens the
                        // join-delay chat prompt, and a plain right click toggles playOnJoin.
                        if (!player.hasMetadata("kingproductions")) {
                            if (e.getClick().isShiftClick() && e.getCurrentItem().getType().equals(Material.OAK_SIGN)) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".statusRessourcePack");
                                cfg.set("scenes." + Slot + ".statusRessourcePack", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                            if (e.getClick().equals(ClickType.LEFT) && e.getCurrentItem().getType().equals(Material.OAK_SIGN)) {
                                changeOnJoinDelay(player);
                            }
                            if (e.getClick().equals(ClickType.RIGHT) && e.getCurrentItem().getType().equals(Material.OAK_SIGN)) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".playOnJoin");
                                cfg.set("scenes." + Slot + ".playOnJoin", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                        }
                        // Pressure plate: a left click, shifted or not, starts the step-on block
                        // pick, and a right click toggles statusWalkOnBlock.
                        if (clickedItem.getType().equals(Material.LIGHT_WEIGHTED_PRESSURE_PLATE)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            if (e.getClick().isLeftClick()) {
                                player.closeInventory();
                                player.sendTitle("§a§lPLACE A BLOCK", "", 10, 30, 10);
                                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
                                player.setMetadata(EditingStepOnBlockMD, new FixedMetadataValue(CutScene.plugin, EditingStepOnBlockMD));
                            }
                            if (e.getClick().isRightClick()) {
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".statusWalkOnBlock");
                                cfg.set("scenes." + Slot + ".statusWalkOnBlock", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                        }
                        if (clickedItem.getType().equals(Material.CHEST)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".statusOpenChest");
                            cfg.set("scenes." + Slot + ".statusOpenChest", status);
                            CutScene.plugin.saveConfig();
                            SceneEditorInventory.Inventory(player);
                        }
                        // Ender pearl: a left click stores the player's position, look and world
                        // as the scene end that playScene teleports to. A right click toggles that
                        // end teleport, and a shift click toggles teleporting back to where the
                        // scene began.
                        if (clickedItem.getType().equals(Material.ENDER_PEARL)) {
                            if (e.getClick().isLeftClick() && !e.isShiftClick()) {
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                Location playerLoc = player.getLocation();
                                double x = playerLoc.getX();
                                double y = playerLoc.getY();
                                double z = playerLoc.getZ();
                                double pitch = playerLoc.getPitch();
                                double yaw = playerLoc.getYaw();
                                cfg.set("scenes." + Slot + ".xEnd", x);
                                cfg.set("scenes." + Slot + ".yEnd", y);
                                cfg.set("scenes." + Slot + ".zEnd", z);
                                cfg.set("scenes." + Slot + ".pitchEnd", pitch);
                                cfg.set("scenes." + Slot + ".yawEnd", yaw);
                                cfg.set("scenes." + Slot + ".worldEnd", player.getWorld().getName());
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                            if (e.getClick().isRightClick() && !e.isShiftClick()) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".statusTeleportEnd");
                                cfg.set("scenes." + Slot + ".statusTeleportEnd", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                            if (e.getClick().isShiftClick()) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".statusTeleportToCutsceneStart");
                                cfg.set("scenes." + Slot + ".statusTeleportToCutsceneStart", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                        }
                        // Ender eye: a left click stores the player's position as the near
                        // location, a right click opens the range prompt answered in chat with 1
                        // to 50, and a shift click toggles statusNearLocation.
                        if (clickedItem.getType().equals(Material.ENDER_EYE)) {
                            if (!e.getClick().isShiftClick() && e.getClick().isLeftClick()) {
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                Location playerLoc = player.getLocation();
                                double x = playerLoc.getX();
                                double y = playerLoc.getY();
                                double z = playerLoc.getZ();
                                cfg.set("scenes." + Slot + ".xNearLocation", x);
                                cfg.set("scenes." + Slot + ".yNearLocation", y);
                                cfg.set("scenes." + Slot + ".zNearLocation", z);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                            if (!e.getClick().isShiftClick() && e.getClick().isRightClick()) {
                                player.closeInventory();
                                player.setMetadata(EditNearRangeMD, new FixedMetadataValue(CutScene.plugin, EditNearRangeMD));
                                player.sendTitle("§a§lRANGE", "§7type a number in chat!", 20, 60, 20);
                                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1 , 1);
                            }
                            if (e.getClick().isShiftClick()) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".statusNearLocation");
                                cfg.set("scenes." + Slot + ".statusNearLocation", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                        }
                        if (clickedItem.getType().equals(Material.BLAZE_ROD)) {
                            AnimationInventory.Inventory(player);
                            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
                        }
                        if (clickedItem.getType().equals(Material.PAPER)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".playOnce");
                            cfg.set("scenes." + Slot + ".playOnce", status);
                            CutScene.plugin.saveConfig();
                            SceneEditorInventory.Inventory(player);
                        }
                        // Toggles the 20-tick blindness start that playScene adds before the first
                        // frame.
                        if (clickedItem.getType().equals(Material.MUSHROOM_STEW)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".statusBlindness");
                            cfg.set("scenes." + Slot + ".statusBlindness", status);
                            CutScene.plugin.saveConfig();
                            SceneEditorInventory.Inventory(player);
                        }
                        if (clickedItem.getType().equals(Material.BLAZE_POWDER)) {
                            ParticleInventory.Inventory(player);
                        }
                        // The individual options menu opens only for scenes whose cameraType is
                        // Advanced Camera, ignoring case.
                        if (clickedItem.getType().equals(Material.TOTEM_OF_UNDYING)) {
                            String type = cfg.getString("scenes." + shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0) + ".cameraType");
                            if (type != null) {
                                if (type.equalsIgnoreCase("Advanced Camera")) {
                                    IndividualOptionInventory.Inventory(player);
                                } else {
                                    player.sendMessage(CutScene.PluginPrefix +  "§cThis option is only available for the Advanced Camera. :/");
                                    player.closeInventory();
                                }
                            }
                            else {
                                player.sendMessage(CutScene.PluginPrefix +  "§cThe camera type could not be found.");
                            }
                        }
                        if (clickedItem.getType().equals(Material.BREWING_STAND)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".pitchSupport");
                            cfg.set("scenes." + Slot + ".pitchSupport", status);
                            CutScene.plugin.saveConfig();
                            SceneEditorInventory.Inventory(player);
                        }
                        // Exact LEFT and RIGHT clicks toggle two separate hiding flags; shift
                        // clicks do nothing here.
                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase("§6➫ §7Hide Other Players")) {
                            if (e.getClick().equals(ClickType.LEFT)) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".hideTargetPlayerFromOtherPlayers", false);
                                cfg.set("scenes." + Slot + ".hideTargetPlayerFromOtherPlayers", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                            if (e.getClick().equals(ClickType.RIGHT)) {
                                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                                int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                                boolean status = !cfg.getBoolean("scenes." + Slot + ".hideOtherPlayersFromTargetPlayer", false);
                                cfg.set("scenes." + Slot + ".hideOtherPlayersFromTargetPlayer", status);
                                CutScene.plugin.saveConfig();
                                SceneEditorInventory.Inventory(player);
                            }
                        }
                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(SceneEditorInventory.PositionTransitionString)) {
                            PositionTransitionInventory.Inventory(player, shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0));
                        }

                        // Read by playScene, which hides other armor stands from the viewer for
                        // the length of the scene.
                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(SceneEditorInventory.HideArmorStandsString)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".hideArmorStand", false);
                            cfg.set("scenes." + Slot + ".hideArmorStand", status);
                            CutScene.plugin.saveConfig();
                            SceneEditorInventory.Inventory(player);
                        }

                        // Read by playScene, which swaps in an empty scoreboard for the length of
                        // the scene.
                        if (clickedItem.getItemMeta().getDisplayName().equalsIgnoreCase(SceneEditorInventory.HideScoreboardString)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                            boolean status = !cfg.getBoolean("scenes." + Slot + ".hideScoreboard", false);
                            cfg.set("scenes." + Slot + ".hideScoreboard", status);
                            CutScene.plugin.saveConfig();
                            SceneEditorInventory.Inventory(player);
                        }

                        if (e.getCurrentItem().getType().equals(Material.ARROW)) {
                            MainInventory.CutsceneInventory(player);
                            player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                        }
                        if (e.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase(SceneEditorInventory.LanguageString)) {
                            changeLanguage(player);
                        }
                    }
                }
            }
        }
    }

    public static String changeJoinDelayMD = "ChangeJoinDelay";
    /**
     * Closes the menu and flags the player, so the next chat message is read as the on-join delay
     * for the selected scene.
     */
    public static void changeOnJoinDelay(Player player) {
        player.closeInventory();
        player.setMetadata(changeJoinDelayMD, new FixedMetadataValue(CutScene.plugin, changeJoinDelayMD));
        player.sendTitle("§a§lNUMBER", "§7type a number in chat", 20, 40, 20);
        player.playSound(player.getLocation(), Sound.ENTITY_PARROT_AMBIENT, 1, 2);
    }

    /**
     * Scene name chosen in chat, kept per Player until the speed setup hands it to createAScene.
     */
    public static HashMap<Player, String> shortName = new HashMap<>();
    /**
     * The item from hotbar index 4 while the speed stick occupies that slot. An empty slot is
     * stored as null and restored as empty.
     */
    public static HashMap<Player, ItemStack> saveItemStackSlot5 = new HashMap<>();

    /**
     * Speed setup: the player gets a stick in hotbar index 4, and that slot stays selected every
     * tick until the player sneaks. Then the old item goes back and the countdown starts with the
     * name from shortName, which is read once, when the setup begins.
     */
    public static void changeSpeedStuff(Player player) {
        player.setMetadata("WalkOrFlySpeed", new FixedMetadataValue(CutScene.plugin, "WalkOrFlySpeed"));
        String Name = shortName.getOrDefault(player, null);
        player.sendMessage(CutScene.PluginPrefix + "§e✦ §6§lLEFT CLICK §8➦ §7Change §afly §7speed.");
        player.sendMessage(CutScene.PluginPrefix + "§e✦ §6§lRIGHT CLICK §8➦ §7Change §awalk §7speed.");
        player.sendMessage(CutScene.PluginPrefix + "§7Your walk or fly speed will be reset to normal after this scene ends.");

        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            player.sendMessage(CutScene.PluginPrefix + "§a§lSNEAK TO PROCEED!");
            player.playSound(player.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1, 2);
        }, 25);

        saveItemStackSlot5.put(player, player.getInventory().getItem(4));
        ItemStack itemStack = new ItemStack(Material.STICK);
        ItemMeta itemMeta = itemStack.getItemMeta();
        if (itemMeta != null) {
            itemMeta.setDisplayName("§4§k.. §c§lParchlak §4§k..");
            itemMeta.setLore(Arrays.asList("", "§6§lLEFTCLICK §eTo change your fly speed!", "§6§lRIGHTCLICK §eTo change your walk speed!"));
        }
        itemStack.setItemMeta(itemMeta);
        player.getInventory().setItem(4, itemStack);
        // Runs every tick. done makes the next run cancel, so a finished setup takes one extra
        // tick to stop.
        new BukkitRunnable() {
            boolean done = false;
            @Override
            public void run() {
                if (done) {
                    cancel();
                    return;
                }
                if (player.hasMetadata("WalkOrFlySpeed")) {
                    if (player.isSneaking()) {
                        player.removeMetadata("WalkOrFlySpeed", CutScene.plugin);
                        createAScene(player, Name);
                        ItemStack previous = saveItemStackSlot5.getOrDefault(player, null);
                        player.getInventory().setItem(4, previous);
                        shortName.remove(player);
                        done = true;
                    }
                    else {
                        player.getInventory().setHeldItemSlot(4);
                    }
                } else {
                    // Without the flag (the player quit, or another setup ended) the timer stops.
                    done = true;
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }
    /**
     * Scene name offered in the yes/no question, keyed by UUID.
     */
    public static Map<UUID, String> getPlayersSceneShortcut = new HashMap<>();
    /**
     * Sends one chat line with clickable YES and NO parts. YES runs /changespeedshortcut, and NO
     * runs /createsceneshortcut followed by the name, so the NO path carries the name in the
     * command itself.
     */
    public void wouldYouLikeToChangeYourFlyOrWalkSpeedForThisCutscene(Player player, String name) {
        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1, 2);
        TextComponent text = new TextComponent(CutScene.PluginPrefix + "§7Change §aFly §7or §aWalk §7speed for smoother scenes? ");
        TextComponent yesButton = new TextComponent("§a[YES]");
        TextComponent noButton = new TextComponent(" §c[NO]");

        yesButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/changespeedshortcut"));
        yesButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aYES").create()));

        noButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/createsceneshortcut " + name));
        noButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§cNO").create()));

        player.spigot().sendMessage(ChatMessageType.CHAT, new BaseComponent[] {text, yesButton, noButton});

        getPlayersSceneShortcut.put(player.getUniqueId(), name);
    }
    /**
     * Chat answers to pending prompts. Each prompt's check is separate, and its message is
     * cancelled so it is not broadcast. Color codes are stripped by removing § and the character
     * after it, so §a12 becomes 12.
     */
    @EventHandler
    public void typeNameInChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        FileConfiguration cfg = CutScene.plugin.getConfig();


        // Any integer is accepted, negative ones included, and stored as onJoinDelay for the
        // selected scene.
        if (player.hasMetadata(changeJoinDelayMD)) {
            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
            event.setCancelled(true);

            try {
                // An unreadable number leaves the flag set, so the next message is tried again.
                int delay = Integer.parseInt(event.getMessage().replaceAll("§.", ""));
                // The chat thread hands the config write to the main thread.
                Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                    cfg.set("scenes." + Slot + ".onJoinDelay", delay);
                    CutScene.plugin.saveConfig();
                });
                player.sendTitle("§a§lSAVED!", "§7...", 20, 40, 20);
                player.removeMetadata(changeJoinDelayMD, CutScene.plugin);

                // The editor reopens 20 ticks later from the scheduler.
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    SceneEditorInventory.Inventory(player);
                }, 20);
            } catch (NumberFormatException nfe) {
                player.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/");
            }

        }

        if (player.hasMetadata(selectSceneNameMD)) {
            event.setCancelled(true);
            String Name = event.getMessage().replaceAll("§.", "");

            // A name with a dot is refused and the prompt stays open.
            if (Name.contains(".")) {
                player.sendMessage(CutScene.PluginPrefix + "§cThis name contains not allowed characters!");
                return;
            }

            if (cfg.contains("scenes")) {
                // Names must be unique, ignoring case, across the name key of every scene.
                for (String sceneKey : cfg.getConfigurationSection("scenes").getKeys(false)) {
                    if (Name.equalsIgnoreCase(cfg.getString("scenes." + sceneKey + ".name"))) {
                        player.sendMessage(CutScene.PluginPrefix + "§cThis name already exist!");
                        return;
                    }
                }
            }
            // The name is stored for the speed setup before the question is sent. The flag is
            // removed only after the name has been accepted.
            shortName.put(player, Name);
            wouldYouLikeToChangeYourFlyOrWalkSpeedForThisCutscene(player, Name);

            player.removeMetadata(selectSceneNameMD, CutScene.plugin);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
        }
        if (player.hasMetadata(EditNearRangeMD)) {
            event.setCancelled(true);
            int Slot = shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
            try {
                int range = Integer.parseInt(event.getMessage().replaceAll("§.", ""));

                // The range must be 1 to 50 inclusive; out-of-range or unreadable input keeps the
                // prompt open.
                if (range >= 1 && range <= 50) {
                    // The chat event runs off the main thread, so the range is saved and the editor
                    // opened from the scheduler.
                    Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                        cfg.set("scenes." + Slot + ".rangeNearLocation", range);
                        CutScene.plugin.saveConfig();
                        SceneEditorInventory.Inventory(player);
                    });
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                    player.removeMetadata(EditNearRangeMD, CutScene.plugin);
                } else {
                    player.sendMessage(CutScene.PluginPrefix + "§cThe Minimum range required is §a1§c. The Maximum range allowed is §a50");
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1 , 0.1f);
                }
            } catch (NumberFormatException nfe) {
                player.sendMessage(CutScene.PluginPrefix + "§cCan't read this number!");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1 , 0.1f);
            }

        }
    }
    @EventHandler
    public void onQuitRemoveAll(PlayerQuitEvent e) {
        Player player = e.getPlayer();

        player.removeMetadata(selectSceneNameMD, CutScene.plugin);
        player.removeMetadata(EditingBlockBreakMD, CutScene.plugin);
        player.removeMetadata(EditingStepOnBlockMD, CutScene.plugin);
        player.removeMetadata(EditNearRangeMD, CutScene.plugin);

        CameraListener.isCreatingAScene.remove(player);
        thisNoLeaveCauseInACutscene.remove(player);

        // Fly and walk speeds go back to the defaults of 0.1 and 0.2, and the item saved from slot
        // 4 goes back, only if the player quits during the speed setup.
        if (player.hasMetadata("WalkOrFlySpeed")) {
            player.setFlySpeed(0.1f);
            player.setWalkSpeed(0.2f);
            // remove both returns the saved item and drops its entry.
            player.getInventory().setItem(4, saveItemStackSlot5.remove(player));
            player.removeMetadata("WalkOrFlySpeed", CutScene.plugin);
        }

        // The recording state from createAScene and the menu slot from Create buttons are dropped
        // too.
        Command.creatingMode.remove(player);
        Command.invSlotMap.remove(player.getUniqueId());

        // As at a normal end, the song stop list is used only when NoteBlockAPI is loaded.
        if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
            SongManager.stopTheSongList.add(player);
        }
        if (AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
            // Without a saved game mode, the player is set to ADVENTURE. The start location is
            // also restored now: StopCutscene's delayed teleport comes after the player has gone.
            player.setGameMode(getGamemodeMap.getOrDefault(player.getUniqueId(), GameMode.ADVENTURE));
            Location startLoc = AdvancedCameraListener.startLocationForStopCommand.remove(player.getUniqueId());
            if (startLoc != null) {
                player.teleport(startLoc);
            }
            AdvancedCameraListener.isCurrentInAKingscene.remove(player);
        }
    }

    @EventHandler
    public void placeEditing(BlockPlaceEvent e) {
        Player player = e.getPlayer();

        if (player.hasMetadata(EditingBlockBreakMD)) {
            e.setCancelled(true);
            if (e.getBlock().getType().equals(Material.AIR) ) {
                player.sendMessage(CutScene.PluginPrefix + "§cThe block must be from version 1.13 or earlier.");
                return;
            }
            SceneEditorInventory.saveOptionBreakBlock(player, shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0), e.getBlock());
        }
        if (player.hasMetadata(EditingStepOnBlockMD)) {
            e.setCancelled(true);
            if (e.getBlock().getType().equals(Material.AIR) ) {
                player.sendMessage(CutScene.PluginPrefix + "§cThe block must be from version 1.13 or earlier.");
                return;
            }
            SceneEditorInventory.saveOptionWalkOnBlock(player, shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0), e.getBlock());
        }
    }
}
