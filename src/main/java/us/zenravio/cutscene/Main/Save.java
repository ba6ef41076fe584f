/*
 * Confirms a save to the player with a green bold SAVED! title and a high-pitched level-up sound.
 */
package us.zenravio.cutscene.Main;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class Save {

    public static void applyNPC(Player player){
        player.sendTitle("§a§lSAVED!","§7...",10,30,10);
        player.playSound(player.getLocation(),(Sound.ENTITY_PLAYER_LEVELUP),1,2);
    }
}
