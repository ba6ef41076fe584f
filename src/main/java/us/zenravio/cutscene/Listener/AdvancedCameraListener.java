/*
 * Builds, previews and plays camera-path cutscenes stored in the plugin config, where each scene
 * under scenes.<slot> holds numbered positions pos1, pos2 and so on, read in order until the first
 * gap. Hotbar editor items save positions, change speed, toggle spin fade, run a preview and
 * finally mark the scene as previewed, while helper tasks draw particles between saved points.
 * Playback puts the player in spectator mode attached to an invisible armor stand, and a one-tick
 * loop moves that stand from point to point through moveFromPosToPos, which plays a transition and
 * then hands off to moveWithSmoothRotation. Timed actions and the camera legs are scheduled up
 * front and compare a random run ID, so a stopped or restarted run skips them. Static collections,
 * many of them public, track who is previewing, playing or blocked from leaving.
 */
package us.zenravio.cutscene.Listener;

import com.xxmicloxx.NoteBlockAPI.NoteBlockAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

import us.zenravio.cutscene.Animations.BombAlert;
import us.zenravio.cutscene.Animations.ContinuumRift;
import us.zenravio.cutscene.Animations.CursedPath;
import us.zenravio.cutscene.Animations.GoblinAttack;
import us.zenravio.cutscene.Animations.HappyBirthday;
import us.zenravio.cutscene.Animations.NonAnimationParticleContainer;
import us.zenravio.cutscene.Animations.NonAnimationParticleEffect;
import us.zenravio.cutscene.Animations.RunItBack;
import us.zenravio.cutscene.Commands.SongManager;
import us.zenravio.cutscene.Inventory.ActionSoundInventory;
import us.zenravio.cutscene.Inventory.AnimationInventory;
import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Inventory.PositionTransitionInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.HandleActionsByPosition;
import us.zenravio.cutscene.NPC.ActionMigrationNPC;

/**
 * One instance is registered as the event listener; the editor methods and clickMap belong to that
 * instance, while playback, preview and the movement helpers are static and share the class-wide
 * lists and maps below, keyed by Player or UUID.
 */
public class AdvancedCameraListener implements Listener {

    /**
     * The player's location when playback begins; read at the end only when
     * statusTeleportToCutsceneStart is on, and removed only in that branch.
     */
    public static Map<UUID, Location> saveStartLocation = new HashMap<>();
    /**
     * Counts positions saved with the position item in this editing session; savePosAdvancedCamera
     * numbers the next position as this count plus one, rolls it back when a save is refused, and
     * the Save item removes the entry. The number comes from this counter, not from how many
     * positions the config already holds.
     */
    public HashMap<UUID, Integer> clickMap = new HashMap<>();

    /**
     * Players who have run a preview; the Save item is refused until the player is in this list
     * and removes them from it on success. Membership is per player, not per scene slot.
     */
    public static List<Player> hasPreviewed = new ArrayList<>();
    /**
     * Players in a running playback. The camera loop, the stand watchdog, the hide-armor-stand
     * task and noTeleport all test this list, and removing a player from it makes the loop remove
     * the stand and stop on its next tick.
     */
    public static List<Player> isCurrentInAKingscene = new ArrayList<>();
    /**
     * Players whose preview is playing, from the start of playAdvancedCutscenePreview until its
     * loop finishes; moveFromPosToPos skips the Snapback transition for them and
     * moveWithSmoothRotation may add them to noLeaveCauseInACutscene.
     */
    public static List<Player> isPreviewing = new ArrayList<>();

    /**
     * Filled when a scene has statusHideChat enabled and cleared when playback ends normally.
     */
    public static Set<Player> hideChatForThisPlayer = new HashSet<>();

    /**
     * Players whose editor particle markers are active. It is filled on the first position click
     * and cleared by the Save item; every particle task checks it on each run and cancels once the
     * player is gone.
     */
    private static final List<Player> previewList = new ArrayList<>();

    /**
     * Endpoints of the segment drawn for the particle preview; interact stores a click here as the
     * first point and pairs it with the next click to draw a line.
     */
    private static final HashMap<UUID, Location> firstLocPreview = new HashMap<>();
    private static final HashMap<UUID, Location> secondLocPreview = new HashMap<>();

    /**
     * While a player is in this list the editor particle tasks keep running but draw nothing, so
     * the markers stay out of the preview camera's view.
     */
    private static final List<Player> currentlyViewingSoNoParticles = new ArrayList<>();

    /**
     * Players whose sneak toggles are cancelled; filled two ticks after a stand move starts and
     * cleared at the end of a preview or playback and on quit.
     */
    public static final List<Player> noLeaveCauseInACutscene = new ArrayList<>();

    /**
     * Map that holds the random ID of the cutscene each player is currently in.
     */
    public static Map<UUID, Integer> getPlayerCutsceneID = new HashMap<>();

    /**
     * Map used to store the start location of a player when a cutscene is started.
     */
    public static Map<UUID, Location> startLocationForStopCommand = new HashMap<>();

    /**
     * List that contains all players who are in a cutscene, and who has the armorstand not visible.
     */
    public static List<Player> hidArmorStands = new ArrayList<>();

    /**
     * Map that holds the saved scoreboard of the player when using the "hideScoreboard" option,
     * so it can be restored afterwards.
     */
    public static Map<UUID, Scoreboard> saveScoreboard = new HashMap<>();

    /**
     * Listener to cancel Sneaking when in cutscene.
     *
     * @param event event.
     */
    @EventHandler
    public void noSmoothLeave(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        // In spectator mode sneaking leaves the entity being spectated, so cancelling the toggle
        // keeps the camera attached to the stand.
        if (noLeaveCauseInACutscene.contains(player)) event.setCancelled(true);
    }

    /**
     * Only the no-leave list is cleared on quit; the other per-player collections keep their
     * entries.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        //Removes player when quitting (just in case).
        noLeaveCauseInACutscene.remove(event.getPlayer());
    }


    /**
     * Helper function to return the shortest yaw difference
     *
     * @param from the "normal" position of the player currently standing.
     * @param to   the yaw for where they should be looking at
     * @return basically the shortest yaw difference
     */
    private static float getShortestYawDiff(float from, float to) {
        // Worked example: from 350 to 10 gives (10 - 350 + 540) % 360 - 180 = 200 - 180 = 20, a
        // turn of 20 degrees instead of -340; from 10 to 350 gives 160 - 180 = -20. Java's % keeps
        // the sign of the dividend, so the result stays in [-180, 180) only while to - from is at
        // least -540.
        return ((to - from + 540) % 360) - 180; // Normalize to [-180, 180]
    }

    /**
     * Advanced Cutscene feature
     *
     * @param player is the player who will preview their cutscene.
     */
    public static void playAdvancedCutscenePreview(Player player) {
        //Send a title message to the player.
        player.sendTitle("§a§lPreview", "", 10, 20, 10);
        player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 2);

        // Both lists are cleared in the loop's end branch; currentlyViewingSoNoParticles hides the
        // editor particles while the camera flies.
        currentlyViewingSoNoParticles.add(player);
        isPreviewing.add(player);

        // Guarded so repeated previews add no duplicate entries; this membership is what lets the
        // Save item complete.
        if (!hasPreviewed.contains(player)) {
            hasPreviewed.add(player);
        }

        // The previous game mode is captured before switching and restored when the loop passes
        // the last position.
        GameMode oldGameMode = player.getGameMode();
        player.setGameMode(GameMode.SPECTATOR);

        // The invisible, gravity-free, invulnerable stand is the camera: moveWithSmoothRotation
        // teleports it step by step and keeps the spectating player attached to it. It starts 3
        // blocks above the player and is moved onto the first position on the loop's first tick.
        ArmorStand stand = player.getWorld().spawn(player.getLocation().add(0, 3, 0), ArmorStand.class);
        stand.setGravity(false);
        stand.setVisible(false);
        stand.setInvulnerable(true);

        // Registering it in KingsceneEntities keeps the hide-armor-stand pass in
        // playAdvancedCutscene from hiding it.
        CutScene.KingsceneEntities.add(stand);

        List<Location> locations = new ArrayList<>();

        FileConfiguration config = CutScene.plugin.getConfig();

        //get the slot the player is currently using (in case of two inventories)
        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        // Positions are read from pos1 upwards and the loop stops at the first missing number, so
        // with pos1, pos2 and pos4 only two points are used. The preview builds them in the
        // player's current world, not the world stored for the scene.
        if (config.contains("scenes." + slot)) {
            String scenePath = "scenes." + slot;

            if (config.contains("scenes." + slot)) {
                int posNumber = 1;
                while (config.contains(scenePath + ".pos" + posNumber)) {
                    double x = config.getDouble(scenePath + ".pos" + posNumber + ".X");
                    double y = config.getDouble(scenePath + ".pos" + posNumber + ".Y");
                    double z = config.getDouble(scenePath + ".pos" + posNumber + ".Z");
                    float pitch = (float) config.getDouble(scenePath + ".pos" + posNumber + ".Pitch");
                    float yaw = (float) config.getDouble(scenePath + ".pos" + posNumber + ".Yaw");

                    locations.add(new Location(player.getWorld(), x, y, z, yaw, pitch));
                    posNumber++;
                }
            }
        }

        // Scene-wide settings: the preview uses these for every leg, while playback uses
        // per-position speeds and path styles. A missing speed falls back to 3 steps per tick.
        boolean statusSpinFade = config.getBoolean("scenes." + slot + ".statusSpinFade");
        int speed = config.getInt("scenes." + slot + ".speed", 3);


        // checkAllowedPreview only calls this once pos2 exists, so an empty list means pos1 is
        // absent; the method then returns before any task is scheduled.
        if (locations.isEmpty()) {
            return;
        }

