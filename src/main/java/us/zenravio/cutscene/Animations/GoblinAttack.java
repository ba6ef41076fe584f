/*
 * Plays a cutscene in which five skull-headed armor stands appear stacked in front of the player
 * and, after a pause, fly one by one into them. playAnimation schedules spawnGoblin 3 ticks apart,
 * and each goblin waits 40 ticks before moveFromPosToPos slides it to the player in 0.1-block
 * steps and removes it on arrival. The player is held still by the noMove list, which the move
 * handler checks and a delayed task clears.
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
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Main.ArmorStandBuilder;
import us.zenravio.cutscene.Main.CustomSkull;
import us.zenravio.cutscene.Main.CutScene;

public class GoblinAttack implements Listener {
    /**
     * A player started twice is listed twice and stays frozen until both releases run.
     */
    private static final List<Player> noMove = new ArrayList<>();


    /**
     * Interpolates Pos1 to Pos2, advancing speed points per tick. Example: 5 blocks gives 50
     * points, and at speed 3 the 16th run reaches point 45, 0.5 from Pos2, so the 17th run removes
     * the stand.
     */
    private static void moveFromPosToPos(Player player,ArmorStand stand, Location Pos1, Location Pos2, int speed) {
        // Set the number of points for the trail
        int numPoints = (int) (Pos1.distance(Pos2)*10); // You can adjust this for smoother trails

        BukkitRunnable runnable = new BukkitRunnable() {
            int currentPoint = 0;

            @Override
            public void run() {
                // Arrival is checked before moving, so removal comes one tick after reaching the
                // radius.
                if (stand.getLocation().distance(Pos2) <= 0.5) {
                    player.playSound(player.getLocation(),Sound.ENTITY_ZOMBIE_INFECT,1,2);
                    stand.remove();

                    cancel();
                    return;
                }
                for (int i = 0; i < speed; i++) {
                    // Point numPoints lies on Pos2, so the arrival check ends the task.
                    if (currentPoint > numPoints) {
                        return;
                    }
                    double fraction = currentPoint / (double) numPoints;
                    double x = Pos1.getX() + fraction * (Pos2.getX() - Pos1.getX());
                    double y = Pos1.getY() + fraction * (Pos2.getY() - Pos1.getY());
                    double z = Pos1.getZ() + fraction * (Pos2.getZ() - Pos1.getZ());

                    stand.teleport(new Location(Pos1.getWorld(), x, y, z));

                    // The particle shows to the whole world; the sound reaches only the player.
                    stand.getWorld().spawnParticle(Particle.BLOCK_CRACK,stand.getLocation().add(0,2,0),3, Material.GREEN_WOOL.createBlockData());
                    player.playSound(stand.getLocation(), Sound.ENTITY_CHICKEN_HURT,0.1f,SaveStuff.random.nextFloat()+1.8f);
                    // Increment currentPoint for the next loop iteration
                    currentPoint++;
                }
            }
        };
        runnable.runTaskTimer(CutScene.plugin, 0, 1);

    }

    /**
     * The goblin waits 40 ticks, then flies at 3 points per tick to where the player stands then.
     */
    private static void spawnGoblin(Player player, Location location, String URL) {
        ArmorStand stand = new ArmorStandBuilder().setLocation(location)
                .setGravity(false)
                .enableSpin(true)
                .setVisible(false)
                .setMarker(true)
                .setHelmet(CustomSkull.getCustomSkull(URL)).build(location.getWorld());


        new BukkitRunnable() {
            @Override
            public void run() {
                moveFromPosToPos(player,stand,stand.getLocation(),player.getLocation(),3);
                player.playSound(player.getLocation(),Sound.ENTITY_VEX_AMBIENT,1,SaveStuff.random.nextFloat());


            }
        }.runTaskLater(CutScene.plugin, 40);

    }



    public static void playAnimation(Player player) {
        noMove.add(player);
        // Base five blocks along the view and one down; loc.add runs inside each task, so the
        // goblins sit 0.5 to 2.5 above it.
        Location loc = player.getLocation().subtract(0,1,0);
        loc.add(loc.getDirection().multiply(5));
        int delay = 0;
        // Spawns at ticks 0, 3, 6, 9 and 12.
        for (int i = 0; i < 5; i++) {
            final int finalDelay = delay;
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, ()->
                    spawnGoblin(player,loc.add(0,0.5,0),"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzM4ZmU2MDM5NTM4Njk4NmVkOWU2ZTIxNWZmMmI5YTdmZjVkYTJhYTQxMTY2NjVhOTc4MmRkZmEwODdhYmRkZiJ9fX0="),
                    finalDelay
            );
            delay+=3;

        }
        BukkitRunnable runnable = new BukkitRunnable() {
            @Override
            public void run() {
                noMove.remove(player);
            }
        };

        // delay ends at 15, so the player is released at tick 65. That is 13 ticks after the last
        // goblin begins its flight.
        runnable.runTaskLater(CutScene.plugin, delay+50);


    }

    @EventHandler
    public void move(PlayerMoveEvent event) {
        if (GoblinAttack.noMove.contains(event.getPlayer())) {
            event.setCancelled(true);
        }
    }
}
