/*
 * Plays a cutscene in which an armor stand wearing the player's head and orange-and-red leather
 * armor appears ahead of them, turns to face them, walks about two blocks and vanishes under a
 * lightning effect. playAnimation freezes the player with CursedPathFreezeMD, spawns the stand
 * after 5 ticks and drives it with a 3-tick timer. Each run calls walkAnimation, and the first run
 * also calls rotateArmorStand. walkAnimation alternates two poses through the shared
 * animationList, and noMove cancels movement while the tag is present.
 */
package us.zenravio.cutscene.Animations;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

import us.zenravio.cutscene.Main.CutScene;

public class CursedPath implements Listener {


    /**
     * Stands currently in the second pose; membership decides which pose walkAnimation sets next.
     */
    public static List<ArmorStand> animationList = new ArrayList<>();








    /**
     * Steps the stand 0.1 blocks along its facing and flips its pose, with two notes at one random
     * pitch in [1, 2) heard only by the player. After the 20 calls playAnimation makes, an even
     * count, the stand is out of the list.
     */
    public static void walkAnimation(Player player, ArmorStand stand) {
        float pitch = 1.0f + new Random().nextFloat();
        player.playSound(player.getLocation(),Sound.BLOCK_NOTE_BLOCK_PLING,1,pitch);
        player.playSound(player.getLocation(),Sound.BLOCK_NOTE_BLOCK_BASS,1,pitch);
        player.playSound(player.getLocation(), Sound.BLOCK_LADDER_STEP,1,1);




        Location location = stand.getLocation();
        location.add(location.getDirection().multiply(.1));
        if (animationList.contains(stand)) {

            animationList.remove(stand);
            stand.setHeadPose(new EulerAngle(Math.toRadians(0), Math.toRadians(0), Math.toRadians(320)));
            stand.setLeftLegPose(new EulerAngle(Math.toRadians(293), Math.toRadians(0), Math.toRadians(0)));
            stand.setRightLegPose(new EulerAngle(Math.toRadians(74), Math.toRadians(0), Math.toRadians(0)));
            stand.setLeftArmPose(new EulerAngle(Math.toRadians(227), Math.toRadians(0), Math.toRadians(0)));
            stand.setRightArmPose(new EulerAngle(Math.toRadians(263), Math.toRadians(0), Math.toRadians(0)));
            stand.teleport(location);
        }
        else {
            stand.setHeadPose(new EulerAngle(Math.toRadians(0),Math.toRadians(0),Math.toRadians(44)));
            stand.setLeftLegPose(new EulerAngle(Math.toRadians(342),Math.toRadians(0),Math.toRadians(0)));
            stand.setRightLegPose(new EulerAngle(Math.toRadians(28),Math.toRadians(0),Math.toRadians(0)));
            stand.setLeftArmPose(new EulerAngle(Math.toRadians(259),Math.toRadians(0),Math.toRadians(0)));
            stand.setRightArmPose(new EulerAngle(Math.toRadians(229),Math.toRadians(0),Math.toRadians(00)));
            animationList.add(stand);
            stand.teleport(location);
        }


    }

