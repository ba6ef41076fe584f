/*
 * Exposes one call that plays a numbered king cutscene for a player.
 */
package us.zenravio.cutscene.API;

import org.bukkit.entity.Player;

public interface CutSceneAPI {
    void playKingscene(Player player, int king, boolean repeateable);
}
