/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public void setType(Material type) { this.type = type; }

    public boolean hasItemMeta() { return meta != null && !meta.equals(newMeta()); }

    /** A copy of this item's meta; null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta == null ? newMeta() : meta.clone();
    }

    /**
     * Any meta is accepted and true is returned whatever the material. Bukkit returns false when
     * the meta cannot be applied to the item.
     */
    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    private ItemMeta newMeta() {
        if (type == Material.PLAYER_HEAD) return new SkullMeta();
        if (type.name().startsWith("LEATHER_")) return new LeatherArmorMeta();
        return new ItemMeta();
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && i.type == type && i.amount == amount && java.util.Objects.equals(i.getItemMeta(), getItemMeta());
    }

    @Override
    public int hashCode() { return type.hashCode() * 31 + amount; }

    @Override
    public String toString() {
        ItemMeta m = getItemMeta();
        return type + (amount != 1 ? " x" + amount : "") + (m == null ? "" : m.describe());
    }
}
