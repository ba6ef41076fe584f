/*
 * Builds and opens a 27-slot menu, first filled with black glass panes, that offers three ways to
 * create a cutscene plus a close button. The easy and collection items are made through
 * ItemBuilder, while the advanced and close items are built by setting their ItemMeta directly.
 */
package us.zenravio.cutscene.Inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Main.ItemBuilder;

/**
 * Class for the Camera Type inventory GUI
 */

public class CameraTypesInventory {
    /**
     * The title and item names are public statics, so other code can refer to the same
     * colour-coded text.
     */
    public static String CameraInventoryString = "§7Select To Proceed";
    public static String EasyCameraString = "§6✯ §eEasy Camera";
    public static String AdvancedCameraString = "§6✯ §eAdvanced Camera";
    public static String CollectionString = "§e✯ §6§lCollection Mode §c[BETA]";
    /**
     * Method to display the Camera Inventory
     * @param player The player interacting with the camera
     */

    public static void CameraInventory (Player player) {
        Inventory playerInventory = Bukkit.createInventory(player, 27, CameraInventoryString);
        // Every slot gets a pane first. The four items set afterwards replace the panes at 11, 13,
        // 15 and 22.
        for (int i = 0; i < playerInventory.getSize(); i++) {
            playerInventory.setItem(i, new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§e").build());
        }
        ItemStack easyCameraItem = new ItemBuilder(Material.DIAMOND).setDisplayName(EasyCameraString).addLore("", "§7Easy §8| §7Fast §8| §7Reliable", "", "§7Create an easy, fast and", "§7uncomplicated cutscene.", "", "§cNote: Some features may not be available for this camera.", "", "§eClick to create.").build();
        ItemStack collectionCameraItem = new ItemBuilder(Material.PAINTING).setDisplayName(CollectionString).addLore("",
                "§7By creating a collection, you can play multiple cutscenes.",
                "§7For example, one can start immediately after the previous one ends.",
                "",
                "§eClick to create.").build();
        ItemStack advancedCameraItem = new ItemStack(Material.BEACON);
        ItemMeta advancedCameraMeta = advancedCameraItem.getItemMeta();
        if (advancedCameraItem.getItemMeta() != null) {
            advancedCameraMeta.setDisplayName(AdvancedCameraString);
            advancedCameraMeta.setLore(Arrays.asList("", "§7Advanced §8| §7Precise §8| §7Kingscene", "", "§7Create an advanced, professional", "§7and precise kingscene.", "" , "§eClick to create."));
        }
        advancedCameraItem.setItemMeta(advancedCameraMeta);

        // Close Item
        ItemStack closeItem = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeItem.getItemMeta();
        // The close button takes its name from MainInventory.CloseInventoryString rather than from
        // a string in this class.
        closeMeta.setDisplayName(MainInventory.CloseInventoryString);
        closeMeta.setLore(Arrays.asList("", "§7Click to close!"));
        closeItem.setItemMeta(closeMeta);

        // Adding items to inventory
        playerInventory.setItem(11, easyCameraItem);
        playerInventory.setItem(13, collectionCameraItem);
        playerInventory.setItem(15, advancedCameraItem);
        playerInventory.setItem(22, closeItem);

        // Opening Inventory
        player.openInventory(playerInventory);
    }


}
