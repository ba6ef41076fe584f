/*
 * Handles clicks in the position-transition menu and stores the chosen item's display name as
 * scenes.<slot>.positionTransition in the config. Every click under that title is cancelled. The
 * arrow returns to the scene editor, and an item already marked as selected or black glass only
 * plays a low note. Any other item is saved, and then the menu is opened again for the same slot.
 */
package us.zenravio.cutscene.Listener;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

import us.zenravio.cutscene.Inventory.PositionTransitionInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;

public class PositionTransitionInventoryListener implements Listener {

    /**
     * Both pitches are random in the range 1.5 to below 2.5, since nextFloat returns a value from
     * 0 up to but not including 1.
     */
    private static void saveToConfig(Player player, String title, int saveSlot) {

        CutScene.config.set("scenes." + saveSlot + ".positionTransition", title);
        CutScene.plugin.saveConfig();

        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_XYLOPHONE, 1F, SaveStuff.random.nextFloat() + 1.5f);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, SaveStuff.random.nextFloat() + 1.5f);

        PositionTransitionInventory.Inventory(player, saveSlot);


    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {

        Player player = (Player) e.getWhoClicked();

        if (e.getView().getTitle().equalsIgnoreCase(PositionTransitionInventory.PositionTransitionInventoryTitle)) {
            e.setCancelled(true);

            ItemStack clickedItem = e.getCurrentItem();

            if (clickedItem == null) return;

            // Items without meta are skipped because the checks below read the display name.
            if (clickedItem.getItemMeta() == null) return;

            // Items in the player's own inventory below the menu are no choices.
            if (e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;

            if (clickedItem.getType().equals(Material.ARROW)) {

                SceneEditorInventory.Inventory(player);
                return;

            }

            // Clicking the current choice or filler changes nothing and plays the xylophone at
            // pitch 0.1.
            if (clickedItem.getItemMeta().getDisplayName().contains("(SELECTED") || clickedItem.getType().equals(Material.BLACK_STAINED_GLASS_PANE)) {

                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_XYLOPHONE, 1, .1f);
                return;

            }

            // A player without a chosen slot falls back to slot 0, where the particle menu instead
            // requires an entry.
            int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
            saveToConfig(player, clickedItem.getItemMeta().getDisplayName(), saveSlot);

        }

    }


}
