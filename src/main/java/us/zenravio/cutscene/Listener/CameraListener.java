/*
 * Runs the camera-type menu and the chat step after it, used when building a cutscene. A click in
 * the menu, found by its title, picks a mode by the clicked item's display name. The advanced mode
 * writes default settings for the scene slot from MainInventoryListener.shortSaveSlotMap and flags
 * the player with metadata. The flagged player's next chat message becomes the scene name. A
 * main-thread task then stores the inventory in saveHotbar and gives the toolkit items.
 */
package us.zenravio.cutscene.Listener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

import us.zenravio.cutscene.Inventory.CameraTypesInventory;
import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Main.CutScene;

public class CameraListener implements Listener {

    /*MANAGE THE PLAYER INVENTORY*/

    public static HashMap<UUID, ItemStack[]> saveHotbar = new HashMap<>();
    /**
     * Filled by AdvancedCameraEquip and holds Player objects, not UUIDs.
     */
    public static Set<Player> isCreatingAScene = new HashSet<>();



    /**
     * Added to the end of every toolkit item name, so a full name reads like "§eSave §8[§7Left
     * Click§8]".
     */
    public static String ActionString = " §8[§7Left Click§8]";
    public static String MakePositionItemString = "§eMake Position" + ActionString;
    public static String PlayPreviewString = "§ePlay Preview" + ActionString;
    public static String SpeedString = "§eSpeed" + ActionString;
    public static String SpinFadeString = "§eSpin fade" + ActionString;
    public static String SaveString = "§eSave" + ActionString;
    /**
     * Used as both the metadata key and its value. While present, the player's next chat message
     * is taken as a scene name.
     */
    public static String AdvancedCameraMD = "AdvancedCameraMD";

