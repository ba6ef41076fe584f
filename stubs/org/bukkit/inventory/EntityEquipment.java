/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.inventory;

public class EntityEquipment {
    private ItemStack helmet, chestplate, leggings, boots, mainHand;

    public ItemStack getHelmet() { return helmet; }

    public void setHelmet(ItemStack item) { helmet = item; }

    public ItemStack getChestplate() { return chestplate; }

    public void setChestplate(ItemStack item) { chestplate = item; }

    public ItemStack getLeggings() { return leggings; }

    public void setLeggings(ItemStack item) { leggings = item; }

    public ItemStack getBoots() { return boots; }

    public void setBoots(ItemStack item) { boots = item; }

    public ItemStack getItemInMainHand() { return mainHand; }

    public void setItemInMainHand(ItemStack item) { mainHand = item; }
}
