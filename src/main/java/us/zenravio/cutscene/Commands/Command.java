/*
 * Handles the main kingscenes command, routing on argument count and sub-command name to the main
 * inventory, config reload, duration recalculation, and stopping or playing cutscenes and
 * collections. Players are checked per permission and are blocked while CameraListener marks them
 * as building a scene. Console senders get a smaller set, with replies in the server log instead
 * of chat. Sub-command checks are separate if statements, not else-if, so each name is tested on
 * its own. The static maps and list at the top are shared per-player state, keyed by UUID or
 * Player.
 */
package us.zenravio.cutscene.Commands;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Inventory.CollectionInventory;
import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Listener.CameraListener;
import us.zenravio.cutscene.Main.CutScene;

public class Command implements CommandExecutor {
	
	public static List<Player> creatingMode = new ArrayList<Player>();
	public static HashMap<UUID, Location> locMap = new HashMap<>();
	public static HashMap<UUID, String> sceneName = new HashMap<>();
	public static HashMap<UUID, Integer> frameIndexMap = new HashMap<>();
	public static HashMap<UUID, Integer> invSlotMap = new HashMap<>();


	/**
	 * Stops a running cutscene for the named player. A null player means the console called it,
	 * and replies then go to the server log. Removal is delegated to
	 * StopCutscene.removeCleanFromKingscenes and happens only when the target is online and listed
	 * in AdvancedCameraListener.isCurrentInAKingscene.
	 */
	private static void stopKingscene(Player player, String name) {

		// Bukkit.getPlayer finds online players by name, so a name that is not online gives null
		// and leads to the log-in message.
		Player toStopPlayer = Bukkit.getPlayer(name);

		if (player == null) {

			if (toStopPlayer != null) {
				if (toStopPlayer.isOnline()) {

					if (AdvancedCameraListener.isCurrentInAKingscene.contains(toStopPlayer)) {

						Bukkit.getLogger().info(CutScene.PluginPrefix + "Stopped the cutscene for§8: §e" + toStopPlayer.getName());

						StopCutscene.removeCleanFromKingscenes(toStopPlayer);

					} else {

						Bukkit.getLogger().info(CutScene.PluginPrefix + "This player is currently not in a Kingscene! :/");

					}

				} else {

					Bukkit.getLogger().info(CutScene.PluginPrefix + "Couldn't retrieve this player's data. Tell them to log in.");

				}
			} else {

				Bukkit.getLogger().info(CutScene.PluginPrefix + "Couldn't retrieve this player's data. Tell them to log in.");

			}

			return;
		}

		// Checked with contains, so any argument holding the token, such as "x%player%", targets
		// the caller. The console path above never reaches this check.
		if (name.contains("%player%")) {

			toStopPlayer = player;

		}

		if (toStopPlayer != null) {
			if (toStopPlayer.isOnline()) {

				if (AdvancedCameraListener.isCurrentInAKingscene.contains(toStopPlayer)) {

					// Compares names case-insensitively to choose between the self and the other
					// wording.
					if (toStopPlayer.getName().equalsIgnoreCase(player.getName())) {

						player.sendMessage(CutScene.PluginPrefix + "§aStopped the Kingscene for yourself!");

					} else {

						player.sendMessage(CutScene.PluginPrefix + "§aStopped the Kingscene for§8: §e" + toStopPlayer.getName());

					}

					player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);

					StopCutscene.removeCleanFromKingscenes(toStopPlayer);

				} else {

					if (toStopPlayer.getName().equalsIgnoreCase(player.getName())) {

						player.sendMessage(CutScene.PluginPrefix + "§cYou are currently not in a Kingscene! :/");

					} else {

						player.sendMessage(CutScene.PluginPrefix + "§cThis player is currently not in a Kingscene! :/");

					}

					player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1.0f, 0.3f);

				}

			} else {

				player.sendMessage(CutScene.PluginPrefix + "§cCouldn't retrieve this player's data. Tell them to log in.");

			}

		} else {

			player.sendMessage(CutScene.PluginPrefix + "§cCouldn't retrieve this player's data. Tell them to log in.");

		}

	}

	/**
	 * Sends a fixed help block framed by strikethrough lines, all prefixed with the plugin prefix.
	 */
	public static void sendHelp(Player player) {
		
		player.sendMessage(CutScene.PluginPrefix + "§8§m                                     ");
		player.sendMessage(CutScene.PluginPrefix + "§e/kingscenes §8- §bOpens the main inventory.");
		player.sendMessage(CutScene.PluginPrefix + "§e/kingscenes reload §8- §bReloads the config.");
		player.sendMessage(CutScene.PluginPrefix + "§e/kingscenes recalculateduration <cutsceneID> §8- §bUpdates the estimated duration for this cutscene.");
		player.sendMessage(CutScene.PluginPrefix + "§e/kingscenes stopkingscene <player> §8- §bStops the cutscene.");
		player.sendMessage(CutScene.PluginPrefix + "§e/kingscenes playkingscene <cutsceneID> <player> §8- §bPlays a cutscene.");
		player.sendMessage(CutScene.PluginPrefix + "§8§m                                     ");
		
	}
	
		@Override
		public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
		
		// While a scene is being created, every sub-command is refused for players, including help
		// and reload.
		if (sender instanceof Player player) {
			
			if (CameraListener.isCreatingAScene.contains(player)) {
				
				player.sendMessage(CutScene.PluginPrefix + "§cComplete your current Cutscene to proceed.");
				
				return true;
			}
			
			// With no arguments and no permission, nothing is sent.
			if (args.length == 0 && player.hasPermission("kingscenes.cutsceneinventory")) {
				
				MainInventory.CutsceneInventory(player);
				
			} else if (args.length == 1) {
				
				String subCommand = args[0];
				
				if (subCommand.equalsIgnoreCase("help") && player.hasPermission("kingscenes.cutsceneinventory")) {
					
					sendHelp(player);
					
				}
				
				// Reload also replaces the static CutScene.config reference, since other code
				// reads that cached object rather than asking the plugin again.
				if (subCommand.equalsIgnoreCase("reload") && player.hasPermission("kingscenes.reloadconfig")) {

					CutScene.plugin.reloadConfig();

					CutScene.config = CutScene.plugin.getConfig();

					player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);

					player.sendMessage(CutScene.PluginPrefix + "§aReloaded the config!");

				}
				
				// The one-argument forms of recalculateduration, stopkingscene and playkingscene
				// lack their target, so they only show the help.
				if (subCommand.equalsIgnoreCase("recalculateduration") && player.hasPermission("kingscenes.recalculateduration")) {
					
					sendHelp(player);
					
				}
				
				if (subCommand.equalsIgnoreCase("stopkingscene") && player.hasPermission("kingscenes.stopkingscene")) {
					
					sendHelp(player);
					
				}
				
				if (subCommand.equalsIgnoreCase("playkingscene") && player.hasPermission("kingscenes.playscenecommand")) {
					
					sendHelp(player);
					
				}

				if (subCommand.equalsIgnoreCase("data") && player.hasPermission("kingscenes.cutsceneinventory")) {

					// The default is true, so the first toggle on a fresh config writes false;
					// each later use flips the stored value.
					boolean sendData = !CutScene.config.getBoolean("Kingscenes.0.sendData", true);

					CutScene.config.set("Kingscenes.0.sendData", sendData);

					CutScene.plugin.saveConfig();

					player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);

				}
				
			} else if (args.length == 2) {
				
				String subCommand = args[0];
				
				if (subCommand.equalsIgnoreCase("recalculateduration") && player.hasPermission("kingscenes.recalculateduration")) {
					
					RecalculateDuration.Go(player, args[1]);
					
				}
				
				if (subCommand.equalsIgnoreCase("stopkingscene") && player.hasPermission("kingscenes.stopkingscene")) {
					
					stopKingscene(player, args[1]);
					
				}
				
				// Two arguments are still one short for playkingscene, which needs a cutscene ID
				// and a player.
				if (subCommand.equalsIgnoreCase("playkingscene") && player.hasPermission("kingscenes.playscenecommand")) {
					
					sendHelp(player);
					
				}

				if (subCommand.equalsIgnoreCase("stopcollection") && player.hasPermission("kingscenes.playcollection")) {

					CollectionInventory.stopCollection(player, args[1]);

				}
				
			} else if (args.length == 3) {
				
				String subCommand = args[0];
				// Here %player% is recognised only as the whole third argument,
				// case-insensitively. Example: "playcollection 2 %player%" starts collection index
				// 1 for the caller.
				String playerName = args[2];
				
				if (playerName.equalsIgnoreCase("%player%")) {
					
					playerName = player.getName();
					
				}
				
				if (subCommand.equalsIgnoreCase("playkingscene") && player.hasPermission("kingscenes.playscenecommand")) {
					
					PlaySceneCommand.Go(player, args[1], playerName);
					
				}

				if (subCommand.equalsIgnoreCase("playcollection") && player.hasPermission("kingscenes.playcollection")) {

					try {
						// The typed collection ID is 1-based and is turned into a 0-based index by
						// subtracting one.
						CollectionInventory.StartCollection(player, Integer.parseInt(args[1]) - 1, playerName);
					} catch (NumberFormatException ex) {
						player.sendMessage(CutScene.PluginPrefix + "§cERROR! Collection ID has to be a number.");
					}

				}
				
			} else {
				
				if (player.hasPermission("kingscenes.cutsceneinventory")) {
					
					sendHelp(player);
					
				}
				
			}
			
		} else {
			
			// The console path has no permission checks and no help output; argument counts it
			// does not handle do nothing.
			if (args.length == 1) { //RELOAD
					
					if (args[0].equalsIgnoreCase("reload")) {

						CutScene.plugin.reloadConfig();

						CutScene.config = CutScene.plugin.getConfig();

						Bukkit.getLogger().info(CutScene.PluginPrefix + "§aReloaded the config!");

					}
					
			} else if (args.length == 2) {
				
				String subCommand = args[0];
				
				if (subCommand.equalsIgnoreCase("recalculateduration")) {
					
					// Recalculating needs a player, so the console only gets a log line.
					Bukkit.getLogger().info("You must be player!");
					
				}
				
				if (subCommand.equalsIgnoreCase("stopkingscene")) {
					
					stopKingscene(null, args[1]);
					
				}

				if (subCommand.equalsIgnoreCase("stopcollection")) {

					CollectionInventory.stopCollection(null, args[1]);

				}
				
			} else if (args.length == 3) {
				
				String subCommand = args[0];
				// For the console, %player% is passed on unchanged, because there is no sender
				// name to put in its place.
				String playerName = args[2];
				
				if (subCommand.equalsIgnoreCase("playkingscene")) {
					
					PlaySceneCommand.Go(null, args[1], playerName);
					
				}

				if (subCommand.equalsIgnoreCase("playcollection")) {

					try {
						CollectionInventory.StartCollection(null, Integer.parseInt(args[1]) - 1, playerName);
					} catch (NumberFormatException ex) {
						Bukkit.getLogger().info(CutScene.PluginPrefix + "§cERROR! Collection ID has to be a number.");
					}

				}
				
			}
			
		}
		
		// Reaching this line returns false, which Bukkit treats as a failed command and answers
		// with the usage message configured for it.
		return false;
	}

}
