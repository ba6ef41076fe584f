/*
 * Freezes a player for 60 ticks while a cake rises in front of them and then flies into them.
 * playAnimation puts the player in noMove, which makes noMoveEvent cancel their moves, and calls
 * spawnCake. spawnCake's per-tick task lifts a hidden stand for 41 ticks, with a carrier stand and
 * a riding falling cake block kept on it. At tick 40 it hands the stand to moveFromPosToPos, which
 * removes it on arrival, and the stand's death makes the first task remove the carrier and cake.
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
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Main.CutScene;

public class HappyBirthday implements Listener {

    private static void moveFromPosToPos(Player player, ArmorStand stand, Location loc1, Location loc2, int speed) {
        // One interpolation point per tenth of a block: a 5-block trip gives 50 points, and with
        // speed 2 the stand reaches point 45 on the 23rd tick, so the next tick's check removes
        // it.
        int points = (int) (loc1.distance(loc2) * 10);

        new BukkitRunnable() {
            int currentPoint = 0;

            @Override
            public void run() {
                // Checked before stepping, so a start within half a block of loc2 ends on the
                // first tick, before points (0 only under a tenth of a block) is used as a
                // divisor.
                if (stand.getLocation().distance(loc2) <= 0.5) {
                    player.getWorld().strikeLightningEffect(player.getLocation());
                    stand.remove();
                    cancel();
                    return;
                }

                // Advance up to 'speed' interpolation steps per tick along the line from loc1 to loc2
                for (int i = 0; i < speed && currentPoint <= points; i++) {
                    // currentPoint may equal points, so the last step lands exactly on loc2.
                    double fraction = (double) currentPoint / points;
                    double x = loc1.getX() + fraction * (loc2.getX() - loc1.getX());
                    double y = loc1.getY() + fraction * (loc2.getY() - loc1.getY());
                    double z = loc1.getZ() + fraction * (loc2.getZ() - loc1.getZ());

                    stand.teleport(new Location(loc1.getWorld(), x, y, z));
                    stand.getWorld().spawnParticle(Particle.BLOCK_CRACK, stand.getLocation().add(0, 1.8, 0), 3, Material.WHITE_WOOL.createBlockData());
                    player.playSound(stand.getLocation(), Sound.ENTITY_PLAYER_BURP, 1, SaveStuff.random.nextFloat() + 1.5f);
                    currentPoint++;
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    private static void spawnCake(Player player) {
        Location location = player.getLocation();
        location.add(location.getDirection().multiply(5));
        // Location.subtract changes location in place, so the stand, carrier and cake spawn 3, 6
        // and 9 blocks below the aimed point; the carrier is moved onto the stand on the first
        // tick.
        final ArmorStand stand = player.getWorld().spawn(location.subtract(0, 3, 0), ArmorStand.class);
        stand.setVisible(false);
        stand.setGravity(false);
        stand.setInvulnerable(true);
        final ArmorStand carrier = player.getWorld().spawn(location.subtract(0, 3, 0), ArmorStand.class);
        carrier.setVisible(false);
        carrier.setGravity(false);
        carrier.setInvulnerable(true);
        final FallingBlock cake = player.getWorld().spawnFallingBlock(location.subtract(0, 3, 0), Material.CAKE.createBlockData());
        cake.setGravity(false);
        cake.setInvulnerable(true);
        cake.setHurtEntities(false);
        cake.setDropItem(false);
        CutScene.KingsceneEntities.add(stand);
        CutScene.KingsceneEntities.add(carrier);
        CutScene.KingsceneEntities.add(cake);
        new BukkitRunnable() {
            int Timer = 0;
            boolean moved = false;
            float pitch = 0.5f;

            @Override
            public void run() {
                // moveFromPosToPos removes the stand on arrival, and this is how the carrier and
                // cake end with it.
                if (stand.isDead()) {
                    carrier.remove();
                    cake.remove();
                    cancel();
                    return;
                }
                // The flight starts wherever the rise has got to and aims half a block below the
                // player's feet at that tick.
                if (Timer == 40 && !moved) {
                    moveFromPosToPos(player, stand, stand.getLocation(), player.getLocation().subtract(0, 0.5, 0), 2);
                    moved = true;
                }

                // For Timer 0 to 40 the stand rises 0.1 per tick (4.1 blocks in all) while the
                // note pitch climbs from 0.5 to 0.9.
                if (Timer <= 40) {
                    stand.teleport(stand.getLocation().add(0, 0.1, 0));
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1, pitch);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, pitch);
                    pitch += 0.01f;
                }
                // Entities with passengers can't be teleported, so dismount the cake, move the carrier and remount next tick
                carrier.removePassenger(cake);
                carrier.teleport(stand.getLocation());
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> carrier.addPassenger(cake), 1);
                Timer++;
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }

    /**
     * Each playAnimation call adds one entry and removes one 60 ticks later, so overlapping calls
     * keep the player frozen until the last delay ends.
     */
    private final static List<Player> noMove = new ArrayList<>();

    public static void playAnimation(Player player) {
        noMove.add(player);
        spawnCake(player);
        new BukkitRunnable() {
            public void run() {
                noMove.remove(player);
            }
        }.runTaskLater(CutScene.plugin, 60);
    }

    @EventHandler
    public void noMoveEvent(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (noMove.contains(player)) {
            event.setCancelled(true);
        }
    }
}
