/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.data.BlockData;

public class FallingBlock extends Entity {
    private final BlockData data;
    private boolean dropItem = true, hurtEntities;

    public FallingBlock(Location location, BlockData data) {
        super(location);
        this.data = data;
    }

    @Override
    public EntityType getType() { return EntityType.FALLING_BLOCK; }

    public void setDropItem(boolean drop) { dropItem = drop; }

    public void setHurtEntities(boolean hurt) { hurtEntities = hurt; }
}
