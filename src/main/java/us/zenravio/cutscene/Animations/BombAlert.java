/*
 * Plays a short bomb animation around a player while holding them in place. Starting it puts the
 * player on a shared frozen list, then spawns seven hidden TNT-helmeted armor stands just ahead of
 * them, one per tick, each gliding to where the player stood and vanishing on arrival. The arrival
 * of the stand spawned last shows an explosion and releases the player, whose move events are
 * cancelled until then.
 */
package us.zenravio.cutscene.Animations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Main.ArmorStandBuilder;
import us.zenravio.cutscene.Main.CutScene;

public class BombAlert implements Listener {
    /**
     * Players currently frozen; static so the scheduled tasks and the listener instance share the
     * same list.
     */
    private static final List<Player> noMove = new ArrayList<>();

    public static Location getRandomLocation(Location location, int radius) {
        org.bukkit.World world = location.getWorld();
        // Offsets x and z by up to radius blocks either way, keeping y. Radius 1 gives at
        // most one block.
        double x = location.getX() + (SaveStuff.random.nextDouble() * 2 - 1) * radius;
        double z = location.getZ() + (SaveStuff.random.nextDouble() * 2 - 1) * radius;
        return new Location(world, x, location.getY(), z);
    }

    private static void moveFromPosToPos(Player player, ArmorStand stand, Location loc1, Location loc2,int speed, int stage) {
        int numPoints = (int) (loc1.distance(loc2) * 10); // Adjust this value to change the smoothness of the movement.
        new BukkitRunnable() {
            // Position along the path, kept per task so each stand tracks its own progress.
            int currentPoint = 0;
            @Override
            public void run() {
                // Ends once within half a block of the target; the last path point is the target
                // itself, so finishing the path brings the stand there.
                if (stand.getLocation().distance(loc2) > 0.5) {
                    // Moves speed steps per tick. Capping at numPoints keeps fraction at 1 or below.
                    for (int j = 0; j < speed && currentPoint <= numPoints; j++) {
                        // For a 6-block path numPoints is 60, so point 30 gives fraction 0.5 and
                        // the midpoint; at speed 1 the trip takes about 60 ticks.
                        double fraction = (double) currentPoint / numPoints;
                        double x = loc1.getX() + fraction * (loc2.getX() - loc1.getX());
                        double y = loc1.getY() + fraction * (loc2.getY() - loc1.getY());
                        double z = loc1.getZ() + fraction * (loc2.getZ() - loc1.getZ());
                        stand.teleport(new Location(loc1.getWorld(), x, y, z));
                        // Trail of three block-crack particles two blocks above the stand's
                        // position.
                        stand.getWorld().spawnParticle(Particle.BLOCK_CRACK,stand.getLocation().add(0,2,0), 3, Material.REDSTONE_BLOCK.createBlockData());
                        player.playSound(stand.getLocation(),Sound.ENTITY_TNT_PRIMED,0.1f,SaveStuff.random.nextFloat()+1.8f);
                        currentPoint++;
                    }
                } else {
                    player.playSound(player.getLocation(),Sound.ENTITY_BAT_DEATH,0.3f,SaveStuff.random.nextFloat());
                    stand.remove();
                    // Only the stand spawned last, stage 6, ends the freeze; earlier stands just
                    // disappear, and others may still be moving when it lands.
                    if (stage == 6) {
                        player.spawnParticle(Particle.EXPLOSION_HUGE, player.getLocation(),0,0,0,0,1);
                        noMove.remove(player);
                    }
                    cancel();
                }
            }
        }.runTaskTimer(CutScene.plugin, 0L, 1L);
    }

    private static void preSpawn(Player player) {
        Location location = player.getLocation();
        // Point six blocks ahead along the look direction; every stand scatters within one block
        // of it.
        location.add(location.getDirection().multiply(6));

        int delay = 0;
        for (int i = 0; i < 7; i++) {
            final int finalI = i;
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                ArmorStand stand = new ArmorStandBuilder().setHelmet(new ItemStack(Material.TNT)).setLocation(getRandomLocation(location, 1)).setGravity(false).setMarker(true).setVisible(false).build(player.getWorld());
                // The target is the player's position when this stand spawns, read once and not
                // followed afterwards.
                moveFromPosToPos(player,stand,stand.getLocation(),player.getLocation(),1,finalI);
            },delay);
            // One-tick spacing, so stands appear on ticks 0 through 6.
            delay++;
        }
    }

    public static void spawnStartAnimation(Player player){
        // Added before spawning so movement is blocked from the first tick; the list keeps
        // duplicates and each stage-6 arrival removes one entry.
        noMove.add(player);
        preSpawn(player);
    }


    @EventHandler
    public void onMove(PlayerMoveEvent event){
        Player player = event.getPlayer();
        if (noMove.contains(player)){
           // Cancelling the move keeps the player where they are until they leave noMove.
           event.setCancelled(true);
        }
    }
}
