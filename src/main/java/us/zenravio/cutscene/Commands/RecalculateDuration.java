/*
 * Runs an advanced-camera scene once with an invisible armor stand to count how many ticks it
 * takes, then saves that count in whole seconds as the scene's time. Go turns the one-based slot
 * into a config key, checks the camera type, and starts a title loop (estimationAnimation) and the
 * measuring run (playAdvancedCutscene) on the same tick. The measuring run reads every posN entry,
 * then moves the stand from point to point with moveFromPosToPos or a teleport while a per-tick
 * task counts ticks. The two tasks share finishedEstimating: the run adds the player when it ends
 * or gives up, and the title loop removes that entry and cancels itself.
 */
package us.zenravio.cutscene.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Main.CutScene;

public class RecalculateDuration {

    /**
     * Shared stop signal for the title loop. Entries are added only by playAdvancedCutscene, on
     * finish or early exit, and removed only by the title loop when it cancels, so each estimation
     * leaves no entry behind.
     */
    private static final List<Player> finishedEstimating = new ArrayList<>();

    private static void estimationAnimation(Player player) {

        new BukkitRunnable() {

            // Counts 3, 2, 1, 0 on a 20-tick timer. Steps 3, 2 and 1 show one, two and three dots
            // with rising pitch (0.5, 1, 1.5); step 0 matches no case, so nothing is shown for one
            // second before the cycle restarts.
            int step = 3;

            public void run() {

                // Checked before drawing, so the loop stops at most 20 ticks after the signal
                // without showing another title.
                if (finishedEstimating.contains(player)) {
                    finishedEstimating.remove(player);
                    cancel();
                    return;
                }

                switch (step) {
                    case 3:
                        player.sendTitle("§a§lEstimating", "§7.", 0, 20, 20);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 0.5f);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 0.5f);
                        break;
                    case 2:
                        player.sendTitle("§a§lEstimating", "§7..", 0, 20, 20);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 1f);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1f);
                        break;
                    case 1:
                        player.sendTitle("§a§lEstimating", "§7...", 0, 20, 20);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.5f, 1.5f);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.5f, 1.5f);
                        break;
                }

                // Resets here instead of decrementing, otherwise step would go to -1 and never
                // match a case again.
                if (step == 0) {
                    step = 3;
                    return;
                }

                step--;
            }
        }.runTaskTimer(CutScene.plugin, 0, 20);
    }

    /**
     * Moves the stand in a straight line from loc1 to loc2 through 10 points per block, advancing
     * velocity points each tick. For example, 5 blocks gives 50 points, and at velocity 3 the
     * stand arrives after about 17 ticks. The task keeps running after the last point until the
     * stand is within 0.6 of loc2.
     */
    private static void moveFromPosToPos(ArmorStand entity, Location loc1, Location loc2, int velocity, boolean YawSpin, int Slot) {

        //var data
        int pointMaxCount = (int) (loc1.distance(loc2) * 10);
        // Yaw and pitch are captured from the two endpoints once. Each step below interpolates
        // from these fixed values, not from the stand's current facing.
        float currentYaw = loc1.getYaw(), targetYaw = loc2.getYaw(), currentPitch = loc1.getPitch(), targetPitch = loc2.getPitch();

        //disable gravity
        entity.setGravity(false);

        //start the animation
        new BukkitRunnable() {
            int currentMovePoint = 0;
            // Read once per move from scenes.<Slot>.pitchSupport. When false, the pitch is never
            // set on the new location.
            final boolean pitchSupport = CutScene.config.getBoolean("scenes." + Slot + ".pitchSupport", false);

            public void run() {

                // Uses the same 0.6 arrival radius as the per-tick check in playAdvancedCutscene.
                if (entity.getLocation().distance(loc2) <= 0.6) {
                    cancel();
                    return;
                }

                for (int i = 0; i < velocity; i++) {
                    // Once currentMovePoint passes pointMaxCount, the loop does nothing. The last
                    // point drawn, currentMovePoint == pointMaxCount, has progress 1 and lands
                    // exactly on loc2's coordinates.
                    if (currentMovePoint <= pointMaxCount) {
                        // calculate the next location
                        double x = loc1.getX() + (loc2.getX() - loc1.getX()) * ((double) currentMovePoint / (double) pointMaxCount);
                        double y = loc1.getY() + (loc2.getY() - loc1.getY()) * ((double) currentMovePoint / (double) pointMaxCount);
                        double z = loc1.getZ() + (loc2.getZ() - loc1.getZ()) * ((double) currentMovePoint / (double) pointMaxCount);
                        // move to the next location
                        Location loc = new Location(loc1.getWorld(), x, y, z);
                        // Spin mode interpolates yaw linearly over the whole path with no wrap
                        // correction, so 170 to -170 turns through 340 degrees, finishing only at
                        // the last point.
                        if (YawSpin) {
                            double progress = (double) currentMovePoint / (double) pointMaxCount;
                            float yaw = (float) (currentYaw + progress * (targetYaw - currentYaw));
                            loc.setYaw(yaw);
                            float maxPitchSteps = 60;
                            // Pitch reaches its target after 60 points and is then held there by
                            // the min. For example, 0 to 30 adds 0.5 per point: 10 at point 20 and
                            // 30 from point 60 on.
                            if (pitchSupport) {
                                float pitchDifference = targetPitch - currentPitch;
                                float pitchIncrement = pitchDifference / maxPitchSteps;
                                float limitedPitch = currentPitch + Math.min(Math.abs(pitchIncrement * currentMovePoint), Math.abs(pitchDifference)) * Math.signum(pitchIncrement);
                                loc.setPitch(limitedPitch);
                            }
                        } else {
                            float maxSteps = 60;
                            // turn the shorter way around
                            float yawDifference = targetYaw - currentYaw;
                            // Wraps the difference into -180..180 so the turn takes the shorter
                            // way. For example, 170 to -170 gives -340, which becomes +20. That
                            // spreads over 60 points at 1/3 degree each, ending at 190.
                            if (yawDifference > 180) {
                                yawDifference -= 360;
                            } else if (yawDifference < -180) {
                                yawDifference += 360;
                            }
                            float yawIncrement = yawDifference / maxSteps;
                            float limitedYaw = currentYaw + Math.min(Math.abs(yawIncrement * currentMovePoint), Math.abs(yawDifference)) * Math.signum(yawIncrement);

                            if (pitchSupport) {
                                float pitchDifference = targetPitch - currentPitch;
                                float pitchIncrement = pitchDifference / maxSteps;
                                float limitedPitch = currentPitch + Math.min(Math.abs(pitchIncrement * currentMovePoint), Math.abs(pitchDifference)) * Math.signum(pitchIncrement);
                                loc.setPitch(limitedPitch);
                            }

                            loc.setYaw(limitedYaw);
                        }
                        // One teleport per point, so a velocity of 3 means three teleports in the
                        // same tick.
                        entity.teleport(loc);
                        currentMovePoint++;
                    }

                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Each move that leaves posN uses posN's own pathStyle, ISpeed and viewDuration. The stand
     * reaches locations[i] (posN with N = i + 1), currentIndex becomes i + 1, and the maps are
     * read at keys i + 1 (speed, style) and i (viewDuration, stored at posIndex - 1). The measured
     * ticks run from 5 ticks after start until the tick after the last point is reached.
     */
    private static void playAdvancedCutscene(Player player, int Slot) {

        // instantiates lists and hashmaps
        List<Location> locations = new ArrayList<>();
        HashMap<Integer, String> getPathType = new HashMap<>();
        HashMap<Integer, Integer> viewDuration = new HashMap<>();
        HashMap<Integer, Integer> speedMap = new HashMap<>();

        FileConfiguration config = CutScene.plugin.getConfig();
        double x;
        double y;
        double z;

        if (config.contains("scenes." + Slot)) {

            String scenePath = "scenes." + Slot;
            int posIndex = 1;
            // Reads pos1, pos2, ... and stops at the first missing index, so points after a gap
            // are never read.
            while (config.contains(scenePath + ".pos" + posIndex)) {

                // loaded coordinates from the config
                x = config.getDouble(scenePath + ".pos" + posIndex + ".X");
                y = config.getDouble(scenePath + ".pos" + posIndex + ".Y");
                z = config.getDouble(scenePath + ".pos" + posIndex + ".Z");

                float pitch = (float) config.getDouble(scenePath + ".pos" + posIndex + ".Pitch");
                float yaw = (float) config.getDouble(scenePath + ".pos" + posIndex + ".Yaw");
                World world = Bukkit.getWorld(config.getString("scenes." + Slot + ".world"));
                // A missing world ends the reading loop. The spawnWorld check below then ends the
                // whole run.
                if (world == null) {
                    break;
                }

                // loads the speed
                int oldSpeed = config.getInt((scenePath + ".speed"), 3);
                // A per-point ISpeed overrides the scene-wide speed (default 3); -1 marks it as
                // not set.
                int loadIsSpeed = config.getInt((scenePath + ".pos" + posIndex + ".ISpeed"), -1);
                if (loadIsSpeed != -1) {
                    speedMap.put(posIndex, loadIsSpeed);
                } else {
                    speedMap.put(posIndex, oldSpeed);
                }

                //loads the pathType
                String pathType = config.getString(scenePath + ".pos" + posIndex + ".pathStyle", "Spin Fade");
                getPathType.put(posIndex, pathType);

                //loads the duration
                int loadViewDuration = config.getInt((scenePath + ".pos" + posIndex + ".viewDuration"), (0));
                // A missing viewDuration is read as 0, so the stand leaves that point with no
                // wait.
                viewDuration.put(posIndex - 1, loadViewDuration);

                //gets the locations
                locations.add(new Location((world), x, y, z, yaw, pitch));
                posIndex++;
            }
        }

        // stops when the scene's world isn't loaded
        World spawnWorld = Bukkit.getWorld(config.getString("scenes." + Slot + ".world"));
        // Adding the player stops the title loop; no message is sent in this case or in the empty
        // case below.
        if (spawnWorld == null) {
            finishedEstimating.add(player);
            return;
        }

        // stops the command when no locations were found
        if (locations.isEmpty()) {
            finishedEstimating.add(player);
            return;
        }

        // spawns the invisible entity at the first location
        ArmorStand entity = locations.get(0).getWorld().spawn(locations.get(0), ArmorStand.class);
        entity.setGravity(false);
        entity.setVisible(false);
        entity.setInvulnerable(true);
        entity.setBasePlate(false);

        // tracks the entity as a Kingscene entity
        CutScene.KingsceneEntities.add(entity);

        // Start cutscene with delay
        int oldDelay = 0;

        // Delay 0 runs this on the next tick; the inner timer then starts 5 ticks later and
        // repeats every tick.
        new BukkitRunnable() {
            public void run() {
                new BukkitRunnable() {
                    int currentIndex = 0;
                    boolean quickStop = false;
                    int showTimeLoadChunk = 0;
                    // The wait in ticks at the point just reached; the helper timer below also
                    // uses it as its upper bound.
                    int getViewDelay = 1;
                    // Incremented once per tick on every run except the final one, so it counts
                    // ticks from the first check until the last point is detected.
                    int newEstimateTime = 0;

                    public void run() {

                        if (currentIndex >= locations.size()) {
                            // Cutscene is finished
                            entity.remove();

                            // saves the new estimate time
                            config.set("scenes." + Slot + ".time", newEstimateTime / 20);
                            // Integer division drops partial seconds. For example, 259 ticks is
                            // saved as 12.
                            CutScene.plugin.saveConfig();
                            finishedEstimating.add(player);
                            player.sendMessage(CutScene.PluginPrefix + "§7New estimated duration: §a" + newEstimateTime / 20 + "s");
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 0.1f);

                            // Reopens the main inventory one second after the result message.
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> MainInventory.CutsceneInventory(player), 20);

                            cancel();
                            return;
                        }

                        Location currentLoc = locations.get(currentIndex);
                        showTimeLoadChunk++;

                        // Check if the entity has reached the current location
                        if (entity.getLocation().distance(currentLoc) < 0.6 && !quickStop) {

                            currentIndex++;

                            // Reaching the last point schedules no move, and the next tick ends
                            // the run, so the last point's viewDuration is not counted.
                            if (currentIndex < locations.size()) {
                                Location nextLoc = locations.get(currentIndex);

                                String pathStyle = getPathType.getOrDefault(currentIndex, "Spin Fade");
                                // viewDuration is in seconds. For example, 2 becomes a 40-tick
                                // wait before the move starts.
                                getViewDelay = viewDuration.getOrDefault(currentIndex - 1, 1) * 20;
                                int speed = speedMap.getOrDefault(currentIndex, 3);

                                if (pathStyle.equalsIgnoreCase("Spin Fade")) {
                                    // entity.getLocation() is read when the delayed task runs, so
                                    // the move starts from wherever the stand is after the wait.
                                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> moveFromPosToPos(entity, entity.getLocation(), nextLoc, speed, true, Slot), getViewDelay);
                                } else if (pathStyle.equalsIgnoreCase("Teleport")) {
                                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> entity.teleport(nextLoc), getViewDelay);
                                } else if (pathStyle.equalsIgnoreCase("Default")) {
                                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> moveFromPosToPos(entity, entity.getLocation(), nextLoc, speed, false, Slot), getViewDelay);
                                }

                            }
                            quickStop = true;

                            // Clears quickStop on the first tick the stand leaves the reached
                            // point, or once the view wait is over (a next point within 0.6 leaves
                            // the stand where it is), then cancels itself on the following tick.
                            new BukkitRunnable() {
                                boolean cancel = false;
                                int waited = 0;

                                public void run() {
                                    if (cancel) {
                                        cancel();
                                        return;
                                    }
                                    if (entity.getLocation().distance(currentLoc) > 0.6 || ++waited > getViewDelay) {
                                        quickStop = false;
                                        cancel = true;
                                    }
                                }
                            }.runTaskTimer(CutScene.plugin, 0, 1);
                        }
                        // Counts this tick, including ticks spent waiting at points and moving
                        // between them.
                        newEstimateTime++;
                    }
                }.runTaskTimer(CutScene.plugin, 5, 1);
            }
        }.runTaskLater(CutScene.plugin, oldDelay);
    }

    /**
     * slotInput is a one-based slot number, while config keys are zero-based. For example, "3"
     * reads scenes.2.
     */
    public static void Go(Player player, String slotInput) {

        int Slot;

        int SlotNew = 0;
        try {
            SlotNew = Integer.parseInt(slotInput);
            Slot = SlotNew - 1;
        } catch (NumberFormatException exeption) {
            player.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
            return;
        }

        // A missing slot, a non-number, and a non-advanced camera each end with a message and
        // start no task.
        if (CutScene.config.contains("scenes." + Slot)) {
            String getType = CutScene.config.getString("scenes." + Slot + ".cameraType");
            if (getType.equalsIgnoreCase("Advanced Camera")) {

                // Both start on this tick; the animation ends only through the finishedEstimating
                // signal.
                estimationAnimation(player);
                playAdvancedCutscene(player, Slot);

            } else {
                player.sendMessage(CutScene.PluginPrefix + "§cThis feature only works for the advanced camera!");

            }
        } else {
            player.sendMessage(CutScene.PluginPrefix + "§cCouldn't find this slot!");

        }
    }
}
