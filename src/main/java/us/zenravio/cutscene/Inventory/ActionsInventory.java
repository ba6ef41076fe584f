/*
 * Builds and opens a 54-slot chest menu listing the actions stored in the config under
 * scenes.<slot>, where the slot number is looked up for the player in
 * MainInventoryListener.shortSaveSlotMap. Each config key prefix (titleID, commandID,
 * sendMessageID, createExplosionID, npc, actionBarID, createLightningID, soundID) becomes an item
 * in the slot parsed from its key or, for NPCs, read from its actionSlot value. After the menu
 * opens, a per-tick task keeps starting "falling block" animations. Each animation comes from
 * executeDropInvAnimationsRandomly, which calls dropInvAnimation, which calls dropInvHelper, and
 * drops a red terracotta item down one random column. Delayed tasks then fill every slot that is
 * still empty with the same terracotta button.
 */
package us.zenravio.cutscene.Inventory;

import java.util.Arrays;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.Noteblock;

public class ActionsInventory {

    /**
     * Title given to the menu when it is created; after opening, the same constant is compared
     * with the open view's title to decide whether to play the note block sound.
     */
    public static String ActionsInventoryTitleString = "§7Manage actions";

    //Invetory animations
    public static void dropInvHelper(Player player, ItemStack item, Inventory inventory, int topInt) {
        // Moves one item down a column, one row per server tick, starting at topInt. On each step
        // it places the item at the next free slot nine indices lower and schedules a delayed
        // clear of the slot it just left. For example, topInt 3 into an empty column places the
        // item at 3, 12, 21, 30 and 39 over five ticks. The task then cancels on the sixth tick.
        new BukkitRunnable() {
            // Step budget: exactly one unit is spent per active tick, whether the item moved or
            // not, so the task never runs more than five active ticks.
            int Time = 5;
            // Slot the item sits in or is about to enter; each successful move adds 9, which is
            // one row down in a 9-wide chest.
            int currentSlot = topInt;
            int oldSlot = 0;
            int checkUnder = 0;
            // Never reset, so after the first occupied slot every later tick goes only through the
            // skip-ahead branch, which counts Time down as well.
            boolean blocked = false;

            @Override
            public void run() {
                // Once Time reaches zero, the next tick only cancels the timer; no further
                // placement happens.
                if (Time > 0) {
                    checkUnder = currentSlot + 9;

                    // Check if the current slot is empty
                    if (!blocked && inventory.getItem(currentSlot) == null) {
                        // The first free slot takes the item before the previous slot is cleared,
                        // so for two ticks the item shows in both slots and reads as a trail.
                        inventory.setItem(currentSlot, item);
                        oldSlot = currentSlot;
                        currentSlot += 9;
                        int finalOldSlotOne = oldSlot;
                        // currentSlot is read when the delayed task runs
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                            // The old slot is cleared only if the slot currentSlot names at that
                            // moment is empty. Whether the trail is removed therefore depends on
                            // how far the drop has moved in the two ticks since scheduling.
                            if (inventory.getItem(currentSlot) == null) {
                                inventory.setItem(finalOldSlotOne, null);
                            }
                        }, 2L);
                        Time--;
                    } else {
                        // Mark as blocked if the slot is not empty
                        blocked = true;
                    }

                    // Also runs on the same tick that blocked was first set. In that case the slot
                    // one row below the occupied slot is tried at once, letting the item pass over
                    // a single filled slot.
                    if(blocked) {
                        // Check on [currentSlot + 9]
                        if (inventory.getItem(currentSlot + 9) == null) {
                            // currentSlot here is the occupied slot, so +9 is the row directly
                            // beneath it; on later blocked ticks currentSlot has already moved to
                            // that placed slot.
                            inventory.setItem(currentSlot + 9, item);
                            oldSlot = currentSlot;
                            currentSlot += 9;
                            int finalOldSlotTwo = oldSlot;
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                if (inventory.getItem(currentSlot) == null) {
                                    inventory.setItem(finalOldSlotTwo, null);
                                }
                            }, 2L);
                        }
                        // Each blocked tick counts too, so a drop stuck above a full column still
                        // ends.
                        Time--;
                    }
                } else {
                    // cancel() only stops this timer; the two-tick clear tasks already scheduled
                    // still run afterwards.
                    cancel();
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }
    /**
     * Chooses with equal chance between glazed and plain red terracotta, both labelled as the
     * Create Action button. It then hands the item to dropInvHelper so that column i gets one
     * falling item.
     */
    public static void dropInvAnimation(Player player, Inventory inventory, int i) {
        ItemStack item;
        // nextInt(2) returns 0 or 1, giving a 50/50 split between the two block types.
        if (new Random().nextInt(2) == 0) {
            item = new ItemStack(Material.RED_GLAZED_TERRACOTTA);
            ItemMeta itemMeta = item.getItemMeta();
            // The name and lore are only applied when the item has meta; setItemMeta is still
            // called either way.
            if (item.getItemMeta() != null) {
                itemMeta.setDisplayName("§cCreate Action");
                itemMeta.setLore(Arrays.asList("",
                        "§7With this button, powerful actions",
                        "§7can be performed during a cutscene. §8⚐"));
            }
            item.setItemMeta(itemMeta);
        } else {
            item = new ItemStack(Material.RED_TERRACOTTA);
            ItemMeta itemMeta = item.getItemMeta();
            if (item.getItemMeta() != null) {
                itemMeta.setDisplayName("§cCreate Action");
                itemMeta.setLore(Arrays.asList("",
                        "§7With this button, powerful actions",
                        "§7can be performed during a cutscene. §8⚐"));
            }
            item.setItemMeta(itemMeta);
        }

        // The player argument is passed through unchanged; the column and inventory decide where
        // the item falls.
        dropInvHelper(player, item, inventory, i);
    }
    /**
     * Takes the nine top-row slots, one per column, and starts a drop in exactly one of them
     * chosen uniformly at random. Each call therefore adds at most one moving item.
     */
    public static void executeDropInvAnimationsRandomly(Player player, Inventory inventory, int FirstRowTopInt, int SecondRowTopInt, int ThirdRowTopInt, int FourthRowTopInt, int FifthRowTopInt, int SixtRowTopInt, int SeventhRowTopInt, int EightRowTopInt, int NineRowTopInt) {
        // List of runnables for each row
        Runnable[] runnables = new Runnable[] {
                () -> dropInvAnimation(player, inventory, FirstRowTopInt),
                () -> dropInvAnimation(player, inventory, SecondRowTopInt),
                () -> dropInvAnimation(player, inventory, ThirdRowTopInt),
                () -> dropInvAnimation(player, inventory, FourthRowTopInt),
                () -> dropInvAnimation(player, inventory, FifthRowTopInt),
                () -> dropInvAnimation(player, inventory, SixtRowTopInt),
                () -> dropInvAnimation(player, inventory, SeventhRowTopInt),
                () -> dropInvAnimation(player, inventory, EightRowTopInt),
                () -> dropInvAnimation(player, inventory, NineRowTopInt)
        };

        // Randomly choose an index from the array and execute the associated runnable
        int randomIndex = new Random().nextInt(runnables.length);

        // Runs on the calling thread, so the drop timer starts inside the same scheduler tick as
        // the caller.
        runnables[randomIndex].run();
    }

    //Inventory
    public static void Inventory(Player player) {
        // Access the config
        FileConfiguration config = CutScene.plugin.getConfig();
        // Falls back to scene 0 when the player has no stored slot, so a missing entry still shows
        // scene 0 rather than failing.
        int currentSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        // Six rows of nine slots; rows 0–4 (slots 0–44) are left for actions and the falling
        // animation, and row 5 is the control bar.
        Inventory inventory = Bukkit.createInventory(player, 54, ActionsInventoryTitleString);
        //spawn the start itemStack
        ItemStack firstRedTerracotta = new ItemStack(Material.RED_GLAZED_TERRACOTTA);
        ItemMeta itemMeta = firstRedTerracotta.getItemMeta();
        if (firstRedTerracotta.getItemMeta() != null) {
            itemMeta.setDisplayName("§cCreate Action"); // Set a meaningful name
            itemMeta.setLore(Arrays.asList(
                    "",
                    "§7With this button, powerful actions",
                    "§7can be performed during a cutscene. §8⚐"
            ));
        }
        firstRedTerracotta.setItemMeta(itemMeta);
        //spawn uninitialized items
        ItemStack initialize = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta initializeMeta = initialize.getItemMeta();
        if (initialize.getItemMeta() != null) {
            initializeMeta.setDisplayName("§7");
        }
        initialize.setItemMeta(initializeMeta);
        //----- RUN UNITIALISED ITEMS -----
        for (int i = 45; i < 54; i++) {
            // Filling all nine bottom slots keeps the final row from ever being empty, so the fill
            // check later only waits on rows 0–4.
            inventory.setItem(i, initialize);
        }
        // Set the back button in the center of the specified row (assuming 6 rows: 45-53)
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§cBack");
        back.setItemMeta(backMeta);
        // Slot 49 is the middle of the bottom row; this overwrites the pane placed there by the
        // loop above.
        inventory.setItem(49, back);
        //----- INIT ITEMSTACKS -----
        // Check if the currentSlot exists in the config
        if (config.contains("scenes." + currentSlot)) {
            // Iterate over the action entries of the scene
            String basePath = "scenes." + currentSlot;
            // Only the direct children of the scene section are read (getKeys(false)), one per
            // stored action, and each child is routed by its key prefix.
            ConfigurationSection section = config.getConfigurationSection(basePath);
            // The prefix checks are separate ifs rather than else-ifs; each key still matches at
            // most one because no prefix here begins another.
            for (String key : section.getKeys(false)) {
                //---Titles---
                if (key.startsWith("titleID")) {
                    String titlePath = basePath + "." + key;
                    // Missing values fall back to placeholder text or numbers, so an incomplete
                    // entry still produces a visible item instead of being skipped.
                    String titleLine1 = config.getString(titlePath + ".titleLine1", "Default First Line");
                    String titleLine2 = config.getString(titlePath + ".titleLine2", "Default Second Line");
                    int titleStay = config.getInt(titlePath + ".titleStay", 1);
                    // -1 is the "not set" marker for both timing fields; it drives the choice
                    // between the "second" and "position" lore lines below.
                    int titleEntrance = config.getInt(titlePath + ".titleEntrance", -1);
                    int titleEntrancePosition = config.getInt(titlePath + ".titleEntrancePosition", -1);

                    // Create an item stack for this title entry
                    ItemStack item = new ItemStack(Material.PAPER);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        // The lore line shows the entrance second when it is not -1, otherwise the
                        // entrance position. For example, titleEntrance 4 shows "second: 4", and
                        // an absent titleEntrance with titleEntrancePosition 2 shows "position:
                        // 2".
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use titleID as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                "§b➟ §7First line: §a" + titleLine1,
                                "§b➟ §7Second line: §a" + titleLine2,
                                "§b➟ §7Title will stay: §e" + titleStay + "§7s",
                                "",
                                titleEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + titleEntrance : "§3⋆ §7Showtime at position: §a" + titleEntrancePosition,
                                "",
                                "§6➦ §e§lLEFT CLICK to set the duration of the title.",
                                "§6➦ §c§lRIGHT CLICK to delete this title."
                        ));
                        item.setItemMeta(itemMeta2);
                    }

                    // Set the item in the inventory
                    try {
                        // The slot is the number left after the prefix text is removed, so
                        // "titleID12" goes to slot 12. A key with no digits or extra text fails to
                        // parse.
                        int slotID = Integer.parseInt(key.replace("titleID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        // A bad key is logged and skipped, so the remaining actions still load.
                        Bukkit.getLogger().warning("Invalid titleID key: " + key);
                    }
                }

                //---Commands---
                if (key.startsWith("commandID")) {
                    String commandPath = basePath + "." + key;
                    String command = config.getString(commandPath + ".command", "seemslikesomethingiswrongherelol");
                    int commandEntrance = config.getInt(commandPath + ".commandEntrance", -1);
                    int commandEntrancePosition = config.getInt(commandPath + ".commandEntrancePosition", -1);

                    // Create an item stack for this command entry
                    ItemStack item = new ItemStack(Material.COMMAND_BLOCK);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use commandID as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                "§b➟ §7Command: §a/" + command,
                                "",
                                commandEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + commandEntrance : "§3⋆ §7Showtime at position: §a" + commandEntrancePosition,
                                "",
                                "§6➦ §c§lRIGHT CLICK to delete this command."
                        ));
                        item.setItemMeta(itemMeta2);
                    }
                    try {
                        // Same slot rule as titles: "commandID7" lands in slot 7.
                        int slotID = Integer.parseInt(key.replace("commandID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        Bukkit.getLogger().warning("Invalid commandID key: " + key);
                    }
                }

                //---Message---
                if (key.startsWith("sendMessageID")) {
                    String messagePath = basePath + "." + key;
                    // Message actions store their text under sendMessage, and their timing under
                    // sendMessageEntrance and sendMessageEntrancePosition.
                    String message = config.getString(messagePath + ".sendMessage", "seemslikesomethingiswrongherelol");
                    int messageEntrance = config.getInt(messagePath + ".sendMessageEntrance", -1);
                    int messageEntrancePosition = config.getInt(messagePath + ".sendMessageEntrancePosition", -1);

                    // Create an item stack for this message entry
                    ItemStack item = new ItemStack(Material.OAK_SIGN);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use the key as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                "§b➟ §7Message: §a" + message,
                                "",
                                messageEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + messageEntrance : "§3⋆ §7Showtime at position: §a" + messageEntrancePosition,
                                "",
                                "§6➦ §c§lRIGHT CLICK to delete this message."
                        ));
                        item.setItemMeta(itemMeta2);
                    }
                    try {
                        int slotID = Integer.parseInt(key.replace("sendMessageID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        Bukkit.getLogger().warning("Invalid sendMessageID key: " + key);
                    }
                }

                //---Explosion---
                if (key.startsWith("createExplosionID")) {
                    String explosionPath = basePath + "." + key;
                    // Explosions carry no payload, only timing, so their lore holds just the
                    // showtime line.
                    int explosionEntrance = config.getInt(explosionPath + ".createExplosionEntrance", -1);
                    int explosionEntrancePosition = config.getInt(explosionPath + ".createExplosionEntrancePosition", -1);

                    // Create an item stack for this explosion entry
                    ItemStack item = new ItemStack(Material.END_CRYSTAL);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use the key as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                explosionEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + explosionEntrance : "§3⋆ §7Showtime at position: §a" + explosionEntrancePosition,
                                "",
                                "§6➦ §c§lRIGHT CLICK to delete this explosion."
                        ));
                        item.setItemMeta(itemMeta2);
                    }
                    try {
                        int slotID = Integer.parseInt(key.replace("createExplosionID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        Bukkit.getLogger().warning("Invalid createExplosionID key: " + key);
                    }
                }

                //---NPC---
                if (key.startsWith("npc")) {
                    // NPC entries differ from the other kinds: any key starting with "npc"
                    // matches, and the slot is not parsed from the key.
                    String npcPath = basePath + "." + key;
                    int npcEntrance = config.getInt(npcPath + ".npcEntrance", -1);
                    int npcEntrancePosition = config.getInt(npcPath + ".npcEntrancePosition", -1);
                    // The skin string is shown in the lore and also used as a player name to pick
                    // the head's texture.
                    String skin = config.getString(npcPath + ".skin", ".ExampleSkin");

                    // Create an item stack for this npc entry
                    ItemStack item = new ItemStack(Material.PLAYER_HEAD);
                    SkullMeta itemMeta2 = (SkullMeta) item.getItemMeta();
                    if (itemMeta2 != null) {
                        // The raw key is the display name here, without the coloured prefix the
                        // other action items use.
                        itemMeta2.setDisplayName(key);  // Use the key as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                npcEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + npcEntrance : "§3⋆ §7Showtime at position: §a" + npcEntrancePosition,
                                "§3⋆ §7Skin: §a" + skin,
                                "",
                                "§6➦ §c§lRIGHT CLICK to delete this npc."
                        ));
                        // The head texture follows whichever offline player has the skin name.
                        itemMeta2.setOwningPlayer(Bukkit.getOfflinePlayer(skin));
                    }
                    item.setItemMeta(itemMeta2);

                    // The NPC's slot is read from its own actionSlot value; with no such value,
                    // getInt yields its default rather than skipping the entry.
                    int actionSlot = config.getInt(npcPath + ".actionSlot");

                    // No parse step here, so a malformed npc key is not logged; the item goes
                    // wherever actionSlot points.
                    inventory.setItem(actionSlot, item);
                }

                //---Action bar---
                if (key.startsWith("actionBarID")) {
                    String actionPath = basePath + "." + key;
                    // Action bar entries keep their text under message and their timing under
                    // actionBarEntrance and actionBarEntrancePosition.
                    String message = config.getString(actionPath + ".message", "seemslikesomethingiswrongherelol");
                    int messageEntrance = config.getInt(actionPath + ".actionBarEntrance", -1);
                    int messageEntrancePosition = config.getInt(actionPath + ".actionBarEntrancePosition", -1);

                    // Create an item stack for this action bar entry
                    ItemStack item = new ItemStack(Material.BLAZE_ROD);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use the key as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                "§b➟ §7Message: §a" + message,
                                "",
                                messageEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + messageEntrance : "§3⋆ §7Showtime at position: §a" + messageEntrancePosition,
                                "",
                                "§6➦ §c§lRIGHT CLICK to delete this message."
                        ));
                        item.setItemMeta(itemMeta2);
                    }
                    try {
                        int slotID = Integer.parseInt(key.replace("actionBarID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        Bukkit.getLogger().warning("Invalid actionBarID key: " + key);
                    }
                }

                //---Lightning---
                if (key.startsWith("createLightningID")) {
                    String lightningPath = basePath + "." + key;
                    // Lightning, like explosions, has only timing fields.
                    int lightningEntrance = config.getInt(lightningPath + ".createLightningEntrance", -1);
                    int lightningEntrancePosition = config.getInt(lightningPath + ".createLightningEntrancePosition", -1);

                    // Create an item stack for this lightning entry
                    ItemStack item = new ItemStack(Material.PRISMARINE_SHARD);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use the key as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                lightningEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + lightningEntrance : "§3⋆ §7Showtime at position: §a" + lightningEntrancePosition,
                                "",
                                "§6➦ §c§lRIGHT CLICK to delete this lightning."
                        ));
                        item.setItemMeta(itemMeta2);
                    }
                    try {
                        int slotID = Integer.parseInt(key.replace("createLightningID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        Bukkit.getLogger().warning("Invalid createLightningID key: " + key);
                    }
                }

                //---Sound---
                if (key.startsWith("soundID")) {
                    String soundPath = basePath + "." + key;
                    int soundEntrance = config.getInt(soundPath + ".soundEntrance", -1);
                    int soundEntrancePosition = config.getInt(soundPath + ".soundEntrancePosition", -1);
                    // Unlike the other kinds, the sound lore shows its extra line without the
                    // arrow marker and green value colour.
                    String sound = config.getString(soundPath + ".sound", "Unknown");

                    // Create an item stack for this sound entry
                    ItemStack item = new ItemStack(Material.JUKEBOX);
                    ItemMeta itemMeta2 = item.getItemMeta();
                    if (itemMeta2 != null) {
                        itemMeta2.setDisplayName("§6✄ §e§n" + key);  // Use the key as the display name
                        itemMeta2.setLore(Arrays.asList(
                                "",
                                "§7Sound: " + sound,
                                soundEntrance != -1 ? "§3⋆ §7Showtime at second: §a" + soundEntrance : "§3⋆ §7Showtime at position: §a" + soundEntrancePosition,
                                "",
                                "§6➦ §a§lLEFT CLICK to customize this sound.",
                                "§6➦ §c§lRIGHT CLICK to delete this sound."
                        ));
                        item.setItemMeta(itemMeta2);
                    }
                    try {
                        int slotID = Integer.parseInt(key.replace("soundID", ""));  // Try to parse
                        inventory.setItem(slotID, item);  // Set item in the parsed slotID
                    } catch (NumberFormatException e) {
                        Bukkit.getLogger().warning("Invalid soundID key: " + key);
                    }
                }

            }

        } else {
            // With no scene section the menu still opens, showing only the bottom bar, and the
            // animation fills the rest.
            Bukkit.getLogger().warning("No scene found for currentSlot: " + currentSlot);
        }

        // These nine values are the top-row slot of each column (0 to 8); a drop starting at slot
        // n moves down column n in steps of 9.
        int FirstRowTopInt = 0;
        int SecondRowTopInt = 1;
        int ThirdRowTopInt = 2;
        int FourthRowTopInt = 3;
        int FifthRowTopInt = 4;
        int SixtRowTopInt = 5;
        int SeventhRowTopInt = 6;
        int EightRowTopInt = 7;
        int NineRowTopInt = 8;

        // Config items are already in place before opening, so they block falling items and are
        // never covered by the later fill.
        player.openInventory(inventory);
        // Compares the title of the view the player has open after the call, so the sound only
        // plays when this menu is what is actually shown.
        if (player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventoryTitleString)) {
            Noteblock.Play(player);
        }

        // Drop items into random columns until no slot is empty
        new BukkitRunnable() {
            // Set on the tick that finds no empty slot; the timer cancels on the following tick.
            boolean allDone = false;

            @Override
            public void run() {
                if (allDone) {
                    cancel();
                    return;
                }

                // Scans all 54 slots; the bottom row never counts as empty, so this effectively
                // waits for rows 0–4 to be full.
                boolean emptyFound = false;
                for (int i = 0; i < inventory.getSize(); i++) {
                    if (inventory.getItem(i) == null) {
                        emptyFound = true;
                        break;
                    }
                }

                // While any slot is empty, every tick starts one more random column drop and
                // queues one more fill.
                if (!emptyFound) {
                    allDone = true;
                } else {
                    // One drop per tick, so over the roughly 60 ticks before the first fill runs,
                    // about 60 drops are started across random columns.
                    executeDropInvAnimationsRandomly(player, inventory, FirstRowTopInt, SecondRowTopInt, ThirdRowTopInt, FourthRowTopInt, FifthRowTopInt, SixtRowTopInt, SeventhRowTopInt, EightRowTopInt, NineRowTopInt);
                    // Start a new task to replace items after 3 seconds (60 ticks)
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                        // The first of these delayed fills, 60 ticks after the loop starts, puts
                        // the Create Action button into every slot still empty. The scan then
                        // finds no gaps and the loop ends, while later fills only refill slots
                        // that drop clears have emptied.
                        for (int i = 0; i < inventory.getSize(); i++) {
                            if (inventory.getItem(i) == null) {
                                inventory.setItem(i, firstRedTerracotta);
                            }
                        }
                    }, 60L); // 60 ticks = 3 seconds
                }
            }
        }.runTaskTimer(CutScene.plugin, 0L, 1L); // Run every tick (1L)
    }




}
