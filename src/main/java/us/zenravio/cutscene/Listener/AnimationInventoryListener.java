/*
 * Handles clicks in the animation picker menu and stores the chosen start animation for the
 * player's current scene, which is scene 0 when none is recorded. Clicks in the menu are
 * cancelled, and filler panes and the player's own inventory are ignored. An item already marked
 * as selected just plays a drum sound, and the barrier resets the animation to "None". Any other
 * item except gray stained glass and arrows is saved by its display name, and an item named
 * "§cBack" opens the scene editor.
 */
package us.zenravio.cutscene.Listener;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

import us.zenravio.cutscene.Inventory.AnimationInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;

public class AnimationInventoryListener implements Listener {

    @EventHandler
    public void clickAnimationInventory(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        FileConfiguration config = CutScene.plugin.getConfig();
        int sceneID = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        if (event.getCurrentItem() == null) return;
        if (event.getCurrentItem().getItemMeta() == null) return;

        if (event.getView().getTitle().equalsIgnoreCase(AnimationInventory.AnimationInventoryTitleString)) {
            // Cancelling keeps items from being taken out of the menu.
            event.setCancelled(true);
            // Items in the player's own inventory below the menu are no choices.
            if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;
            ItemStack item = event.getCurrentItem();
            if (item.getType().equals(Material.GRAY_STAINED_GLASS_PANE)) return;
            // Display name checks come after the pane filter. Choosing the current animation again
            // writes nothing.
            if (item.getItemMeta().getDisplayName().contains(AnimationInventory.AlreadySelectedString)) {
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 1f, 0.1f);
                return;
            }
            //DELETE CONDITION
            if (item.getType().equals(Material.BARRIER)) {
                config.set("scenes." + sceneID + ".startAnimation", "None");
                CutScene.plugin.saveConfig();
                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                AnimationInventory.Inventory(player);
                return;
            }
            //ANIMATION SELECTED EVENT - TRIGGER SAVEANIMATION
            if (!item.getType().equals(Material.GRAY_STAINED_GLASS) && !item.getType().equals(Material.ARROW)) {
                // The item's display name becomes the stored value.
                saveAnimation(player, item);
            }
            //BACK BUTTON
            if (item.getItemMeta().getDisplayName().equalsIgnoreCase("§cBack")) {
                SceneEditorInventory.Inventory(player);
            }
        }
    }

    /**
     * Stores the display name, colour codes included, as startAnimation, then reopens the menu so
     * it is redrawn with the new value.
     */
    public void saveAnimation(Player player, ItemStack itemStack) {
        CutScene.plugin.getConfig().set("scenes." + MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0) + ".startAnimation", itemStack.getItemMeta().getDisplayName());
        CutScene.plugin.saveConfig();
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
        AnimationInventory.Inventory(player);
    }

}
