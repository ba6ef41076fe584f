/*
 * Records that a player has seen a one-time notification by setting Kingscenes.0.notification to
 * true and saving, and sends a closing line only the first time. Without a Kingscenes section it
 * returns false; later calls return true silently.
 */
package us.zenravio.cutscene.Commands;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Main.CutScene;

public class ReadThis implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

        if (sender instanceof Player player) {

            if (!CutScene.config.contains("Kingscenes")) {
                return false;
            }

            if (CutScene.config.getBoolean("Kingscenes.0.notification", false)) {
                return true;
            }

            player.sendMessage(CutScene.PluginPrefix + "§7This message won't show up again!");
            CutScene.config.set("Kingscenes.0.notification", true);
            CutScene.plugin.saveConfig();
            return true;

        }

        return false;
    }

}
