/*
 * Plays a portal cutscene for one player: playAnimation freezes them, stacks a five-layer frame of
 * invisible, helmet-wearing armor stands ahead of them, then launches them forward. summonObsidian
 * and summonGlass make the frame pieces, and rotatedLocation places them left and right of the
 * frame's centre. Each piece holds still for 60 ticks, is flung by generateRandomVelocity and is
 * removed at 80 ticks. The freezePortalMD tag on the player makes playerMoveEvent block movement
 * until the animation removes it, and the sStandMeta tag on stands makes noSteal cancel
 * right-clicks on them.
 */
package us.zenravio.cutscene.Animations;

import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import us.zenravio.cutscene.Main.CutScene;

public class ContinuumRift implements Listener {
    /**
     * Metadata key held by the player while the animation runs; the same string is stored as the
     * value, and only the key's presence is checked.
     */
    public static String freezePortalMD = "FreezePortalMD";
    /**
     * Tag put on each stand spawned here and by CursedPath.
     */
    public static String sStandMeta = "sStandMetaMD";

    /**
     * Returns x and z in [-1, 1) and y in [0.5, 1.5), so every flung piece rises while scattering
     * sideways.
     */
    public static Vector generateRandomVelocity() {
        Random random = new Random();
        double x = -1 + 2 * random.nextDouble();
        double y = 0.5 + random.nextDouble();
        double z = -1 + 2 * random.nextDouble();
        return new Vector(x, y, z);
    }




