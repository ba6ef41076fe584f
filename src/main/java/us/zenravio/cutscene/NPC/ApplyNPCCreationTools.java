/*
 * Puts a player into NPC creation mode. Go closes any open inventory, tags the player with
 * metadata, registers them in npcName with no name yet, and fills hotbar slots 0 to 5 and 8 with
 * tool items built by NPCToolItem. The tool labels are public static strings, the same text each
 * item shows as its display name.
 */
package us.zenravio.cutscene.NPC;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

import us.zenravio.cutscene.Main.CutScene;

public class ApplyNPCCreationTools {

    /**
     * Metadata key set on the player during creation mode; the same string is also stored as the
     * value.
     */
    public static String IsInNPCCreationMD = "isInNPCCreationMD";
    public static String CreateNPCItemString = "§aCreate NPC §8(§7Click§8)";
    public static String EditSkinString = "§aEdit skin §8(§7Right Click§8)";
    public static String PathItemString = "§aAdd path point §8(§7Click§8)";
    public static String ChangeSpeed = "§aChange speed §8(§7Click§8)";
    public static String HideNPCString = "§aHide NPC from other players §8(§7Click§8)";
    public static String EditEquipmentString = "§aEdit equipment §8(§7Click§8)";
    public static String SaveNPCString = "§aSave §8(§7Click§8)";


    /**
     * Per-player NPC name keyed by UUID. A present key with a null value means the player is in
     * creation mode but has no name yet; CreateNPC treats a missing key as the player having left
     * the mode.
     */
    public static HashMap<UUID, String> npcName = new HashMap<>();

    /**
     * If the material gives no item meta, the item is returned without a name or hidden
     * attributes.
     */
    public static ItemStack NPCToolItem(Material material, String Name){
        ItemStack item = new ItemStack(material);
        ItemMeta itemMeta = item.getItemMeta();
        if (itemMeta != null){
            itemMeta.setDisplayName(Name);
            itemMeta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        }
        item.setItemMeta(itemMeta);
        return item;
    }

    public static void Go(Player p){
        p.closeInventory();
        p.setMetadata(IsInNPCCreationMD, new FixedMetadataValue(CutScene.plugin, IsInNPCCreationMD));
        // Overwrites any earlier name with null, so every session starts unnamed while the key
        // still marks the player as active.
        npcName.put(p.getUniqueId(), null);
        p.getInventory().setItem(0, NPCToolItem(Material.IRON_SWORD, CreateNPCItemString));
        p.getInventory().setItem(1, NPCToolItem(Material.TOTEM_OF_UNDYING, EditSkinString));
        p.getInventory().setItem(2, NPCToolItem(Material.DIAMOND_AXE, PathItemString));
        p.getInventory().setItem(3, NPCToolItem(Material.DIAMOND_HORSE_ARMOR, ChangeSpeed));
        p.getInventory().setItem(4, NPCToolItem(Material.SPECTRAL_ARROW, HideNPCString));
        p.getInventory().setItem(5, NPCToolItem(Material.GOLDEN_HORSE_ARMOR, EditEquipmentString));
        // Slots 6 and 7 are left as they were; the save tool goes in the last hotbar slot.
        p.getInventory().setItem(8, NPCToolItem(Material.GOLDEN_AXE, SaveNPCString));


        p.sendMessage(CutScene.PluginPrefix + "§aNPC Creation tools applied.");
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 2);
    }

}
