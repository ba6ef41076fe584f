/*
 * Plays a stored cutscene for one named player or, with "all", for every online player, choosing
 * the playback routine from the scene's cameraType. Slots are typed 1-based and mapped to the
 * 0-based key under "scenes." in the config. The static Go serves the main command, with a null
 * player meaning the console. onCommand handles the standalone command, with separate player and
 * console branches. Only "Easy Camera" and "Advanced Camera" start playback; any other camera type
 * does nothing.
 */
package us.zenravio.cutscene.Commands;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

public class PlaySceneCommand implements CommandExecutor {
	
	/**
	 * Replies go to the player when one is given, otherwise to the server log. A non-numeric slot
	 * is caught and reported the same way.
	 */
	public static void Go(Player player, String slot, String playerName) {
		
		try {
		
		int sceneSlot = Integer.parseInt(slot);
		// Example: slot "3" gives space 2, so the scene lives at "scenes.2" and its type at
		// "scenes.2.cameraType".
		int space = sceneSlot - 1;
			
		String cameraType = CutScene.config.getString("scenes." + space + ".cameraType");
		
		// Nothing stored at the scene's path means the slot is empty, and the method reports it
		// and stops before any target lookup.
		if (CutScene.config.getString("scenes." + space) == null) {
			
			if (player != null) {
				
				player.sendMessage(CutScene.PluginPrefix + "§cCutscene #" + sceneSlot + " could not be found!");

			} else {

				Bukkit.getLogger().info(CutScene.PluginPrefix + "§cCutscene #" + sceneSlot + " could not be found!");
				
			}
			
			return;
		}
		
		
		// "all" matches regardless of case; any other text is looked up as an online player name.
		if (!playerName.equalsIgnoreCase("all")) {

			Player target = Bukkit.getPlayer(playerName);
			
			if (target == null || !target.isOnline()) {
				
				if (player != null) {
					
					player.sendMessage(CutScene.PluginPrefix + "§cThis player is not online!");

				} else {

					Bukkit.getLogger().info(CutScene.PluginPrefix + "§cThis player is not online!");

				}
				
				return;
			}
			
			if (cameraType.equalsIgnoreCase("Easy Camera")) {

				MainInventoryListener.playScene(target, space);

			}

			else if (cameraType.equalsIgnoreCase("Advanced Camera")) {

				AdvancedCameraListener.playAdvancedCutscene(target, space);
			}
			
		} else {
			
			// Each online player is started separately. With nobody online nothing happens and no
			// message is sent.
			for (Player target : Bukkit.getOnlinePlayers()) {
				
				if (cameraType.equalsIgnoreCase("Easy Camera")) {
					
					MainInventoryListener.playScene(target, space);
					
				}
				
				else if (cameraType.equalsIgnoreCase("Advanced Camera")) {
					
					AdvancedCameraListener.playAdvancedCutscene(target, space);
				}
				
			}

		}
		
		} catch (NumberFormatException ex) {
			
			if (player != null) {

				player.sendMessage(CutScene.PluginPrefix + "§cERROR! Cutscene slot has to be a number.");

			} else {

				Bukkit.getLogger().info(CutScene.PluginPrefix + "§cERROR! Cutscene slot has to be a number.");

			}
			
		}
		
	}

	@Override
	public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

		// Reads the plugin's current configuration when the command runs, not the cached
		// CutScene.config that Go uses.
		FileConfiguration config = CutScene.plugin.getConfig();
		
