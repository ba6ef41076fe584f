/*
 * Builds and opens a 36-slot particle picker. Every slot is first filled with gray glass, then
 * thirteen particle choices are placed in slots 9 to 21, and a remove option and a back arrow go
 * in the bottom row. ParticleStack creates each named item.
 */
package us.zenravio.cutscene.Inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ParticleInventory {

    public static String ParticleInventoryTitle = "§7Particle";

    /**
     * Creates one item with the given display name and attribute tooltips hidden. If the material
     * yields no ItemMeta, as air does, the name is skipped and the plain item is returned.
     */
    public static ItemStack ParticleStack(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        }
        item.setItemMeta(meta);
        return item;
    }
    // Particles
    public static String ParticleFLAME = "§6Flame Particle";
    /**
     * Display names include their colour codes, so any comparison against an item's name must
     * match the full string.
     */
    public static String ParticleHEART = "§4Heart Particle";
    public static String ParticleSMOKEFUSION = "§eSmoke Fusion Particle";
    public static String ParticleHAPPYVILLAGER = "§aHappy Villager Particle";
    public static String ParticleNOTE = "§aNote Particle";
    public static String ParticleANGRYVILLAGER = "§cAngry Villager Particle";
    public static String ParticleFIREWORK = "§fFirework Particle";
    public static String ParticleENCHANTMENT = "§fEnchantment Particle";
    public static String ParticleWATER = "§bWater Particle";
    public static String ParticleLAVA = "§6Lava Particle";
    public static String ParticleHONEY = "§eHoney Particle";
    public static String ParticleBUBBLE = "§9Bubble Particle";
    public static String ParticleSLIME = "§aSlime Particle";

    /**
     * Each particle item overwrites a glass pane, and the remaining slots keep the "§e" pane as
     * filler.
     */
    public static void Inventory(Player player) {
        Inventory info = Bukkit.createInventory(player, 36, ParticleInventoryTitle);

        // Fills the inventory with glass panes
        for (int i = 0; i < info.getSize(); i++) {
            info.setItem(i, ParticleStack(Material.GRAY_STAINED_GLASS_PANE, "§e"));
        }


        // PARTICLES
        info.setItem(9, ParticleStack(Material.BLAZE_POWDER, ParticleFLAME));
        // Slots 9 to 17 fill the second row, and 18 to 21 begin the third row.
        info.setItem(10, ParticleStack(Material.RED_WOOL, ParticleHEART));
        info.setItem(11, ParticleStack(Material.BLACK_WOOL, ParticleSMOKEFUSION));
        info.setItem(12, ParticleStack(Material.EMERALD, ParticleHAPPYVILLAGER));
        info.setItem(13, ParticleStack(Material.NOTE_BLOCK, ParticleNOTE));
        info.setItem(14, ParticleStack(Material.FIRE_CHARGE, ParticleANGRYVILLAGER));
        info.setItem(15, ParticleStack(Material.FIREWORK_ROCKET, ParticleFIREWORK));
        info.setItem(16, ParticleStack(Material.ENCHANTING_TABLE, ParticleENCHANTMENT));
        info.setItem(17, ParticleStack(Material.WATER_BUCKET, ParticleWATER));
        info.setItem(18, ParticleStack(Material.LAVA_BUCKET, ParticleLAVA));
        info.setItem(19, ParticleStack(Material.HONEYCOMB, ParticleHONEY));
        info.setItem(20, ParticleStack(Material.BUBBLE_CORAL, ParticleBUBBLE));
        info.setItem(21, ParticleStack(Material.SLIME_BALL, ParticleSLIME));

        // 36 - 6 gives slot 30 and 36 - 4 gives slot 32, both in the last row, matching the close
        // and arrow positions used by the main menu.
        info.setItem(info.getSize() - 6, ParticleStack(Material.BARRIER, "§7Remove Particle"));
        info.setItem(info.getSize() - 4, ParticleStack(Material.ARROW, "§7Back"));
        player.openInventory(info);
    }
}
