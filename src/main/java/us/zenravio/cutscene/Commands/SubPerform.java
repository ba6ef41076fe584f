/*
 * Sets whether a scene's command action is run as CONSOLE or PLAYER, for a player who was first
 * added to ActionsListener.allowedToPPCOP. The scene and action come from per-player maps in
 * MainInventoryListener and ActionsListener, defaulting to 0. The choice is saved at
 * scenes.<ID>.commandID<actionID>.performingInstance, the action menu is rebuilt, and the player's
 * allowance is removed, so each allowance covers one use.
 */
package us.zenravio.cutscene.Commands;

import org.bukkit.Sound;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Listener.ActionsListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

public class SubPerform implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String string, String[] arg) {

        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (arg.length == 1) {
                if (ActionsListener.allowedToPPCOP.contains(player)) {

                    int ID;
                    // No saved scene means scene 0; the getOrDefault fallback is never reached
                    // after the key check.
                    if (!MainInventoryListener.shortSaveSlotMap.containsKey(player.getUniqueId())) {
                        ID = 0;
                    } else {
                        ID = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                    }

                    int actionID;
                    if (!ActionsListener.saveActionSlotMap.containsKey(player.getUniqueId())) {
                        actionID = 0;
                    } else {
                        actionID = ActionsListener.saveActionSlotMap.getOrDefault(player.getUniqueId(), 0);
                    }

                    String setInstance = arg[0];
                    // Any other word becomes CONSOLE; accepted words keep the case they were typed
                    // in, so "player" is stored lowercase.
                    if (!setInstance.equalsIgnoreCase("CONSOLE") && !setInstance.equalsIgnoreCase("PLAYER")) {
                        setInstance = "CONSOLE";
                    }

                    CutScene.config.set("scenes." + ID + ".commandID" + actionID + ".performingInstance", setInstance);
                    CutScene.plugin.saveConfig();

                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
                    ActionsListener.createPerformCommandAction(player);
                    ActionsListener.allowedToPPCOP.remove(player);
                }
            }
        }
        // Always true, so a wrong argument count or a missing allowance gets no reply.
        return true;
    }
}