		// A player lacking permission falls into the else branch, where the console check fails,
		// so they get no reply and false is returned.
		if (sender instanceof Player player && player.hasPermission("kingscenes.playscenecommand")) {			
			
			// Three or more arguments are rejected here, so this command takes at most a slot and
			// a target.
			if (args.length == 0 || args.length >= 3) {
				
				player.sendMessage(CutScene.PluginPrefix + "§cUsage: /playkingscene <sceneslot>");
				player.sendMessage(CutScene.PluginPrefix + "§cUsage: /playkingscene <sceneslot> <player>");
				player.sendMessage(CutScene.PluginPrefix + "§cUsage: /playkingscene <sceneslot> all");
				
				return false;
			}
			
			// A single argument plays the scene for the sender.
			if (args.length == 1) {
				
				try {
					
					int sceneSlot = Integer.parseInt(args[0]);
					int space = sceneSlot - 1;
					
					String cameraType = config.getString("scenes." + space + ".cameraType");
					
					if (config.getString("scenes." + space) == null) {
						
						player.sendMessage(CutScene.PluginPrefix + "§cCutscene #" + sceneSlot + " could not be found!");
						
						return false;
					}
					
					if (cameraType.equalsIgnoreCase("Easy Camera")) {
						
						MainInventoryListener.playScene(player, space);
						
					}
					
					else if (cameraType.equalsIgnoreCase("Advanced Camera")) {
						
						AdvancedCameraListener.playAdvancedCutscene(player, space);
						
					}
					
					// Returns true once the scene exists, even if its camera type matched neither
					// routine.
					return true;
					
				} catch (NumberFormatException ex) {
					
					player.sendMessage(CutScene.PluginPrefix + "§cERROR! Cutscene slot has to be a number.");
					
					player.sendMessage(CutScene.PluginPrefix + "§c/playkingscene for help!");
					
					return false;
				}
				
			} else if (args.length == 2) {
				
				String playerName = args[1];
				
				try {
					
					int sceneSlot = Integer.parseInt(args[0]);
					int space = sceneSlot - 1;
					
					String cameraType = config.getString("scenes." + space + ".cameraType");
					
					if (config.getString("scenes." + space) == null) {
						
						player.sendMessage(CutScene.PluginPrefix + "§cCutscene #" + sceneSlot + " could not be found!");
						
						return false;
					}
					
					if (!playerName.equalsIgnoreCase("all")) {

						Player target = Bukkit.getPlayer(playerName);
						
						if (target == null || !target.isOnline()) {
							
							player.sendMessage(CutScene.PluginPrefix + "§cThis player is not online!");
							
							return false;
						}
						
						if (cameraType.equalsIgnoreCase("Easy Camera")) {

							MainInventoryListener.playScene(target, space);

						}

						else if (cameraType.equalsIgnoreCase("Advanced Camera")) {

							AdvancedCameraListener.playAdvancedCutscene(target, space);
						}
						
						return true;
						
					} else {
						
						for (Player target : Bukkit.getOnlinePlayers()) {
							
							if (cameraType.equalsIgnoreCase("Easy Camera")) {
								
								MainInventoryListener.playScene(target, space);
								
							}
							
							else if (cameraType.equalsIgnoreCase("Advanced Camera")) {
								
								AdvancedCameraListener.playAdvancedCutscene(target, space);
								
							}
							
						}
						
						return true;
					}

				} catch (NumberFormatException ex) {

					player.sendMessage(CutScene.PluginPrefix + "§cERROR! Cutscene slot has to be a number.");

					player.sendMessage(CutScene.PluginPrefix + "§c/playkingscene for help!");

					return false;
				}
				
			}
			
		} else {
			
			if (!(sender instanceof Player)) {
				
				// The console has no self to play for, so it must name a target or "all".
				if (args.length == 2) {
					
					String playerName = args[1];
					
					try {
						
						int sceneSlot = Integer.parseInt(args[0]);
						int space = sceneSlot - 1;
						
						String cameraType = config.getString("scenes." + space + ".cameraType");
						
						if (config.getString("scenes." + space) == null) {
							
							Bukkit.getLogger().warning(CutScene.PluginPrefix + "§cCutscene #" + sceneSlot + " could not be found!");
							
							return false;
						}
						
						if (!playerName.equalsIgnoreCase("all")) {

							Player target = Bukkit.getPlayer(playerName);
							
							if (target == null || !target.isOnline()) {
								
								Bukkit.getLogger().warning(CutScene.PluginPrefix + "§cThis player is not online!");
								
								return false;
							}
							
							if (cameraType.equalsIgnoreCase("Easy Camera")) {

								MainInventoryListener.playScene(target, space);

							}

							else if (cameraType.equalsIgnoreCase("Advanced Camera")) {

								AdvancedCameraListener.playAdvancedCutscene(target, space);
							}
							
							Bukkit.getLogger().info(CutScene.PluginPrefix + "Success!");
							
							return true;
							
						} else {
						
							for (Player target : Bukkit.getOnlinePlayers()) {
							
								if (cameraType.equalsIgnoreCase("Easy Camera")) {

									MainInventoryListener.playScene(target, space);

								}

								else if (cameraType.equalsIgnoreCase("Advanced Camera")) {

									AdvancedCameraListener.playAdvancedCutscene(target, space);
								}
								
								// This log line is inside the loop, so it repeats once for each
								// online player.
								Bukkit.getLogger().info(CutScene.PluginPrefix + "Success!");
							
							}
							
							return true;
						}

					} catch (NumberFormatException ex) {

						Bukkit.getLogger().warning(CutScene.PluginPrefix + "§cERROR! Cutscene slot has to be a number.");

						Bukkit.getLogger().warning(CutScene.PluginPrefix + "§c/playkingscene for help!");

						return false;
					}
					
				} else {
					
					// A console using any other number of arguments gets only these usage lines.
					Bukkit.getLogger().info(CutScene.PluginPrefix + "§cUsage: /playkingscene <sceneslot> <player>");
					
					Bukkit.getLogger().info(CutScene.PluginPrefix + "§cUsage: /playkingscene <sceneslot> all");
					
					return false;
				}
				
			}
			
		}
		
		return false;
	}

}
