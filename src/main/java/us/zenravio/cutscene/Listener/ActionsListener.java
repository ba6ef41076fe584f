/*
 * Builds a player's timed actions for one cutscene in the plugin config, under paths of the form
 * scenes.<sceneSlot>.<kind>ID<actionSlot>.<field>. The scene slot is read from
 * MainInventoryListener's per-player map, and the action slot is the slot of the button clicked in
 * the actions menu. Player metadata or the lists in this class record which step of which flow a
 * player is in. The per-player trigger-mode flag chooses whether a number is a second of the
 * cutscene or a camera position. Each flow ends by reopening the actions menu one second (20
 * ticks) later.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

import us.zenravio.cutscene.Inventory.ActionChooseInventory;
import us.zenravio.cutscene.Inventory.ActionSoundInventory;
import us.zenravio.cutscene.Inventory.ActionsInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.NPC.ApplyNPCCreationTools;

/**
 * Drives the scene-editing GUI: inventory clicks pick an action, then the player's following chat
 * messages fill in that action's fields in the plugin config. Each chat handler checks its own
 * per-player state and does nothing when it is absent, so every handler sees every chat message.
 * Chat arrives off the main thread, so the handlers write the config, and change the lists that
 * clicks also change, in tasks on the main thread.
 */
public class ActionsListener implements Listener {
	
	/**
	 * Metadata keys that mark which chat flow a player is in. Each value stored is the key string
	 * itself, and handlers only test whether the key is present. ChunkLoadingIntervals belongs to
	 * the scene editor's number prompt and is not an action.
	 */
	public static String CreateTitleMD = "TitleMDKingscenes", CreatePerformCommandMD = "PerformCommandMD", CreateSendMessageMD = "CreateSendMessageMD", CreateExplosionMD = "CreateExplosionMD",
			ChunkLoadingIntervals = "IntervalsChanging";
	
	/**
	 * Inventory slot of the action button each player last clicked in the actions menu. It becomes
	 * the number after "titleID", "commandID" and the other kinds in config paths, and it is 0
	 * when nothing is stored.
	 */
	public static HashMap<UUID, Integer> saveActionSlotMap = new HashMap<UUID, Integer>();
	
