/*
 * Lets a player pick an NPC for skin editing by right-clicking it. Only NPCs in CreateNPC.validNPC
 * react, and a player with any of the name, appearance or skin flags set is told to finish first.
 * Otherwise, holding an item whose display name matches EditSkinString starts the skin step and
 * records the clicked NPC, which NPCEditListener.setSkinNPC reads when the player chats.
 */
package us.zenravio.cutscene.NPC;

import net.citizensnpcs.api.event.NPCRightClickEvent;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

import us.zenravio.cutscene.Main.CutScene;

public class RightClick implements Listener {
    @EventHandler
    public void selectNPC(NPCRightClickEvent event) {
        Player player = event.getClicker();

        if (CreateNPC.validNPC.contains(event.getNPC())) {
            if (!player.hasMetadata(CreateNPCToolListener.SETNAMEMD) && !player.hasMetadata(CreateNPCToolListener.NPCSAPPEARANCEMD) && !player.hasMetadata(ClipboardNPC.setSkinMD)) {

                // Items without meta are ignored before getDisplayName is called on them.
                if (player.getInventory().getItemInMainHand().getItemMeta() == null) {
                    return;
                }

                // The display name is compared without regard to letter case.
                if (player.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.EditSkinString)) {
                    ClipboardNPC.applySetSkin(player);
                    ClipboardNPC.getNPCForSkinMap.put(player.getUniqueId(), event.getNPC());
                }
            } else {
                player.sendMessage(CutScene.PluginPrefix + "§cFinish your current NPC before editing other ones!");
                player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1, 2);
            }
        }
    }
}
