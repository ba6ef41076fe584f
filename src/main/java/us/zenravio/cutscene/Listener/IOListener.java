/*
 * Handles clicks in the per-position options inventory of a cutscene and the chat replies those
 * clicks ask for, keeping each position's settings under "scenes.<slot>.pos<n>" in the plugin
 * config. A click on a position item picks an action by click type, or by the remove and reorder
 * toggles. Some actions write the config at once. Others close the inventory, put the player on a
 * waiting list and record the position, and a chat handler then parses the reply, writes the
 * config, clears the waiting state and reopens the inventory. The scene slot always comes from
 * MainInventoryListener.shortSaveSlotMap, defaulting to 1. A preview spawns an invisible armor
 * stand, puts the player in spectator mode on it, moves it toward the next position and then
 * restores the player's game mode.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Inventory.IndividualOptionInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;

/**
 * Its lists and maps are instance fields keyed by Player or UUID; the click handler fills them and
 * the chat handlers of the same object read and clear them.
 */
public class IOListener implements Listener {

    /**
     * Cycles the stored style Spin Fade, Teleport, Default, back to Spin Fade, comparing
     * case-insensitively; a missing value counts as Spin Fade and so becomes Teleport, and any
     * other stored string is replaced by ERROR.
     */
    public void changePathStyle(Player p, int Slot, int Position) {
        String pathStyle = CutScene.config.getString("scenes." + Slot + ".pos" + Position + ".pathStyle", "Spin Fade"); // Default to Spin Fade
        String setTo = "ERROR";
        if (pathStyle.equalsIgnoreCase("Spin Fade")) {
            setTo = "Teleport";
        } else if (pathStyle.equalsIgnoreCase("Teleport")) {
            setTo = "Default";
        } else if (pathStyle.equalsIgnoreCase("Default")) {
            setTo = "Spin Fade";
        }

        CutScene.config.set("scenes." + Slot + ".pos" + Position + ".pathStyle", setTo);
        CutScene.plugin.saveConfig();
        // nextFloat lies in [0, 1), so the pitch falls between 1.4 and 2.4.
        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, SaveStuff.random.nextFloat() + 1.4F);
        // Reopening the inventory redraws it with the new style.
        IndividualOptionInventory.Inventory(p);

    }

    /**
     * Players whose next chat line is read by setUpViewDuration.
     */
    public List<Player> isSettingUpViewDuration = new ArrayList<>();
    /**
     * Position awaiting a chat reply, shared by the view-duration, speed and note prompts, so a
     * later prompt overwrites the position recorded by an earlier one.
     */
    public HashMap<Player, Integer> getPosition = new HashMap<>();

    /**
     * Closes the inventory so the player can type, then waits for setUpViewDuration to read the
     * number.
     */
    public void handleViewDuration(Player p, int Position) {
        p.closeInventory();
        isSettingUpViewDuration.add(p);
        p.sendTitle("§a§lVIEW DURATION!", "§7Type the view duration in chat.");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
        getPosition.put(p, Position);
    }

    /**
     * Called from setUpViewDuration after the 0 to 200 check; Time is stored in seconds, and
     * handlePositionPreview multiplies it by 20 to get ticks.
     */
    public void successfullyConfiguredViewDuration(Player p, int Position, int Time, int Slot) {
        p.sendMessage(CutScene.PluginPrefix + "§7Successfully set the view duration of position: §a" + Position + " §7to §a" + Time + "s§7.");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
        // The reply comes on the chat thread, so the config is written on the main thread.
        Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
            CutScene.config.set("scenes." + Slot + ".pos" + Position + ".viewDuration", Time);
            CutScene.plugin.saveConfig();
        });
        // These removals happen on the chat thread straight away, so the next chat line is no
        // longer captured even before the scheduled write has run.
        isSettingUpViewDuration.remove(p);
        getPosition.remove(p);
        // The inventory reopens after 20 ticks, about one second, through the scheduler, which
        // runs it on the main thread.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> IndividualOptionInventory.Inventory(p), 20);
    }

    /**
     * Works like handleViewDuration, but the reply goes to setupSpeed.
     */
    private void handleSpeed(Player p, int Position) {
        p.closeInventory();
        isSettingUpSpeed.add(p);
        p.sendTitle("§a§lSPEED!", "§7Type the speed in chat.");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
        getPosition.put(p, Position);
    }

    public List<Player> isSettingUpSpeed = new ArrayList<>();

    /**
     * Stores the value as ISpeed, which handlePositionPreview reads before falling back to the
     * scene speed.
     */
    public void successfullyConfiguredSpeed(Player p, int Position, int speed, int Slot) {
        p.sendMessage(CutScene.PluginPrefix + "§7Successfully set the speed of position: §a" + Position + " §7to §a" + speed);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
        // The reply comes on the chat thread, so the config is written on the main thread.
        Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
            CutScene.config.set("scenes." + Slot + ".pos" + Position + ".ISpeed", speed);
            CutScene.plugin.saveConfig();
        });
        isSettingUpSpeed.remove(p);
        getPosition.remove(p);
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> IndividualOptionInventory.Inventory(p), 20);
    }

    /**
     * Gives the player about two seconds to get into place: the timer starts at once with a
     * 20-tick period, showing 2 on the first run, 1 on the second, and saving on the third.
     */
    public void handlePositionLocation(Player p, int Slot, int Position) {
        p.closeInventory();
        new BukkitRunnable() {
            int Time = 2;

            @Override
            public void run() {
                // Time 0 matches neither case, so the last run only saves.
                switch (Time) {
                    case 2: {
                        p.sendTitle("§e" + Time, "§7Taking Position...");
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, SaveStuff.random.nextFloat());
                        break;
                    }
                    case 1: {
                        p.sendTitle("§c" + Time, "§7Taking Position...");
                        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, SaveStuff.random.nextFloat());
                        break;
                    }
                    default: {
                        break;
                    }
                }
                // Stores X, Y, Z and Yaw of the player's current location; Pitch and world are not
                // written, so an existing Pitch stays and the world comes from the scene's world
                // key in preparePosition.
                if (Time == 0) {
                    CutScene.config.set("scenes." + Slot + ".pos" + Position + ".X", p.getLocation().getX());
                    CutScene.config.set("scenes." + Slot + ".pos" + Position + ".Y", p.getLocation().getY());
                    CutScene.config.set("scenes." + Slot + ".pos" + Position + ".Z", p.getLocation().getZ());
                    CutScene.config.set("scenes." + Slot + ".pos" + Position + ".Yaw", p.getLocation().getYaw());
                    CutScene.plugin.saveConfig();

                    p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, SaveStuff.random.nextFloat());
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> IndividualOptionInventory.Inventory(p), 20);
                    // cancel stops the timer and return skips the decrement.
                    this.cancel();
                    return;
                }
                Time--;
            }
        }.runTaskTimer(CutScene.plugin, 0, 20);
    }

    /**
     * Moves the stand in straight-line steps from start to end while the player spectates it. The
     * path is cut into points about a tenth of a block apart, and each tick advances up to speed
     * points. For example, 5 blocks give totalPoints 50, so points 0 to 50 at speed 3 take 17
     * ticks. The new Location has pitch 0, so the camera looks level throughout.
     */
    public static void moveFromPosToPos(Player player, ArmorStand armorStand, Location startLocation, Location endLocation, int speed, boolean spinFade, GameMode storedGamemode) {
        final int totalPoints = (int) (startLocation.distance(endLocation) * 10);
        float startYaw = startLocation.getYaw();
        float endYaw = endLocation.getYaw();
        armorStand.setGravity(false);

        new BukkitRunnable() {
            int currentPoint = 0;

            @Override
            public void run() {
                // Check if the armor stand has reached the end of the path
                if (armorStand.getLocation().distance(endLocation) <= 0.6) {
                    AdvancedCameraListener.isCurrentInAKingscene.remove(player);
                    armorStand.remove();
                    player.setGameMode(storedGamemode);
                    player.teleport(startLocation);
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                    IndividualOptionInventory.Inventory(player);
                    cancel();
                    return;
                }

                // Move the armor stand based on speed
                for (int i = 0; i < speed && currentPoint <= totalPoints; i++) {
                    double progress = (double) currentPoint / totalPoints;
                    double newX = startLocation.getX() + progress * (endLocation.getX() - startLocation.getX());
                    double newY = startLocation.getY() + progress * (endLocation.getY() - startLocation.getY());
                    double newZ = startLocation.getZ() + progress * (endLocation.getZ() - startLocation.getZ());
                    Location newLocation = new Location(startLocation.getWorld(), newX, newY, newZ);

                    if (spinFade) {
                        // Yaw is interpolated linearly with no wrap, so 170 to -170 turns through
                        // 0 degrees instead of through 180.
                        float newYaw = (float) (startYaw + progress * (endYaw - startYaw));
                        newLocation.setYaw(newYaw);
                    } else {
                        newLocation.setYaw(endLocation.getYaw());
                    }

                    if (startLocation.getWorld() != null) {
                        // The camera only follows while the player is still in spectator mode.
                        // The stand moves either way, so the run ends once it is near the end.
                        armorStand.teleport(newLocation);
                        if (player.getGameMode().equals(GameMode.SPECTATOR)) {
                            player.setSpectatorTarget(armorStand);
                        }
                    }

                    currentPoint++;
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Rebuilds a stored position. Missing coordinates and yaw read as 0, pitch defaults to 0, and
     * the world name defaults to "world"; Bukkit.getWorld returns null when no loaded world has
     * that name.
     */
    public Location preparePosition(int slot, int position) {
        World world = Bukkit.getWorld(CutScene.config.getString("scenes." + slot + ".world", "world"));
        double x = CutScene.config.getDouble("scenes." + slot + ".pos" + position + ".X");
        double y = CutScene.config.getDouble("scenes." + slot + ".pos" + position + ".Y");
        double z = CutScene.config.getDouble("scenes." + slot + ".pos" + position + ".Z");
        double yaw = CutScene.config.getDouble("scenes." + slot + ".pos" + position + ".Yaw");
        double pitch = CutScene.config.getDouble("scenes." + slot + ".pos" + position + ".Pitch", 0);
        return new Location(world, x, y, z, (float) yaw, (float) pitch);
    }

    /**
     * Previews the path from Position to Position + 1. When the next position is not stored, its
     * coordinates read as 0, 0, 0 in the scene world. The stand is spawned at the player, then
     * moved to the start, and the player spectates it. Their current game mode is kept so it can
     * be restored afterwards.
     */
    public void handlePositionPreview(Player p, int Slot, int Position) {
        p.closeInventory();
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, SaveStuff.random.nextFloat());
        AdvancedCameraListener.isCurrentInAKingscene.add(p);
        ArmorStand stand = p.getWorld().spawn(p.getLocation(), ArmorStand.class);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setInvulnerable(false);
        GameMode mode = p.getGameMode();
        p.setGameMode(GameMode.SPECTATOR);

        Location startLocation = preparePosition(Slot, Position);
        stand.teleport(startLocation);
        p.setSpectatorTarget(stand);

        // Use the individual speed if it's there, otherwise use the scene's speed
        int speed = CutScene.config.getInt("scenes." + Slot + ".pos" + Position + ".ISpeed", -1); // -1 means default
        // A missing ISpeed returns -1, the default given to getInt.
        if (speed == -1) {
            // -1 marks a missing ISpeed. The chat prompt only stores 1 to 20, so any stored value
            // overrides the scene speed, which defaults to 3.
            speed = CutScene.config.getInt("scenes." + Slot + ".speed", 3); // Default speed
        }

        String pathStyle = CutScene.config.getString("scenes." + Slot + ".pos" + Position + ".pathStyle", "Spin Fade"); // Default to Spin Fade

        int viewDuration = CutScene.config.getInt("scenes." + Slot + ".pos" + Position + ".viewDuration", 1); // Default to 1 second
        // Seconds to ticks: the default of 1 second gives 20 ticks, and 5 seconds give 100, during
        // which the stand holds still at the start.
        viewDuration *= 20;

        Location endLocation = preparePosition(Slot, Position + 1); // Next position

        // Store final speed value for the lambda
        final int finalSpeed = speed;

        // After the hold, the style picks smooth motion with or without yaw interpolation, or a
        // jump.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            // Handle different path styles for moving the armor stand
            if (pathStyle.equalsIgnoreCase("Spin Fade")) {
                moveFromPosToPos(p, stand, startLocation, endLocation, finalSpeed, true, mode);
            } else if (pathStyle.equalsIgnoreCase("Default")) {
                moveFromPosToPos(p, stand, startLocation, endLocation, finalSpeed, false, mode);
            } else if (pathStyle.equalsIgnoreCase("Teleport")) {
                // Teleport jumps the stand to the end and cleans up 20 ticks later; unlike
                // moveFromPosToPos, this branch does not reopen the inventory.
                stand.teleport(endLocation);
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    stand.remove();
                    p.teleport(startLocation);
                    p.setGameMode(mode);
                    AdvancedCameraListener.isCurrentInAKingscene.remove(p);
                    p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, SaveStuff.random.nextFloat());
                }, 20);
            }
        }, viewDuration);

    }


    /**
     * Number of the position being added for each player, removed again once it is saved.
     */
    private final Map<Player, Integer> getNewPositionSlot = new HashMap<>();

    /**
     * Appends a position numbered one past the count of posN keys, so pos1 to pos3 give pos4. It
     * uses the same two-second countdown as handlePositionLocation. The count uses the player's
     * slot from shortSaveSlotMap, and the path uses Slot; invClick passes that same value.
     */
    private void handleAddPosition(Player p, int Slot) {
        p.closeInventory();
        getNewPositionSlot.put(p, getMaximumAllowedNewPositionSlot(p) + 1);

        if (getNewPositionSlot.containsKey(p)) {

            new BukkitRunnable() {
                // Read once when the runnable is built, so the number is fixed for the whole
                // countdown.
                final int newSlot = getNewPositionSlot.get(p);
                int Time = 2;

                @Override
                public void run() {
                    switch (Time) {
                        case 2: {
                            p.sendTitle("§c" + Time, "§7Taking Position...");
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                            break;
                        }
                        case 1: {
                            p.sendTitle("§a" + Time, "§7Taking Position...");
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    if (Time == 0) {
                        p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
                        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 0.1F);
                        CutScene.config.set("scenes." + Slot + ".pos" + newSlot + ".X", p.getLocation().getX());
                        // Stores Y one block above the player's feet, which handlePositionLocation
                        // does not do; Pitch is stored here too.
                        CutScene.config.set("scenes." + Slot + ".pos" + newSlot + ".Y", p.getLocation().getY() + 1);
                        CutScene.config.set("scenes." + Slot + ".pos" + newSlot + ".Z", p.getLocation().getZ());
                        CutScene.config.set("scenes." + Slot + ".pos" + newSlot + ".Yaw", p.getLocation().getYaw());
                        CutScene.config.set("scenes." + Slot + ".pos" + newSlot + ".Pitch", p.getLocation().getPitch());
                        CutScene.plugin.saveConfig();
                        getNewPositionSlot.remove(p); // Clean up tracking
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> IndividualOptionInventory.Inventory(p), 20);
                        this.cancel();
                        return;
                    }
                    Time--;
                }
            }.runTaskTimer(CutScene.plugin, 0, 20);
        }
    }


    /**
     * Deletes posN, then moves each higher position down by one. For example, removing pos2 from
     * pos1 to pos4 moves pos3 to pos2 and pos4 to pos3. Each move reads posK and deletes it before
     * writing posK-1, so keys visited in ascending order never overwrite data that has not moved
     * yet.
     */
    private void handleRemovePosition(Player p, int Slot, int Position) {
        CutScene.config.set("scenes." + Slot + ".pos" + Position, null);
        CutScene.plugin.saveConfig();
        ConfigurationSection sceneSection = CutScene.config.getConfigurationSection("scenes." + Slot);
        if (sceneSection != null) {
            Set<String> positions = sceneSection.getKeys(false);

            // Iterate through the positions
            for (String positionKey : positions) {
                // Keys such as world or speed do not start with pos and are skipped.
                if (positionKey.startsWith("pos")) {
                    int currentPosition;
                    try {
                        // substring(3) drops the pos prefix, so pos12 gives 12.
                        currentPosition = Integer.parseInt(positionKey.substring(3)); // Extract number from "posX"
                    } catch (NumberFormatException e) {
                        continue; // Skip if the key doesn't match the expected format
                    }

                    // If the current position is after the removed one, shift its data
                    if (currentPosition > Position) {
                        String oldPath = "scenes." + Slot + ".pos" + currentPosition + ".";
                        double x = CutScene.config.getDouble(oldPath + "X");
                        double y = CutScene.config.getDouble(oldPath + "Y");
                        double z = CutScene.config.getDouble(oldPath + "Z");
                        double pitch = CutScene.config.getDouble(oldPath + "Pitch");
                        double yaw = CutScene.config.getDouble(oldPath + "Yaw");
                        // -1 marks a missing ISpeed, so one is written below only when it was
                        // stored, and a moved position keeps falling back to the scene speed.
                        int speed = CutScene.config.getInt(oldPath + "ISpeed", -1);
                        String pathStyle = CutScene.config.getString(oldPath + "pathStyle");
                        Object viewDuration = CutScene.config.get(oldPath + "viewDuration");
                        String note = CutScene.config.getString(oldPath + "Note");
                        CutScene.config.set("scenes." + Slot + ".pos" + currentPosition, null); // Remove old position
                        CutScene.plugin.saveConfig();

                        // Save to the shifted position (position -1)
                        String newPath = "scenes." + Slot + ".pos" + (currentPosition - 1) + ".";
                        // Only a move into pos0 takes the else branch, and that returns before the
                        // final save and the inventory refresh.
                        if ((currentPosition - 1) != 0) {
                            CutScene.config.set(newPath + "X", x);
                            CutScene.config.set(newPath + "Y", y);
                            CutScene.config.set(newPath + "Z", z);
                            CutScene.config.set(newPath + "Pitch", pitch);
                            CutScene.config.set(newPath + "Yaw", yaw);
                            if (speed != -1) {
                                CutScene.config.set(newPath + "ISpeed", speed);
                            }
                            CutScene.config.set(newPath + "pathStyle", pathStyle);
                            // Values read as null, from missing keys, are set as null, which
                            // removes the key in Bukkit config, so fields that were absent stay
                            // absent.
                            CutScene.config.set(newPath + "viewDuration", viewDuration);
                            CutScene.config.set(newPath + "Note", note);

                            CutScene.plugin.saveConfig();
                        } else {
                            return;
                        }
                    }
                }
            }
            CutScene.plugin.saveConfig();
        }
        // Update inventory to reflect changes
        IndividualOptionInventory.Inventory(p);
        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
    }

    /**
     * The reply is read by setupNote, which accepts up to 60 characters.
     */
    private void handleNote(Player p, int Position) {
        getPosition.put(p, Position);
        p.closeInventory();
        p.sendTitle("§a§lNOTE", "§7type a message in chat", 10, 40, 10);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
        isSettingUpNote.add(p);
    }

    /**
     * Keyed by UUID, unlike the other waiting state, which uses Player keys.
     */
    private final Map<UUID, Integer> getOldPositionForReorder = new HashMap<>();

    /**
     * Adds the player to the same reorder set that the inventory toggle uses, so changePosition
     * reads their next chat number as the target position.
     */
    private void handleReorder(Player p, int Position) {
        p.closeInventory();
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
        p.playSound(p.getLocation(), Sound.BLOCK_PORTAL_TRAVEL, 1, 2);
        p.sendTitle("§a§LReorder Mode", "§7Type a number in chat.");
        IndividualOptionInventory.allowedToReorderPositions.add(p);
        p.sendMessage(CutScene.PluginPrefix + "§7Position you want to reorder§8: §a" + Position);
        getOldPositionForReorder.put(p.getUniqueId(), Position);
    }

    /**
     * Swaps all nine fields of two positions. Missing fields are written back with their read
     * defaults: ISpeed 5, viewDuration 0, Note "None" and pathStyle "Spin Fade". After a swap,
     * both positions therefore carry an ISpeed, which overrides the scene speed in preview.
     * oldPosition is 1 when no position was chosen.
     */
    private void startReorderProcess(Player p, int outSidePosition) {
        int oldPosition = getOldPositionForReorder.getOrDefault(p.getUniqueId(), 1);
        int Slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 1);

        // Fetch the old position data
        String oldPos = "scenes." + Slot + ".pos" + oldPosition + ".";
        double oldX = CutScene.config.getDouble(oldPos + "X", 0);
        double oldY = CutScene.config.getDouble(oldPos + "Y", 0);
        double oldZ = CutScene.config.getDouble(oldPos + "Z", 0);
        float oldPitch = (float) CutScene.config.getDouble(oldPos + "Pitch", 0);
        float oldYaw = (float) CutScene.config.getDouble(oldPos + "Yaw", 0);
        int oldSpeed = CutScene.config.getInt(oldPos + "ISpeed", 5);
        String oldPathStyle = CutScene.config.getString(oldPos + "pathStyle", "Spin Fade");
        int oldViewDuration = CutScene.config.getInt(oldPos + "viewDuration", 0);
        String oldNote = CutScene.config.getString(oldPos + "Note", "None");

        // Fetch the new position data
        String newPos = "scenes." + Slot + ".pos" + outSidePosition + ".";
        double newX = CutScene.config.getDouble(newPos + "X", 0);
        double newY = CutScene.config.getDouble(newPos + "Y", 0);
        double newZ = CutScene.config.getDouble(newPos + "Z", 0);
        float newPitch = (float) CutScene.config.getDouble(newPos + "Pitch", 0);
        float newYaw = (float) CutScene.config.getDouble(newPos + "Yaw", 0);
        int newSpeed = CutScene.config.getInt(newPos + "ISpeed", 5);
        String newPathStyle = CutScene.config.getString(newPos + "pathStyle", "Spin Fade");
        int newViewDuration = CutScene.config.getInt(newPos + "viewDuration", 0);
        String newNote = CutScene.config.getString(newPos + "Note", "None");

        // Swap the data between old and new positions
        CutScene.config.set(oldPos + "X", newX);
        CutScene.config.set(oldPos + "Y", newY);
        CutScene.config.set(oldPos + "Z", newZ);
        CutScene.config.set(oldPos + "Pitch", newPitch);
        CutScene.config.set(oldPos + "Yaw", newYaw);
        CutScene.config.set(oldPos + "ISpeed", newSpeed);
        CutScene.config.set(oldPos + "pathStyle", newPathStyle);
        CutScene.config.set(oldPos + "viewDuration", newViewDuration);
        CutScene.config.set(oldPos + "Note", newNote);

        CutScene.config.set(newPos + "X", oldX);
        CutScene.config.set(newPos + "Y", oldY);
        CutScene.config.set(newPos + "Z", oldZ);
        CutScene.config.set(newPos + "Pitch", oldPitch);
        CutScene.config.set(newPos + "ISpeed", oldSpeed);
        CutScene.config.set(newPos + "Yaw", oldYaw);
        CutScene.config.set(newPos + "pathStyle", oldPathStyle);
        CutScene.config.set(newPos + "viewDuration", oldViewDuration);
        CutScene.config.set(newPos + "Note", oldNote);

        // Save the config and update the configuration object in memory
        CutScene.plugin.saveConfig();
        // The config is reloaded from disk and the static reference replaced, so later reads
        // through CutScene.config see the saved file.
        CutScene.plugin.reloadConfig(); // Ensure the config is reloaded from disk
        CutScene.config = CutScene.plugin.getConfig(); // Update the config object

        // Play sounds and update the inventory
        p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
        p.playSound(p.getLocation(), Sound.BLOCK_PORTAL_TRAVEL, 1, SaveStuff.random.nextFloat() + 1.5F);
        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, SaveStuff.random.nextFloat());

        // Reopens after 10 ticks, half a second.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> IndividualOptionInventory.Inventory(p), 10);
    }


    /**
     * The slot is looked up before the title check, and the click is cancelled only for the
     * options inventory, so its items cannot be taken. Names are compared case-insensitively.
     */
    @EventHandler
    public void invClick(InventoryClickEvent e) {
        Player p = (Player) e.getWhoClicked();

        int Slot = 1;
        if (MainInventoryListener.shortSaveSlotMap.containsKey(p.getUniqueId())) {
            Slot = MainInventoryListener.shortSaveSlotMap.get(p.getUniqueId());
        }

        if (!e.getView().getTitle().equalsIgnoreCase(IndividualOptionInventory.IOInventoryTitle)) return;
        e.setCancelled(true);
        ItemStack itemStack = e.getCurrentItem();
        if (itemStack == null) return;
        if (itemStack.getItemMeta() == null) return;
        // Any arrow goes back to the scene editor, whatever its name.
        if (itemStack.getType().equals(Material.ARROW)) {
            SceneEditorInventory.Inventory(p);
            return;
        }
        if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(IndividualOptionInventory.AddPositionString)) {
            handleAddPosition(p, Slot);
            return;
        }
        if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(IndividualOptionInventory.RemovePositionString)) {
            // The remove and reorder buttons toggle a mode and fall through without returning; the
            // position check further down uses contains on the name.
            if (IndividualOptionInventory.allowedToRemovePosition.contains(p)) {
                IndividualOptionInventory.allowedToRemovePosition.remove(p);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                IndividualOptionInventory.Inventory(p);
            } else {
                IndividualOptionInventory.allowedToRemovePosition.add(p);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1, 1);
                IndividualOptionInventory.Inventory(p);
            }
        }
        if (itemStack.getItemMeta().getDisplayName().equalsIgnoreCase(IndividualOptionInventory.ReorderPositionsString)) {
            if (IndividualOptionInventory.allowedToReorderPositions.contains(p)) {
                IndividualOptionInventory.allowedToReorderPositions.remove(p);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                IndividualOptionInventory.Inventory(p);
            } else {
                IndividualOptionInventory.allowedToReorderPositions.add(p);
                p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1, 1);
                IndividualOptionInventory.Inventory(p);
            }
        }

        // The position number is whatever is left of the name after the prefix is removed, so
        // prefix + "3" gives 3; anything other than digits left there makes parseInt throw.
        if (itemStack.getItemMeta().getDisplayName().contains(IndividualOptionInventory.SettingsForPositionString)) {
            int Position = Integer.parseInt(itemStack.getItemMeta().getDisplayName().replace(IndividualOptionInventory.SettingsForPositionString, ""));

            // Reorder mode is checked before remove mode, so when both are on a click reorders;
            // each returns before the click-type actions.
            if (IndividualOptionInventory.allowedToReorderPositions.contains(p)) {
                handleReorder(p, Position);
                return;
            }

            if (IndividualOptionInventory.allowedToRemovePosition.contains(p)) {
                handleRemovePosition(p, Slot, Position);
                return;
            }

            // Each click type has one action: left cycles the path style, right sets view
            // duration, shift-left takes the location, shift-right sets speed, control-drop sets a
            // note and drop previews. The types are exclusive, so at most one action runs.
            if (e.getClick().equals(ClickType.LEFT)) {
                changePathStyle(p, Slot, Position);
            }

            if (e.getClick().equals(ClickType.RIGHT)) {
                handleViewDuration(p, Position);
            }

            if (e.getClick().equals(ClickType.SHIFT_LEFT)) {
                handlePositionLocation(p, Slot, Position);
            }

            if (e.getClick().equals(ClickType.SHIFT_RIGHT)) {
                handleSpeed(p, Position);
            }

            if (e.getClick().equals(ClickType.CONTROL_DROP)) {
                handleNote(p, Position);
            }

            if (e.getClick().equals(ClickType.DROP)) {
                handlePositionPreview(p, Slot, Position);
            }
        }
    }

    /**
     * Players whose next chat line becomes a note.
     */
    public List<Player> isSettingUpNote = new ArrayList<>();

    /**
     * Chat events can arrive off the main thread, so the config write is scheduled. Slot and
     * Position are read before checking whether a note is awaited.
     */
    @EventHandler
    public void setupNote(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        int Slot = 1;
        if (MainInventoryListener.shortSaveSlotMap.containsKey(p.getUniqueId())) {
            Slot = MainInventoryListener.shortSaveSlotMap.get(p.getUniqueId());
        }
        int Position = 1;
        if (getPosition.containsKey(p)) {
            Position = getPosition.get(p);
        }
        if (isSettingUpNote.contains(p)) {
            e.setCancelled(true);
            // Removes each section sign together with the character after it, so "§aHi" becomes
            // "Hi"; the 60-character limit applies after this.
            String text = e.getMessage().replaceAll("§.", "");
            if (text.length() <= 60) {
                // The chat thread hands the config write to the main thread.
                String notePath = "scenes." + Slot + ".pos" + Position + ".Note";
                Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                    CutScene.config.set(notePath, text);
                    CutScene.plugin.saveConfig();
                });
                p.sendTitle("§a§lSAVED!", "", 10, 20, 10);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                isSettingUpNote.remove(p);
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> IndividualOptionInventory.Inventory(p), 20);
            } else {
                // A note that is too long keeps the prompt open for another try.
                p.sendMessage(CutScene.PluginPrefix + "§cThe maximum characters allowed are 60!");
            }
        }
    }

    /**
     * Counts the posN keys of the player's scene rather than finding the highest number, so pos1,
     * pos2 and pos5 give 3. Returns 0 when the config has no scenes key. handleAddPosition adds 1
     * to the result, and changePosition uses it as the upper bound.
     */
    private int getMaximumAllowedNewPositionSlot(Player p) {
        int Slot = 1;
        if (MainInventoryListener.shortSaveSlotMap.containsKey(p.getUniqueId())) {
            Slot = MainInventoryListener.shortSaveSlotMap.get(p.getUniqueId());
        }

        int position = 0;
        if (CutScene.config.contains("scenes")) {
            Set<String> positions = CutScene.config.getConfigurationSection("scenes." + Slot).getKeys(false);

            for (String positionKey : positions) {
                // Only pos followed by digits alone counts.
                if (positionKey.matches("pos\\d+")) {
                    position++;
                }
            }

            return position;
        }

        return 0;
    }

    /**
     * Reads a reorder target from chat while the player is in reorder mode; a reply that is
     * unreadable or out of range keeps the mode on.
     */
    @EventHandler
    public void changePosition(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();

        if (IndividualOptionInventory.allowedToReorderPositions.contains(p)) {
            e.setCancelled(true);
            int newPosition;
            try {
                newPosition = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
            } catch (NumberFormatException ex) {
                p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
                return;
            }

            // Rejects 0 and negative numbers with their own message before the upper-bound check.
            if (newPosition <= 0) {
                p.sendMessage(CutScene.PluginPrefix + "§cThe minimum position required is 1.");
                return;
            }

            if (newPosition < 1 || newPosition > getMaximumAllowedNewPositionSlot(p)) {
                p.sendMessage(CutScene.PluginPrefix + "§cThe new maximum allowed position is: " + getMaximumAllowedNewPositionSlot(p) + ".");
                return;
            }

            // The swap writes and reloads the config, so it runs on the main thread.
            Bukkit.getScheduler().runTask(CutScene.plugin, () -> startReorderProcess(p, newPosition));
            // Cleared on the chat thread before the swap runs, so the next message is not read as
            // a target.
            IndividualOptionInventory.allowedToReorderPositions.remove(p);
        }

    }


    /**
     * A non-number reply is reported with a growl and keeps the prompt open.
     */
    @EventHandler
    public void setupSpeed(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        int Slot = 1;
        if (MainInventoryListener.shortSaveSlotMap.containsKey(p.getUniqueId())) {
            Slot = MainInventoryListener.shortSaveSlotMap.get(p.getUniqueId());
        }
        int Position = 1;
        if (getPosition.containsKey(p)) {
            Position = getPosition.get(p);
        }
        if (isSettingUpSpeed.contains(p)) {
            e.setCancelled(true);
            try {
                int speed = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
                // Accepted range is 1 to 20 inclusive, since a speed of 0 never moves the camera.
                // An out-of-range reply keeps the prompt open.
                if (speed <= 20 && speed >= 1) {
                    successfullyConfiguredSpeed(p, Position, speed, Slot);
                } else {
                    p.sendMessage(CutScene.PluginPrefix + "§cThe minimum speed required is 1, and the maximum speed allowed is 20.");
                }
            } catch (NumberFormatException exception) {
                p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
                p.playSound(p.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, SaveStuff.random.nextFloat());
            }
        }
    }

    /**
     * Accepts 0 to 200 seconds inclusive; 0 means the preview starts moving with no hold. A reply
     * out of range or not a number keeps the prompt open.
     */
    @EventHandler
    public void setUpViewDuration(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        int Slot = 1;
        if (MainInventoryListener.shortSaveSlotMap.containsKey(p.getUniqueId())) {
            Slot = MainInventoryListener.shortSaveSlotMap.get(p.getUniqueId());
        }
        int Position = 1;
        if (getPosition.containsKey(p)) {
            Position = getPosition.get(p);
        }
        if (isSettingUpViewDuration.contains(p)) {
            e.setCancelled(true);
            try {
                int duration = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
                if (duration <= 200 && duration >= 0) {
                    successfullyConfiguredViewDuration(p, Position, duration, Slot);
                } else {
                    p.sendMessage(CutScene.PluginPrefix + "§cThe maximum view duration is 200s, and the minimum view duration is 0s");
                }
            } catch (NumberFormatException exception) {
                p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
                p.playSound(p.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, SaveStuff.random.nextFloat());
            }
        }
    }
}