	/**
	 * Closes the menu first so the player can type. It then sets the metadata that onChatting
	 * waits for, and the next chat message becomes the interval.
	 */
	public void changeChunkLoaderIntervals(Player player) {
		player.closeInventory();
		player.setMetadata(ChunkLoadingIntervals, new FixedMetadataValue(CutScene.plugin, ChunkLoadingIntervals));
		player.sendTitle("§a§lNUMBER", "§7type a number in chat.", 10, 30, 10);
		player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 0.1f);
	}
	
	/**
	 * Reads the smart chunk loader interval while ChunkLoadingIntervals metadata is set. On
	 * success it saves the interval, reopens the scene editor and clears the metadata. On any
	 * failure the metadata stays, so the player can simply type again.
	 */
	@EventHandler
	public void onChatting(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		
		// Read here and captured by the task below, so the value is written to the scene the
		// player was editing when the message arrived. A player with no entry falls back to scene
		// 0.
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		if(p.hasMetadata(ChunkLoadingIntervals)) {
			// Cancelling stops the number from showing up as public chat.
			e.setCancelled(true);
			
			try {
				// Removes each section sign and the character after it before parsing, so "§l5"
				// parses as 5. Spaces or any other text make parseInt throw.
				int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
				
				// 0 and negative numbers are refused, and the player stays in this prompt.
				if(i >= 1) {
					p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
					p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
					// The config is written and saved on the main thread, because this chat event
					// runs off it.
					Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
						config.set("scenes." + sceneSlot + ".smartChunkLoaderIntervals", i);
						CutScene.plugin.saveConfig();
					});
					
					// Reopens the editor after 20 ticks (one second), which leaves time for the
					// SAVED title and runs the inventory call on the main thread.
					Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
						SceneEditorInventory.Inventory(p);
					}, 20);
					
					p.removeMetadata(ChunkLoadingIntervals, CutScene.plugin);
				} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be above §a1§c.");
			} catch(NumberFormatException ee) {
				p.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/");
			}
		}
	}
	
	/**
	 * Sends clicks to one of three branches by the title of the open view, compared
	 * case-insensitively. Only the actions menu and the choose menu cancel the click. In every
	 * branch, clicks in the player's own inventory below the menu are ignored once the title has
	 * matched.
	 */
	@EventHandler
	public void click(InventoryClickEvent e) {
		Player p = (Player) e.getWhoClicked();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		// Read before any golden hoe toggle further down, so it holds the mode that was in effect
		// when the click started.
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		// An empty slot, or an item with no meta such as air, is not a button.
		if(e.getCurrentItem() == null) return;
		if(e.getCurrentItem().getItemMeta() == null) return;
		
		ItemStack clicked = e.getCurrentItem();
		
		if(e.getView().getTitle().equalsIgnoreCase(SceneEditorInventory.SceneEditorInventoryTitle)) {
			// Items in the player's own inventory below a menu are no buttons.
			if(e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;
			if(clicked.getType().equals(Material.REPEATER)) ActionsInventory.Inventory(p);
			
			if(clicked.getType().equals(Material.HOPPER)) {
				// A left click asks for a new interval in chat, and a right click toggles the
				// loader below. Other click types do nothing.
				if(e.getClick().equals(ClickType.LEFT)) changeChunkLoaderIntervals(p);
				
				if(e.getClick().equals(ClickType.RIGHT)) {
					// getBoolean gives false for a missing path, so the first right click on a new
					// scene switches the loader on.
					boolean status = !config.getBoolean("scenes." + sceneSlot + ".statusSmartChunkLoader");
					config.set("scenes." + sceneSlot + ".statusSmartChunkLoader", status);
					CutScene.plugin.saveConfig();
					
					p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
					// Redrawn so the button shows the new status.
					SceneEditorInventory.Inventory(p);
				}}
		}
		
		if(e.getView().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
			// Cancelled so the player cannot take items out of the menu.
			e.setCancelled(true);
			if(e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;
			p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
			if(clicked.getType().equals(Material.ARROW)) SceneEditorInventory.Inventory(p);
			// Both terracotta kinds count as action buttons. The slot they sit in becomes the
			// action's ID.
			if(clicked.getType().equals(Material.RED_GLAZED_TERRACOTTA) || clicked.getType().equals(Material.RED_TERRACOTTA)) {
				ActionChooseInventory.Inventory(p);
				// For example, clicking slot 12 while editing scene 3 makes a later first title
				// line go to scenes.3.titleID12.titleLine1.
				saveActionSlotMap.put(p.getUniqueId(), e.getSlot());
			}}
		
		if(e.getView().getTitle().equalsIgnoreCase(ActionChooseInventory.ActionChooseInventoryTitleString)) {
			e.setCancelled(true);
			if(e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;
			p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2);
			if(clicked.getType().equals(Material.GOLDEN_HOE)) {
				// A scene with no cameraType counts as Easy Camera. Trigger mode can only be
				// switched for other camera types.
				if(config.getString("scenes." + sceneSlot + ".cameraType", "Easy Camera").equalsIgnoreCase("Easy Camera")) {
					p.sendMessage(CutScene.PluginPrefix + "§cThis option only works for the advanced camera.");
				} else {
					// A missing flag reads as false, so the first toggle turns trigger (position)
					// mode on.
					boolean newTriggerMode = !ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
					ActionChooseInventory.getTriggerMode.put(p.getUniqueId(), newTriggerMode);
					// Reopened so the menu shows the new mode.
					ActionChooseInventory.Inventory(p);
				}}
			
			if(clicked.getType().equals(Material.ARROW)) ActionsInventory.Inventory(p);
			if(clicked.getType().equals(Material.PAPER)) createTitleAction(p);
			if(clicked.getType().equals(Material.COMMAND_BLOCK)) prePerformConsoleOrPlayer(p);
			if(clicked.getType().equals(Material.OAK_SIGN)) createSendMessage(p);
			// The mode decides whether the prompt asks for a second or for a position.
			if(clicked.getType().equals(Material.END_CRYSTAL)) createExplosion(p, triggerMode);
			if(clicked.getType().equals(Material.PLAYER_HEAD)) {
				if(config.getString("scenes." + sceneSlot + ".cameraType", "Easy Camera").equalsIgnoreCase("Advanced Camera")) {
					// NPC tools need the Citizens plugin to be loaded on the server. Without it
					// the menu closes and the player gets an error message.
					if(Bukkit.getServer().getPluginManager().getPlugin("Citizens") != null) ApplyNPCCreationTools.Go(p);
					else {
						p.closeInventory();
						p.sendMessage(CutScene.PluginPrefix + "§cCitizens has to be installed to use this feature.");
					}}else{
						p.closeInventory();
						p.sendMessage(CutScene.PluginPrefix + "§cThis feature is only available for Advanced Cameras! :/");
						p.playSound(p.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1, 0.1f);
					}}
			// Starts the two-step action bar flow through the Player overload of
			// createActionBarMessage.
			if(clicked.getType().equals(Material.BLAZE_ROD)) {
				createActionBarMessage(p);
			}
			if(clicked.getType().equals(Material.PRISMARINE_SHARD)) {
				createLightning(p, triggerMode);
			}
			// Opens the sound menu and marks the player as allowed to pick a sound.
			if(clicked.getType().equals(Material.JUKEBOX)) {
				prepareSound(p);
			}
		}}
	
	/**
	 * Title flow stages. secondRowList holds players whose first line is saved and who now owe the
	 * second line. selectEntrance holds players who owe the entrance number. shortDefend holds
	 * players for the 20 ticks after the entrance was saved.
	 */
	public List<Player> secondRowList = new ArrayList<Player>(), selectEntrance = new ArrayList<Player>(), shortDefend = new ArrayList<Player>();
	
	@EventHandler
	public void createTitleChatEvent(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		// The cast truncates, so a 12.7 second scene accepts 0 to 12. A scene with no time reads
		// as 0, and then only 0 is accepted.
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		int actionSlot = saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		if(p.hasMetadata(CreateTitleMD)) {
			e.setCancelled(true);
			
			if(triggerMode == false) {
				if(selectEntrance.contains(p)) {
					try {
						int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
						// Both ends are inclusive. With scenetime 30, any value from 0 to 30 is
						// saved and 31 is refused.
						if(i <= scenetime && i >= 0) {
							p.sendMessage(CutScene.PluginPrefix + "§7Great! The title will appear at second: §a" + i + " §7of the cutscene.");
							p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
							p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
							
							Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
								config.set("scenes." + sceneSlot + ".titleID" + actionSlot + ".titleEntrance", i);
								CutScene.plugin.saveConfig();
							});
							
							// Clearing the metadata ends the flow, so later chat is no longer
							// taken by this handler.
							p.removeMetadata(CreateTitleMD, CutScene.plugin);
							selectEntrance.remove(p);
							
							// Without this, the player would be in neither list once
							// selectEntrance.remove runs, and the first-line check at the end of
							// this same call would save the number as titleLine1.
							shortDefend.add(p);
							Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
								ActionsInventory.Inventory(p);
								shortDefend.remove(p);
							}, 20);
						} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a0s §c- §a" + scenetime + "s");
					} catch (NumberFormatException ex) {
						p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read that number! :/");
						p.playSound(p.getLocation(), Sound.ENTITY_COW_AMBIENT, 1, 2);
					}}
				// Placed after the entrance check. The player is added to selectEntrance here, and
				// the number check above has already run for this message.
				if(secondRowList.contains(p)) {
					// Strips existing section codes, then turns &-codes into colour codes, so
					// "&lHi" becomes a bold "Hi".
					String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
					
					Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
						config.set("scenes." + sceneSlot + ".titleID" + actionSlot + ".titleLine2", string);
						CutScene.plugin.saveConfig();
					});
					
					p.sendMessage(CutScene.PluginPrefix + "§7Specify the §asecond §7at which the §atitle §7should appear.");
					p.sendMessage(CutScene.PluginPrefix + "§7The title can appear between §a0§7s - §a" + scenetime + "§7s");
					
					p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
					p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
					
					// Moving the player into selectEntrance makes the first-line check below fail
					// for this same message.
					secondRowList.remove(p);
					selectEntrance.add(p);
				}
				if(!secondRowList.contains(p) && !selectEntrance.contains(p) && !shortDefend.contains(p)) {
					String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
					
					Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
						config.set("scenes." + sceneSlot + ".titleID" + actionSlot + ".titleLine1", string);
						CutScene.plugin.saveConfig();
					});
					
					p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
					p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
					
					p.sendMessage(CutScene.PluginPrefix + "§7Type the §asecond §7line in chat.");
					p.sendMessage(CutScene.PluginPrefix + "§a§lNEW! §7If you don't want a second title line, type §a§n%empty%§7 in the chat.");
					secondRowList.add(p);
				}}else{
					// Counts the pos<number> keys under the scene and subtracts one. For
					// example, pos0 to pos3 gives 4 keys and a maximum of 3. A missing scene
					// leaves -1, and then no position passes the 1..max check.
					int maxPositions = -1;
					// The scene section is only read when the scene exists, because
					// getConfigurationSection would give no section for a missing path.
					if(config.contains("scenes." + sceneSlot)) {
						for(String key : config.getConfigurationSection("scenes." + sceneSlot).getKeys(false)) {
							if(key.matches("pos\\d+")) maxPositions++;
						}}
					
					if(selectEntrance.contains(p)) {
						try {
							int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
							// Positions start at 1. With pos0 to pos3 in the config, 1 to 3 are
							// accepted and 0 is refused.
							if(i <= maxPositions && i >= 1) {
								p.sendMessage(CutScene.PluginPrefix + "§7Great! The title will appear at position: §a" + i + " §7of the cutscene.");
								p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
								
								Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
									// Position mode writes titleEntrancePosition instead of
									// titleEntrance, so the two modes keep separate keys.
									config.set("scenes." + sceneSlot + ".titleID" + actionSlot + ".titleEntrancePosition", i);
									CutScene.plugin.saveConfig();
								});
								
								p.removeMetadata(CreateTitleMD, CutScene.plugin);
								selectEntrance.remove(p);
								
								// Same guard as in seconds mode: it keeps this number from being
								// taken as a new first line further down in this call.
								shortDefend.add(p);
								Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
									ActionsInventory.Inventory(p);
									shortDefend.remove(p);
								}, 20);
							} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a1 §c- §a" + maxPositions);
						} catch (NumberFormatException ex) {
							p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read that number! :/");
							p.playSound(p.getLocation(), Sound.ENTITY_COW_AMBIENT, 1, 2);
						}}
					// Same second-line step as in seconds mode, but the prompt gives the position
					// range.
					if(secondRowList.contains(p)) {
						String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
						
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							config.set("scenes." + sceneSlot + ".titleID" + actionSlot + ".titleLine2", string);
							CutScene.plugin.saveConfig();
						});
						
						p.sendMessage(CutScene.PluginPrefix + "§7specify the §aposition at which the title should appear.");
						p.sendMessage(CutScene.PluginPrefix + "§7The title can appear between position §a1 §8- §a" + maxPositions);
						
						p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
						
						secondRowList.remove(p);
						selectEntrance.add(p);
					}
					if(!secondRowList.contains(p) && !selectEntrance.contains(p) && !shortDefend.contains(p)) {
						String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
						
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							config.set("scenes." + sceneSlot + ".titleID" + actionSlot + ".titleLine1", string);
							CutScene.plugin.saveConfig();
						});
						
						p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
						
						p.sendMessage(CutScene.PluginPrefix + "§7Type the §asecond §7line in chat.");
						p.sendMessage(CutScene.PluginPrefix + "§7If you don't want a second title line, type §a§n%empty%§7 in the chat.");
						secondRowList.add(p);
					}}
		}}
	
	/**
	 * Players whose command text is saved and who now owe the entrance number.
	 */
	public List<Player> defineEntranceCommand = new ArrayList<Player>();
	
	@EventHandler
	public void createPerformCommandEvent(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		int actionSlot = saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		if(p.hasMetadata(CreatePerformCommandMD)) {
			e.setCancelled(true);
			
			if(triggerMode == false) {
				if(defineEntranceCommand.contains(p)) {
					try {
						int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
						// Inclusive range 0 to scenetime, with the same truncation of the scene
						// time as in the title flow.
						if(i >= 0 && i <= scenetime) {
							p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
							p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
							Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
								config.set("scenes." + sceneSlot + ".commandID" + actionSlot + ".commandEntrance", i);
								CutScene.plugin.saveConfig();
							});
							Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
								ActionsInventory.Inventory(p);
							}, 20);
							// Removing both the metadata and the list entry resets the flow, so a
							// new command starts again with its text.
							p.removeMetadata(CreatePerformCommandMD, CutScene.plugin);
							defineEntranceCommand.remove(p);
						} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a0s §c- §a" + scenetime + "s");
					} catch (NumberFormatException ne) {
						p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
						p.playSound(p.getLocation(), Sound.ENTITY_COW_AMBIENT, 1, 0.1f);
					}}else{
						// While the player is also in the send-message flow's waiting list, this
						// handler saves no command text. That leaves the message to that flow.
						if(defineSendMessageList.contains(p)) return;
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							// Stored as typed, minus section codes. The confirmation adds a slash
							// in front only for display.
							config.set("scenes." + sceneSlot + ".commandID" + actionSlot + ".command", e.getMessage().replaceAll("§.", ""));
							CutScene.plugin.saveConfig();
						});
						p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
						p.sendMessage(CutScene.PluginPrefix + "§7Command saved as: §e/" + e.getMessage().replaceAll("§.", ""));
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
						
						p.sendMessage(CutScene.PluginPrefix + "§7Specify the §asecond §7at which the §acommand §7should be performed.");
						p.sendMessage(CutScene.PluginPrefix + "§7The command can be performed between §a0§7s - §a" + scenetime + "§7s");
						// From now on this player's messages go to the entrance branch above.
						defineEntranceCommand.add(p);
					}}else{
						// Same position count as in the title flow: pos<number> keys minus one, and -1
						// when the scene is missing.
						int maxPositions = -1;
						if(config.contains("scenes." + sceneSlot)) {
							for(String key : config.getConfigurationSection("scenes." + sceneSlot).getKeys(false)) {
								if(key.matches("pos\\d+")) maxPositions++;
							}}
						
						if(defineEntranceCommand.contains(p)) {
							try {
								int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
								// Position range 1 to maxPositions, which is worked out the same
								// way as in the title flow.
								if(i >= 1 && i <= maxPositions) {
									p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
									Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
										config.set("scenes." + sceneSlot + ".commandID" + actionSlot + ".commandEntrancePosition", i);
										CutScene.plugin.saveConfig();
									});
									Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
										ActionsInventory.Inventory(p);
									}, 20);
									p.removeMetadata(CreatePerformCommandMD, CutScene.plugin);
									defineEntranceCommand.remove(p);
								} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a1 §8- §a" + maxPositions);
							} catch (NumberFormatException ne) {
								p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
								p.playSound(p.getLocation(), Sound.ENTITY_COW_AMBIENT, 1, 0.1f);
							}} else {
								if(defineSendMessageList.contains(p)) return;
								Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
									config.set("scenes." + sceneSlot + ".commandID" + actionSlot + ".command", e.getMessage().replaceAll("§.", ""));
									CutScene.plugin.saveConfig();
								});
								p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
								p.sendMessage(CutScene.PluginPrefix + "§7Command saved as: §e/" + e.getMessage().replaceAll("§.", ""));
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
								
								p.sendMessage(CutScene.PluginPrefix + "§7Specify the §aposition §7at which the §acommand §7should be performed.");
								p.sendMessage(CutScene.PluginPrefix + "§7The command can be performed between §a1 §8- §a" + maxPositions);
								// Moves the player on to the position step.
								defineEntranceCommand.add(p);
							}}
		}}
	
	/**
	 * Players whose chat message text is saved and who now owe its entrance number.
	 */
	public List<Player> defineSendMessageList = new ArrayList<Player>();
	
	@EventHandler
	public void sendMessageEvent(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		int actionSlot = saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		if(p.hasMetadata(CreateSendMessageMD)) {
			e.setCancelled(true);
			
			if(triggerMode == false) {
				if(defineSendMessageList.contains(p)) {
					try {
						int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
						// Inclusive range 0 to scenetime, for example 0 to 30 for a 30 second
						// scene.
						if(i >= 0 && i <= scenetime) {
							p.sendTitle("§a§lSAVED!", "§7...", 20, 40, 20);
							p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
							Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
								config.set("scenes." + sceneSlot + ".sendMessageID" + actionSlot + ".sendMessageEntrance", i);
								CutScene.plugin.saveConfig();
							});
							Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
								ActionsInventory.Inventory(p);
							}, 20);
							// Leaves the flow completely. The next send-message action starts over
							// with its text.
							p.removeMetadata(CreateSendMessageMD, CutScene.plugin);
							defineSendMessageList.remove(p);
						} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a0s §c- §a" + scenetime + "s");
					} catch (NumberFormatException nfe) {
						p.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/");
					}} else {
						p.sendTitle("§a§lSAVED!", "§7...", 20, 40, 20);
						p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
						// &-codes become colour codes, and the rest of the text is kept as typed.
						String string = ChatColor.translateAlternateColorCodes('&', e.getMessage());
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							config.set("scenes." + sceneSlot + ".sendMessageID" + actionSlot + ".sendMessage", string);
							CutScene.plugin.saveConfig();
						});
						
						p.sendMessage(CutScene.PluginPrefix + "§7Specify the §asecond §7at which the §amessage §7should be sent.");
						p.sendMessage(CutScene.PluginPrefix + "§7The message can appear in chat between §a0§7s - §a" + scenetime + "§7s");
						// The next message from this player is read as the entrance second.
						defineSendMessageList.add(p);
					}}else{
						// Same position count as in the title flow: pos<number> keys minus one, and -1
						// when the scene is missing.
						int maxPositions = -1;
						if(config.contains("scenes." + sceneSlot)) {
							for(String key : config.getConfigurationSection("scenes." + sceneSlot).getKeys(false)) {
								if(key.matches("pos\\d+")) maxPositions++;
							}}
						if(defineSendMessageList.contains(p)) {
							try {
								int i = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
								// Position range 1 to maxPositions. The player stays in the list
								// until a valid number arrives.
								if(i >= 1 && i <= maxPositions) {
									p.sendTitle("§a§lSAVED!", "§7...", 20, 40, 20);
									p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
									Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
										config.set("scenes." + sceneSlot + ".sendMessageID" + actionSlot + ".sendMessageEntrancePosition", i);
										CutScene.plugin.saveConfig();
									});
									Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
										ActionsInventory.Inventory(p);
									}, 20);
									p.removeMetadata(CreateSendMessageMD, CutScene.plugin);
									defineSendMessageList.remove(p);
								} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a1 §8- §a" + maxPositions);
							} catch (NumberFormatException nfe) {
								p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
							}} else {
								p.sendTitle("§a§lSAVED!", "§7...", 20, 40, 20);
								p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
								// In position mode, section codes are stripped before the &-codes
								// are turned into colour codes.
								String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
								Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
									config.set("scenes." + sceneSlot + ".sendMessageID" + actionSlot + ".sendMessage", string);
									CutScene.plugin.saveConfig();
								});
								
								p.sendMessage(CutScene.PluginPrefix + "§7Specify the §aposition §7at which the §amessage §7should be sent.");
								p.sendMessage(CutScene.PluginPrefix + "§7The message can appear in chat between §a0 §8- §a" + maxPositions);
								// The next message is read as the entrance position.
								defineSendMessageList.add(p);
							}}
		}}
	
	@EventHandler
	public void createExplosionEvent(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		int actionSlot = saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		if(p.hasMetadata(CreateExplosionMD)) {
			e.setCancelled(true);
			
			if(triggerMode == false) {
				try {
					int number = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
					// Inclusive 0 to scenetime, with scenetime truncated from the configured
					// double.
					if(number >= 0 && number <= scenetime) {
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							config.set("scenes." + sceneSlot + ".createExplosionID" + actionSlot + ".createExplosionEntrance", number);
							CutScene.plugin.saveConfig();
						});
						
						p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
						
						// Clearing the metadata ends the flow, and later chat no longer reaches
						// this branch.
						p.removeMetadata(CreateExplosionMD, CutScene.plugin);
						Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
							ActionsInventory.Inventory(p);
						}, 20);
					} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a0s §c- §a" + scenetime + "s");
				} catch (NumberFormatException nfe) {
					// The stripped message is echoed back so the player sees what could not be
					// parsed.
					p.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
				}}else{
					// Same position count as in the title flow: pos<number> keys minus one, and -1 when
					// the scene is missing.
					int maxPositions = -1;
					if(config.contains("scenes." + sceneSlot)) {
						for(String key : config.getConfigurationSection("scenes." + sceneSlot).getKeys(false)) {
							if(key.matches("pos\\d+")) maxPositions++;
						}}
					
					try {
						int number = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
						// Positions 1 to maxPositions, which is -1 when the scene is missing, so
						// then every number is refused.
						if(number >= 1 && number <= maxPositions) {
							Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
								config.set("scenes." + sceneSlot + ".createExplosionID" + actionSlot + ".createExplosionEntrancePosition", number);
								CutScene.plugin.saveConfig();
							});
							
							p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
							
							p.removeMetadata(CreateExplosionMD, CutScene.plugin);
							Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
								ActionsInventory.Inventory(p);
							}, 20);
						} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a1 §8- §a" + maxPositions);
					} catch (NumberFormatException nfe) {
						p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
					}}
		}}
	
	/**
	 * Marks players in the lightning flow. It plays the role that metadata plays in the other
	 * single-step flows, and createLightning fills it.
	 */
	public static List<Player> CreateLightning = new ArrayList<Player>();
	
	@EventHandler
	public void createLightningEvent(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		int actionSlot = saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		if(CreateLightning.contains(p)) {
			e.setCancelled(true);
			
			if(triggerMode == false) {
				try {
					int number = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
					// Inclusive 0 to scenetime.
					if(number >= 0 && number <= scenetime) {
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							config.set("scenes." + sceneSlot + ".createLightningID" + actionSlot + ".createLightningEntrance", number);
							CutScene.plugin.saveConfig();
							// Removed together with the config write on the main thread. This list
							// is also changed by createLightning from a click, which runs on that
							// thread.
							CreateLightning.remove(p);
						});
						
						p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
						
						Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
							ActionsInventory.Inventory(p);
						}, 20);
					} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a0s §c- §a" + scenetime + "s");
				} catch (NumberFormatException nfe) {
					p.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
				}}else{
					// Same position count as in the title flow: pos<number> keys minus one, and -1 when
					// the scene is missing.
					int maxPositions = -1;
					if(config.contains("scenes." + sceneSlot)) {
						for(String key : config.getConfigurationSection("scenes." + sceneSlot).getKeys(false)) {
							if(key.matches("pos\\d+")) maxPositions++;
						}}
					
					try {
						int number = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
						// Positions 1 to maxPositions, counted from the pos keys as in the title
						// flow.
						if(number >= 1 && number <= maxPositions) {
							Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
								config.set("scenes." + sceneSlot + ".createLightningID" + actionSlot + ".createLightningEntrancePosition", number);
								CutScene.plugin.saveConfig();
								// Same main-thread removal as in seconds mode.
								CreateLightning.remove(p);
							});
							
							p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
							
							Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
								ActionsInventory.Inventory(p);
							}, 20);
						} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a1 §8- §a" + maxPositions);
					} catch (NumberFormatException nfe) {
						p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
					}}
		}}
	
	/**
	 * Players whose action bar text is saved and who now owe its entrance number.
	 */
	public List<Player> defineActionBarEntrance = new ArrayList<Player>();
	
	@EventHandler
	public void createActionBarMessage(AsyncPlayerChatEvent e) {
		Player p = e.getPlayer();
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		int actionSlot = saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		boolean triggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
		
		// Trigger mode is checked before list membership, so switching the mode partway changes
		// how the entrance is read.
		if(triggerMode == false) {
			if(defineActionBarEntrance.contains(p)) {
				e.setCancelled(true);
				try {
					int number = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
					// Inclusive 0 to scenetime.
					if(number >= 0 && number <= scenetime) {
						Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
							config.set("scenes." + sceneSlot + ".actionBarID" + actionSlot + ".actionBarEntrance", number);
							CutScene.plugin.saveConfig();
							// The player leaves the flow only when the task runs, and this list is
							// only changed on the main thread.
							defineActionBarEntrance.remove(p);
						});
						
						p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
						
						Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
							ActionsInventory.Inventory(p);
						}, 20);
					} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a0s §c- §a" + scenetime + "s");
				} catch (NumberFormatException nfe) {
					p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
				}}
			// Placed after the entrance check. The player only joins defineActionBarEntrance
			// inside the task below, so this message is never also read as a number.
			if(CreateActionBarMessageList.contains(p)) {
				e.setCancelled(true);
				
				String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
				
				Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
					// Checked again here, so a second text sent before this task runs is
					// not saved over the first.
					if(!CreateActionBarMessageList.remove(p)) return;
					config.set("scenes." + sceneSlot + ".actionBarID" + actionSlot + ".message", string);
					CutScene.plugin.saveConfig();
					// From the next message on, the player's input is read as the entrance second.
					defineActionBarEntrance.add(p);
				});
				
				// Feedback is sent at once, before the queued task has written the text.
				p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
				p.sendMessage(CutScene.PluginPrefix + "§aMessage saved!");
				p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
				
				p.sendMessage(CutScene.PluginPrefix + "§7Specify the §asecond §7at which the §amessage §7should appear.");
				p.sendMessage(CutScene.PluginPrefix + "§7The message can appear between §a0§7s - §a" + scenetime + "§7s");
			}}else{
				// Same position count as in the title flow: pos<number> keys minus one, and -1 when the
				// scene is missing.
				int maxPositions = -1;
				if(config.contains("scenes." + sceneSlot)) {
					for(String key : config.getConfigurationSection("scenes." + sceneSlot).getKeys(false)) {
						if(key.matches("pos\\d+")) maxPositions++;
					}}
				
				if(defineActionBarEntrance.contains(p)) {
					e.setCancelled(true);
					try {
						int number = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
						// Positions 1 to maxPositions, and the player stays in the list until a
						// valid one arrives.
						if(number >= 1 && number <= maxPositions) {
							Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
								config.set("scenes." + sceneSlot + ".actionBarID" + actionSlot + ".actionBarEntrancePosition", number);
								CutScene.plugin.saveConfig();
								defineActionBarEntrance.remove(p);
							});
							
							p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
							
							Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
								ActionsInventory.Inventory(p);
							}, 20);
						} else p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between §a1 §8- §a" + maxPositions);
					} catch (NumberFormatException nfe) {
						p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/ (" + e.getMessage().replaceAll("§.", "") + ")");
					}}
				if(CreateActionBarMessageList.contains(p)) {
					e.setCancelled(true);
					
					String string = ChatColor.translateAlternateColorCodes('&', e.getMessage().replaceAll("§.", ""));
					
					Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
						// Checked again here, so a second text sent before this task runs is
						// not saved over the first.
						if(!CreateActionBarMessageList.remove(p)) return;
						config.set("scenes." + sceneSlot + ".actionBarID" + actionSlot + ".message", string);
						CutScene.plugin.saveConfig();
						// The next message is read as a position.
						defineActionBarEntrance.add(p);
					});
					
					p.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
					p.sendMessage(CutScene.PluginPrefix + "§aMessage saved!");
					p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
					
					p.sendMessage(CutScene.PluginPrefix + "§7Specify the §aposition §7at which the §amessage §7should appear.");
					p.sendMessage(CutScene.PluginPrefix + "§7The message can appear between §a1 §8- §a" + maxPositions);
				}}
	}
	
	/**
	 * Players who were offered the sound menu by prepareSound. Being a set, adding a player again
	 * keeps a single entry.
	 */
	public static Set<Player> AllowedToSelectSound = new HashSet<Player>();
	
	/**
	 * Players who were shown the PLAYER/CONSOLE choice by prePerformConsoleOrPlayer.
	 */
	public static List<Player> allowedToPPCOP = new ArrayList<Player>();
	
	/**
	 * Asks who should run the command, using two clickable chat buttons. RUN_COMMAND makes the
	 * client send /subperform PLAYER or /subperform CONSOLE as if the player had typed it. The
	 * player is listed in allowedToPPCOP before the buttons are sent.
	 */
	public void prePerformConsoleOrPlayer(Player p) {
		p.closeInventory();
		allowedToPPCOP.add(p);
		
		TextComponent prefix = new TextComponent(CutScene.PluginPrefix);
		
		TextComponent playerButton = new TextComponent("§a[PLAYER]"), consoleButton = new TextComponent(" §a[CONSOLE]");
		
		playerButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/subperform PLAYER"));
		playerButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aPLAYER").create()));
		
		consoleButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/subperform CONSOLE"));
		consoleButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aCONSOLE").create()));
		
		p.sendMessage(CutScene.PluginPrefix + "§cWhich instance should perform this command.");
		// One chat line made of three components: the prefix, then the two buttons side by side.
		p.spigot().sendMessage(ChatMessageType.CHAT, new BaseComponent[]{prefix, playerButton, consoleButton});
		
		p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 2);
	}
	
	/**
	 * Opens the command flow by setting the metadata that createPerformCommandEvent waits for. It
	 * then shows the scene name and duration and how to use %player%. If the scene has no name,
	 * string concatenation shows "null" in the title.
	 */
	public static void createPerformCommandAction(Player p) {
		p.closeInventory();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		p.setMetadata(CreatePerformCommandMD, new FixedMetadataValue(CutScene.plugin, CreatePerformCommandMD));
		
		String sceneName = config.getString("scenes." + sceneSlot + ".name");
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		p.sendTitle("§e➦ §a" + sceneName, "§e➦ §7Duration: §a" + scenetime + "§7s", 20, 40, 20);
		p.sendMessage(CutScene.PluginPrefix + "§7Specify the §acommand §7which will perform during the cutscene.");
		p.sendMessage(CutScene.PluginPrefix + "§7Example command: §aop " + p.getName());
		p.sendMessage(CutScene.PluginPrefix + "§7Use §a§n%player%§7 to reference the player in the cutscene as a variable");
	}
	
	/**
	 * Players who owe the action bar text. Entries are removed in the main-thread task that saves
	 * the text.
	 */
	public static List<Player> CreateActionBarMessageList = new ArrayList<Player>();
	
	/**
	 * Player overload that starts the action bar flow. Only the AsyncPlayerChatEvent method with
	 * the same name is an event handler. The player joins the list on the main thread, because
	 * clicks are handled there.
	 */
	public void createActionBarMessage(Player p) {
		p.closeInventory();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		CreateActionBarMessageList.add(p);
		
		String sceneName = config.getString("scenes." + sceneSlot + ".name");
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		p.sendTitle("§e➦ §a" + sceneName, "§e➦ §7Duration: §a" + scenetime + "§7s", 20, 40, 20);
		p.sendMessage(CutScene.PluginPrefix + "§7Type a message in chat.");
		p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
	}
	
	/**
	 * Starts the title flow. Setting CreateTitleMD with none of the title lists set makes the next
	 * chat message the first line.
	 */
	public void createTitleAction(Player p) {
		p.closeInventory();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		String sceneName = config.getString("scenes." + sceneSlot + ".name");
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		p.sendTitle("§e➦ §a" + sceneName, "§e➦ §7Duration: §a" + scenetime + "§7s", 20, 40, 20);
		p.sendMessage(CutScene.PluginPrefix + "§7Type the §afirst §7line in chat.");
		
		p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 2);
		
		p.setMetadata(CreateTitleMD, new FixedMetadataValue(CutScene.plugin, CreateTitleMD));
	}
	
	/**
	 * Starts the send-message flow. With CreateSendMessageMD set and the player not in
	 * defineSendMessageList, the next chat message is saved as the text.
	 */
	public void createSendMessage(Player p) {
		p.closeInventory();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		String sceneName = config.getString("scenes." + sceneSlot + ".name");
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		p.sendTitle("§e➦ §a" + sceneName, "§e➦ §7Duration: §a" + scenetime + "§7s", 20, 40, 20);
		p.sendMessage(CutScene.PluginPrefix + "§7Type a message in chat");
		
		p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 2);
		
		p.setMetadata(CreateSendMessageMD, new FixedMetadataValue(CutScene.plugin, CreateSendMessageMD));
	}
	
	/**
	 * Opens the sound menu and records the player in AllowedToSelectSound so sound picks can be
	 * matched to this flow.
	 */
	public void prepareSound(Player p) {
		ActionSoundInventory.Inventory(p);
		AllowedToSelectSound.add(p);
		p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
	}
	
	/**
	 * Starts the explosion flow. usePosition only changes the word in the prompt, and
	 * createExplosionEvent reads the trigger mode again when the number arrives.
	 */
	public void createExplosion(Player p, boolean usePosition) {
		p.closeInventory();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		String sceneName = config.getString("scenes." + sceneSlot + ".name");
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		p.sendTitle("§e➦ §a" + sceneName, "§e➦ §7Duration: §a" + scenetime + "§7s", 20, 40, 20);
		String timingMode = "second";
		if(usePosition) timingMode = "position";
		p.sendMessage(CutScene.PluginPrefix + "§7Specify the §a" + timingMode + " §7at which the §aexplosion §7should appear.");
		
		p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 2);
		
		p.setMetadata(CreateExplosionMD, new FixedMetadataValue(CutScene.plugin, CreateExplosionMD));
	}
	
	/**
	 * Starts the lightning flow. It works like createExplosion but marks the player through
	 * CreateLightning instead of metadata.
	 */
	public void createLightning(Player p, boolean usePosition) {
		p.closeInventory();
		
		FileConfiguration config = CutScene.plugin.getConfig();
		int sceneSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
		
		String sceneName = config.getString("scenes." + sceneSlot + ".name");
		int scenetime = (int) config.getDouble("scenes." + sceneSlot + ".time");
		
		p.sendTitle("§e➦ §a" + sceneName, "§e➦ §7Duration: §a" + scenetime + "§7s", 20, 40, 20);
		String timingMode = "second";
		if(usePosition) timingMode = "position";
		p.sendMessage(CutScene.PluginPrefix + "§7Specify the §a" + timingMode + " §7at which the §alightning §7should appear.");
		
		p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 2);
		
		CreateLightning.add(p);
	}}
