/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends CancellableEvent {
    private final Player player;
    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    /** rawSlot counts the top inventory's slots first, then the player's own. */
    public InventoryClickEvent(Player player, InventoryView view, int rawSlot, ClickType click) {
        this.player = player;
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public HumanEntity getWhoClicked() { return player; }

    public InventoryView getView() { return view; }

    public Inventory getInventory() { return view.getTopInventory(); }

    private int topSize() { return view.getTopInventory() == null ? 0 : view.getTopInventory().getSize(); }

    /**
     * A negative raw slot, such as a click outside the window, picks the top inventory in this
     * stub; Bukkit returns null for it.
     */
    public Inventory getClickedInventory() { return rawSlot < topSize() ? view.getTopInventory() : view.getBottomInventory(); }

    public int getRawSlot() { return rawSlot; }

    public int getSlot() { return rawSlot < topSize() ? rawSlot : rawSlot - topSize(); }

    public ClickType getClick() { return click; }

    public boolean isLeftClick() { return click.isLeftClick(); }

    public boolean isRightClick() { return click.isRightClick(); }

    public boolean isShiftClick() { return click.isShiftClick(); }

    public ItemStack getCurrentItem() { return getClickedInventory().getItem(getSlot()); }
}