    /**
     * Spawns one obsidian-helmeted piece, flung at tick 60 and removed at tick 80; sounds and
     * particles reach only the given player.
     */
    public static void summonObsidian(Player player, Location location) {
        ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class);
        stand.setVisible(false);
        stand.setMarker(true);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        stand.setMetadata(sStandMeta, new FixedMetadataValue(CutScene.plugin, sStandMeta));
        Location particleLoc = stand.getLocation();
        // With a count of 0 the zero offsets act as a direction, so one motionless heart appears a
        // block in front of the stand.
        particleLoc.add(particleLoc.getDirection().multiply(1));
        player.spawnParticle(Particle.HEART,particleLoc,0,0,0,0,1);
        stand.getEquipment().setHelmet(new ItemStack(Material.OBSIDIAN));
        player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 2);
        // Dropping marker and adding gravity lets the random velocity move the stand; endless slow
        // falling makes it drift rather than drop.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin,
                ()->{
                    stand.setMarker(false);
                    stand.setGravity(true);
                    stand.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING,Integer.MAX_VALUE,2,false,false));
                    stand.setVelocity(generateRandomVelocity());
                    player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1, 1);
                    player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1, 2);
                    player.spawnParticle(Particle.EXPLOSION_NORMAL,stand.getLocation(),0,0,0,0,1);
                }
                ,60);


        // Leaves 20 ticks of flight; the stand is removed whether or not it has landed.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin,
                ()->{
                    stand.remove();
                }
                ,80);

    }




    /**
     * Same timing as summonObsidian, but with the given helmet, no sound or particle, and the
     * stand added to CutScene.KingsceneEntities.
     */
    public static void summonGlass(Location location, ItemStack color) {
        ArmorStand stand = location.getWorld().spawn(location, ArmorStand.class);
        stand.setVisible(false);
        stand.setMarker(true);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        stand.setMetadata(sStandMeta, new FixedMetadataValue(CutScene.plugin, sStandMeta));
        CutScene.KingsceneEntities.add(stand);
        stand.getEquipment().setHelmet(color);
        Bukkit.getScheduler().runTaskLater(CutScene.plugin,
                ()->{
                    stand.setMarker(false);
                    stand.setGravity(true);
                    stand.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING,Integer.MAX_VALUE,2,false,false));
                    stand.setVelocity(generateRandomVelocity());

                }
                ,60);

        Bukkit.getScheduler().runTaskLater(CutScene.plugin,
                ()->{
                    stand.remove();
                }
                ,80);
    }

    /**
     * Turns loc's facing about the vertical axis and steps unitsAway along it. Facing +Z with 90
     * degrees: xNew = 0*cos90 - 1*sin90 = -1 and zNew = 0, so the point lies toward -X, and -90
     * gives +X.
     */
    public static Location rotatedLocation(Location loc, int degrees, double unitsAway) {
        // Convert degrees to radians
        double radians = Math.toRadians(degrees);

        // Calculate the rotated direction vector
        double xNew = loc.getDirection().getX() * Math.cos(radians) - loc.getDirection().getZ() * Math.sin(radians);
        double zNew = loc.getDirection().getX() * Math.sin(radians) + loc.getDirection().getZ() * Math.cos(radians);

        // Create a new vector with the rotated direction
        Vector newDirection = new Vector(xNew, 0, zNew).normalize();

        // Calculate the new position based on the rotated direction and units away
        return loc.clone().add(newDirection.multiply(unitsAway));
    }

    /**
     * Twenty harp notes two ticks apart; the 21st run cancels, 40 ticks after the start.
     */
    public static void risingNotes(Player player) {
        BukkitRunnable runnable = new BukkitRunnable() {
            int Time = 20;
            @Override
            public void run() {
                if (Time <= 0) {
                    cancel();
                    return;
                }
                // Time runs 20 down to 1, giving pitches 0.1 up to 2.0.
                float pitch = 0.1f * (21 - Time);
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 2, pitch);
                Time--;
            }
        };
        runnable.runTaskTimer(CutScene.plugin, 0, 2);
    }




    /**
     * On a 5-tick timer, layers are built while Time goes 5 to 1 (ticks 0 to 20), then nothing
     * happens until Time is -9 at tick 70.
     */
    public static void playAnimation(Player player){
        player.setMetadata(freezePortalMD, new FixedMetadataValue(CutScene.plugin,freezePortalMD));
        // Pitch 0 keeps loc.getDirection level, so the frame is built straight ahead.
        player.teleport(new Location(player.getWorld(),player.getLocation().getX(),player.getLocation().getY(),player.getLocation().getZ(),player.getLocation().getYaw(),0));
        // Frame base one block below the feet and three ahead; the task mutates this Location to
        // raise each layer by 0.6.
        Location loc = player.getLocation().subtract(0,1,0);
        loc.add(loc.getDirection().multiply(3));

        BukkitRunnable runnable = new BukkitRunnable() {
            int Time = 5;
            int delay = 0;


            @Override
            public void run() {
                // The freeze tag is removed before the push so the player can move again.
                if (Time <= -9) {
                    player.removeMetadata(freezePortalMD,CutScene.plugin);
                    player.setVelocity(player.getLocation().getDirection().multiply(3));
                    player.setVelocity(player.getVelocity().setY(1.5));
                    player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS,40,3,false,false));
                    player.removePotionEffect(PotionEffectType.CONFUSION);
                    player.playSound(player.getLocation(), Sound.BLOCK_PORTAL_AMBIENT, 1,2);
                    // Glass-break sounds at 0, 1 and 2 ticks; delay is read as each task is
                    // scheduled.
                    for (int i = 0; i < 3; i++) {
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin,
                                ()->{player.playSound(player.getLocation(), Sound.BLOCK_GLASS_BREAK, 1,1);},
                                delay);
                        delay++;
                    }

                    cancel();
                    return;
                }

                if (Time == 3) {
                    risingNotes(player);
                }

                // Top layer at tick 20, raised to 2.4 with obsidian inner pieces like the bottom.
                if (Time == 1) {
                    loc.add(0,0.6,0);
                    summonObsidian(player,rotatedLocation(loc,90,0.9));
                    summonObsidian(player,rotatedLocation(loc,-90,0.9));
                    summonGlass(rotatedLocation(loc,90,0.3),new ItemStack(Material.OBSIDIAN));
                    summonGlass(rotatedLocation(loc,-90,0.3),new ItemStack(Material.OBSIDIAN));
                }

                // Middle layers for Time 4 to 2, at 0.6, 1.2 and 1.8, with purple glass inner
                // pieces.
                if (Time <= 4 && Time > 1) {
                    loc.add(0,0.6,0);
                    summonObsidian(player,rotatedLocation(loc,90,0.9));
                    summonObsidian(player,rotatedLocation(loc,-90,0.9));
                    summonGlass(rotatedLocation(loc,90,0.3),new ItemStack(Material.PURPLE_STAINED_GLASS));
                    summonGlass(rotatedLocation(loc,-90,0.3),new ItemStack(Material.PURPLE_STAINED_GLASS));
                }

                if (Time == 5) {
                    summonObsidian(player,rotatedLocation(loc,90,0.9));
                    summonObsidian(player,rotatedLocation(loc,-90,0.9));
                    summonGlass(rotatedLocation(loc,90,0.3),new ItemStack(Material.OBSIDIAN));
                    summonGlass(rotatedLocation(loc,-90,0.3),new ItemStack(Material.OBSIDIAN));
                    // Nausea outlasts the 70-tick run, so the release removes it.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.CONFUSION,300,2,false,false));




                }



                Time--;
            }
        };
        runnable.runTaskTimer(CutScene.plugin, 0, 5);
    }


    /**
     * Cancels every move event, head turns included, while the tag is present.
     */
    @EventHandler
    public void playerMoveEvent(PlayerMoveEvent event) {
        if (event.getPlayer().hasMetadata(freezePortalMD)) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void noSteal(PlayerInteractAtEntityEvent event) {
        if (event.getRightClicked().hasMetadata(sStandMeta)) {
            event.setCancelled(true);
        }
    }

}
