/*
 * Builds and opens the 54-slot cutscene menu for a player from the "scenes" and "collections"
 * sections of the plugin config. It shows one of two pages, chosen from a per-player page map.
 * Page 1 shows entries whose numeric key is 0 to 44 in the matching slot, and page 2 shows keys of
 * 45 and up shifted down by 45. While each scene is read, checkWorld and checkCameraType fill in a
 * missing world or camera type in the config and report the outcome in chat. Empty slots in the
 * top five rows then receive create buttons one per tick, after the inventory has already been
 * opened.
 */
package us.zenravio.cutscene.Inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Main.CustomSkull;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.ItemBuilder;

@SuppressWarnings( {"NullableProblems", "UnstableApiUsage"} )
public class MainInventory {


    // The page number is appended to form the title, e.g. "§7Kingscenes Page 2"; the create-button
    // sound checks that the open title contains this prefix, so changing it also changes that
    // check.
    public static String MainInventoryTitle = "§7Kingscenes Page ";

    public static String CloseInventoryString = "§cClose";
    // Create buttons are named with this prefix plus a 1-based slot number, e.g. slot 6 on page 1
    // becomes "#7".
    public static String CreateString = "§6♛ §7Kingscenes Slot #§e";
    public static String MainInventoryNextPageString = "§cNext Page";
    public static String MainInventoryPreviousPageString = "§cPrevious Page";

    // Collection items take this name plus the 1-based collection ID, so config key "3" is shown
    // as "#4".
    public static String CollectionName = "§6♛ §eCollection #";

