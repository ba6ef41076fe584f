/*
 * Builds a 36-slot menu listing the songs a cutscene can use, without opening it. Slot 4 holds a
 * glowing jukebox for the player's custom song. Its label is read from the config under the scene
 * number stored for the player in MainInventoryListener.shortSaveSlotMap, or scene 0 when the
 * player has no entry. Slots 9 to 26 hold eighteen note blocks, one for each built-in song,
 * labelled with name and duration, and slot 31 holds a Back arrow. Song names and durations are
 * public static fields, so the menu text comes straight from them.
 */
package us.zenravio.cutscene.Inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

public class SongInventory {
    public static String SongInvTitle = "§7Song Inventory";

    public static String AlreadySelectedString = " §c§l(SELECTED)";

    /**
     * Each song is a name and its length in seconds; the name becomes the item label and the
     * number is printed in its lore.
     */
    public static String SongEnding = "Ending";
    public static double SongEndingDuration = 18.3;

    public static String SongTheEntertainer = "The Entertainer";
    public static double SongTheEntertainerDuration = 242;

    public static String SongTownMarket = "Town Market";
    public static double SongTownMarketDuration = 76;

    public static String SongTetrisATheme = "Tetris A Theme";
    public static double SongTetrisAThemeDuration = 76;

    public static String SongFuerElise = "Fuer Elise";
    public static double SongFuerEliseDuration = 149;

    public static String SongLetitbe = "Letitbe";
    public static double SongLetitbeDuration = 222;

    public static String SongTobuPuzzle = "Tobu Puzzle";
    public static double SongTobuPuzzleDuration = 179;

    public static String SongXFiles = "XFiles";
    public static double SongXFilesDuration = 33;

    public static String SongZeldaThemeTune = "Zelda Theme Tune";
    public static double SongZeldaThemeTuneDuration = 137;

    /**
     * From here on durations are int. They widen to double when passed to SongStack, so 262 shows
     * as 262.0s while 18.3 above shows as 18.3s.
     */
    public static String HeyJude = "Hey Jude";
    public static int HeyJudeDuration = 262;

    public static String ItroPanda = "Itro - Panda";
    public static int ItroPandaDuration = 180;

    public static String JamesBondTheme = "James Bond Theme";
    public static int JamesBondThemeDuration = 89;

    public static String K391Earth = "K-391 - Earth";
    public static int K391EarthDuration = 208;

    public static String LuigisMansion = "Luigi's Mansion";
    public static int LuigisMansionDuration = 154;

    public static String NutcrackerDance = "Nutcracker Dance";
    public static int NutcrackerDanceDuration = 118;

    public static String TobuCandlyland = "Tobu - Candyland";
    public static int TobuCandlylandDuration = 210;

    public static String TobuJordanKelvin = "Tobu - Jordan Kelvin";
    public static int TobuJordanKelvinDuration = 189;

    public static String LastChristmas = "LastChristmas";
    public static int LastChristmasDuration = 214;

    /**
     * Makes a note block whose lore shows the duration plus the left-click select and right-click
     * preview hints. The duration is concatenated as a double, so whole numbers print with a
     * trailing .0. If the item has no meta, the name and lore are skipped.
     */
    public static ItemStack SongStack(String songString, double duration) {
        ItemStack songItem = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta songMeta = songItem.getItemMeta();

        if (songMeta != null) {
            songMeta.setDisplayName(songString);
            songMeta.setLore(Arrays.asList("",
                    "§7Duration: §a" + duration + "s",
                    "",
                    "§e✦ §6§lLEFT CLICK §8➦ §7Select this song.",
                    "§e✦ §6§lRIGHT CLICK §8➦ §7Preview."));
        }

        songItem.setItemMeta(songMeta);

        return songItem;
    }

    /**
     * Makes the jukebox entry for a custom song with the given label; its lore adds configure and
     * shift-click preview hints beyond those on the built-in songs.
     */
    public static ItemStack OwnSong(String songString) {
        ItemStack ownSongItem = new ItemStack(Material.JUKEBOX);
        ItemMeta ownSongMeta = ownSongItem.getItemMeta();

        if (ownSongMeta != null) {
            ownSongMeta.setDisplayName(songString);
            ownSongMeta.setLore(Arrays.asList(
                    "",
                    "§7Upload a custom .nbs file and play it!",
                    "",
                    "§e✦ §6§lLEFT CLICK §8➦ §7Select this song.",
                    "§e✦ §6§lRIGHT CLICK §8➦ §7Configure this song",
                    "",
                    "§e✦ §b§lSHIFT + CLICK §8➦ §7Preview.")
            );

            // Hiding enchantments while adding Silk Touch with the level restriction ignored gives
            // the item the enchanted glint without showing an enchantment line.
            ownSongMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            ownSongMeta.addEnchant(Enchantment.SILK_TOUCH, 1, true);
        }

        ownSongItem.setItemMeta(ownSongMeta);

        return ownSongItem;
    }

    public static Inventory Inventory(Player player) {
        Inventory songInventory = Bukkit.createInventory(player, 9 * 4, SongInvTitle);

        // Reads ownSong for the player's scene number, using scene 0 when the player has no entry;
        // a missing value makes the jukebox read None in red.
        String ownSong = CutScene.plugin.getConfig().getString("scenes." + MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0) + ".ownSong");
        songInventory.setItem(4, OwnSong(ownSong != null ? ownSong : "§cNone"));

        // Slots 9 through 26 fill the second and third rows exactly, with the eighteen songs in
        // order.
        songInventory.setItem(9, SongStack(SongEnding, SongEndingDuration));
        songInventory.setItem(10, SongStack(SongTheEntertainer, SongTheEntertainerDuration));
        songInventory.setItem(11, SongStack(SongTownMarket, SongTownMarketDuration));
        songInventory.setItem(12, SongStack(SongTetrisATheme, SongTetrisAThemeDuration));
        songInventory.setItem(13, SongStack(SongFuerElise, SongFuerEliseDuration));
        songInventory.setItem(14, SongStack(SongLetitbe, SongLetitbeDuration));
        songInventory.setItem(15, SongStack(SongTobuPuzzle, SongTobuPuzzleDuration));
        songInventory.setItem(16, SongStack(SongXFiles, SongXFilesDuration));
        songInventory.setItem(17, SongStack(SongZeldaThemeTune, SongZeldaThemeTuneDuration));
        songInventory.setItem(18, SongStack(HeyJude, HeyJudeDuration));
        songInventory.setItem(19, SongStack(ItroPanda, ItroPandaDuration));
        songInventory.setItem(20, SongStack(JamesBondTheme, JamesBondThemeDuration));
        songInventory.setItem(21, SongStack(K391Earth, K391EarthDuration));
        songInventory.setItem(22, SongStack(LuigisMansion, LuigisMansionDuration));
        songInventory.setItem(23, SongStack(NutcrackerDance, NutcrackerDanceDuration));
        songInventory.setItem(24, SongStack(TobuCandlyland, TobuCandlylandDuration));
        songInventory.setItem(25, SongStack(TobuJordanKelvin, TobuJordanKelvinDuration));
        songInventory.setItem(26, SongStack(LastChristmas, LastChristmasDuration));

        // BACK
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName("§cBack");
        backItem.setItemMeta(backMeta);

        // Slot 31 is the centre of the bottom row in this four-row menu.
        songInventory.setItem(31, backItem);

        // The caller must open the returned inventory itself.
        return songInventory;
    }
}
