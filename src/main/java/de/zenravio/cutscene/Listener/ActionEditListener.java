/*
 * Lets a player edit the actions of a cutscene from the actions inventory and answer a follow-up
 * question in chat. A click records a per-player action key in IDMap, built from the item kind and
 * the slot. A right click deletes that action under scenes.<saved slot>.<key> and reopens the
 * inventory. A left click on paper closes the inventory and tags the player with metadata. While
 * that tag is present, the chat handler captures the next message as a number of seconds and
 * stores it under the remembered key. Both handlers read the saved slot from
 * MainInventoryListener.shortSaveSlotMap.
 */
package de.zenravio.cutscene.Listener;

import us.zenravio.cutscene.Inventory.ActionsInventory;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class ActionEditListener implements Listener{

	public static String titleStayMD = "titleStayMD";
	/**
	 * Written by click and read by chat, so the chat handler edits whichever action the player
	 * clicked last. Example: paper in slot 12 gives "titleID12".
	 */
	public static HashMap<UUID, String> IDMap = new HashMap<>();
	
	public void handleHowLongTitleStay(Player p){		
		
		p.closeInventory();		
		// Only the presence of this metadata matters; chat checks hasMetadata, and the tag is
		// removed only after a number has been parsed.
		p.setMetadata(titleStayMD, new FixedMetadataValue(CutScene.plugin, titleStayMD));
		p.sendTitle("§a§lNUMBER!", "§7Type a number in chat.");
		p.sendMessage(CutScene.PluginPrefix + "§7How long should the title be §avisible §7on the screen? In seconds.");
		
	}
	
	@EventHandler
	public void click(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		FileConfiguration config = CutScene.plugin.getConfig();
		// Defaults to 0 when the player has no saved slot, so such edits go to scenes.0.
		int shortSaveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		if(e.getCurrentItem() == null) {
			return;
		}
		
		// Besides skipping empty slots, these two checks guarantee getItemMeta is non-null before
		// the player head branch reads its display name.
		if(e.getCurrentItem().getItemMeta() == null) {
			return;
		}
		
		
		if(e.getView().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
	
			ItemStack clicked = e.getCurrentItem();
			
			if(clicked.getType().equals(Material.PAPER)) {
				// The key is stored before the click type is checked, so any click on an item
				// overwrites the player's remembered action.
				IDMap.put(p.getUniqueId(), "titleID" + e.getSlot());	
				if(e.getClick().equals(ClickType.LEFT)) {
					this.handleHowLongTitleStay(p);
				}	
				if(e.getClick().equals(ClickType.RIGHT)) {
					// Setting a path to null removes it from the configuration. For example, saved
					// slot 3 and key titleID12 clear scenes.3.titleID12, which is then saved and
					// the inventory redrawn.
					config.set("scenes." + shortSaveSlot + "." + IDMap.getOrDefault(p.getUniqueId(), null), null);
					CutScene.plugin.saveConfig();	
					p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1F);		
					ActionsInventory.Inventory(p);
				}	
			}
			
			if(clicked.getType().equals(Material.COMMAND_BLOCK)) {
				IDMap.put(p.getUniqueId(), "commandID" + e.getSlot());	
				if(e.getClick().equals(ClickType.RIGHT)) {					
					config.set("scenes." + shortSaveSlot + "." + IDMap.getOrDefault(p.getUniqueId(), null), null);
					CutScene.plugin.saveConfig();	
					p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1F);		
					ActionsInventory.Inventory(p);
				}	
			}
			
			if(clicked.getType().equals(Material.OAK_SIGN)) {
				IDMap.put(p.getUniqueId(), "sendMessageID" + e.getSlot());	
				if(e.getClick().equals(ClickType.RIGHT)) {					
					config.set("scenes." + shortSaveSlot + "." + IDMap.getOrDefault(p.getUniqueId(), null), null);
					CutScene.plugin.saveConfig();	
					p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1F);		
					ActionsInventory.Inventory(p);
				}	
			}

			if(clicked.getType().equals(Material.END_CRYSTAL)) {
				IDMap.put(p.getUniqueId(), "createExplosionID" + e.getSlot());	
				if(e.getClick().equals(ClickType.RIGHT)) {					
					config.set("scenes." + shortSaveSlot + "." + IDMap.getOrDefault(p.getUniqueId(), null), null);
					CutScene.plugin.saveConfig();	
					p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1F);		
					ActionsInventory.Inventory(p);
				}	
			}
			
			// Unlike the other items, a head uses its display name as the key and leaves IDMap
			// unchanged.
			if(clicked.getType().equals(Material.PLAYER_HEAD)) {
				if(e.getClick().equals(ClickType.RIGHT)) {					
					config.set("scenes." + shortSaveSlot + "." + e.getCurrentItem().getItemMeta().getDisplayName(), null);
					CutScene.plugin.saveConfig();	
					p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1F);		
					ActionsInventory.Inventory(p);
				}	
			}
			
			if(clicked.getType().equals(Material.BLAZE_ROD)) {
				IDMap.put(p.getUniqueId(), "actionBarID" + e.getSlot());	
				if(e.getClick().equals(ClickType.RIGHT)) {					
					config.set("scenes." + shortSaveSlot + "." + IDMap.getOrDefault(p.getUniqueId(), null), null);
					CutScene.plugin.saveConfig();	
					p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 0.1F);		
					ActionsInventory.Inventory(p);
				}	
			}
			
		}
				
		
		
		
	}
	
    
    @EventHandler
    public void chat(PlayerChatEvent e) {
        final Player p = e.getPlayer();   
		FileConfiguration config = CutScene.plugin.getConfig();
		
		
        // titleStayMD
		if(p.hasMetadata(titleStayMD)){
			
			// Cancelled so the typed number is not posted as normal chat.
			e.setCancelled(true);
			
			try {
				int shortSaveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
				String id = IDMap.getOrDefault(p.getUniqueId(), null);
				// A non-numeric message jumps to the catch block before removeMetadata, so the
				// player stays in capture mode and can try again.
				int seconds = Integer.parseInt(e.getMessage());
				
				config.set("scenes." + shortSaveSlot + "." + id + ".titleStay", seconds);
				CutScene.plugin.saveConfig();		
								
				p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
				p.sendMessage(CutScene.PluginPrefix + "§7Great! §a" + id + " §7will stay for: §a" + Integer.parseInt(e.getMessage()) + "§7s.");
				p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2F);
				// Reopened 20 ticks later, after the saved title has shown.
				Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
					ActionsInventory.Inventory(p);
				}, 20);
				
				p.removeMetadata(titleStayMD, CutScene.plugin);
				
			}catch (NumberFormatException nfe) {
				p.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/");		
				p.playSound(p.getLocation(), Sound.ENTITY_COW_AMBIENT, 1, 0.1F);
			}
			
		}				

		
	
    }
	
	
	
	
}
