/*
 * Tab-completes the first argument of the main command for players only. It offers the sub-command
 * names whose start matches the typed text, ignoring case; later arguments and console senders get
 * an empty list.
 */
package us.zenravio.cutscene.Commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class CommandTab implements TabCompleter {

	@Override
	public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
		
		List<String> completetions = new ArrayList<>();

		if (sender instanceof Player player) {

			if (args.length == 1) {

				// Example: typing "re" offers reload and recalculateduration.
				List<String> subCommands = Arrays.asList("playkingscene", "recalculateduration", "stopkingscene", "reload", "help");

				for (String str : subCommands) {

					if (str.toLowerCase().startsWith(args[0].toLowerCase())) {

						completetions.add(str);

					}

				}
			}
		}
		
		return completetions;
	}

}
