/*
 * Builds and opens a 54-slot chest menu that lists the positions of a player's selected scene, one
 * item per position, above a bottom row of controls. Inventory(player) fills the bottom row with
 * panes, places the back, add, remove and reorder buttons, then reads each numbered position from
 * CutScene.config and turns it into an item through PositionItem. The scene number comes from
 * MainInventoryListener.shortSaveSlotMap, and the wording of the remove and reorder buttons
 * depends on the two static player collections, which all players share.
 */
package us.zenravio.cutscene.Inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CustomSkull;
import us.zenravio.cutscene.Main.CutScene;

public class IndividualOptionInventory {
    static public String IOInventoryTitle = "§7Individual Options";
    static public String AddPositionString = "§aAdd Position";
    static public String RemovePositionString = "§cRemove Position";

    static public String ReorderPositionsString = "§eReorder Positions";

    /**
     * Prefix of each position item's display name, which PositionItem follows directly with the
     * position number.
     */
    static public String SettingsForPositionString = "§7Position Setting§8: §a";
    /**
     * Membership here switches the remove button's lore to the warning text; as a List, contains
     * is a linear scan and the same player can be held twice.
     */
    static public List<Player> allowedToRemovePosition = new ArrayList<>();
    /**
     * Same role as allowedToRemovePosition but for the reorder button's lore; being a Set, a
     * player is held at most once.
     */
    static public Set<Player> allowedToReorderPositions = new HashSet<>();

    /**
     * Builds the menu item for one position: the name carries the number, and the lore shows each
     * setting next to the click action that edits it, with the path style and speed describing the
     * move from pos to pos+1.
     */
    static public ItemStack PositionItem(int pos, String pathStyle, int speed, int viewDuration, int X, int Y, int Z, float yaw, float pitch, String note) {
        // Number of the position that follows this one.
        final int posPlusOne = (pos+1);

        ItemStack itemStack = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmNiNjExOGIxMWUwNTY0NjZhNWM2YzVkYzVlYjkyNmY3NGE1MGQ1Njk0OWIxYzIzNGFhZWMzOTlkMWE0OGRiMyJ9fX0=");

        ItemMeta itemMeta = itemStack.getItemMeta();
        if (itemMeta != null) {
            // For pos 3 the name becomes the prefix followed by "3", so the number is the last
            // part of the name.
            itemMeta.setDisplayName(SettingsForPositionString+pos);
            // The view duration is shown followed by "s", and yaw and pitch are floats, so a value
            // of 45 prints as "45.0".
            itemMeta.setLore(Arrays.asList(
                    "",
                    "§7Path style from pos: §a§n" + pos + "§7 to pos: §a§n" + posPlusOne,
                    "§7➥ §e§n"+pathStyle+"§e §b§lLEFT CLICK",
                    "",
                    "§7View duration of position: §a§n" + pos,
                    "§7➥ §e§n" + viewDuration + "§es §b§lRIGHT CLICK",
                    "",
                    "§7Speed from pos: §a§n" + pos + "§7 §7to pos: §a§n" + posPlusOne,
                    "§7➥ §eSpeed: §6§n" + speed + "§e §b§lSHIFT + RIGHT CLICK",
                    "",
                    "§7Location §7x: §a" + X + " §7y: §a" + Y + " §7z: §a" + Z + " §7yaw: §a" + yaw + " §7pitch: §a" + pitch + " §b§lSHIFT + LEFT CLICK",
                    "§7Note: §a" + note + " §e§lCONTROL + DROP",
                    "",
                    "§ePreview this position §6➥ §e§lPRESS DROP"));
        }

        itemStack.setItemMeta(itemMeta);

        return itemStack;
    }

