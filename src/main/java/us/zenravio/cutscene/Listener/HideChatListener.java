/*
 * Removes every player listed in AdvancedCameraListener.hideChatForThisPlayer from each chat
 * message's recipients, so they receive no chat.
 */
package us.zenravio.cutscene.Listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class HideChatListener implements Listener {

    @EventHandler
    public void noChat(AsyncPlayerChatEvent e) {

        e.getRecipients().removeIf(p -> AdvancedCameraListener.hideChatForThisPlayer.contains(p));

    }

}
