/*
 * Builds and opens a 27-slot chest menu for choosing one of six position transitions for a given
 * scene slot. Every slot is first filled with black glass panes. Six textured heads then overwrite
 * slots 10 to 15, a barrier labelled None goes in slot 21 and a Back arrow goes in slot 23. Each
 * head's label gets a red SELECTED suffix when the scene's stored transition matches that head's
 * name.
 */
package us.zenravio.cutscene.Inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Main.CustomSkull;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.ItemBuilder;

public class PositionTransitionInventory {
    public static String PositionTransitionInventoryTitle = "§7Position Transition Inventory";

    public static String SnapbackDisplayName = "§eSnapback";
    public static String FlowDisplayName = "§aFlow";
    public static String BeamUpDisplayName = "§bBeam Up";
    public static String ShakingDisplayName = "§6Shaking";
    public static String BlindnessDisplayName = "§5Blindness";
    public static String ThreeSixtyDisplayName = "§e360";

    /**
     * Builds a textured head through CustomSkull and gives it the label and a click hint in its
     * lore; if the head has no meta, the label and lore are skipped.
     */
    private static ItemStack SkullAsItem(String displayName, String texture) {
        ItemStack customSkull = CustomSkull.getCustomSkull(texture);
        ItemMeta meta = customSkull.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(displayName);
            meta.setLore(Arrays.asList("", "§eClick to select."));
        }
        customSkull.setItemMeta(meta);
        return customSkull;
    }

    /**
     * Gives the suffix only when the scene's stored positionTransition equals displayName ignoring
     * case, and otherwise appends nothing. The stored value is compared with the full display
     * name, colour codes included, so a stored "§aFlow" marks Flow. With no stored value the
     * default is the Snapback name, so a scene with nothing set shows Snapback as selected.
     */
    private static String SelectedString(String displayName, int slot) {
        String selectedTransition = CutScene.config.getString("scenes." + slot + ".positionTransition", SnapbackDisplayName);
        String SelectedString = "";
        if (selectedTransition.equalsIgnoreCase(displayName)) {
            SelectedString = " §c§l(SELECTED)";
        }
        return SelectedString;
    }

    public static void Inventory(Player player, int slot) {
        Inventory inventory = Bukkit.createInventory(player, 27, PositionTransitionInventoryTitle);

        // Filler goes in first so the later setItem calls replace it only where menu items belong.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§e").build());
        }

        // Each label is the fixed name plus its suffix, so the config is read once for every head.
        inventory.setItem(10, SkullAsItem(SnapbackDisplayName + SelectedString(SnapbackDisplayName, slot), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzQzMzJjZDgzNWQwNWJmY2EzZjBlZjQ0NWQ4MmNhMjEyY2Q5MTAyNDljYzczNzE2NTNhYjdiMjk3MGQxYzBmMyJ9fX0="));
        inventory.setItem(11, SkullAsItem(FlowDisplayName + SelectedString(FlowDisplayName, slot), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMWM5ZTZiZmRjYmUyOTdiNTNjZTFmMTI3YTJhZjNjYjk1Mzk0MTVjNDE4MTM4ZmQxYmRkYTU3MjQyYzY5ZWRkIn19fQ=="));
        inventory.setItem(12, SkullAsItem(BeamUpDisplayName + SelectedString(BeamUpDisplayName, slot), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNDk1MDg2OTVlZGVlODc3ZTFlNmQwYjE3MDUyMjA1NjRlYTk2N2YwYzFhNTczZjMzNzgwMmY2ZDFkYzUxYjBmIn19fQ=="));
        inventory.setItem(13, SkullAsItem(ShakingDisplayName + SelectedString(ShakingDisplayName, slot), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzdiN2MzNTkxODhhZTYzZmQ2MTY2NzNhM2FmY2ZkNGVkNWMxNDFlM2U3MmZkMjM3YjJmOWM1ZWE1YjViNGI2YyJ9fX0="));
        inventory.setItem(14, SkullAsItem(BlindnessDisplayName + SelectedString(BlindnessDisplayName, slot), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZTU1MGM0MTJhNWIzY2UzZTY3YzIwY2JkOGU4ZGU3YWQwMmQ3MjU1NDAwNmY5NTljN2E0MTI0NzE4MTdiODcyZiJ9fX0="));
        inventory.setItem(15, SkullAsItem(ThreeSixtyDisplayName + SelectedString(ThreeSixtyDisplayName, slot), "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTAwZDM0YTJjYTI4N2ZkMmMxMWJmZjE4M2VjMmJiMGY3ZThhYjlhMDZjNzBlOTY0NjBlYjY0ZGE3NGYxOWM2NiJ9fX0="));

        // With 27 slots this is slot 21, and the Back arrow below lands in slot 23, both on the
        // bottom row.
        inventory.setItem(inventory.getSize() - 6, new ItemBuilder(Material.BARRIER).setDisplayName("§cNone").build());

        inventory.setItem(inventory.getSize() - 4, new ItemBuilder(Material.ARROW).setDisplayName("§cBack").build());
        player.openInventory(inventory);
    }
}
