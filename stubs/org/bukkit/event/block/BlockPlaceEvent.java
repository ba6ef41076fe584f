/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends CancellableEvent {
    private final Block block;
    private final Player player;
    private final ItemStack item;

    /**
     * The item is kept but, unlike Bukkit, has no getItemInHand.
     */
    public BlockPlaceEvent(Block block, ItemStack item, Player player) { this.block = block; this.item = item; this.player = player; }

    public Block getBlock() { return block; }

    public Player getPlayer() { return player; }
}
