package us.zenravio.cutscene.Animations;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Main.CutScene;

public class NonAnimationParticleEffect {
    /**
     * Each entry stops one running circle for that player and is removed by it. Entries added
     * while none runs are dropped when the next scene's particle is started.
     */
    public static List<Player> stopParticle = new ArrayList<>();
    /**
     * Players with a circle running.
     */
    public static List<Player> runningParticle = new ArrayList<>();

    public static void spawnVerticalCircle(Player player, double radius, int particleCount, Particle particle) {
        runningParticle.add(player);
        new BukkitRunnable() {
            double angle = 0;

            @Override
            public void run() {
                if (stopParticle.contains(player)) {
                    stopParticle.remove(player);
                    runningParticle.remove(player);
                    this.cancel();
                    return;
                }

                // Points sit every 20 degrees, from 0 to 340, so 18 ticks draw the ring and the
                // reset tick draws nothing, giving a 19-tick cycle.
                if (angle >= 360) {
                    angle = 0;
                    return;
                }
                // Circle is centred three blocks in front of the player's eyes
                Location location = player.getLocation().add(0, 1.5, 0);
                location.add(location.getDirection().multiply(3));
                // The cosine runs sideways, square to the yaw, and the sine upward, so the ring
                // stands upright and faces the player.
                double yaw = Math.toRadians(location.getYaw());
                double x = location.getX() + radius * Math.cos(Math.toRadians(angle)) * Math.cos(yaw);
                double z = location.getZ() + radius * Math.cos(Math.toRadians(angle)) * Math.sin(yaw);
                double y = location.getY() + radius * Math.sin(Math.toRadians(angle));
                player.spawnParticle(particle, new Location(location.getWorld(), x, y, z), particleCount, 0, 0, 0, 0);
                angle += 20;
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }
}
