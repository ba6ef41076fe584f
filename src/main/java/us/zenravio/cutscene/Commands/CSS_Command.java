/*
 * Lets a player finish a pending custom-sound choice by typing a sound name, stores that name at
 * the config path ActionEditListener queued for them, and tab-completes every Sound constant name.
 * The queued entry in allowedToSetCustomSound is removed on success and on failure, so each queued
 * path gets one attempt.
 */
package us.zenravio.cutscene.Commands;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Inventory.ActionsInventory;
import us.zenravio.cutscene.Listener.ActionEditListener;
import us.zenravio.cutscene.Main.CutScene;

public class CSS_Command implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

        // Senders without a queued path, including the console, get no reply at all.
        if (sender instanceof Player player && ActionEditListener.allowedToSetCustomSound.containsKey(player.getUniqueId())) {

            String save = ActionEditListener.allowedToSetCustomSound.get(player.getUniqueId());
            try {

                // Sound.valueOf needs the exact, case-sensitive constant name. A bad name, or no
                // argument at all, throws and lands in the catch below.
                Sound selectedSound = Sound.valueOf(args[0]);
                CutScene.config.set(save, selectedSound.name());
                CutScene.plugin.saveConfig();
                player.sendTitle("§a§lSUCCESS!", "", 10, 30, 10);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2.0f);
                // Reopens the actions inventory so the player goes back to the editor after
                // saving.
                ActionsInventory.Inventory(player);
                ActionEditListener.allowedToSetCustomSound.remove(player.getUniqueId());

            } catch (Exception ex) {

                ActionEditListener.allowedToSetCustomSound.remove(player.getUniqueId());
                player.sendMessage("§cThis sound does not exist!");
                player.sendMessage("§cProcess cancelled!");

            }

        }

        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {

        List<String> completions = new ArrayList<>();

        // The list is not filtered by what has been typed here; the full set of names is returned.
        for (Sound sounds : Sound.values()) {

            completions.add(sounds.name());

        }

        return completions;
    }

}