        //Always start on the first position.
        new BukkitRunnable() {

            // currentIndex is the position the stand is heading to; quickStop blocks a second
            // advance while the stand still sits within 0.6 of the point just reached; onceTP
            // makes the start teleport happen once; time counts the run in seconds.
            int currentIndex = 0;
            boolean quickStop = false;
            boolean onceTP = false;
            double time = 0;

            @Override
            public void run() {

                //If done return and remove the fake player (armorstand)
                if (currentIndex >= locations.size()) {
                    // End of the path: the stand is removed, the old game mode returns and the
                    // three lists release the player, so sneaking works again and the editor
                    // particles reappear.
                    stand.remove();
                    player.setGameMode(oldGameMode);

                    isPreviewing.remove(player);
                    currentlyViewingSoNoParticles.remove(player);
                    noLeaveCauseInACutscene.remove(player);

                    //Set new time for advanced cutscene
                    config.set("scenes." + slot + ".time", time);
                    // The measured run time is stored as scenes.<slot>.time; since time grows by
                    // 0.05 per tick, a 140-tick run stores about 7.0 seconds.
                    CutScene.plugin.saveConfig();

                    time = 0;

                    cancel();
                    return;
                }

                Location currentLoc = locations.get(currentIndex);

                //Teleport once to the first position so the player doesn't have to move there.
                if (!onceTP) {
                    // Both the stand and the player are put on the first point; on this same tick
                    // the stand is within 0.6 of it, so the advance branch below fires at once and
                    // starts the first leg.
                    stand.teleport(currentLoc);
                    player.teleport(currentLoc);
                    onceTP = true;
                }

                //Check for positional distance based on the speed.
                if (stand.getLocation().distance(currentLoc) < 0.6 && !quickStop) {
                    // Arrival within 0.6 blocks counts as reaching the point. The index moves to
                    // the next point and a leg from the reached point to it starts; when the
                    // reached point is the last one the index becomes locations.size() and the
                    // next tick ends the preview.
                    currentIndex++;
                    if (currentIndex < locations.size()) {
                        Location nextLoc = locations.get(currentIndex);

                        // moveFromPosToPos may rewrite currentLoc's yaw during a Flow transition,
                        // and currentLoc is the element stored in locations.
                        moveFromPosToPos(player, stand, currentLoc, nextLoc, speed, statusSpinFade, slot);
                    }
                    // Holds the loop still until the stand has left the point just reached;
                    // without it the loop would advance again on every tick the stand lingers
                    // within 0.6. The task below clears it on its second run at the latest, when
                    // waited reaches 2.
                    quickStop = true;

                    // Clears quickStop once the stand leaves the reached point, or after a tick
                    // (a next point within 0.6 leaves the stand where it is).
                    new BukkitRunnable() {
                        boolean cancel = false;
                        int waited = 0;

                        @Override
                        public void run() {
                            if (cancel) {
                                cancel();
                                return;
                            }
                            if (stand.getLocation().distance(currentLoc) > 0.6 || ++waited > 1) {
                                quickStop = false;
                                cancel = true;
                            }
                        }
                    }.runTaskTimer(CutScene.plugin, 0L, 1L);
                }
                // Counts every run including the first teleport tick; at 20 ticks per second, 20
                // runs add one second. The loop itself starts 3 ticks after this call.
                time += 0.05;
            }
        }.runTaskTimer(CutScene.plugin, 3L, 1L);
    }

    /**
     * Moves an ArmorStand forward with decreasing speed for 20 ticks and then pulls it back
     * along the same path using a 'teleport-based slingshot' effect.
     */
    public static void launchArmorStand(ArmorStand armorStand) {
        // Cloned so the stand's later teleports leave the return point unchanged; the direction
        // comes from the stand's yaw and pitch at launch.
        Location origin = armorStand.getLocation().clone();
        Vector direction = origin.getDirection().normalize(); // direction the stand is facing
        List<Location> forwardPath = new ArrayList<>();

        new BukkitRunnable() {
            int tick = 0;
            double speed = 0.4; // initial speed

            @Override
            public void run() {
                // Over 20 ticks the step shrinks by 15% each time, 0.4, 0.34, 0.289 and so on, for
                // about 0.4 × (1 - 0.85^20) / 0.15 ≈ 2.56 blocks in total. Each point is recorded
                // so pullBack can retrace it.
                if (tick < 20) {
                    Location current = armorStand.getLocation();
                    Vector velocity = direction.clone().multiply(speed);
                    Location next = current.clone().add(velocity);
                    forwardPath.add(next.clone());
                    armorStand.teleport(next);
                    speed *= 0.85;
                    tick++;
                } else {
                    // On the 21st run the forward move is done and the recorded path is handed to
                    // pullBack, which starts its own one-tick task.
                    cancel();
                    pullBack(armorStand, origin, forwardPath);
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Pulls the ArmorStand back along its previous path, back to the origin.
     */
    private static void pullBack(ArmorStand armorStand, Location origin, List<Location> path) {
        new BukkitRunnable() {
            // Walks the recorded points from last to first with growing jumps: speedFactor 1, 1.2,
            // 1.44, 1.73, 2.07 and so on gives steps 1, 1, 1, 1, 2, 2, 2, 3, 4, 5. For a 20-point
            // path the visited indices are 19, 18, 17, 16, 15, 13, 11, 9, 6 and 2, then the stand
            // lands on origin on the 11th run.
            int index = path.size() - 1;
            double speedFactor = 1.0;

            @Override
            public void run() {
                if (index >= 0) {
                    Location point = path.get(index);
                    armorStand.teleport(point);
                    index -= Math.max(1, (int) speedFactor); // jump a bit faster each step
                    speedFactor *= 1.2; // increase suction pull speed
                } else {
                    armorStand.teleport(origin); // ensure final return to origin point
                    cancel();
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Custom movement system for the ArmorStand that represents the player during a Kingscene.
     *
     * @param player    the player whose gamemode is currently in spectator
     * @param stand     the armorstand representing the player during kingscene
     * @param loc1      the starting location
     * @param loc2      the ending location
     * @param speed     the speed of the re-positioning, default is the old one every time (unless changed)
     * @param spinFade  is basically spin fading
     * @param slot      the slot of the current kingscene <-- NOT POSITIONAL SLOT!
     */
    public static void moveFromPosToPos(Player player, ArmorStand stand, Location loc1, Location loc2, int speed, boolean spinFade, int slot) {
        // The end yaw is only used by the Flow transition. Every branch below ends by calling
        // moveWithSmoothRotation with the original arguments, so the transition plays first and
        // the straight move follows.
        float startYaw = loc1.getYaw();
        float endYaw = loc2.getYaw();
        stand.setGravity(false);

        //get the transition style
        final String getTransition = CutScene.config.getString("scenes." + slot + ".positionTransition", PositionTransitionInventory.SnapbackDisplayName);

        // The transition style is read on each call, with Snapback when unset. With spinFade set,
        // or for a style not matched below, the last branch skips the transition and moves at
        // once; Snapback is also skipped during a preview, so there the chain falls through to
        // that branch.
        new BukkitRunnable() {
            // Per-task counters; the Blindness branch reuses shakingTick as its own tick count.
            float yaw = 0f;
            int tick = 0;
            int beamUpTick = 0;
            int shakingTick = 0;

            //boolean that sees if the blind effect has been used or not.
            boolean onceBlind = false;

            @Override
            public void run() {

                // Flow: on runs 0 to 6 the stand stays at loc1's position and turns from startYaw
                // by the shortest path with t = tick / 7. Example: 350 to 10 is a 20-degree turn,
                // so run 3 sets 350 + 20 × 3/7 ≈ 358.6. setYaw changes loc1 itself. On the 8th run
                // the straight move takes over, and since spinFade is false there it faces endYaw
                // directly.
                if (getTransition.equalsIgnoreCase(PositionTransitionInventory.FlowDisplayName) && !spinFade) {

                    //yaw movement
                    if (tick < 7) {
                        float t = tick / 7f;
                        float newYaw = startYaw + getShortestYawDiff(startYaw, endYaw) * t;
                        loc1.setYaw(newYaw);
                        stand.teleport(loc1);
                        tick++;
                    } else {
                        cancel();
                        moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot);
                    }
                } else if (getTransition.equalsIgnoreCase(PositionTransitionInventory.SnapbackDisplayName) && !spinFade && !isPreviewing.contains(player)) {
                    // Snapback: launchArmorStand throws the stand forward for 20 ticks and pulls
                    // it back in about 11 more; the straight move is scheduled 30 ticks after this
                    // run.
                    cancel();

                    launchArmorStand(stand);
                    //Run the normal animation delayed.
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot), 30);

                } else if (getTransition.equalsIgnoreCase(PositionTransitionInventory.BeamUpDisplayName) && !spinFade) {

                    // Beam Up: runs 0 to 14 raise the stand 0.1 each (1.5 blocks up), runs 15 to
                    // 29 lower it by the same amount, and run 30 starts the straight move.
                    // cancel() does not return, so run 30 still lowers the stand once more before
                    // the task stops; the move's first teleport puts it back on the path.
                    if (beamUpTick >= 30) {
                        moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot);
                        cancel();
                    }
                    if (beamUpTick >= 15) {
                        stand.teleport(stand.getLocation().subtract(0, 0.1, 0));
                    }
                    if (beamUpTick < 15) {
                        stand.teleport(stand.getLocation().add(0, 0.1, 0));

                    }

                    beamUpTick++;

                } else if (getTransition.equalsIgnoreCase(PositionTransitionInventory.ShakingDisplayName) && !spinFade) {
                    // Shaking: for 30 runs the stand keeps its position but faces the player's
                    // current view plus a random offset on yaw and pitch, since (nextFloat() -
                    // 0.5) × 10 spans -5 to +5 degrees.
                    if (shakingTick < 30) {

                        float yaw = player.getLocation().getYaw() + (SaveStuff.random.nextFloat() - 0.5f) * 10;
                        float pitch = player.getLocation().getPitch() + (SaveStuff.random.nextFloat() - 0.5f) * 10;

                        Location loc = stand.getLocation();

                        loc.setYaw(yaw);
                        loc.setPitch(pitch);

                        stand.teleport(loc);

                        shakingTick++;
                    } else {
                        moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot);
                        cancel();
                    }
                } else if (getTransition.equalsIgnoreCase(PositionTransitionInventory.BlindnessDisplayName) && !spinFade) {
                    // Blindness: only if the player is spectating this stand at that moment, the
                    // camera is released, blindness is applied for 60 ticks at amplifier 3 and the
                    // stand is hidden from this player, once. After five counting runs the sixth
                    // shows the stand again and starts the move, whose steps reattach the camera.
                    if (!onceBlind && player.getSpectatorTarget() != null && player.getSpectatorTarget() == stand) {
                        player.setSpectatorTarget(null);
                        player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 3, false, false));
                        player.hideEntity(CutScene.plugin, stand);
                        onceBlind = true;
                    }

                    if (shakingTick < 5) {
                        shakingTick++;
                    } else {
                        player.showEntity(CutScene.plugin, stand);
                        moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot);
                        cancel();
                    }
                } else if (getTransition.equalsIgnoreCase(PositionTransitionInventory.ThreeSixtyDisplayName) && !spinFade) {
                    // 360: yaw starts from 0, not the stand's current heading, and grows 7 degrees
                    // per run; 7 × 52 = 364 is the first value at or above 360, so run 52 starts
                    // the move. That run still teleports the stand with yaw 364, since cancel()
                    // does not return.
                    yaw += 7;
                    if (yaw >= 360) {
                        moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot);
                        cancel();
                    }

                    Location loc = stand.getLocation();

                    loc.setYaw(yaw);

                    stand.teleport(loc);
                } else {
                    cancel();
                    moveWithSmoothRotation(player, stand, loc1, loc2, speed, spinFade, slot);
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Moves the ArmorStand in a straight line from one location to the other.
     *
     * @param player    the player whose gamemode is currently in spectator
     * @param stand     the armorstand representing the player during kingscene
     * @param loc1      the starting location
     * @param loc2      the ending location
     * @param speed     the speed of the re-positioning, default is the old one every time (unless changed)
     * @param spinFade  is basically spin fading
     * @param slot      the slot of the current kingscene <-- NOT POSITIONAL SLOT!
     */
    private static void moveWithSmoothRotation(Player player, ArmorStand stand, Location loc1, Location loc2, int speed, boolean spinFade, int slot) {
        //Calculates the amount of steps between the two locations
        int points = (int) (loc1.distance(loc2) * 10);
        // points is the distance × 10, truncated, so the stand moves in steps of about 0.1 block
        // and visits currentPoint 0 to points inclusive. Example: 5.37 blocks gives 53, so 54
        // teleports; at speed 3 steps per tick that takes 18 runs, about 0.3 blocks per tick.
        float startYaw = loc1.getYaw();
        float endYaw = loc2.getYaw();

        //Starting pitch and ending pitch
        float startPitch = loc1.getPitch();
        float endPitch = loc2.getPitch();

        //Checks if the user has enabled pitch-support in it's config.
        boolean pitchSupport = CutScene.config.getBoolean("scenes." + slot + ".pitchSupport", false);

        // Marker mode shrinks the stand's hitbox; gravity stays off so nothing but these teleports
        // moves it.
        stand.setGravity(false);
        stand.setMarker(true);

        //Check if chunk is loaded, and load it if not.
        if (!loc2.getChunk().isLoaded()) {
            // The destination chunk is loaded before the stand starts moving toward it.
            loc2.getChunk().load();
        }

        //Eliminate possibility of task running in 0 points.
        if (points == 0) {
            // Below 0.1 block apart, points is 0 and t would divide by zero, so the stand jumps
            // straight to loc2; here it takes loc2's yaw and pitch as stored, unlike the stepped
            // path.
            stand.teleport(loc2);
            if (player.getGameMode() == GameMode.SPECTATOR) {
                player.setSpectatorTarget(stand);
            }
            return;
        }


        new BukkitRunnable() {
            int currentPoint = 0;

            @Override
            public void run() {
                // The task stops once every step is done or the stand is gone, for example after
                // the playback loop or the watchdog removed it.
                if (currentPoint > points || stand.isDead()) {
                    cancel();
                    return;
                }

                // Each run performs up to speed steps, so speed is steps per tick. t runs from 0
                // to 1 in equal parts, giving a straight line from loc1 to loc2.
                for (int i = 0; i < speed && currentPoint <= points; i++) {
                    double t = (double) currentPoint / points;
                    double x = loc1.getX() + t * (loc2.getX() - loc1.getX());
                    double y = loc1.getY() + t * (loc2.getY() - loc1.getY());
                    double z = loc1.getZ() + t * (loc2.getZ() - loc1.getZ());

                    // Check for invalid coordinates
                    if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
                        CutScene.plugin.getLogger().warning("Invalid coordinates during CutScene movement: x=" + x + ", y=" + y + ", z=" + z);
                        cancel();
                        return;
                    }

                    // new Location(world, x, y, z) starts with yaw and pitch 0, so without
                    // pitchSupport the camera looks level, whatever loc1 and loc2 store.
                    Location location = new Location(loc1.getWorld(), x, y, z);

                    //Checks for spinning first.
                    if (spinFade) {
                        // Spin fade turns the yaw gradually along the shortest arc with the same
                        // formula as getShortestYawDiff, while the other path faces endYaw from
                        // the first step. Example: startYaw 90, endYaw 180 and t 0.5 give 90 + 90
                        // × 0.5 = 135.
                        float deltaYaw = (endYaw - startYaw + 540) % 360 - 180; // Shortest path
                        location.setYaw(startYaw + deltaYaw * (float) t);

                        //Only interpolates pitch if pitchSupport is set to true
                        if (pitchSupport) location.setPitch(startPitch + ((endPitch - startPitch) * (float) t));

                    } else {
                        location.setYaw(endYaw);
                        //Only interpolates pitch if pitchSupport is set to true
                        if (pitchSupport) location.setPitch(startPitch + ((endPitch - startPitch) * (float) t));
                    }

                    //Finally teleport the armorstand to the new location.
                    if (loc1.getWorld() != null) {
                        // Every step reattaches the spectating player to the stand. The point
                        // counter advances even when loc1 has no world and nothing is teleported.
                        stand.teleport(location);

                        if (player.getGameMode() == GameMode.SPECTATOR) {
                            player.setSpectatorTarget(stand);
                        }
                    }

                    currentPoint++;
                }
            }

        }.runTaskTimer(CutScene.plugin, 0, 1);

        // Two ticks after the move starts, a player still in the scene or previewing is unsneaked
        // and added to noLeaveCauseInACutscene, which makes noSmoothLeave cancel further sneak
        // toggles.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            //Adds to the no-leave list so sneaking is blocked.
            if (!noLeaveCauseInACutscene.contains(player) && (isCurrentInAKingscene.contains(player) || isPreviewing.contains(player))) {
                // The check runs two ticks after the move was scheduled, not when it ends; a
                // player already listed is left alone, so repeated legs add no duplicates.
                player.setSneaking(false);
                noLeaveCauseInACutscene.add(player);
            }
        }, 2);
    }

    /**
     * Advanced Cutscene feature
     *
     * @param player is the player who will start the cutscene
     * @param slot   is the slot id of the cutscene the player wants to play
     */
    public static void playAdvancedCutscene(Player player, int slot) {

        // A scene is refused only when a previewed key exists and is false; a scene with no
        // previewed key at all passes this check. The Save item sets it to true.
        if (CutScene.config.contains("scenes." + slot + ".previewed") && !CutScene.config.getBoolean("scenes." + slot + ".previewed", false)) {
            player.sendMessage(CutScene.PluginPrefix + "§cThis Kingscene has not been set up correctly.");
            player.playSound(player.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, 0.5f);
            return;
        }

        List<Location> locations = new ArrayList<>();

        //Map with speed to the amount of positions we currently have
        //One positional speed per position
        HashMap<Integer, Integer> speedMap = new HashMap<>();

        //Map with pathStyle to the amount of positions we currently have
        //One positional path style per position
        HashMap<Integer, String> pathTypes = new HashMap<>();

        //Map with viewDuration to the amount of positions we currently have
        //One position duration, per position
        //Value is seconds, that is converted to ticks (* 20)
        HashMap<Integer, Integer> viewDuration = new HashMap<>();

        // The maps below are keyed by posNumber, which starts at 1. The camera loop reads speedMap
        // and pathTypes with the 0-based index of the next position, which equals the posNumber of
        // the position just reached, so each position's speed and path style govern the leg that
        // leaves it.
        FileConfiguration config = CutScene.plugin.getConfig();

        if (config.contains("scenes." + slot)) {
            String scenePath = "scenes." + slot;

            if (config.contains("scenes." + slot)) {
                int posNumber = 1;
                // The loop stops at the first missing pos number, as in the preview, but here each
                // point uses the world named in scenes.<slot>.world.
                while (config.contains(scenePath + ".pos" + posNumber)) {
                    double x = config.getDouble(scenePath + ".pos" + posNumber + ".X");
                    double y = config.getDouble(scenePath + ".pos" + posNumber + ".Y");
                    double z = config.getDouble(scenePath + ".pos" + posNumber + ".Z");
                    float pitch = (float) config.getDouble(scenePath + ".pos" + posNumber + ".Pitch");
                    float yaw = (float) config.getDouble(scenePath + ".pos" + posNumber + ".Yaw");

                    String worldName = config.getString("scenes." + slot + ".world");
                    // The world is looked up once per position; if it is not loaded, the method
                    // returns here before any player state has been touched.
                    World world = Bukkit.getWorld(worldName);
                    if (world == null) {
                        player.sendMessage(CutScene.PluginPrefix + "§cWorld: §4" + worldName + " §cis not loaded or does not exist!");
                        return;
                    }

                    //Default speed
                    int speed = config.getInt(scenePath + ".speed", 3);

                    //Indivudual speed
                    int indiviudalSpeed = config.getInt(scenePath + ".pos" + posNumber + ".ISpeed", -1);

                    //if individual speed has been set for this position (greater than -1)
                    if (indiviudalSpeed != -1) {
                        // An ISpeed of -1 is treated like no ISpeed: the scene speed, or 3 when
                        // that is also unset, applies. Example: speed 4 and a pos2 ISpeed of 8 run
                        // the leg pos2 to pos3 at 8 steps per tick and every other leg at 4.
                        speedMap.put(posNumber, indiviudalSpeed);
                    } else {
                        speedMap.put(posNumber, speed);
                    }

                    //Path style for this certain position
                    String pathStyle = config.getString(scenePath + ".pos" + posNumber + ".pathStyle", "Spin Fade");
                    // Unset styles become Spin Fade; the camera loop acts on Spin Fade, Teleport
                    // and Default, matched without regard to case.
                    pathTypes.put(posNumber, pathStyle);

                    //Duration of the view, based on the given position (seconds)
                    int duration = config.getInt(scenePath + ".pos" + posNumber + ".viewDuration", 0);
                    // Stored under posNumber - 1 so the camera loop, which reads currentIndex - 1 right
                    // after advancing, finds the duration of the position just reached. The speed
                    // and path style maps stay keyed by posNumber.
                    viewDuration.put(posNumber - 1, duration);

                    locations.add(new Location(world, x, y, z, yaw, pitch));
                    posNumber++;
                }
            }
        }

        if (locations.isEmpty()) {
            player.sendMessage(CutScene.PluginPrefix + "§cYour first position is not set correctly, to play a Kingscene please set a valid starting position!");
            player.playSound(player.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, 0.5f);
            return;
        }

        // A scene marked previewed that has lost pos2 is removed from the config entirely instead
        // of played.
        if (config.contains("scenes." + slot + ".previewed") && !config.contains("scenes." + slot + ".pos2") &&
                config.getBoolean("scenes." + slot + ".previewed", false)) {
            player.sendMessage(CutScene.PluginPrefix + "§cSince this cutscene doesn't contain any position data, or doesn't have at least two positions, it was deleted! :/");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 0.1f);
            config.set("scenes." + slot, null);
            CutScene.plugin.saveConfig();
            return;
        }

        // From here on the player is marked as playing; the rest of the setup and the camera loop
        // key off this list.
        isCurrentInAKingscene.add(player);

        // The current game mode is stored in MainInventoryListener.getGamemodeMap as well as in
        // oldGameMode below, which the loop restores at the end.
        MainInventoryListener.getGamemodeMap.put(player.getUniqueId(), player.getGameMode());
        // Two copies of the start location: one for the teleport-back option at the end, one under
        // the stop command's map.
        saveStartLocation.put(player.getUniqueId(), player.getLocation());
        startLocationForStopCommand.put(player.getUniqueId(), player.getLocation());

        // Each run gets an ID from nextInt(1, 1000), that is 1 to 999, stored per player. The
        // timed actions, the camera loop and each scheduled leg compare the player's current ID
        // with their own; the fallbacks 1002 and -1 lie outside that range, so once the entry is
        // gone or a newer run has replaced it, those tasks do nothing.
        int randomCutsceneID = SaveStuff.random.nextInt(1, 1000);
        getPlayerCutsceneID.put(player.getUniqueId(), randomCutsceneID);

        //World delay, used when the player starts in another world than the first position.
        AtomicInteger otherWorldDelay = new AtomicInteger();
        // Worlds are compared by reference; starting in another world than pos1 delays the camera
        // loop by an extra 30 ticks.
        if (player.getWorld() != locations.get(0).getWorld()) {
            otherWorldDelay.set(30);
        }

        //Animation delay, if set, to be used in order for the player to see the animation before the cutscene starts.
        final int[] delays = {0};

        // The chunk of pos1 is loaded before the player is teleported there.
        if (locations.get(0).getWorld() != null) {
            //First load chunk.
            locations.get(0).getWorld().loadChunk(locations.get(0).getChunk());
        }

        GameMode oldGameMode = player.getGameMode();
        player.teleport(locations.get(0));

        // delays[0] is the wait in ticks before the camera loop, song, particle and every timed
        // action: 10 by default, 20 with statusBlindness, and a start animation replaces either
        // with its own length. Since the value is overwritten rather than added to, blindness
        // together with an animation uses only the animation's value.
        delays[0] += 10;

        // Location.add changes the stored first location in place, so the stand spawns 2 blocks
        // above pos1 and both the teleport below and the camera loop's first target use that
        // raised point, while the player was teleported to pos1 before the change.
        ArmorStand stand = locations.get(0).add(0, 2, 0).getWorld().spawn(locations.get(0), ArmorStand.class);
        stand.setGravity(false);
        stand.setVisible(false);
        // setRemoveWhenFarAway(false) keeps the server from despawning the stand when no player is
        // near it.
        stand.setRemoveWhenFarAway(false);
        stand.setInvulnerable(true);
        stand.setBasePlate(false);

        // Track this entity as a Kingscene entity.
        CutScene.KingsceneEntities.add(stand);

        stand.teleport(locations.get(0));

        // Watchdog every 5 ticks: removes the stand once the player is no longer playing, and
        // stops itself once the stand is dead.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (stand.isDead()) {
                    cancel();
                    return;
                }
                if (!isCurrentInAKingscene.contains(player)) stand.remove();
            }
        }.runTaskTimer(CutScene.plugin, 5L, 5L);

        //grab the song name
        String song = config.getString("scenes." + slot + ".song");

        //find the song status (whether it is toggled to enabled or disabled)
        boolean statusSong = config.getBoolean("scenes." + slot + ".statusSong");

        //Teleport to Cutscene start option
        boolean statusTeleportToCutsceneStart = config.getBoolean("scenes." + slot + ".statusTeleportToCutsceneStart", false);

        //Check for hiding chat, and if so then do so (aka send 250 empty lines)
        if (config.getBoolean("scenes." + slot + ".statusHideChat", false)) {
            hideChatForThisPlayer.add(player);

            for (int i = 0; i < 250; i++) {
                player.sendMessage("§e");
            }
        }

        //Check for hiding armor stands, and if so then hide them for the current player every second
        if (config.getBoolean("scenes." + slot + ".hideArmorStand", false)) {

            // The list marks the player for the end-of-run branch, which shows the world's armor
            // stands again.
            hidArmorStands.add(player);

            // hiddenIds holds the UUIDs hidden for this player, so each stand is hidden once and can
            // be shown again when the run ends or the player goes offline. Stands that appear
            // later are picked up on the next 20-tick pass.
            Set<UUID> hiddenIds = new HashSet<>();
            //Bukkit runnable (if player stops the kingscene Bukkit Runnable will also be stopped shortly after)
            new BukkitRunnable() {
                @Override
                public void run() {
                    //First check if this runnable is still useful
                    if (!player.isOnline() || !isCurrentInAKingscene.contains(player)) {

                        //Show the entities back for the player if they were hidden
                        for (UUID uuid : hiddenIds) {
                            Entity entity = Bukkit.getEntity(uuid);
                            if (entity != null) {
                                player.showEntity(CutScene.plugin, entity);
                            }
                        }

                        cancel();
                        return;
                    }

                    // Only the player's current world is scanned, once every 20 ticks starting
                    // now, so stands that spawn later are hidden at the next pass. Entries in
                    // KingsceneEntities, including this run's camera stand, stay visible.
                    Collection<ArmorStand> worldStands = player.getWorld().getEntitiesByClass(ArmorStand.class);

                    for (ArmorStand all : worldStands) {
                        // Don't hide KingsceneEntities (this includes the cutscene entity)
                        if (hiddenIds.contains(all.getUniqueId()) || CutScene.KingsceneEntities.contains(all)) continue;

                        player.hideEntity(CutScene.plugin, all);
                        hiddenIds.add(all.getUniqueId());
                    }
                }
            }.runTaskTimer(CutScene.plugin, 0L, 20L);
        }

        //Saves scoreboard and later sets to none (removes it), for the hiding scoreboard option
        if (config.getBoolean("scenes." + slot + ".hideScoreboard", false)) {
            // The old scoreboard is kept per UUID and an empty new scoreboard replaces it; the end
            // branch puts the saved one back.
            saveScoreboard.put(player.getUniqueId(), player.getScoreboard());
            player.setScoreboard(Bukkit.getScoreboardManager().getNewScoreboard());
        }

        String worldName = config.getString("scenes." + slot + ".world");
        if (Bukkit.getWorld(worldName) == null) {
            player.sendMessage(CutScene.PluginPrefix + "§cWorld: §4" + worldName + " §cis not loaded or does not exist!");
            return;
        }

        //Animations
        String startAnimation = config.getString("scenes." + slot + ".startAnimation");

        // statusBlindness applies DARKNESS for 40 ticks at amplifier 1, sets the wait to 20 ticks,
        // and teleports the player onto their own location on each of the next 20 ticks (Time 0 to
        // 19).
        if (config.getBoolean("scenes." + slot + ".statusBlindness")) {
            player.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 40, 1, false, false));
            delays[0] = 20;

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
            }.runTaskTimer(CutScene.plugin, 0L, 1L);
        }

        // Each start animation begins 4 ticks after this call, and delays[0] follows the last
        // branch that matches: RunItBack leaves it unchanged, ContinuumRift sets 70, CursedPath
        // 80, HappyBirthday 67, GoblinAttack 70 and BombAlert 60.
        if (startAnimation != null && startAnimation.equalsIgnoreCase(AnimationInventory.RunItBackString)) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> RunItBack.playAnimation(player), 4);
        }

        if (startAnimation != null && startAnimation.equalsIgnoreCase(AnimationInventory.ContinuumRiftString)) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> ContinuumRift.playAnimation(player), 4);
            delays[0] = 70;
        }

        if (startAnimation != null && startAnimation.equalsIgnoreCase(AnimationInventory.CursedPathString)) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> CursedPath.playAnimation(player), 4);
            delays[0] = 80;
        }

        if (startAnimation != null && startAnimation.equalsIgnoreCase(AnimationInventory.HappyBirthdayString)) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> HappyBirthday.playAnimation(player), 4);
            delays[0] = 67;
        }

        if (startAnimation != null && startAnimation.equalsIgnoreCase(AnimationInventory.GoblinAttackString)) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> GoblinAttack.playAnimation(player), 4);
            delays[0] = 70;
        }

        if (startAnimation != null && startAnimation.equalsIgnoreCase(AnimationInventory.BombAlertString)) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> BombAlert.spawnStartAnimation(player), 4);
            delays[0] = 60;
        }

        //Timed actions
        if (config.contains("scenes." + slot)) {
            String scenePath = "scenes." + slot;

            // Timed actions are the scene's direct child keys whose names start with titleID,
            // commandID, sendMessageID, createExplosionID, npc, actionBarID, createLightningID or
            // soundID. Each entrance is in seconds and becomes entrance × 20 + delays[0] ticks; an
            // entrance of -1 or a missing one skips the action. Example: entrance 5 with
            // CursedPath fires after 100 + 80 = 180 ticks.
            for (String key : config.getConfigurationSection(scenePath).getKeys(false)) {

                if (key.startsWith("titleID")) {
                    String keyPath = scenePath + "." + key;
                    final String firstLineAsString = config.getString(keyPath + ".titleLine1", "Default First Line");
                    String secondLineAsString = config.getString(keyPath + ".titleLine2", "Default Second Line");
                    final int entrance = config.getInt(keyPath + ".titleEntrance", -1);

                    if (entrance != -1) {

                        // Stay time is configured in seconds (default 1, so 20 ticks); fade in and
                        // fade out are fixed at 10 ticks.
                        final int newTitleStay = config.getInt(keyPath + ".titleStay", 1) * 20;

                        long newDelay = ((long) entrance * 20);

                        // %empty% is removed so a subtitle can be left blank.
                        if (secondLineAsString.contains("%empty%")) {
                            secondLineAsString = secondLineAsString.replace("%empty%", "");
                        }

                        //Local final string for scheduling
                        String finalSecondLineAsString = secondLineAsString;

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                if (getID != randomCutsceneID) return;

                                player.sendTitle(firstLineAsString, finalSecondLineAsString, 10, newTitleStay, 10);
                            }
                        }.runTaskLater(CutScene.plugin, newDelay + delays[0]);
                    }
                }

                if (key.startsWith("commandID")) {
                    String keyPath = scenePath + "." + key;

                    String commandString = config.getString(keyPath + ".command", "somethingiswronghuh");

                    final String finalCommand;

                    // %player% is replaced when the action is scheduled, not when it fires.
                    if (commandString.contains("%player%")) {
                        finalCommand = commandString.replace("%player%", player.getName());
                    } else {
                        finalCommand = commandString;
                    }

                    final int entrance = config.getInt(keyPath + ".commandEntrance", -1);

                    if (entrance != -1) {
                        long newDelay = ((long) entrance * 20);

                        // PLAYER runs the command as the player; any other value, including the
                        // default CONSOLE, runs it from the console.
                        String performingInstance = config.getString(keyPath + ".performingInstance", "CONSOLE");

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                if (getID != randomCutsceneID) return;

                                if (performingInstance.equalsIgnoreCase("PLAYER")) {
                                    player.performCommand(finalCommand);
                                } else {
                                    Bukkit.dispatchCommand(Bukkit.getServer().getConsoleSender(), finalCommand);
                                }
                            }
                        }.runTaskLater(CutScene.plugin, newDelay + delays[0]);

                    }
                }

                if (key.startsWith("sendMessageID")) {
                    String keyPath = scenePath + "." + key;

                    String message = config.getString(keyPath + ".sendMessage", "somethingiswronghuh");

                    int entrance = config.getInt(keyPath + ".sendMessageEntrance", -1);

                    if (entrance != -1) {
                        long newDelay = ((long) entrance * 20);

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                if (getID != randomCutsceneID) return;

                                player.sendMessage(message);
                            }
                        }.runTaskLater(CutScene.plugin, newDelay + delays[0]);
                    }
                }

                if (key.startsWith("createExplosionID")) {
                    String keyPath = scenePath + "." + key;

                    int entrance = config.getInt(keyPath + ".createExplosionEntrance", -1);

                    if (entrance != -1) {

                        long newDelay = ((long) entrance * 20);

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                if (getID != randomCutsceneID) return;

                                //Create explosion
                                Location explosionLoc = player.getLocation();
                                // Explosion particles and sound are sent to this player only, one
                                // block ahead along their view direction when the action fires;
                                // nothing in the world is damaged.
                                explosionLoc.add(explosionLoc.getDirection().multiply(1));
                                player.spawnParticle(Particle.EXPLOSION_HUGE, explosionLoc, 0, 0.0, 0.0, 0.0, 1);
                                player.spawnParticle(Particle.EXPLOSION_HUGE, explosionLoc, 0, 0.0, 0.0, 0.0, 1);

                                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1, 1);
                            }
                        }.runTaskLater(CutScene.plugin, newDelay + delays[0]);

                    }
                }

                // npc keys are only scheduled when the Citizens plugin is loaded; the key name is
                // passed to ActionMigrationNPC.Apply together with the slot.
                if (Bukkit.getServer().getPluginManager().getPlugin("Citizens") != null) {
                    if (key.startsWith("npc")) {
                        String keyPath = scenePath + "." + key;

                        int entrance = config.getInt(keyPath + ".npcEntrance", -1);

                        if (entrance != -1) {
                            long newDelay = ((long) entrance * 20);

                            new BukkitRunnable() {
                                @Override
                                public void run() {
                                    int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                    if (getID != randomCutsceneID) return;

                                    ActionMigrationNPC.Apply(player, slot, key);
                                }
                            }.runTaskLater(CutScene.plugin, newDelay + delays[0]);
                        }
                    }
                }

                if (key.startsWith("actionBarID")) {
                    String keyPath = scenePath + "." + key;

                    String message = config.getString(keyPath + ".message", "somethingiswronghuh");

                    int entrance = config.getInt(keyPath + ".actionBarEntrance", -1);

                    if (entrance != -1) {

                        new BukkitRunnable() {
                            int Timer = 0;

                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                // Sent three times, one second apart, so the action bar line stays
                                // up about three seconds. A run that is stopped or replaced ends
                                // the repeating task at once.
                                if (getID != randomCutsceneID || Timer == 3) {
                                    cancel();
                                    return;
                                }
                                player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));
                                Timer++;
                            }
                        }.runTaskTimer(CutScene.plugin, (long) entrance * 20 + delays[0], 20L);
                    }
                }

                if (key.startsWith("createLightningID")) {
                    String keyPath = scenePath + "." + key;

                    int entrace = config.getInt(keyPath + ".createLightningEntrance", -1);

                    if (entrace != -1) {

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                if (getID != randomCutsceneID) return;

                                //Create lightning
                                Location lightningLoc = player.getLocation();
                                lightningLoc.add(lightningLoc.getDirection().multiply(1));
                                // strikeLightningEffect shows lightning without fire or damage,
                                // one block ahead of the player's view.
                                player.getWorld().strikeLightningEffect(lightningLoc);
                            }
                        }.runTaskLater(CutScene.plugin, (long) entrace * 20 + delays[0]);
                    }
                }

                if (key.startsWith("soundID")) {
                    String keyPath = scenePath + "." + key;

                    int entrace = config.getInt(keyPath + ".soundEntrance", -1);
                    // The sound name is converted once, at scheduling, by
                    // ActionSoundInventory.convertSound.
                    Sound realSound = ActionSoundInventory.convertSound(config.getString(keyPath + ".sound"));

                    if (entrace != -1) {

                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), 1002);

                                if (getID != randomCutsceneID) return;

                                //Play sound
                                player.playSound(player.getLocation(), realSound, 1, 1);
                            }
                        }.runTaskLater(CutScene.plugin, (long) entrace * 20 + delays[0]);
                    }
                }
            }
        }

        // The song starts after delays[0] ticks and only when NoteBlockAPI is loaded, a song other
        // than None is set and statusSong is on; the same three checks decide whether it is
        // stopped at the end.
        if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
            if (song != null && !song.equalsIgnoreCase("None")) {
                if (statusSong) {
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> SongManager.PlaySong(player, song), delays[0]);
                }
            }
        }

        // End-teleport target, used only when statusTeleportEnd is on; a missing worldEnd means
        // the world named world.
        double xEndLocation = config.getDouble("scenes." + slot + ".xEnd");
        double yEndLocation = config.getDouble("scenes." + slot + ".yEnd");
        double zEndLocation = config.getDouble("scenes." + slot + ".zEnd");
        float pitchEndLocation = (float) config.getDouble("scenes." + slot + ".pitchEnd");
        float yawEndLocation = (float) config.getDouble("scenes." + slot + ".yawEnd");
        World endWorld = Bukkit.getWorld(config.getString("scenes." + slot + ".worldEnd", "world"));

        boolean teleportStatus = config.getBoolean("scenes." + slot + ".statusTeleportEnd", false);

        //Smart Chunk Loader Option (periodically releases the camera so chunks can load)
        boolean statusSmartChunkLoader = config.getBoolean("scenes." + slot + ".statusSmartChunkLoader");

        //Grab the smart chunk loader interval in seconds, 5 by default
        int smartChunkLoaderIntervals = config.getInt("scenes." + slot + ".smartChunkLoaderIntervals", 5);

        //Particle
        String currentParticle = config.getString("scenes." + slot + ".particle", "§cNone");
        // Particle playback is handed off with the same start delay as the camera.
        NonAnimationParticleContainer.Play(player, currentParticle, delays[0]);

        if (locations.isEmpty()) {
            return;
        }

        // Total wait before the first camera tick: delays[0] ticks for the outer task plus 0 or 30
        // ticks before the inner loop's first run. Example: GoblinAttack started from another
        // world gives 70 + 30 = 100 ticks.
        int finalOtherWorldDelay = otherWorldDelay.get();

        new BukkitRunnable() {
            @Override
            public void run() {
                new BukkitRunnable() {

                    // currentIndex is the position the stand is heading for, starting with the
                    // raised pos1 where it already stands, so the first tick reaches it and starts
                    // leg one after pos1's view wait.
                    int currentIndex = 0;
                    boolean quickStop = false;

                    //Time to show to the player
                    int showTimeLoadChunk = 0;

                    /**
                     * Time in ticks for the chunk interval that gets saved as the final integer
                     */
                    final int finalChunkIntervals = smartChunkLoaderIntervals * 20;

                    //Boolean that sees if the "set gamemode" message should be send to console or not.
                    boolean message = false;

                    //View delay in-between each location. First one is set by default so that the code doesn't break down.
                    int viewDelay = 1;

                    @Override
                    public void run() {

                        // The run ends here if the player left the playing list, for example
                        // through a stop, or if a newer run replaced this one's ID; this loop then
                        // removes its own stand.
                        int getID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1);

                        if (!isCurrentInAKingscene.contains(player) || getID != randomCutsceneID) {
                            stand.remove();
                            cancel();
                            return;
                        }

                        //Set game mode spectator at the beginning of each repetition in order to ensure spectator mode.
                        player.setGameMode(GameMode.SPECTATOR);

                        // Reattaching the stand on every tick also brings the camera back one tick
                        // after the smart chunk loader below releases it.
                        if (player.getGameMode().equals(GameMode.SPECTATOR)) {
                            player.setSpectatorTarget(stand);
                        }

                        //If done return and remove the fake player (armorstand)
                        if (currentIndex >= locations.size()) {

                            // Endless mode stops only the loop at the last point: no cleanup runs,
                            // so the player stays in spectator on the stand and in every list, and
                            // the watchdog keeps the stand until the player leaves
                            // isCurrentInAKingscene.
                            if (config.getBoolean("scenes." + slot + ".statusEndlessMode", false)) {
                                cancel();
                                return;
                            }

                            // Normal end: the game mode and lists are restored first, then hidden
                            // stands, scoreboard, end teleports, song and particles.
                            stand.remove();
                            player.setGameMode(oldGameMode);
                            isCurrentInAKingscene.remove(player);

                            //Kingscene is ending, so that no-leave is removed.
                            noLeaveCauseInACutscene.remove(player);

                            //removes the instance of the player from the hide chat map.
                            hideChatForThisPlayer.remove(player);

                            //If player was in a Kingscene with the Hide ArmorStand option
                            if (hidArmorStands.contains(player)) {

                                //Show them
                                Collection<ArmorStand> worldStands = player.getWorld().getEntitiesByClass(ArmorStand.class);

                                // Every armor stand in the player's current world except Kingscene
                                // entities is shown again.
                                for (ArmorStand all : worldStands) {
                                    // Don't show KingsceneEntities (this includes the cutscene entity)
                                    if (!CutScene.KingsceneEntities.contains(all)) player.showEntity(CutScene.plugin, all);
                                }

                                hidArmorStands.remove(player);
                            }

                            //Reset saved scoreboard
                            if (saveScoreboard.containsKey(player.getUniqueId())) {

                                //Sets the scoreboard that was earlier the same back.
                                Scoreboard savedScoreboard = saveScoreboard.getOrDefault(player.getUniqueId(), null);

                                if (savedScoreboard != null) {
                                    //Set current scoreboard to the old one (saved)
                                    player.setScoreboard(savedScoreboard);
                                }

                                saveScoreboard.remove(player.getUniqueId());
                            }

                            //Teleports the player to the given end position.
                            if (teleportStatus) {
                                // If both teleport options are on, the end teleport runs first and
                                // the start teleport then moves the player again, so the start
                                // location wins.
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                                player.teleport(new Location(endWorld, xEndLocation, yEndLocation, zEndLocation, yawEndLocation, pitchEndLocation));
                            }

                            //Teleports the player to the saved start location
                            if (statusTeleportToCutsceneStart) {
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
                                // Without a saved start location the fallback is 0, 0, 0 in the
                                // world named world.
                                Location loc = saveStartLocation.getOrDefault(player.getUniqueId(), new Location(Bukkit.getWorld("world"), 0, 0, 0));
                                player.teleport(loc);

                                saveStartLocation.remove(player.getUniqueId());
                            }

                            //Stops the song for the player, that has previously been playing in the game.
                            if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
                                if (song != null && !song.equalsIgnoreCase("None")) {
                                    if (statusSong) {
                                        //Checks if the player is currently receiving any kind of song in the moment
                                        if (NoteBlockAPI.isReceivingSong(player)) {
                                            //Adds to list, the song is stopped elsewhere
                                            SongManager.stopTheSongList.add(player);
                                        }
                                    }
                                }
                            }

                            //Stops any particle
                            NonAnimationParticleEffect.stopParticle.add(player);

                            cancel();
                            return;
                        }

                        Location currentLoc = locations.get(currentIndex);

                        //If the statusSmartChunkLoader has been set to enabled, and the show time is greater than or
                        //equal to the finalChunkIntervals time, then release the spectator target
                        //so that the player can load in chunks.
                        if (statusSmartChunkLoader) {
                            // With the smart chunk loader on, showTimeLoadChunk counts loop ticks
                            // and the camera is released for one tick when it reaches
                            // smartChunkLoaderIntervals × 20. Example: the default 5 seconds
                            // releases on runs 101, 201 and so on, since the counter resets to 0
                            // and then increments.
                            if (showTimeLoadChunk >= finalChunkIntervals) {

                                if (player.getGameMode().equals(GameMode.SPECTATOR)) {
                                    player.setSpectatorTarget(null);

                                    //Reset time for chunk loading
                                    showTimeLoadChunk = 0;
                                }
                            }
                        }

                        //Increase chunk time
                        showTimeLoadChunk++;

                        //Check for positional distance based on the speed.
                        if (stand.getLocation().distance(currentLoc) < 0.6) {
                            //Set gamemode spectator
                            player.setGameMode(GameMode.SPECTATOR);

                            // If spectator mode does not take, the console gets one message per
                            // run, guarded by the message flag.
                            if (player.getGameMode().equals(GameMode.SPECTATOR)) {
                                player.setSpectatorTarget(stand);
                            } else {
                                if (!message) {
                                    Bukkit.getLogger().info("Player can't be set into gamemode spectator. Please report this.");
                                }

                                message = true;
                            }

                            if (!quickStop) {
                                currentIndex++;
                                if (currentIndex < locations.size()) {
                                    Location nextLoc = locations.get(currentIndex);

                                    // Settings for the leg leaving the position just reached: path
                                    // style and speed are read with currentIndex, which is that
                                    // position's posNumber, and the wait with currentIndex - 1,
                                    // its key in viewDuration. Example: reaching pos2 sets
                                    // currentIndex to 2, so pos2's pathStyle, ISpeed and
                                    // viewDuration decide how and when the stand leaves for pos3.
                                    String pathType = pathTypes.getOrDefault(currentIndex, "Spin Fade");

                                    //Sets view duration delay
                                    viewDelay = viewDuration.getOrDefault(currentIndex - 1, 1) * 20;

                                    //gets the speed for the current position we are going to.
                                    int pointSpeed = speedMap.getOrDefault(currentIndex, 3);

                                    // Each style runs after viewDelay ticks, with a viewDuration
                                    // of 0 meaning the next tick, and first re-checks the run ID.
                                    // Spin Fade and Default start from the player's location at
                                    // that moment, which follows the stand while spectating; Spin
                                    // Fade passes spinFade true and so skips any transition,
                                    // Default passes false so the scene's positionTransition plays
                                    // first, and Teleport moves the stand in one jump.
                                    if (pathType.equalsIgnoreCase("Spin Fade")) {
                                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                            int currentID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1);

                                            if (currentID != randomCutsceneID) return;

                                            moveFromPosToPos(player, stand, player.getLocation(), nextLoc, pointSpeed, true, slot);
                                        }, viewDelay);

                                    } else if (pathType.equalsIgnoreCase("Teleport")) {
                                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                            int currentID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1);

                                            if (currentID != randomCutsceneID) return;

                                            if (player.getGameMode() == GameMode.SPECTATOR) {
                                                player.setSpectatorTarget(stand);
                                            }
                                            stand.teleport(nextLoc);
                                        }, viewDelay);

                                    } else if (pathType.equalsIgnoreCase("Default")) {
                                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                            int currentID = getPlayerCutsceneID.getOrDefault(player.getUniqueId(), -1);

                                            if (currentID != randomCutsceneID) return;

                                            if (player.getGameMode() == GameMode.SPECTATOR) {
                                                player.setSpectatorTarget(stand);
                                            }
                                            moveFromPosToPos(player, stand, player.getLocation(), nextLoc, pointSpeed, false, slot);
                                        }, viewDelay);
                                    }

                                    // Called right away on arrival, before the view wait, with the
                                    // index of the next position and this run's ID.
                                    HandleActionsByPosition.Go(player, slot, currentIndex, randomCutsceneID);
                                }
                                quickStop = true;

                                // Clears quickStop once the stand leaves the reached point, or once
                                // the view wait is over (a next point within 0.6 leaves the stand
                                // where it is).
                                new BukkitRunnable() {
                                    // The task starts 10 ticks after arrival. Example: with
                                    // viewDelay 60 the next leg moves the stand at about tick 60,
                                    // so the distance test clears quickStop then; if the stand
                                    // stays, waited passes 60 on the run about 70 ticks after
                                    // arrival.
                                    boolean cancel = false;
                                    int waited = 0;

                                    @Override
                                    public void run() {
                                        if (cancel) {
                                            cancel();
                                            return;
                                        }
                                        if (stand.getLocation().distance(currentLoc) > 0.6 || ++waited > viewDelay) {
                                            quickStop = false;
                                            cancel = true;
                                        }
                                    }
                                }.runTaskTimer(CutScene.plugin, 10L, 1L);
                            }
                        }
                    }
                }.runTaskTimer(CutScene.plugin, finalOtherWorldDelay, 1L);
            }
        }.runTaskLater(CutScene.plugin, delays[0]);


        // Called once all setup is scheduled, without waiting for delays[0].
        ApplyPlayerHideLogic.Start(player, slot);
    }

    /**
     * Draws one line of HEART particles 1 block above the segment loc1 to loc2, visible only to
     * the player: distance × 10 points, truncated, at speed points per tick. Example: 4 blocks
     * gives 41 particles at 5 per run, done in 9 runs. The task ends only when the player leaves
     * previewList; later runs draw nothing, and while the preview plays points are counted but not
     * drawn.
     */
    public static void spawnParticle(Player player, Location loc1, Location loc2, int speed) {
        //Calculates the amount of particles between the two locations used to visualize the positioning
        int points = (int) (loc1.distance(loc2) * 10);
        new BukkitRunnable() {
            int currentPoint = 0;

            @Override
            public void run() {
                if (!previewList.contains(player)) {
                    cancel();
                    return;
                }

                for (int i = 0; i < speed && currentPoint <= points; i++) {
                    double t = (double) currentPoint / points;
                    double x = loc1.getX() + t * (loc2.getX() - loc1.getX());
                    double y = loc1.getY() + t * (loc2.getY() - loc1.getY());
                    double z = loc1.getZ() + t * (loc2.getZ() - loc1.getZ());

                    Location location = new Location(loc1.getWorld(), x, y + 1, z);

                    currentPoint++;

                    if (!currentlyViewingSoNoParticles.contains(player)) {
                        player.spawnParticle(Particle.HEART, location, 0, 0.0, 0.0, 0.0, 1);
                    }
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Marks where the player clicked with a NOTE particle every 5 ticks, visible to them only,
     * until they leave previewList; while the preview plays it skips drawing but keeps running.
     * mainLoc is taken at the call, so the marker stays put.
     */
    private void spawnMainParticle(Player player) {
        final Location mainLoc = player.getLocation();

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!previewList.contains(player)) {
                    cancel();
                    return;
                }

                if (currentlyViewingSoNoParticles.contains(player)) {
                    return;
                }

                player.spawnParticle(Particle.NOTE, mainLoc, 0, 0.0, 0.0, 0.0, 1);
            }
        }.runTaskTimer(CutScene.plugin, 0L, 5L);
    }

    /**
     * Needs both endpoints stored. Every 20 ticks it starts a fresh spawnParticle line at 5 points
     * per tick between the captured locations, each line its own task, so the segment keeps
     * redrawing. interact clears the map entries right after this call, so the captured locals are
     * what the task keeps using.
     */
    private void spawnVisualParticlesPreview(Player player) {
        if (firstLocPreview.containsKey(player.getUniqueId()) &&
                secondLocPreview.containsKey(player.getUniqueId())) {

            Location loc1 = firstLocPreview.get(player.getUniqueId());
            Location loc2 = secondLocPreview.get(player.getUniqueId());

            new BukkitRunnable() {
                @Override
                public void run() {
                    if (!previewList.contains(player)) {
                        firstLocPreview.remove(player.getUniqueId());
                        secondLocPreview.remove(player.getUniqueId());
                        cancel();
                        return;
                    }
                    spawnParticle(player, loc1, loc2, 5);
                }
            }.runTaskTimer(CutScene.plugin, 0L, 20L);
        }
    }

    /**
     * Saves the player's current spot as the next position of the scene in the selected slot,
     * unless the scene already holds 44 positions or the player is within 1 block of the previous
     * saved one.
     */
    public void savePosAdvancedCamera(Player player) {
        FileConfiguration config = CutScene.plugin.getConfig();

        //Starts from zero
        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        List<Location> locations = new ArrayList<>();

        // Existing positions are counted only for the 44 limit; the new position number comes from
        // clickMap.
        if (config.contains("scenes." + slot)) {
            String scenePath = "scenes." + slot;

            if (config.contains("scenes." + slot)) {
                int posNumber = 1;
                while (config.contains(scenePath + ".pos" + posNumber)) {
                    double x = config.getDouble(scenePath + ".pos" + posNumber + ".X");
                    double y = config.getDouble(scenePath + ".pos" + posNumber + ".Y");
                    double z = config.getDouble(scenePath + ".pos" + posNumber + ".Z");
                    float pitch = (float) config.getDouble(scenePath + ".pos" + posNumber + ".Pitch");
                    float yaw = (float) config.getDouble(scenePath + ".pos" + posNumber + ".Yaw");

                    locations.add(new Location(player.getWorld(), x, y, z, yaw, pitch));
                    posNumber++;
                }
            }
        }

        // With 44 positions already stored nothing more is saved.
        if (locations.size() >= 44) {
            player.sendMessage(CutScene.PluginPrefix + "§c§lWHOA! §7You have reached the maximum amount of allowed locations. :/ (§c44§7)");
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1, SaveStuff.random.nextFloat());
            return;
        }

        int current = clickMap.getOrDefault(player.getUniqueId(), 0) + 1;
        clickMap.put(player.getUniqueId(), current);

        // For the first save previous is 0 and no pos0 exists, so getDouble gives 0 for each axis
        // and the distance is measured from 0, 0, 0 in the player's world.
        int previous = current - 1;

        //Double check for existing coordinates.
        double x = config.getDouble("scenes." + slot + ".pos" + (previous) + ".X");
        double y = config.getDouble("scenes." + slot + ".pos" + (previous) + ".Y");
        double z = config.getDouble("scenes." + slot + ".pos" + (previous) + ".Z");

        Location loc = new Location(player.getWorld(), x, y, z);

        //Only save if the player is far enough away from the previous position.
        if (loc.distance(player.getLocation()) > 1.0) {
            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, SaveStuff.random.nextFloat() + 1.5f);

            player.sendTitle("§a§lSAVED!", "§7Position saved: §a" + current, 10, 20, 10);

            config.set("scenes." + slot + ".pos" + current + ".X", player.getLocation().getX());
            // Y is stored one block above the player's feet; yaw and pitch keep the player's
            // current view.
            config.set("scenes." + slot + ".pos" + current + ".Y", player.getLocation().getY() + 1);
            config.set("scenes." + slot + ".pos" + current + ".Z", player.getLocation().getZ());
            config.set("scenes." + slot + ".pos" + current + ".Pitch", player.getLocation().getPitch());
            config.set("scenes." + slot + ".pos" + current + ".Yaw", player.getLocation().getYaw());
            CutScene.plugin.saveConfig();
        } else {
            //Undo the click count, since nothing was saved
            clickMap.put(player.getUniqueId(), current - 1);

            player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);

            player.sendTitle("§c§lERROR!", "§7Move further away!", 20, 40, 20);
        }
    }

    /**
     * Cycles the scene speed through 1 to 10: a stored 10 wraps to 1, a missing value reads as 0
     * and becomes 1, and 3 becomes 4. The value is the scene-wide steps per tick used by the
     * preview and by positions without an ISpeed.
     */
    public void changeSpeed(Player player) {
        FileConfiguration config = CutScene.plugin.getConfig();

        //Starts from zero
        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        int amount = config.getInt("scenes." + slot + ".speed");

        if (amount == 10) {
            amount = 0;
        }

        int newSpeed = amount;

        newSpeed += 1;

        config.set("scenes." + slot + ".speed", newSpeed);
        CutScene.plugin.saveConfig();

        player.sendTitle("§eSpeed", String.valueOf(newSpeed), 10, 30, 10);

        player.playSound(player.getLocation(), Sound.ENTITY_WITCH_DRINK, 1, 2);
    }

    /**
     * Flips scenes.<slot>.statusSpinFade, which in this class only the preview reads; a missing
     * value counts as false, so the first toggle enables it.
     */
    public void toggleSpinFade(Player player) {
        FileConfiguration config = CutScene.plugin.getConfig();

        //Starts from zero
        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        boolean statusSpinFade = config.getBoolean("scenes." + slot + ".statusSpinFade");

        statusSpinFade = !statusSpinFade;

        config.set("scenes." + slot + ".statusSpinFade", statusSpinFade);
        CutScene.plugin.saveConfig();

        String valueString = statusSpinFade ? "§aEnabled" : "§cDisabled";

        player.sendTitle("§eSpin Fade", valueString, 10, 30, 10);

        player.playSound(player.getLocation(), Sound.ENTITY_PHANTOM_SWOOP, 1, 2);
    }

    /**
     * A preview needs pos1 and pos2; only pos2 is looked up here, and when getString returns null
     * the player gets a refusal title instead of the preview.
     */
    public void checkAllowedPreview(Player player) {
        FileConfiguration config = CutScene.plugin.getConfig();

        //Starts from zero
        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        String pos2 = config.getString("scenes." + slot + ".pos2");

        if (pos2 == null) {
            player.sendTitle("§c§lNOPE!", "§7Two positions required!", 20, 40, 20);
            player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1, 0.1f);
        } else {
            playAdvancedCutscenePreview(player);
        }
    }

    /**
     * Cancels dropping any item whose display name matches, ignoring case, one of the five editor
     * item names from CameraListener; items without meta are left alone.
     */
    @EventHandler
    public void noDrop(PlayerDropItemEvent event) {
        if (event.getItemDrop().getItemStack().getItemMeta() == null) return;

        String itemMetaName;

        itemMetaName = event.getItemDrop().getItemStack().getItemMeta().getDisplayName();
        if (itemMetaName.equalsIgnoreCase(CameraListener.MakePositionItemString)) {
            event.setCancelled(true);
        }

        itemMetaName = event.getItemDrop().getItemStack().getItemMeta().getDisplayName();
        if (itemMetaName.equalsIgnoreCase(CameraListener.PlayPreviewString)) {
            event.setCancelled(true);
        }

        itemMetaName = event.getItemDrop().getItemStack().getItemMeta().getDisplayName();
        if (itemMetaName.equalsIgnoreCase(CameraListener.SpeedString)) {
            event.setCancelled(true);
        }

        itemMetaName = event.getItemDrop().getItemStack().getItemMeta().getDisplayName();
        if (itemMetaName.equalsIgnoreCase(CameraListener.SpinFadeString)) {
            event.setCancelled(true);
        }

        itemMetaName = event.getItemDrop().getItemStack().getItemMeta().getDisplayName();
        if (itemMetaName.equalsIgnoreCase(CameraListener.SaveString)) {
            event.setCancelled(true);
        }
    }

    /**
     * Editor hotbar items act on left-click only; a right-click with one of them is cancelled and
     * does nothing else, and other items or actions are left alone.
     */
    @EventHandler
    public void interact(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        //Check to see if the player right-clicks
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {

            //Uses the item in the main hand
            ItemStack item = player.getInventory().getItemInMainHand();
            // An empty hand gives an item without meta, which ends handling here.
            if (item.getItemMeta() == null) return;

            String itemMetaName;
            itemMetaName = item.getItemMeta().getDisplayName();

            if (itemMetaName.equalsIgnoreCase(CameraListener.MakePositionItemString)) {
                event.setCancelled(true);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.PlayPreviewString)) {
                event.setCancelled(true);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.SpeedString)) {
                event.setCancelled(true);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.SpinFadeString)) {
                event.setCancelled(true);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.SaveString)) {
                event.setCancelled(true);
            }

            return;
        }

        if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {

            //Uses the item in the main hand
            ItemStack item = player.getInventory().getItemInMainHand();

            if (item.getItemMeta() == null) return;

            String itemMetaName;
            itemMetaName = item.getItemMeta().getDisplayName();

            if (itemMetaName.equalsIgnoreCase(CameraListener.MakePositionItemString)) {
                event.setCancelled(true);

                // The position save runs first and may refuse, but the particle markers below are
                // updated either way.
                savePosAdvancedCamera(player);

                // Particle pairing: after the first click only a first point exists; each later
                // click stores itself as the second point, draws the segment from the previous
                // click, clears both and, since the first entry is now gone, becomes the new first
                // point with its own NOTE marker.
                if (firstLocPreview.containsKey(player.getUniqueId())) {

                    secondLocPreview.put(player.getUniqueId(), player.getLocation());

                    spawnVisualParticlesPreview(player);

                    firstLocPreview.remove(player.getUniqueId());
                    secondLocPreview.remove(player.getUniqueId());
                }

                if (!firstLocPreview.containsKey(player.getUniqueId())) {
                    firstLocPreview.put(player.getUniqueId(), player.getLocation());

                    spawnMainParticle(player);

                    // previewList keeps all marker tasks alive until the Save item removes the
                    // player.
                    if (!previewList.contains(player)) previewList.add(player);
                }
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.PlayPreviewString)) {
                event.setCancelled(true);

                checkAllowedPreview(player);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.SpeedString)) {
                event.setCancelled(true);

                changeSpeed(player);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.SpinFadeString)) {
                event.setCancelled(true);

                toggleSpinFade(player);
            }

            itemMetaName = item.getItemMeta().getDisplayName();
            if (itemMetaName.equalsIgnoreCase(CameraListener.SaveString)) {
                event.setCancelled(true);

                // Saving needs a preview first. It marks the scene previewed, which
                // playAdvancedCutscene checks, clears the editor state, reopens the main menu
                // after 20 ticks and restores the hotbar kept in CameraListener.saveHotbar.
                if (hasPreviewed.contains(player)) {
                    player.sendTitle("§a§lSAVED", "§7Cutscene is now ready to play!", 20, 40, 20);
                    player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 2);
                    CameraListener.isCreatingAScene.remove(player);
                    hasPreviewed.remove(player);
                    clickMap.remove(player.getUniqueId());

                    //Add enabled status in the config.
                    int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                    CutScene.config.set("scenes." + slot + ".previewed", true);
                    CutScene.plugin.saveConfig();

                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> MainInventory.CutsceneInventory(player), 20L);

                    //Give inventory back if present in map
                    if (CameraListener.saveHotbar.containsKey(player.getUniqueId())) {
                        player.getInventory().clear();
                        player.getInventory().setContents(CameraListener.saveHotbar.get(player.getUniqueId()));
                        CameraListener.saveHotbar.remove(player.getUniqueId());
                    } else {
                        player.sendMessage(CutScene.PluginPrefix + "§cError while restoring your inventory!");
                    }

                    // Removing the player from previewList ends every marker and line task on its
                    // next run.
                    previewList.remove(player);
                } else {
                    player.sendTitle("§c§lNOPE!", "§7Cutscene has to be previewed!", 20, 40, 20);
                    player.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_HORSE_DEATH, 1, 2);
                }
            }
        }
    }

    /**
     * Handles clicks in the main cutscene menu: only player heads whose display name contains the
     * scene marker text are acted on, and the clicked slot picks the scene.
     */
    @EventHandler
    public void click(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        FileConfiguration config = CutScene.plugin.getConfig();

        if (event.getView().getTitle().contains(MainInventory.MainInventoryTitle)) {
            if (event.getCurrentItem() == null) return;
            if (event.getCurrentItem().getItemMeta() == null) return;

            int slot;

            //Checks whether the player is on the first or second inventory page, and saves the slot accordingly
            if (event.getCurrentItem().getType().equals(Material.PLAYER_HEAD) && event.getCurrentItem().getItemMeta().getDisplayName().contains("§e➨ §6")) {
                // Page 1 uses the slot as the scene number and page 2 adds 45, so slot 3 on page 2
                // is scene 48. The title is checked for 1 before 2; if it contains neither, the
                // earlier stored slot, or 0, is used.
                if (player.getOpenInventory().getTitle().contains("1")) {
                    MainInventoryListener.shortSaveSlotMap.put(player.getUniqueId(), event.getSlot());
                } else if (player.getOpenInventory().getTitle().contains("2")) {
                    MainInventoryListener.shortSaveSlotMap.put(player.getUniqueId(), event.getSlot() + 45);
                }

                slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
            } else {
                return;
            }

            // Shift-left binds the scene to the player's current world, shift-right deletes the
            // whole scene, left closes the menu and plays the scene, right opens the scene editor;
            // after the first two the menu is reopened so it shows the change.
            if (event.getClick().equals(ClickType.SHIFT_LEFT)) {
                config.set("scenes." + slot + ".world", player.getWorld().getName());
                CutScene.plugin.saveConfig();

                //Send success effect to player
                player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 2);

                MainInventory.CutsceneInventory(player);
            }

            if (event.getClick().equals(ClickType.SHIFT_RIGHT)) {
                config.set("scenes." + slot, null);
                CutScene.plugin.saveConfig();
                // reopen inventory to update it
                MainInventory.CutsceneInventory(player);

                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1f);
            }

            if (event.getClick().equals(ClickType.LEFT)) {
                player.closeInventory();

                playAdvancedCutscene(player, slot);
            }

            if (event.getClick().equals(ClickType.RIGHT)) {
                SceneEditorInventory.Inventory(player);
            }
        }
    }

    /**
     * During playback, teleports with cause SPECTATE, the kind a spectator starts by picking a
     * target from the spectator menu, are cancelled, keeping the camera on the stand. The plugin's
     * own player.teleport calls use the default PLUGIN cause and pass.
     */
    @EventHandler
    public void noTeleport(PlayerTeleportEvent event) {
        Player player = event.getPlayer();
        if (isCurrentInAKingscene.contains(player) && event.getCause() == PlayerTeleportEvent.TeleportCause.SPECTATE) {
            event.setCancelled(true);
        }
    }
}
