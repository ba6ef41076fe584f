/*
 * Reloads the plugin's config.yml and replaces the shared CutScene.config reference so code
 * reading that field sees the new values. Players need kingscenes.reloadconfig, while the console
 * always may reload; the console result goes to the server log.
 */
package us.zenravio.cutscene.Commands;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Main.CutScene;

public class ReloadConfig implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String string, String[] arg) {

        if (sender instanceof Player) {
            Player player = (Player) sender;
            if (player.hasPermission("kingscenes.reloadconfig")) {
                CutScene.plugin.reloadConfig();
                // reloadConfig makes getConfig return a new object, so the static field must be
                // reassigned or it would keep the old values.
                CutScene.config = CutScene.plugin.getConfig();
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
                player.sendMessage(CutScene.PluginPrefix + "§aReloaded the config!");
            }
        } else {
            CutScene.plugin.reloadConfig();
            CutScene.config = CutScene.plugin.getConfig();
            Bukkit.getLogger().info(CutScene.PluginPrefix + "§aReloaded the config!");
        }

        // Always true, so Bukkit never prints the usage text; players without permission get no
        // reply.
        return true;
    }
}
