/*
 * Builds and opens a 54-slot chest menu in which a player picks the start animation of one
 * cutscene. The cutscene is the one recorded for the player in
 * MainInventoryListener.shortSaveSlotMap. Its current choice is read from the plugin config under
 * scenes.<id>.startAnimation, and the item whose name matches gets the AlreadySelectedString
 * suffix. Opening the menu can also write to the config, because a missing entry is stored as
 * "None" and saved on the spot.
 */
package us.zenravio.cutscene.Inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CustomSkull;
import us.zenravio.cutscene.Main.CutScene;

/**
 * Class for the Animation Inventory GUI
 */

public class AnimationInventory {
    /**
     * The animation strings are both the item names and the values compared with
     * scenes.<id>.startAnimation, so editing one here changes which stored value marks an item as
     * selected.
     */
    public static String AnimationInventoryTitleString = "§7Choose an animation";
    public static String AlreadySelectedString = " §c§l(ALREADY SELECTED)";
    public static String RemoveAnimationString = "§cRemove animation";
    public static String RunItBackString = "§eRun it back";
    public static String ContinuumRiftString = "§5Continuum Rift";
    public static String CursedPathString = "§cCursed Path";
    public static String HappyBirthdayString = "§dHappy Birthday";
    public static String GoblinAttackString = "§2Goblin Attack";
    public static String BombAlertString = "§4Bomb Alert";

    /**
     * Method to display the Animation Inventory
     * @param player The player viewing the inventory
     */

    public static void Inventory(Player player) {
        // The six rows of nine work as follows: rows 0 and 5 (slots 0-8 and 45-53) form a glass
        // border, and the animation items sit in row 1.
        Inventory playerInventory = Bukkit.createInventory(player, 54, AnimationInventoryTitleString);
        // Get cutscene ID
        FileConfiguration fileConfiguration = CutScene.plugin.getConfig();
        // A player with no entry falls back to cutscene 0, so the menu then shows scene 0 and may
        // initialise that scene's entry.
        int cutsceneID = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        // Ui Item(s)
        ItemStack uiItem = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta uiItemMeta = uiItem.getItemMeta();
        if (uiItem.getItemMeta() != null) {
            uiItemMeta.setDisplayName("§7");
        }
        uiItem.setItemMeta(uiItemMeta);

        // Arrow Item
        ItemStack arrowItem = new ItemStack(Material.ARROW);
        ItemMeta arrowMeta = uiItem.getItemMeta();
        if (arrowItem.getItemMeta() != null) {
            arrowMeta.setDisplayName("§cBack");
        }
        arrowItem.setItemMeta(arrowMeta);

        // Remove Item
        ItemStack removeItem = new ItemStack(Material.BARRIER);
        ItemMeta removeMeta = removeItem.getItemMeta();
        if (removeItem.getItemMeta() != null) {
            removeMeta.setDisplayName(RemoveAnimationString);
        }
        removeItem.setItemMeta(removeMeta);

        // Ui Set Items
        for (int i = 0; i < 9; i++) {
            playerInventory.setItem(i, uiItem);
        }
        for (int i = 45; i < 54; i++) {
            playerInventory.setItem(i, uiItem);
        }

        // Currently selected animation of this scene
        String currentAnimation = fileConfiguration.getString("scenes." + cutsceneID + ".startAnimation");
        // A scene without a start animation is given "None" and saved immediately. "None" matches
        // no item name, so nothing is marked as selected.
        if (currentAnimation == null) {
            fileConfiguration.set("scenes." + cutsceneID + ".startAnimation", "None");
            CutScene.plugin.saveConfig();
            currentAnimation = "None";
        }

        // Run It Back Animation
        ItemStack runItBackItem = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta runItBackMeta = runItBackItem.getItemMeta();
        if (runItBackItem.getItemMeta() != null) {
            // The comparison ignores case but includes the colour code. A stored "§eRun it back"
            // marks this item, while "Run it back" without the code does not.
            runItBackMeta.setDisplayName(RunItBackString + (!currentAnimation.equalsIgnoreCase(RunItBackString) ? "" : AlreadySelectedString));
        }
        runItBackItem.setItemMeta(runItBackMeta);

        // Continuum Rift Animation
        ItemStack continuumRiftItem = new ItemStack(Material.ENDER_PEARL);
        ItemMeta continuumRiftMeta = continuumRiftItem.getItemMeta();
        if (continuumRiftItem.getItemMeta() != null) {
            continuumRiftMeta.setDisplayName(ContinuumRiftString + (!currentAnimation.equalsIgnoreCase(ContinuumRiftString) ? "" : AlreadySelectedString));
        }
        continuumRiftItem.setItemMeta(continuumRiftMeta);

        // Cursed Path Animation
        ItemStack cursedPathItem =  new ItemStack(Material.HOPPER_MINECART);
        ItemMeta cursedPathMeta = cursedPathItem.getItemMeta();
        if (cursedPathItem.getItemMeta() != null) {
            cursedPathMeta.setDisplayName(CursedPathString + (!currentAnimation.equalsIgnoreCase(CursedPathString) ? "" : AlreadySelectedString));
        }
        cursedPathItem.setItemMeta(cursedPathMeta);

        // Happy Birthday Animation
        ItemStack happyBirthdayItem = new ItemStack(Material.CAKE);
        ItemMeta happyBirthdayMeta = happyBirthdayItem.getItemMeta();
        if (happyBirthdayItem.getItemMeta() != null) {
            happyBirthdayMeta.setDisplayName(HappyBirthdayString + (!currentAnimation.equalsIgnoreCase(HappyBirthdayString) ? "" : AlreadySelectedString));
        }
        happyBirthdayItem.setItemMeta(happyBirthdayMeta);

        // Goblin Attack Animation
        ItemStack goblinAttackItem = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMzM4ZmU2MDM5NTM4Njk4NmVkOWU2ZTIxNWZmMmI5YTdmZjVkYTJhYTQxMTY2NjVhOTc4MmRkZmEwODdhYmRkZiJ9fX0=");
        ItemMeta goblinAttackMeta = goblinAttackItem.getItemMeta();
        if (goblinAttackMeta != null) {
            goblinAttackMeta.setDisplayName(GoblinAttackString + (!currentAnimation.equalsIgnoreCase(GoblinAttackString) ? "" : AlreadySelectedString));
        }
        goblinAttackItem.setItemMeta(goblinAttackMeta);

        // Bomb Alert Animation
        ItemStack bombAlertItem = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNzJlNDI0NmUxMTJlYmE2MTIxZjQ5ZWE2ZGU2ZDJmMjg4M2Y3MmVlMmIzODFkMzkyMjA5ZGY3YWJlZjIyNjVjNyJ9fX0=");
        ItemMeta bombAlertMeta = bombAlertItem.getItemMeta();
        if (bombAlertMeta != null) {
            bombAlertMeta.setDisplayName(BombAlertString + (!currentAnimation.equalsIgnoreCase(BombAlertString) ? "" : AlreadySelectedString));
        }
        bombAlertItem.setItemMeta(bombAlertMeta);

        // Animation Selector Set Items
        playerInventory.setItem(9, runItBackItem);
        playerInventory.setItem(10, continuumRiftItem);
        playerInventory.setItem(11, cursedPathItem);
        playerInventory.setItem(12, happyBirthdayItem);
        playerInventory.setItem(13, goblinAttackItem);
        playerInventory.setItem(14, bombAlertItem);

        // Control Point Set Items
        playerInventory.setItem(48, removeItem);
        playerInventory.setItem(50, arrowItem);

        // Opening inventory
        player.openInventory(playerInventory);
    }

}
