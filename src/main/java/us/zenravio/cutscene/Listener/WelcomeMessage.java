/*
 * On join, sends players who hold the "*" permission a notice, as long as a Kingscenes section
 * exists and Kingscenes.0.notification is not true. The notice ends with a clickable line that
 * runs /readthiskingscenes.
 */
package us.zenravio.cutscene.Listener;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

import us.zenravio.cutscene.Main.CutScene;

public class WelcomeMessage implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {

        Player player = e.getPlayer();

        if (CutScene.config.contains("Kingscenes")) {
            // A missing notification key reads as false, so the notice is shown on every join
            // until that key is set to true.
            if (player.hasPermission("*") && !CutScene.config.getBoolean("Kingscenes.0.notification", false)) {

                player.sendMessage(CutScene.PluginPrefix+"§cReminder: §7Only Admins can see this!");
                player.sendMessage(CutScene.PluginPrefix + "§7Thank you for downloading this plugin!");
                player.sendMessage(CutScene.PluginPrefix + "§7If you want to receive daily updates, you can join the Community Discord §b§nhttps://chat.example/invite");
                player.sendMessage(CutScene.PluginPrefix +"§7If you like this plugin, consider leaving a §6review§7.");

                TextComponent gotItButton = new TextComponent(CutScene.PluginPrefix + "§a[I got it. Don't show this up again!]");
                // Clicking the text makes the client run the /readthiskingscenes command as the
                // player; hovering over it shows "GOT IT".
                gotItButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/readthiskingscenes"));
                gotItButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aGOT IT").create()));
                player.spigot().sendMessage(ChatMessageType.CHAT, gotItButton);

            }
        }

    }

}
