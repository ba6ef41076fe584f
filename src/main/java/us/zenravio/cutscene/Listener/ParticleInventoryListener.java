/*
 * Handles clicks in the particle menu for a player who has a scene slot chosen in
 * MainInventoryListener.shortSaveSlotMap, and writes the choice to the plugin config under
 * scenes.<slot>.particle. Empty slots, the player's own inventory and gray glass do nothing. The
 * arrow goes back to the scene editor and the barrier resets the particle. Any other item saves
 * its display name as the particle.
 */
package us.zenravio.cutscene.Listener;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

import us.zenravio.cutscene.Inventory.ParticleInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;

public class ParticleInventoryListener implements Listener {

    public void saveParticleToConfig(Player player, InventoryClickEvent e) {

        // The slot comes from shortSaveSlotMap, and inventoryClick only calls this after
        // containsKey succeeded, so the lookup finds an entry. The item's display name is stored
        // as is.
        CutScene.plugin.getConfig().set("scenes." + MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), null).intValue() + ".particle", e.getCurrentItem().getItemMeta().getDisplayName());
        CutScene.plugin.saveConfig();

        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, 2F);

    }

    public void removeParticle(Player player, InventoryClickEvent e) {

        // The reset value is a red-coloured "None" string, stored in the same key as a chosen
        // particle name.
        CutScene.plugin.getConfig().set("scenes." + MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), null).intValue() + ".particle", "§cNone");
        CutScene.plugin.saveConfig();

        player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1F, .1F);


    }

    @EventHandler
    public void inventoryClick(InventoryClickEvent event) {

        Player player = (Player) event.getWhoClicked();

        // Players without a selected slot skip everything below, so their clicks in this menu are
        // not cancelled.
        if (MainInventoryListener.shortSaveSlotMap.containsKey(player.getUniqueId())) {
            if (event.getView().getTitle().equalsIgnoreCase(ParticleInventory.ParticleInventoryTitle)) {
                event.setCancelled(true);

                if (event.getCurrentItem() == null) return;
                // Items in the player's own inventory below the menu are no choices.
                if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;

                if (event.getCurrentItem().getType().equals(Material.GRAY_STAINED_GLASS_PANE)) return;

                if (event.getCurrentItem().getType().equals(Material.ARROW)) {
                    SceneEditorInventory.Inventory(player);
                    return;
                }

                if (event.getCurrentItem().getType().equals(Material.BARRIER)) {

                    removeParticle(player, event);
                    return;

                }

                // Any item that passed the checks above is taken as a particle choice.
                saveParticleToConfig(player, event);

            }
        }
    }

}