    /**
     * Builds a fresh inventory on each call, so the button lore reflects the player's remove and
     * reorder state at the moment it is opened.
     */
    static public void Inventory(Player player){
        Inventory inventory = Bukkit.createInventory(player, 54, IOInventoryTitle);

        // Slots 45 to 53 are the last row of the 54-slot menu; panes go in first so the buttons
        // set below replace some of them.
        for(int i = 45; i <=53 ; i++) {
            inventory.setItem(i, ParticleInventory.ParticleStack(Material.GRAY_STAINED_GLASS_PANE, "§e"));
        }

        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backmeta = back.getItemMeta();
        backmeta.setDisplayName("§cBack");
        back.setItemMeta(backmeta);

        ItemStack add = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZmE4ZjZiMTMxZWY4NDdkOTE2MGU1MTZhNmY0NGJmYTkzMjU1NGQ0MGMxOGE4MTc5NmQ3NjZhNTQ4N2I5ZjcxMCJ9fX0=");
        ItemMeta addmeta = add.getItemMeta();
        if (addmeta != null) {
            addmeta.setDisplayName(AddPositionString);
            addmeta.setLore(Arrays.asList(
                    "§7By clicking this, the position adding process will start.",
                    "§eClick to add a position."
            ));
        }
        add.setItemMeta(addmeta);

        ItemStack remove = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvY2VjZDA0MWY2MjhjMDA1YTY5MGZjNmI4MjM3ZTczMTFiYjdjM2IzYWFjMTA1MzlmZWZlMzk2YTRjN2M3ODNlNyJ9fX0=");
        ItemMeta removemeta = remove.getItemMeta();
        if (removemeta != null) {
            removemeta.setDisplayName(RemovePositionString);
            removemeta.setLore(Arrays.asList(
                    allowedToRemovePosition.contains(player) ? "§4§lCAREFUL! §7Clicking a position instantly deletes it!" : "§7By clicking this, the position remove mode will be enabled.",
                    allowedToRemovePosition.contains(player) ? "§cClick again to turn off remove mode." : "§eClick to remove a position."
            ));
        }
        remove.setItemMeta(removemeta);

        ItemStack swap = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzY4N2EyYmNhZjgzZWE4YTMxNzRkMDNkMzkwMDk5MWI2N2U2NWM4Y2ExY2M0ZDk1YTBiMmNiNzE3OTY3YTYyNyJ9fX0=");
        ItemMeta swapmeta = swap.getItemMeta();
        if (swapmeta != null) {
            swapmeta.setDisplayName(ReorderPositionsString);
            swapmeta.setLore(Arrays.asList(
                    allowedToReorderPositions.contains(player) ? "§4§lCAREFUL! §7Clicking a position instantly starts the reorder process!" : "§7By clicking this, the position reorder mode will be enabled.",
                    allowedToReorderPositions.contains(player) ? "§cClick again to turn off reorder mode." : "§eClick to start reordering"
            ));
        }
        swap.setItemMeta(swapmeta);


        // With 54 slots these offsets put back at 48, add at 50, remove at 51 and reorder at 52,
        // leaving panes at 45–47, 49 and 53.
        inventory.setItem(inventory.getSize()-6, back);
        inventory.setItem(inventory.getSize()-4, add);
        inventory.setItem(inventory.getSize()-3, remove);
        inventory.setItem(inventory.getSize()-2, swap);

        // Players with no entry in the map see scene 1; if that scene is missing from the config,
        // only the control row is shown.
        final int scene = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 1);

        if (CutScene.config.contains("scenes."+scene)) {
            final String scenePath = "scenes."+scene;
            int i = 1;

            // Positions are numbered from 1 and read until the first missing "posN" key, so a gap
            // hides every later position. Only the first 45 fit above the bottom row.
            for (; i <= inventory.getSize()-9 && CutScene.config.contains(scenePath+".pos"+i); i++) {
                String pathStyle = CutScene.config.getString(scenePath+".pos"+i+".pathStyle",
                        CutScene.config.getString(scenePath+".pos"+i+".pathStyle", "Spin Fade"));
                int viewDuration = CutScene.config.getInt(scenePath+".pos"+i+".viewDuration", 0);

                // Coordinates are read as doubles and later cast to int, which truncates toward
                // zero, so -3.9 is shown as -3.
                double x = CutScene.config.getDouble(scenePath+".pos"+i+".X", 0);
                double y = CutScene.config.getDouble(scenePath+".pos"+i+".Y", 0);
                double z = CutScene.config.getDouble(scenePath+".pos"+i+".Z", 0);
                double pitch = CutScene.config.getDouble(
                        scenePath+".pos"+i+".Pitch", 0);
                double yaw = CutScene.config.getDouble(scenePath+".pos"+i+".Yaw", 0);
                // -1 marks a missing per-position speed, so a stored ISpeed of -1 also falls back;
                // with no scene speed the default is 3.
                int speed = CutScene.config.getInt(scenePath+".pos"+i+".ISpeed", -1);

                // No speed of its own: fall back to the scene speed
                if (speed == -1) {
                    speed = CutScene.config.getInt(scenePath+".speed", 3);
                }

                // Position i goes in slot i-1, so pos1 fills slot 0 and pos45 fills slot 44, the
                // last slot above the control row; yaw and pitch are truncated to whole numbers
                // before display.
                inventory.setItem(i-1, PositionItem(i, pathStyle, speed, viewDuration, (int)x, (int)y, (int)z, (int)yaw, (int)pitch,
                        CutScene.config.getString(scenePath+".pos"+i+".Note", "None")));
            }
        }

        // Opening happens only after every slot is set, so the player sees the complete menu at
        // once.
        player.openInventory(inventory);
    }
}
