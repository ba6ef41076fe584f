/*
 * Creates a cutscene from a typed name for a player who holds a pending shortcut entry. All
 * arguments are joined with spaces, so "/cmd My Intro" gives the name "My Intro". The entry in
 * getPlayersSceneShortcut is removed after use, so one entry allows one creation.
 */
package us.zenravio.cutscene.Commands;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Listener.MainInventoryListener;

public class CreateSceneShortcut implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

        if (sender instanceof Player player) {

            if (player.hasPermission("kingscenes.cutsceneinventory")) {
                // Returning false when no name is given lets Bukkit show the usage text.
                if (args.length == 0) {
                    return false;
                }

                // Without a saved slot entry the command ends quietly with true.
                if (!MainInventoryListener.shortSaveSlotMap.containsKey(player.getUniqueId())) {
                    return true;
                }

                if (MainInventoryListener.getPlayersSceneShortcut.containsKey(player.getUniqueId()) && MainInventoryListener.getPlayersSceneShortcut.getOrDefault(player.getUniqueId(), null) != null) {

                    MainInventoryListener.createAScene(player, String.join(" ", args));

                    MainInventoryListener.getPlayersSceneShortcut.remove(player.getUniqueId());
                    return true;
                }
            }
        }
        return false;
    }
}