    // Does nothing when world is non-null. Otherwise, 3 ticks later, it closes the player's
    // inventory, stores the player's current world name as the scene's world, saves the config,
    // and 20 ticks after that reports success or failure.
    public static void checkWorld(Player player, String world, String ID) {
        FileConfiguration config = CutScene.plugin.getConfig();
        if (world == null) {
            // Scheduled 3 ticks ahead, so it runs after CutsceneInventory has finished and opened
            // the menu, and then closes that menu again.
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                player.closeInventory();
                player.sendMessage(CutScene.PluginPrefix + "§cFound a Cutscene from an older version.");
                player.sendMessage(CutScene.PluginPrefix + "§cTrying to update that Cutscene to v" + CutScene.PluginVersion + " §c...");
                config.set("scenes." + ID + ".world", player.getWorld().getName());
                CutScene.plugin.saveConfig();

                // Read back immediately after saving; the 20-tick task below only reports this
                // captured value and does not read the config again.
                String confWorld = config.getString("scenes." + ID + ".world");
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    if (confWorld != null) {
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                        player.sendMessage(CutScene.PluginPrefix + "§a§lSUCCESS! Your Cutscene got updated to v" + CutScene.PluginVersion);
                    } else {
                        player.sendMessage(CutScene.PluginPrefix + "§cERROR! Your Cutscene couldn't be updated to v" + CutScene.PluginVersion);
                    }
                }, 20);
            }, 3);
        }
    }

    // Follows the same delayed flow as checkWorld, but for the camera type: a scene with no pos1
    // entry is marked "Easy Camera", and one with pos1 is marked "Advanced Camera". It does
    // nothing when cameraType is already set.
    public static void checkCameraType(Player player, String cameraType, String firstPosition, String ID) {
        FileConfiguration config = CutScene.plugin.getConfig();
        if (cameraType == null) {
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                player.closeInventory();
                player.sendMessage(CutScene.PluginPrefix + "§cFound a Cutscene from an older version.");
                player.sendMessage(CutScene.PluginPrefix + "§cTrying to update that Cutscene to v" + CutScene.PluginVersion + " §c...");
                if (firstPosition == null) {
                    config.set("scenes." + ID + ".cameraType", "Easy Camera");
                    CutScene.plugin.saveConfig();
                } else {
                    config.set("scenes." + ID + ".cameraType", "Advanced Camera");
                    CutScene.plugin.saveConfig();
                }

                String confCamera = config.getString("scenes." + ID + ".cameraType");
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    if (confCamera != null) {
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
                        player.sendMessage(CutScene.PluginPrefix + "§a§lSUCCESS! Your Cutscene got updated to v" + CutScene.PluginVersion);
                    } else {
                        player.sendMessage(CutScene.PluginPrefix + "§cERROR! Your Cutscene couldn't be updated to v" + CutScene.PluginVersion);
                    }
                }, 20);
            }, 3);
        }
    }

    // Current menu page per player UUID; a player with no entry sees page 1. Pages other than 1
    // and 2 show only the bottom row of glass panes.
    public static Map<UUID, Integer> getPlayerMainInventoryPage = new HashMap<>();

    // Takes the player's page, lays out control items, scene items and collection items, schedules
    // the create-button animation, and opens the inventory. Opening the menu may also rewrite and
    // save the config through the two check methods.
    public static void CutsceneInventory(Player player) {
        int currentPage = (getPlayerMainInventoryPage.getOrDefault(player.getUniqueId(), 1));
        // Six rows: slots 0 to 44 hold content, and slots 45 to 53 form the control row.
        Inventory info = Bukkit.createInventory(player, 54, MainInventoryTitle + currentPage);
        FileConfiguration config = CutScene.plugin.getConfig();
        ItemStack next = new ItemBuilder(Material.ARROW)
                .setDisplayName(MainInventoryNextPageString)
                .build();
            ItemStack previous = new ItemBuilder(Material.ARROW)
                .setDisplayName(MainInventoryPreviousPageString)
                .build();

        // Set glass panes to bottom row
        for (int i = 45; i < 54; i++) {
            info.setItem(i, new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE)
                    .setDisplayName("§e")
                    .build());
        }

        // Page 1 offers the next-page arrow and page 2 the previous-page arrow; both go in slot 50
        // (54 - 4), and the close barrel goes in slot 48 (54 - 6), replacing glass panes placed
        // there.
        ItemStack altItem = currentPage == 1 ? next : previous;
        if (currentPage == 1) {
            ItemStack Close = new ItemBuilder(Material.BARREL)
                    .setDisplayName(CloseInventoryString)
                    .addLore("", "§7Click to close.")
                    .build();

            info.setItem(info.getSize() - 6, Close);
            info.setItem(info.getSize() - 4, altItem);

            if (config.contains("scenes")) {
                for (String IdCutscene : config.getConfigurationSection("scenes").getKeys(false)) {
                    // Keys must be integer strings, because Integer.parseInt throws
                    // NumberFormatException otherwise. Keys 0 to 44 map directly to slots, e.g.
                    // key "5" goes to slot 5 and is shown as ID 6.
                    if (Integer.parseInt(IdCutscene) <= 44) {
                        // Bukkit returns 0.0 for a missing time, so such a scene shows "0.0s" as
                        // its duration.
                        double finalduration = config.getDouble("scenes." + IdCutscene + ".time");
                        String cutsceneName = config.getString("scenes." + IdCutscene + ".name");
                        String world = config.getString("scenes." + IdCutscene + ".world");
                        String cameraType = config.getString("scenes." + IdCutscene + ".cameraType");
                        String firstPosition = config.getString("scenes." + IdCutscene + ".pos1");

                        // checks for world and cameratype
                        checkCameraType(player, cameraType, firstPosition, IdCutscene);
                        // Both checks receive the raw config values, before the null camera type
                        // is replaced with a placeholder below.
                        checkWorld(player, world, IdCutscene);

                        int finalID = Integer.parseInt(IdCutscene);
                        // Checks whether cutscene has an advanced or easy camera
                        if (cameraType == null) {
                            // The placeholder only keeps equalsIgnoreCase from running on null. It
                            // matches neither branch, so a scene without a camera type gets no
                            // item on this opening, and its slot stays free for a create button.
                            cameraType = "§4§l???";
                        }
                        // Easy-camera scenes are shown as a diamond whose lore lists the click
                        // actions, world, camera type, 1-based ID and the duration rounded to one
                        // decimal, e.g. 12.34 becomes "12.3s".
                        if (cameraType.equalsIgnoreCase("Easy Camera")) {
                            ItemStack Diamond = new ItemBuilder(Material.DIAMOND)
                                    .setDisplayName("§e➨ §6" + cutsceneName)
                                    .addLore("",
                                            "§e✯ §7Play Cutscene  §a§lLEFT CLICK",
                                            "§e✯ §7Cutscene options  §e§lRIGHT CLICK",
                                            "§e➦ §7World: §a" + (world != null ? world : "§cNone") + " §e§lSHIFT + LEFT CLICK",
                                            "§e➦ §7CameraType: §b" + cameraType,
                                            "§e➦ §7Cutscene ID§8: §a§l" + (finalID + 1),
                                            "",
                                            "§2✯ §7Estimated Duration: §a" + String.format("%.1f", finalduration) + "s", "",
                                            "§6☣ §cDelete §c§lSHIFT + RIGHT CLICK")
                                    .build();
                            info.setItem(Integer.parseInt(IdCutscene), Diamond);
                        }
                        if (cameraType.equalsIgnoreCase("Advanced Camera")) {
                            // Advanced-camera scenes use the head item returned by
                            // CustomSkull.getCustomSkull for this fixed texture string. The lore
                            // is built by hand on its ItemMeta but has the same lines as the
                            // easy-camera item.
                            ItemStack AdvancedCam = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmNiNjExOGIxMWUwNTY0NjZhNWM2YzVkYzVlYjkyNmY3NGE1MGQ1Njk0OWIxYzIzNGFhZWMzOTlkMWE0OGRiMyJ9fX0=");

                            ItemMeta meta = AdvancedCam.getItemMeta();
                            meta.setDisplayName("§e➨ §6" + cutsceneName);
                            List<String> Lore = new ArrayList<>();
                            Lore.add("");
                            Lore.add("§e✯ §7Play Cutscene  §a§lLEFT CLICK");
                            Lore.add("§e✯ §7Cutscene options  §e§lRIGHT CLICK");
                            Lore.add("§e➦ §7World: §a" + (world != null ? world : "§cNone") + " §e§lSHIFT + LEFT CLICK");
                            Lore.add("§e➦ §7CameraType: §b" + cameraType);
                            Lore.add("§e➦ §7Cutscene ID§8: §a§l" + (finalID + 1));
                            Lore.add("");
                            Lore.add("§2✯ §7Estimated Duration: §a" + String.format("%.1f", finalduration) + "s");
                            Lore.add("");
                            Lore.add("§6☣ §cDelete §c§lSHIFT + RIGHT CLICK");
                            meta.setLore(Lore);
                            AdvancedCam.setItemMeta(meta);

                            info.setItem(Integer.parseInt(IdCutscene), AdvancedCam);
                        }
                    }
                }
            }
            // COLLECTION SYSTEM
            if (config.contains("collections")) {
                // Each collection key is parsed as an integer and counted by the keys under its
                // "scenes" subsection; a collection without that subsection shows 0 cutscenes.
                for (String id : config.getConfigurationSection("collections").getKeys(false)) {
                    int collectionID = Integer.parseInt(id);
                    int howMuch = 0;
                    if (config.contains("collections." + collectionID + ".scenes")) {
                        for (String sceneKey : config.getConfigurationSection("collections." + collectionID + ".scenes").getKeys(false)) {
                            howMuch++;
                        }
                    }
                    // Collections share the scene slot numbering; those with ID 0 to 44 are placed
                    // here, after the scene items.
                    if (collectionID <= 44) {
                        info.setItem(collectionID, new ItemBuilder(Material.ITEM_FRAME)
                                .setDisplayName(CollectionName + (collectionID + 1))
                                .addLore("","§7- Collection ID §a#" + (collectionID + 1),
                                        "§7Contains: §e" + howMuch + " §7cutscenes.",
                                        "",
                                        "§eConfigure §e§lLEFT CLICK §8| §cDelete §c§lRIGHT CLICK",
                                        "§6§lSHIFT + CLICK to start.")
                                .build());
                    }
                }
            }
            // COLLECTION SYSTEM END
            // time delay for "Create cutscene" item
            int delay = 0;
            // Schedules one task per content slot, with slot i after i ticks, so buttons appear in
            // order from slot 0 to slot 44 over about two seconds.
            for (int i = 0; i < 45; i++) {
                final int finalI = i;
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    ItemStack Create = new ItemBuilder(Material.JUNGLE_BUTTON)
                            .setDisplayName(CreateString + (finalI + 1))
                            .addLore("",
                                    "§7By clicking this, you can choose between creating a",
                                    "§7collection, an easy cutscene, or an advanced cutscene.",
                                    "",
                                    "§eClick to start.")
                            .build();

                    // SMART ANIMATION
                    if (info.getItem(finalI) == null) {
                        // Only slots still empty when the task runs get a button, so the scene and
                        // collection items placed earlier in this method are not overwritten.
                        info.setItem(finalI, Create);
                        // Sound pitch is random in the range 1 to 2, so the clicks vary as the
                        // buttons appear.
                        float random = 1 + SaveStuff.random.nextFloat();
                        // The sound plays only while the player's open view carries the menu title
                        // prefix. If the menu is closed, the remaining tasks still fill the
                        // inventory object without any sound.
                        if (player.getOpenInventory().getTitle().contains(MainInventoryTitle)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_MULE_CHEST, 1, random);
                        }
                    }
                }, delay);
                delay += 1;
            }

        }
        // Mirrors page 1 for keys 45 and up, subtracting 45 to find the slot, e.g. key "47" goes
        // to slot 2 and is shown as ID 48.
        if (currentPage == 2) {

            ItemStack Close = new ItemBuilder(Material.BARREL)
                    .setDisplayName(CloseInventoryString)
                    .addLore("", "§7Click to close.")
                    .build();

            info.setItem(info.getSize() - 6, Close);
            info.setItem(info.getSize() - 4, altItem);

            if (config.contains("scenes")) {
                for (String IdCutscene : config.getConfigurationSection("scenes").getKeys(false)) {
                    // Only scenes with keys of 45 or more belong on this page; smaller keys are
                    // shown on page 1.
                    if (Integer.parseInt(IdCutscene) >= 45) {
                        double finalduration = config.getDouble("scenes." + IdCutscene + ".time");
                        String cutsceneName = config.getString("scenes." + IdCutscene + ".name");
                        String world = config.getString("scenes." + IdCutscene + ".world");
                        String cameraType = config.getString("scenes." + IdCutscene + ".cameraType");
                        String firstPosition = config.getString("scenes." + IdCutscene + ".pos1");

                        // checks for world and cameratype
                        checkCameraType(player, cameraType, firstPosition, IdCutscene);
                        checkWorld(player, world, IdCutscene);

                        int finalID = Integer.parseInt(IdCutscene);
                        // Checks whether cutscene has an advanced or easy camera
                        if (cameraType == null) {
                            cameraType = "§4§l???";
                        }
                        if (cameraType.equalsIgnoreCase("Easy Camera")) {
                            ItemStack Diamond = new ItemBuilder(Material.DIAMOND)
                                    .setDisplayName("§e➨ §6" + cutsceneName)
                                    .addLore("",
                                            "§e✯ §7Play Cutscene  §a§lLEFT CLICK",
                                            "§e✯ §7Cutscene options  §e§lRIGHT CLICK",
                                            "§e➦ §7World: §a" + (world != null ? world : "§cNone") + " §e§lSHIFT + LEFT CLICK",
                                            "§e➦ §7CameraType: §b" + cameraType,
                                            "§e➦ §7Cutscene ID§8: §a§l" + (finalID + 1),
                                            "",
                                            "§2✯ §7Estimated Duration: §a" + String.format("%.1f", finalduration) + "s", "",
                                            "§6☣ §cDelete §c§lSHIFT + RIGHT CLICK")
                                    .build();
                            info.setItem(Integer.parseInt(IdCutscene) - 45, Diamond);
                        }
                        if (cameraType.equalsIgnoreCase("Advanced Camera")) {
                            ItemStack AdvancedCam = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNmNiNjExOGIxMWUwNTY0NjZhNWM2YzVkYzVlYjkyNmY3NGE1MGQ1Njk0OWIxYzIzNGFhZWMzOTlkMWE0OGRiMyJ9fX0=");

                            ItemMeta meta = AdvancedCam.getItemMeta();
                            meta.setDisplayName("§e➨ §6" + cutsceneName);
                            List<String> Lore = new ArrayList<>();
                            Lore.add("");
                            Lore.add("§e✯ §7Play Cutscene  §a§lLEFT CLICK");
                            Lore.add("§e✯ §7Cutscene options  §e§lRIGHT CLICK");
                            Lore.add("§e➦ §7World: §a" + (world != null ? world : "§cNone") + " §e§lSHIFT + LEFT CLICK");
                            Lore.add("§e➦ §7CameraType: §b" + cameraType);
                            Lore.add("§e➦ §7Cutscene ID§8: §a§l" + (finalID + 1));
                            Lore.add("");
                            Lore.add("§2✯ §7Estimated Duration: §a" + String.format("%.1f", finalduration) + "s");
                            Lore.add("");
                            Lore.add("§6☣ §cDelete §c§lSHIFT + RIGHT CLICK");
                            meta.setLore(Lore);
                            AdvancedCam.setItemMeta(meta);

                            info.setItem(Integer.parseInt(IdCutscene) - 45, AdvancedCam);
                        }
                    }
                }
            }
            // COLLECTION SYSTEM
            if (config.contains("collections")) {
                for (String id : config.getConfigurationSection("collections").getKeys(false)) {
                    int collectionID = Integer.parseInt(id);
                    int howMuch = 0;
                    if (config.contains("collections." + collectionID + ".scenes")) {
                        for (String sceneKey : config.getConfigurationSection("collections." + collectionID + ".scenes").getKeys(false)) {
                            howMuch++;
                        }
                    }
                    // Collections with ID 45 or more are shifted down by 45 in the same way as
                    // scenes.
                    if (collectionID >= 45) {
                        info.setItem(Integer.parseInt(id) - 45, new ItemBuilder(Material.ITEM_FRAME)
                                .setDisplayName(CollectionName + (collectionID + 1))
                                .addLore("", "§7- Collection ID §a#" + (collectionID + 1),
                                        "§7Contains: §e" + howMuch + " §7cutscenes.",
                                        "",
                                        "§eConfigure §e§lLEFT CLICK §8| §cDelete §c§lRIGHT CLICK",
                                        "§6§lSHIFT + CLICK to start.")
                                .build());
                    }
                }
            }
            // COLLECTION SYSTEM END
            // time delay for "Create cutscene" item
            int delay = 0;
            for (int i = 0; i < 45; i++) {
                final int finalI = i;
                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                    // Button numbers are offset by 45 on this page, so slot 3 is labelled "#49".
                    ItemStack Create = new ItemBuilder(Material.JUNGLE_BUTTON)
                            .setDisplayName(CreateString + (finalI + 45 + 1))
                            .addLore("",
                                    "§7By clicking this, you can choose between creating a",
                                    "§7collection, an easy cutscene, or an advanced cutscene.",
                                    "",
                                    "§eClick to start.")
                            .build();

                    // SMART ANIMATION
                    if (info.getItem(finalI) == null) {
                        info.setItem(finalI, Create);
                        float random = 1 + SaveStuff.random.nextFloat();
                        if (player.getOpenInventory().getTitle().contains(MainInventoryTitle)) {
                            player.playSound(player.getLocation(), Sound.ENTITY_MULE_CHEST, 1, random);
                        }
                    }
                }, delay);
                delay += 1;
            }
        }

        // Opened immediately, before any scheduled create-button task has run. Those tasks change
        // this same Inventory object, so the player sees the buttons arrive.
        player.openInventory(info);
    }
}