    /**
     * Yaw goes into the stand's location and pitch into the head pose X angle. Yaw 0 faces +Z: a
     * target at dx = -5, dz = 0 gives atan2(5, 0) = 90 degrees.
     */
    public static void rotateArmorStand(ArmorStand armorStand, Location targetLocation) {

        Location armorStandLocation = armorStand.getLocation();

        double dx = targetLocation.getX() - armorStandLocation.getX();
        // Measured from 1.5 above the feet: a target 3 blocks away horizontally and 1.5 below that
        // gives atan(0.5), about 26.6 degrees downward.
        double dy = (targetLocation.getY()) - (armorStandLocation.getY() + 1.5);
        double dz = targetLocation.getZ() - armorStandLocation.getZ();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));

        // A target straight above or below gives a zero horizontal distance and plus or minus 90
        // degrees; the same point gives NaN.
        float pitch = (float) Math.toDegrees(Math.atan(-dy / Math.sqrt(dx * dx + dz * dz)));

        Location newLocation = armorStand.getLocation();
        newLocation.setYaw(yaw);

        armorStand.teleport(newLocation);

        // Lasts until the next walkAnimation call sets its own head pose; the yaw stays because
        // walkAnimation teleports from the current location.
        armorStand.setHeadPose(new EulerAngle(Math.toRadians(pitch), 0, 0));
    }

    /**
     * Throws ClassCastException for items whose meta is not leather armor meta.
     */
    public static ItemMeta ColoredArmor(ItemStack armor, Color color) {
        LeatherArmorMeta meta = (LeatherArmorMeta) armor.getItemMeta();
        meta.setColor(color);
        armor.setItemMeta(meta);
        return meta;
    }



    public static String CursedPathFreezeMD = "FreezeMDCursedPath";
    public static void playAnimation(Player player) {
        player.setMetadata(CursedPathFreezeMD,new FixedMetadataValue(CutScene.plugin,CursedPathFreezeMD));
        // Spawns the stand three blocks along the player's view as it is 5 ticks after the freeze.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin,
                ()->{Location loc = player.getLocation();
            loc.add(loc.getDirection().multiply(3));
            ArmorStand stand = loc.getWorld().spawn(loc, ArmorStand.class);
            stand.setGravity(false);
            stand.setArms(true);
            stand.setInvulnerable(true);
            stand.setBasePlate(false);
            // Reuses ContinuumRift's tag so its noSteal handler covers this stand.
            stand.setMetadata(ContinuumRift.sStandMeta, new FixedMetadataValue(CutScene.plugin, ContinuumRift.sStandMeta));
            CutScene.KingsceneEntities.add(stand);

            ItemStack boots = new ItemStack(Material.LEATHER_BOOTS);
            boots.setItemMeta(ColoredArmor(boots ,Color.ORANGE));
            ItemStack legs = new ItemStack(Material.LEATHER_LEGGINGS);
            legs.setItemMeta(ColoredArmor(legs, Color.RED));
            ItemStack chest = new ItemStack(Material.LEATHER_CHESTPLATE);
            chest.setItemMeta(ColoredArmor(chest, Color.RED));
            stand.getEquipment().setBoots(boots);
            stand.getEquipment().setLeggings(legs);
            stand.getEquipment().setChestplate(chest);

            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            meta.setOwningPlayer(player);
            skull.setItemMeta(meta);

            stand.getEquipment().setHelmet(skull);

            // Starts 20 ticks after the spawn, every 3 ticks: runs 0 to 19 walk, and the 21st run,
            // 60 ticks after the first, ends the scene.
            BukkitRunnable runnable = new BukkitRunnable() {
                int repeatI = 0;
                @Override
                public void run() {
                    if (repeatI >= 20) {
                        // The lightning is visual only; unfreezing and removal happen in the same
                        // run.
                        player.getWorld().strikeLightningEffect(stand.getLocation());
                        player.removeMetadata(CursedPathFreezeMD,CutScene.plugin);
                        stand.remove();


                        cancel();
                        return;
                    }
                    walkAnimation(player,stand);
                    repeatI++;
                    if (repeatI == 1) {
                        // Turning after the first step means the other 19 steps head toward where
                        // the player stands now.
                        rotateArmorStand(stand,player.getLocation());
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1,2);
                        player.playSound(player.getLocation(), Sound.ENTITY_ZOMBIE_AMBIENT, 1,1);
                    }
                }
            };
            runnable.runTaskTimer(CutScene.plugin, 20, 3);},5);

    }

    @EventHandler
    public void noMove(PlayerMoveEvent event) {
        if (event.getPlayer().hasMetadata(CursedPathFreezeMD)) {
            event.setCancelled(true);
        }
    }



}
