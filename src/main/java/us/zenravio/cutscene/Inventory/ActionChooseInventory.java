/*
 * Builds and opens a 36-slot chest menu where a player picks the kind of cutscene action to add.
 * Every slot is first filled with a blank glass pane. Eight action items then go into the second
 * row, a back arrow into slot 32 and a trigger-mode item into slot 30. The static map
 * getTriggerMode holds each player's mode by UUID. This menu only reads it to label the mode, and
 * ActionSoundInventory reads the same map to decide whether a typed number is a second or a
 * position.
 */
package us.zenravio.cutscene.Inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import us.zenravio.cutscene.Main.ItemBuilder;

public class ActionChooseInventory {

    public static String ActionChooseInventoryTitleString = "§7Choose An Action";
    /**
     * The § pairs are Minecraft color and format codes stored inside the string, so any exact
     * comparison against these names has to include them.
     */
    public static String ActionCreateString = "§b➟ §aCreate A Title";
    public static String ActionPerformCommandString = "§b➟ §aPerform Command";
    public static String SendMessageString = "§b➟ §aSend Chat Message";
    public static String CreateExplosionString = "§b➟ §aCreate Explosion";
    public static String CreateNPCString = "§b➟ §aCreate NPC";
    public static String CreateActionBarMessage = "§b➟ §6Create ActionBar Message";
    public static String CreateLightningString = "§b➟ §3Create Lightning";
    public static String PlaySoundString = "§b➟ §3Play Sound";

    public static String ActionTriggerMode = "§8➟ §bAction Trigger Mode";

    /**
     * Per-player trigger mode keyed by UUID: true means actions are placed by cutscene position,
     * false or no entry means by second.
     */
    public static Map<UUID, Boolean> getTriggerMode = new HashMap<>();

    /**
     * The whole menu is rebuilt on every call, so the mode label and the player head show the
     * state at the moment of opening.
     */
    public static void Inventory(Player p) {
        Inventory inv = Bukkit.createInventory(p, 4*9, ActionChooseInventoryTitleString);


        // Filler goes in first so that every slot not overwritten below shows a pane instead of
        // being empty. The later setItem calls replace panes in place.
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§e").build());
        }

        ItemStack PaperSign = new ItemStack(Material.PAPER);
        // getItemMeta hands back a copy, so the name and lore set below only take effect through
        // the setItemMeta call after the block. Each hand-built item repeats this pattern.
        ItemMeta PaperSignMeta = PaperSign.getItemMeta();
        if (PaperSign.getItemMeta() != null) {
            PaperSignMeta.setDisplayName(ActionCreateString);
            PaperSignMeta.setLore(Arrays.asList("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE"));
        }
        PaperSign.setItemMeta(PaperSignMeta);

        ItemStack CommandBlock = new ItemStack(Material.COMMAND_BLOCK);
        ItemMeta CommandBlockMeta = CommandBlock.getItemMeta();
        if (CommandBlock.getItemMeta() != null) {
            CommandBlockMeta.setDisplayName(ActionPerformCommandString);
            CommandBlockMeta.setLore(Arrays.asList("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE"));
        }
        CommandBlock.setItemMeta(CommandBlockMeta);

        ItemStack SignTextMsg = new ItemStack(Material.OAK_SIGN);
        ItemMeta SignTextMsgMeta = SignTextMsg.getItemMeta();
        if (SignTextMsg.getItemMeta() != null) {
            SignTextMsgMeta.setDisplayName(SendMessageString);
            SignTextMsgMeta.setLore(Arrays.asList("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE"));
        }
        SignTextMsg.setItemMeta(SignTextMsgMeta);

        ItemStack CreateRandomExplosion = new ItemStack(Material.END_CRYSTAL);
        ItemMeta CreateRandomExplosionMeta = CreateRandomExplosion.getItemMeta();
        if (CreateRandomExplosion.getItemMeta() != null) {
            CreateRandomExplosionMeta.setDisplayName(CreateExplosionString);
            CreateRandomExplosionMeta.setLore(Arrays.asList("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE"));
        }
        CreateRandomExplosion.setItemMeta(CreateRandomExplosionMeta);

        ItemStack CreateNPC = new ItemStack(Material.PLAYER_HEAD);
        // A player head's meta is a SkullMeta, which allows setting an owner. Here the head shows
        // the skin of the player viewing the menu.
        SkullMeta CreateNPCMeta = (SkullMeta) CreateNPC.getItemMeta();
        if (CreateNPC.getItemMeta() != null) {
            CreateNPCMeta.setDisplayName(CreateNPCString);
            CreateNPCMeta.setLore(Arrays.asList("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE"));
            CreateNPCMeta.setOwningPlayer(p);
        }
        CreateNPC.setItemMeta(CreateNPCMeta);

        ItemStack CreateActionBarItem = new ItemStack(Material.BLAZE_ROD);
        ItemMeta CreateActionBarItemMeta = CreateActionBarItem.getItemMeta();
        if (CreateActionBarItem.getItemMeta() != null) {
            CreateActionBarItemMeta.setDisplayName(CreateActionBarMessage);
            CreateActionBarItemMeta.setLore(Arrays.asList("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE"));
        }
        CreateActionBarItem.setItemMeta(CreateActionBarItemMeta);

        ItemStack CreateLightning = new ItemBuilder(Material.PRISMARINE_SHARD).setDisplayName(CreateLightningString).addLore("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE").build();

        ItemStack PlaySoundAction = new ItemBuilder(Material.JUKEBOX).setDisplayName(PlaySoundString).addLore("§7This is an action that can appear", "§7while the player is in a cutscene.", "", "§e§lCLICK HERE").build();

        // Slots 9 to 16 are the whole second row of the 9-wide grid, and the on-screen order
        // differs from the order the items were built in.
        inv.setItem(9, PaperSign);
        inv.setItem(10, SignTextMsg);
        inv.setItem(11, CreateNPC);
        inv.setItem(12, CreateLightning);
        inv.setItem(13, CreateRandomExplosion);
        inv.setItem(14, CommandBlock);
        inv.setItem(15, CreateActionBarItem);
        inv.setItem(16, PlaySoundAction);

        // With 36 slots this lands in slot 32 of the bottom row, and the mode item below goes in
        // slot 30. Both positions move if the size changes.
        inv.setItem((inv.getSize()-4), new ItemBuilder(Material.ARROW).setDisplayName("§cBack").build());

        // The mode is read once, while the menu is built: no entry or false gives By Seconds, true
        // gives By Position. A changed mode only shows once the menu is opened again.
        inv.setItem((inv.getSize()-6), new ItemBuilder(Material.GOLDEN_HOE).setDisplayName(ActionTriggerMode).addLore("§7Configure if you want to create actions that will appear either at", "§7a specific second of the cutscene or when a specific", "§7position in the cutscene is triggered.", "", "§8➵ §7Trigger Mode§8: " + (getTriggerMode.getOrDefault(p.getUniqueId(), false) ? "§aBy Position" : "§aBy Seconds"), "§eClick to toggle.").build());

        p.openInventory(inv);
    }
}
