/*
 * Handles clicks in the actions menu and the chat reply that may follow one of them. A click on an
 * action item records that action's config key in IDMap for the clicking player; the key is a
 * per-type prefix plus the clicked slot. A right click then removes that key's section under the
 * player's current scene, saves the config and reopens the menu. A left click on a title item sets
 * the titleStayMD metadata, and chat() then reads the player's next message as the title's stay
 * time in seconds, using the same scene number and IDMap key. A left click on a sound item sends a
 * clickable chat prompt and stores the sound's config path in allowedToSetCustomSound.
 */
package us.zenravio.cutscene.Listener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

import us.zenravio.cutscene.Inventory.ActionsInventory;
import us.zenravio.cutscene.Main.CutScene;

public class ActionEditListener implements Listener {

    /**
     * Used both as the metadata key and as its value; while a player carries it, chat() consumes
     * their messages as a number.
     */
    public static String titleStayMD = "titleStayMD";
    /**
     * Last action key clicked by each player, such as "titleID3" for paper in slot 3. Each new
     * click overwrites the entry, this class never removes it, and chat() reads it again to know
     * which title's stay time to write.
     */
    public static HashMap<UUID, String> IDMap = new HashMap<>();

    /**
     * Closes the menu so the player can type, then flags them with the metadata that chat()
     * checks. The action key must already be in IDMap when this runs.
     */
    public void handleHowLongTitleStay(Player player) {
        player.closeInventory();
        player.setMetadata(titleStayMD, new FixedMetadataValue(CutScene.plugin, titleStayMD));
        player.sendTitle("§a§lNUMBER!", "§7Type a number in chat.");
        player.sendMessage(CutScene.PluginPrefix + "§7How long should the title be §avisible §7on the screen? In seconds.");
    }

