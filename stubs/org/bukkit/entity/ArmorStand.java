/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends LivingEntity {
    private boolean visible = true, marker, basePlate = true, arms, small;
    private EulerAngle headPose = EulerAngle.ZERO, leftArmPose = EulerAngle.ZERO,
            rightArmPose = EulerAngle.ZERO, leftLegPose = EulerAngle.ZERO, rightLegPose = EulerAngle.ZERO;

    public ArmorStand(Location location) { super(location); }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isVisible() { return visible; }

    public void setMarker(boolean marker) { this.marker = marker; }

    public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }

    public void setArms(boolean arms) { this.arms = arms; }

    public void setSmall(boolean small) { this.small = small; }

    public void setHelmet(ItemStack item) { getEquipment().setHelmet(item); }

    public ItemStack getHelmet() { return getEquipment().getHelmet(); }

    public void setHeadPose(EulerAngle pose) { headPose = pose; }

    public void setLeftArmPose(EulerAngle pose) { leftArmPose = pose; }

    public void setRightArmPose(EulerAngle pose) { rightArmPose = pose; }

    public void setLeftLegPose(EulerAngle pose) { leftLegPose = pose; }

    public void setRightLegPose(EulerAngle pose) { rightLegPose = pose; }
}
