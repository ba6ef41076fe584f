/*
 * Holds shared per-player state for NPC editing. applySetSkin tags the player with setSkinMD
 * metadata and prompts them, by title and sound, to type a player name in chat.
 */
package us.zenravio.cutscene.NPC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

import us.zenravio.cutscene.Main.CutScene;

public class ClipboardNPC {
    public static Map<UUID, List<Location>> previewPositions = new HashMap<>();
    /**
     * CreateNPC.Spawn stores here the NPC the player last created.
     */
    public static HashMap<UUID, NPC> getNPCForSkinMap = new HashMap<>();
    /**
     * Keyed by the Player object, not its UUID; Spawn clears the entry and then puts in the new
     * NPC's entity.
     */
    public static HashMap<Player, Entity> getSelectedNPC = new HashMap<>();
    public static String setSkinMD = "SetSkinMD";

    public static void applySetSkin(Player p){
        p.setMetadata(setSkinMD, new FixedMetadataValue(CutScene.plugin, setSkinMD));
        p.sendTitle("§a§lNAME", "§7type a name of a player in chat.");
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
    }
}
