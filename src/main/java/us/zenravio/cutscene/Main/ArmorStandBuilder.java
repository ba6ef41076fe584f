/*
 * Configures an armor stand through chained setters that only record values, then spawns and sets
 * it up in a single build call. The defaults give a visible stand with gravity, no marker flag, no
 * helmet and no spin. build spawns at whatever location was last set, so setLocation has to come
 * before it. The spin option starts a repeating task owned by CutScene.plugin, so that field must
 * be set before build is called.
 */
package us.zenravio.cutscene.Main;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ArmorStandBuilder {

    private Location location;
    private ItemStack helmet;
    private boolean gravity = true;
    private boolean marker = false;
    private boolean visible = true;
    private boolean spin = false;

    public ArmorStandBuilder setLocation(Location location) {
        this.location = location;
        return this;
    }

    public ArmorStandBuilder setHelmet(ItemStack helmet) {
        this.helmet = helmet;
        return this;
    }

    public ArmorStandBuilder setGravity(boolean gravity) {
        this.gravity = gravity;
        return this;
    }

    public ArmorStandBuilder setMarker(boolean marker) {
        this.marker = marker;
        return this;
    }

    public ArmorStandBuilder setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public ArmorStandBuilder enableSpin(boolean spin) {
        this.spin = spin;
        return this;
    }

    public ArmorStand build(World world) {
        ArmorStand stand = world.spawn(location, ArmorStand.class);
        stand.setGravity(gravity);
        stand.setMarker(marker);
        stand.setVisible(visible);
        // A null helmet leaves the head slot as spawned.
        if (helmet != null) stand.getEquipment().setHelmet(helmet);

        // A spinning stand turns 10 degrees a tick while it lives.
        if (spin) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    // This check runs before each turn, so the timer stops once the stand is
                    // removed instead of running on.
                    if (stand.isDead()) {
                        cancel();
                        return;
                    }
                    // The yaw is raised by teleporting the stand to its own position. The value is
                    // not wrapped here, so after 36 ticks it has grown by 360.
                    Location turned = stand.getLocation();
                    turned.setYaw(turned.getYaw() + 10);
                    stand.teleport(turned);
                }
            }.runTaskTimer(CutScene.plugin, 0, 1);
        }
        return stand;
    }
}
