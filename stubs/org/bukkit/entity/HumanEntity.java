/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import org.bukkit.Location;

public class HumanEntity extends LivingEntity {
    public HumanEntity(Location location) { super(location); }
}