    @EventHandler
    public void click(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        FileConfiguration config = CutScene.plugin.getConfig();
        // Scene number the player is editing, falling back to 0 when they have no entry in
        // shortSaveSlotMap.
        int sceneID = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        if (event.getCurrentItem() == null) return;
        if (event.getCurrentItem().getItemMeta() == null) return;

        // Only the actions menu is handled, matched by its title ignoring case.
        if (event.getView().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
            // Items in the player's own inventory below the menu are no actions, and their slot
            // numbers are no action IDs.
            if (event.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;

            ItemStack item = event.getCurrentItem();

            //Title Label
            if (item.getType().equals(Material.PAPER)) {
                // The slot number becomes part of the config key: paper in slot 3 gives
                // "titleID3", so a right click removes "scenes.<scene>.titleID3". Other click
                // types, such as shift clicks, only record this key.
                IDMap.put(player.getUniqueId(), "titleID" + event.getSlot());
                //Change Time
                if (event.getClick().equals(ClickType.LEFT)) handleHowLongTitleStay(player);
                //Delete Title
                if (event.getClick().equals(ClickType.RIGHT)) {
                    // Setting a path to null removes the whole action section from the config.
                    // Reopening the menu afterwards redraws it without the deleted item.
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            //Command Label
            if (item.getType().equals(Material.COMMAND_BLOCK)) {
                IDMap.put(player.getUniqueId(), "commandID" + event.getSlot());
                //Delete Command
                if (event.getClick().equals(ClickType.RIGHT)) {
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            //Send Message Label
            if (item.getType().equals(Material.OAK_SIGN)) {
                IDMap.put(player.getUniqueId(), "sendMessageID" + event.getSlot());
                //Delete Message
                if (event.getClick().equals(ClickType.RIGHT)) {
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            //Explosion
            if (item.getType().equals(Material.END_CRYSTAL)) {
                IDMap.put(player.getUniqueId(), "createExplosionID" + event.getSlot());
                //Delete Explosion
                if (event.getClick().equals(ClickType.RIGHT)) {
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            //Player Head
            if (item.getType().equals(Material.PLAYER_HEAD)) {
                //Delete Player
                if (event.getClick().equals(ClickType.RIGHT)) {
                    // Player heads record no IDMap entry; the item's display name is used directly
                    // as the key under the scene.
                    config.set("scenes." + sceneID + "." + event.getCurrentItem().getItemMeta().getDisplayName(), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            if (item.getType().equals(Material.BLAZE_ROD)) {
                IDMap.put(player.getUniqueId(), "actionBarID" + event.getSlot());
                //Delete Action Bar
                if (event.getClick().equals(ClickType.RIGHT)) {
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            if (item.getType().equals(Material.PRISMARINE_SHARD)) {
                IDMap.put(player.getUniqueId(), "createLightningID" + event.getSlot());
                //Delete Lightning
                if (event.getClick().equals(ClickType.RIGHT)) {
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
            }

            if (item.getType().equals(Material.JUKEBOX)) {
                IDMap.put(player.getUniqueId(), "soundID" + event.getSlot());
                //Delete Sound
                if (event.getClick().equals(ClickType.RIGHT)) {
                    config.set("scenes." + sceneID + "." + IDMap.getOrDefault(player.getUniqueId(), null), null);
                    CutScene.plugin.saveConfig();
                    player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1f, 0.1f);
                    ActionsInventory.Inventory(player);
                }
                if (event.getClick().equals(ClickType.LEFT)) {
                    // Same key as the IDMap entry above plus ".sound"; for example, slot 5 in
                    // scene 2 gives "scenes.2.soundID5.sound".
                    startCustomSoundProcess(player, "scenes." + sceneID + ".soundID" + event.getSlot() + ".sound");
                }
            }
        }
    }

    /**
     * Config path of the sound each player is about to set, keyed by UUID and filled by
     * startCustomSoundProcess.
     */
    public static Map<UUID, String> allowedToSetCustomSound = new HashMap<>();

    private static void startCustomSoundProcess(Player player, String path) {
        player.closeInventory();
        player.sendMessage(CutScene.PluginPrefix + "§7You can select all available sounds by tabbing or typing them correctly.");

        //BASE
        TextComponent prefix = new TextComponent(CutScene.PluginPrefix);
        TextComponent text = new TextComponent("§eTo start the custom sound process click ");

        //CLICKABLE COMPONENT
        TextComponent startButton = new TextComponent("§a§l[START]");
        // SUGGEST_COMMAND only places the command text in the player's chat input; the player
        // still has to send it.
        startButton.setClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ("/kingscenes-css")));
        startButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aSTART").create()));

        player.spigot().sendMessage(ChatMessageType.CHAT, new BaseComponent[]{prefix, text, startButton});

        // Stored after the prompt is sent; a second sound click by the same player replaces the
        // path.
        allowedToSetCustomSound.put(player.getUniqueId(), path);
    }

    @EventHandler
    public void chat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        FileConfiguration config = CutScene.plugin.getConfig();

        // Only players flagged by handleHowLongTitleStay are handled. Cancelling the event keeps
        // their number out of public chat.
        if (player.hasMetadata(titleStayMD)) {
            event.setCancelled(true);
            try {
                int sceneID = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
                String actionKey = IDMap.getOrDefault(player.getUniqueId(), null);
                // Colour codes are stripped first, so "§a15" parses as 15. Decimals such as "1.5"
                // and words throw NumberFormatException, while negative whole numbers are
                // accepted.
                int seconds = Integer.parseInt(event.getMessage().replaceAll("§.", ""));
                // The config is written in a main-thread task, not on the chat thread.
                Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                    config.set("scenes." + sceneID + "." + actionKey + ".titleStay", seconds);
                    CutScene.plugin.saveConfig();
                });
                player.sendTitle("§a§lSAVED!", "§7...", 10, 30, 10);
                player.sendMessage(CutScene.PluginPrefix + "§7Great! §a" + actionKey + " §7will stay for: §a" + seconds + "§7s.");
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
                // Reopens the actions menu one second (20 ticks) later, on the main thread.
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> ActionsInventory.Inventory(player), 20L);
                // The flag is removed only after a successful parse. On failure it stays, so the
                // player's next message is tried again.
                player.removeMetadata(titleStayMD, CutScene.plugin);
            } catch (NumberFormatException e) {
                player.sendMessage(CutScene.PluginPrefix + "§cCould'nt read this number! :/");
                player.playSound(player.getLocation(), Sound.ENTITY_COW_AMBIENT, 1f, 0.1f);
            }
        }
    }

}
