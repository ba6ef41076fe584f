/*
 * Shows a 54-slot chest menu for the NPC's equipment and stores each equipment choice in the
 * plugin config under scenes.<save>.npc<name>. Inventory fills every slot with gray filler panes,
 * then places items built from the six saved material names in fixed slots. The click handler
 * recognises the menu by title, blocks clicks on filler panes, and 10 ticks after a click on an
 * equipment slot saves that slot's material name, so changes are stored as the player makes them.
 */
package us.zenravio.cutscene.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

public class NPCArmorInventory implements Listener {
    public static String ArmorInventoryString = "§7NPC - Armor";

    /**
     * The "§5" display name is what the click handler uses to tell filler panes from equipment.
     */
    public static ItemStack noNameItem() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null) {
            itemMeta.setDisplayName("§5");
        }
        item.setItemMeta(itemMeta);
        return item;
    }

    public static void Inventory(Player player) {
        // Six rows of nine slots; the title is what changeArmorInventoryClick matches to identify
        // this menu.
        Inventory inv = Bukkit.createInventory(player, 9 * 6, ArmorInventoryString);
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, noNameItem());
        }
        FileConfiguration file = CutScene.plugin.getConfig();
        //Saved equipment of the NPC, AIR when none is set.
        int saveNumber = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        String whichNPC = ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(), null);

        String helmet = file.getString("scenes." + saveNumber + ".npc" + whichNPC + ".helmet", "AIR");
        String chestplate = file.getString("scenes." + saveNumber + ".npc" + whichNPC + ".chestplate", "AIR");
        String leggings = file.getString("scenes." + saveNumber + ".npc" + whichNPC + ".leggings", "AIR");
        String boots = file.getString("scenes." + saveNumber + ".npc" + whichNPC + ".boots", "AIR");
        String mainhand = file.getString("scenes." + saveNumber + ".npc" + whichNPC + ".mainhand", "AIR");
        String offhand = file.getString("scenes." + saveNumber + ".npc" + whichNPC + ".offhand", "AIR");


        // Equipment slots overwrite the filler placed above.
        inv.setItem(HELMET_SLOT, ActionMigrationNPC.combinedItemStack(helmet));
        inv.setItem(CHESTPLATE_SLOT, ActionMigrationNPC.combinedItemStack(chestplate));
        inv.setItem(LEGGINGS_SLOT, ActionMigrationNPC.combinedItemStack(leggings));
        inv.setItem(BOOTS_SLOT, ActionMigrationNPC.combinedItemStack(boots));
        inv.setItem(MAINHAND_SLOT, ActionMigrationNPC.combinedItemStack(mainhand));
        inv.setItem(OFFHAND_SLOT, ActionMigrationNPC.combinedItemStack(offhand));

        player.openInventory(inv);
    }

    /**
     * Checks the item for the armor.
     */
    public static void checkItem(Player player, InventoryClickEvent event, int slot, String saveString) {
        // Run 10 ticks after the click, so the slot already holds the item the player placed or is
        // empty after they took it.
        FileConfiguration file = CutScene.plugin.getConfig();
        int saveNumber = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        String whichNPC = ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(), null);
        // An emptied slot is saved as AIR, which takes the equipment off.
        ItemStack item = event.getClickedInventory().getItem(slot);
        // Only the material name is stored, for example DIAMOND_HELMET, so names, enchantments and
        // other item data are not kept.
        file.set("scenes." + saveNumber + ".npc" + whichNPC + "." + saveString, item == null ? "AIR" : item.getType().toString());
        CutScene.plugin.saveConfig();
    }

    /**
     * Slot = row * 9 + column: armour runs down the middle column (13 = 1 * 9 + 4, then 22, 31,
     * 40), with main hand and off hand on either side of the chestplate at 21 and 23.
     */
    public static int HELMET_SLOT = 13;
    public static int CHESTPLATE_SLOT = 22;
    public static int LEGGINGS_SLOT = 31;
    public static int BOOTS_SLOT = 40;
    public static int MAINHAND_SLOT = 21;
    public static int OFFHAND_SLOT = 23;

    @EventHandler
    public void changeArmorInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        if (event.getView().getTitle().equalsIgnoreCase(ArmorInventoryString)) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 2f);
            // Clicks on filler panes are cancelled; clicks on equipment slots go through so items
            // can be moved in and out.
            if (event.getCurrentItem() != null && event.getCurrentItem().getItemMeta().getDisplayName().equalsIgnoreCase("§5")) {
                event.setCancelled(true);
            }

            // Raw slot numbers below 54 belong to this menu, so clicks in the player's own
            // inventory never match these slots.
            if (event.getRawSlot() == HELMET_SLOT) {
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> checkItem(player, event, HELMET_SLOT,"helmet"), 10);
            }
            if (event.getRawSlot() == CHESTPLATE_SLOT) {
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> checkItem(player, event, CHESTPLATE_SLOT,"chestplate"), 10);
            }
            if (event.getRawSlot() == LEGGINGS_SLOT) {
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> checkItem(player, event, LEGGINGS_SLOT,"leggings"), 10);
            }
            if (event.getRawSlot() == BOOTS_SLOT) {
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> checkItem(player, event, BOOTS_SLOT,"boots"), 10);
            }
            if (event.getRawSlot() == MAINHAND_SLOT) {
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> checkItem(player, event, MAINHAND_SLOT,"mainhand"), 10);
            }
            if (event.getRawSlot() == OFFHAND_SLOT) {
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> checkItem(player, event, OFFHAND_SLOT,"offhand"), 10);
            }
        }
    }
}
