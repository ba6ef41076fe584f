/*
 * Holds only the title text for the title-creation menu.
 */
package us.zenravio.cutscene.Inventory;

public class TitleInventory {
    public static String TitleInventoryString = "§8Create a title";
}