    /*THIS IS FOR THE ADVANCED CAMERA !*/
    public static void AdvancedCameraEquip(Player p) {
        // Each of the five tools is built the same way: create the stack, set the name from its
        // string when meta exists, then write the meta back.
        ItemStack MakePosition = new ItemStack(Material.ENDER_PEARL);
        ItemMeta MakePositionMeta = MakePosition.getItemMeta();
        if(MakePosition.getItemMeta() != null) {
            MakePositionMeta.setDisplayName(MakePositionItemString);
        }
        MakePosition.setItemMeta(MakePositionMeta);

        ItemStack PlayPreview = new ItemStack(Material.FIREWORK_ROCKET);
        ItemMeta PlayPreviewMeta = PlayPreview.getItemMeta();
        if(PlayPreview.getItemMeta() != null) {
            PlayPreviewMeta.setDisplayName(PlayPreviewString);
        }
        PlayPreview.setItemMeta(PlayPreviewMeta);

        ItemStack Speed = new ItemStack(Material.DIAMOND_BOOTS);
        ItemMeta SpeedMeta = Speed.getItemMeta();
        if(Speed.getItemMeta() != null) {
            SpeedMeta.setDisplayName(SpeedString);
        }
        Speed.setItemMeta(SpeedMeta);

        ItemStack SpinFade = new ItemStack(Material.OAK_BUTTON);
        ItemMeta SpinFadeMeta = SpinFade.getItemMeta();
        if(SpinFade.getItemMeta() != null) {
            SpinFadeMeta.setDisplayName(SpinFadeString);
        }
        SpinFade.setItemMeta(SpinFadeMeta);

        ItemStack Save = new ItemStack(Material.BLAZE_ROD);
        ItemMeta SaveMeta = Save.getItemMeta();
        if(Save.getItemMeta() != null) {
            SaveMeta.setDisplayName(SaveString);
        }
        Save.setItemMeta(SaveMeta);

        //put the players items in a hashmap to not loose his items and set the items to his inv !!!
        saveHotbar.put(p.getUniqueId(), p.getInventory().getContents()); //here we save the items
        // The contents are stored under the player's UUID before clearing, so the items can be
        // kept; a later call for the same player replaces that entry.
        p.getInventory().clear(); //we remove all items
        //we set the new items to his inv
        p.getInventory().setItem(1, MakePosition);
        p.getInventory().setItem(4, PlayPreview);
        p.getInventory().setItem(3, Speed);
        p.getInventory().setItem(5, SpinFade);
        p.getInventory().setItem(7, Save);

        isCreatingAScene.add(p); //save that he is in a scene
        p.sendMessage(CutScene.PluginPrefix + "§a§lLETS GO! §7After saving this cutscene, you’ll have full control over the Kingscene. This is just a basic creation toolkit.");
        // Volume 1, pitch 2.
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 2);


    }

    /**
     * Writes a full default set under "scenes.<SceneID>." and saves the file at once, overwriting
     * any values already there. For example, SceneID 3 gives "scenes.3.speed" = 1.
     */
    public static void saveAdvancedCameraStuff(Player p, int SceneID, String name) {
        FileConfiguration config = CutScene.plugin.getConfig();
        config.set("scenes." + SceneID + ".cameraType", "Advanced Camera");
        // Taken from the player's world at the moment of the menu click.
        config.set("scenes." + SceneID + ".world", p.getWorld().getName());
        config.set("scenes." + SceneID + ".time", 0);
        config.set("scenes." + SceneID + ".blockBreak", "None");
        config.set("scenes." + SceneID + ".walkOnBlock", "None");
        config.set("scenes." + SceneID + ".playOnJoin", false);
        config.set("scenes." + SceneID + ".statusBlockBreak", false);
        config.set("scenes." + SceneID + ".statusWalkOnBlock", false);
        config.set("scenes." + SceneID + ".statusOpenChest", false);
        config.set("scenes." + SceneID + ".statusTeleportEnd", false);
        config.set("scenes." + SceneID + ".statusNearLocation", false);
        config.set("scenes." + SceneID + ".xEnd", 0);
        config.set("scenes." + SceneID + ".yEnd", 0);
        config.set("scenes." + SceneID + ".zEnd", 0);
        config.set("scenes." + SceneID + ".pitchEnd", 0);
        config.set("scenes." + SceneID + ".yawEnd", 0);
        config.set("scenes." + SceneID + ".xNearLocation", 0);
        config.set("scenes." + SceneID + ".yNearLocation", 0);
        config.set("scenes." + SceneID + ".zNearLocation", 0);
        config.set("scenes." + SceneID + ".rangeNearLocation", 0);
        config.set("scenes." + SceneID + ".playOnce", false);
        config.set("scenes." + SceneID + ".song", "None");
        config.set("scenes." + SceneID + ".statusSong", false);
        // Spin fade is the only status flag that starts enabled. Speed and onJoinDelay start at 1.
        config.set("scenes." + SceneID + ".statusSpinFade", true);
        config.set("scenes." + SceneID + ".speed", 1);
        config.set("scenes." + SceneID + ".onJoinDelay", 1);
        config.set("scenes." + SceneID + ".statusRessourcePack", false);
        config.set("scenes." + SceneID + ".name", name);
        CutScene.plugin.saveConfig();
    }


    @EventHandler
    public void click(final InventoryClickEvent e) {
        // Cast assumes the clicker is a Player.
        final Player p = (Player) e.getWhoClicked();
        final ItemStack item = e.getCurrentItem();

        // An empty slot gives a null item, so this check must come before the meta read.
        if(e.getCurrentItem() == null) return;
        if(item.getItemMeta() == null) return;

        // The menu is matched only by its view title, ignoring case.
        if(e.getView().getTitle().equalsIgnoreCase(CameraTypesInventory.CameraInventoryString)) {
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1, 2); //Click Sound
            // Cancelling keeps menu items from being taken out.
            e.setCancelled(true);

            // A player with no stored slot falls back to scene 0.
            int SceneId = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
            // Easy Camera
            if(item.getItemMeta().getDisplayName().equalsIgnoreCase(CameraTypesInventory.EasyCameraString)) {
               p.closeInventory();
               // Easy camera only sets the selectSceneNameMD flag; it writes no config here.
               p.setMetadata(MainInventoryListener.selectSceneNameMD, new FixedMetadataValue(CutScene.plugin, MainInventoryListener.selectSceneNameMD));
               p.sendTitle("§a§lName Required", "§7Type something in chat.", 10, 40, 10);
               p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
            }
            // Advanced Camera
            if(item.getItemMeta().getDisplayName().equalsIgnoreCase(CameraTypesInventory.AdvancedCameraString)) {
                p.closeInventory();
                // typeChat reads this flag.
                p.setMetadata(CameraListener.AdvancedCameraMD, new FixedMetadataValue(CutScene.plugin, CameraListener.AdvancedCameraMD));
                p.sendTitle("§a§lName Required", "§7Type something in chat.", 10, 40, 10);
                p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                // Defaults are written now with name "None", so the scene entry exists even if no
                // name is ever typed.
                saveAdvancedCameraStuff(p, SceneId, "None");
            }
            //Collections
            if(item.getItemMeta().getDisplayName().equalsIgnoreCase(CameraTypesInventory.CollectionString)) {
                // Marks slot SceneId in the "collections" section through CutScene.config, then
                // saves through the plugin.
                CutScene.config.set("collections." + SceneId, true);
                CutScene.plugin.saveConfig();
                p.closeInventory();
                p.sendTitle("§a§lCollection Created!", "", 10, 30, 10);
                // Reopens the main menu right after closing this one.
                MainInventory.CutsceneInventory(p);
            }
            //Close inventory
            if(item.getItemMeta().getDisplayName().equalsIgnoreCase(MainInventory.CloseInventoryString)) {
                p.closeInventory();
            }
        }
    }

    /*Here we type and save the stuff*/
    @EventHandler
    public void typeChat(final AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        FileConfiguration config = CutScene.plugin.getConfig();

        // Chat from unflagged players passes through untouched.
        if(p.hasMetadata(CameraListener.AdvancedCameraMD)) {
            // Cancelled so the typed name is not broadcast.
            e.setCancelled(true);
            // The chat event runs off the main thread, so the name is saved and the toolkit given
            // in a main-thread task. The flag is checked again there.
            Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                // If two messages are queued, the first task removes the flag, so the second
                // returns here and the toolkit is not given twice.
                if(!p.hasMetadata(CameraListener.AdvancedCameraMD)) return;
                // The slot is read when the task runs, not when the message arrived.
                int SceneId = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
                // Strips each "§" plus the character after it, so "§aIntro" is stored as "Intro".
                config.set("scenes." + SceneId + ".name", e.getMessage().replaceAll("§.", ""));
                CutScene.plugin.saveConfig();

                // A new name marks the scene as not yet previewed.
                config.set("scenes." + SceneId + ".previewed", false);
                CutScene.plugin.saveConfig();

                p.sendTitle("§e§lAdvanced Camera", "§aEnabled", 20, 40, 20);

                // SET THE ITEMS FOR THE ADVANCED CAMERA
                AdvancedCameraEquip(p);
                // Removed after equipping, so the player's next message is ordinary chat.
                p.removeMetadata(AdvancedCameraMD, CutScene.plugin);
            });
        }
    }

    /**
     * Registered for quit events but has an empty body, so leaving changes neither saveHotbar nor
     * isCreatingAScene.
     */
    @EventHandler
    public void onQuit(final PlayerQuitEvent e) {

    }

}
