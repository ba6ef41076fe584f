/*
 * Builds and opens the editor menu for one cutscene. It is a 54-slot chest menu, and each item in
 * it sums up one setting read from the plugin config under "scenes.<n>.". The lore text comes from
 * a language preset picked by "Kingscenes.0.language". Inventory(p) takes the scene number from
 * MainInventoryListener.shortSaveSlotMap, reads the options, builds the items, fills every slot
 * with a black pane, and then places the items in three rows together with a back arrow and the
 * language head from CurrentLanguageAsItem. The two saveOption methods store a block type for a
 * trigger, clear the player's editing metadata, save the config and reopen the menu after a tick
 * delay.
 */
package us.zenravio.cutscene.Inventory;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CustomSkull;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.ItemBuilder;

public class SceneEditorInventory {

    /**
     * Shared display strings: the first is the menu title passed to createInventory, and the rest
     * become display names of items built in this class.
     */
    public static String SceneEditorInventoryTitle = "§7Cutscene Editor";
    public static String PositionTransitionString = "§6➫ §ePosition Transition";
    public static String HideArmorStandsString = "§6➫ §eHide Armor Stands";
    public static String HideScoreboardString = "§6➫ §eHide Scoreboard";
    public static String HideChatString = "§6➫ §eHide Chat";
    public static String EndlessModeString = "§6➫ §eEndless Mode";
    public static String LanguageString = "§6§lLanguage";

    /**
     * Builds the language-selector head shown in the bottom-right slot, with its texture and lore
     * picked from the stored language.
     */
    public static ItemStack CurrentLanguageAsItem() {
        // Falls back to the English constant when the key is absent, so the comparisons below
        // never see null from this read.
        String currentLanguage = CutScene.config.getString("Kingscenes.0.language", CutScene.LANGUAGE_ENGLISH);
        // The English texture and texts are assigned first and only replaced by the checks below,
        // so a stored value matching neither Spanish nor Chinese keeps the English item.
        String head = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGNhYzk3NzRkYTEyMTcyNDg1MzJjZTE0N2Y3ODMxZjY3YTEyZmRjY2ExY2YwY2I0YjM4NDhkZTZiYzk0YjQifX19";
        String selectLanguage = "§7Select a language";
        String currentLanguageStr = "§7Current Language§8: §a";
        String clickToChange = "§eClick to change.";
        // equalsIgnoreCase lets a stored value that differs from the constant only in letter case
        // still select Spanish.
        if (currentLanguage.equalsIgnoreCase(CutScene.LANGUAGE_SPANISH)) {
            head = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYzJkNzMwYjZkZGExNmI1ODQ3ODNiNjNkMDgyYTgwMDQ5YjVmYTcwMjI4YWJhNGFlODg0YzJjMWZjMGMzYThiYyJ9fX0=";
            selectLanguage = "§7Seleccione un idioma";
            currentLanguageStr = "§7Idioma actual§8: §a";
            clickToChange = "§eHaga clic para cambiar.";
        }
        // This is a separate if rather than an else-if; the English defaults survive only when
        // neither check matches.
        if (currentLanguage.equalsIgnoreCase(CutScene.LANGUAGE_CHINESE)) {
            head = "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvN2Y5YmMwMzVjZGM4MGYxYWI1ZTExOThmMjlmM2FkM2ZkZDJiNDJkOWE2OWFlYjY0ZGU5OTA2ODE4MDBiOThkYyJ9fX0=";
            selectLanguage = "§7选择语言";
            currentLanguageStr = "§7当前语言§8: §a";
            clickToChange = "§e点击更改.";
        }
        // getCustomSkull turns the texture string chosen above into a head item whose meta is then
        // filled in.
        ItemStack languageItem = CustomSkull.getCustomSkull(head);
        ItemMeta languageItemMeta = languageItem.getItemMeta();
        // The meta is only edited when present; setItemMeta below still receives whatever
        // getItemMeta returned.
        if (languageItemMeta != null) {
            languageItemMeta.setDisplayName(LanguageString);
            // Five lore lines: a blank spacer, the prompt, the raw stored language value as
            // written in the config (casing included), another spacer and the click hint.
            languageItemMeta.setLore(Arrays.asList(
                    "",
                    selectLanguage,
                    currentLanguageStr + currentLanguage,
                    "",
                    clickToChange));
        }
        languageItem.setItemMeta(languageItemMeta);
        return languageItem;
    }

    /**
     * Reads every option of the player's current scene and builds the editor menu, or only
     * schedules a rebuild when the join delay first has to be reset.
     */
    public static void Inventory(Player p) {
        // 54 slots give six rows of nine, which is what the slot numbers used further down assume.
        Inventory Settings = Bukkit.createInventory(p, 54, SceneEditorInventoryTitle);
        FileConfiguration cfg = CutScene.plugin.getConfig();
        //Get the current Sceneslot from the shortSaveSlotMap
        int scene = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
        // Read Config Options
        boolean openInventory = true;
        // Every key is built as "scenes." + scene + ".name"; for scene 3 this line reads
        // scenes.3.blockBreak. A player missing from shortSaveSlotMap edits scene 0. These three
        // strings stay null when unset, and the lore shows NONE or None for them.
        String breakBlock = cfg.getString("scenes." + scene + ".blockBreak");
        String walkOnBlock = cfg.getString("scenes." + scene + ".walkOnBlock");
        String song = cfg.getString("scenes." + scene + ".song");

        // Read Options
        boolean join = cfg.getBoolean("scenes." + scene + ".playOnJoin");
        // Flags read without a default come back false when the key is unset, unless the config's
        // defaults section supplies a value.
        boolean statusbreakBlock = cfg.getBoolean("scenes." + scene + ".statusBlockBreak");
        boolean statuswalkOnBlock = cfg.getBoolean("scenes." + scene + ".statusWalkOnBlock");
        boolean statusOpenChest = cfg.getBoolean("scenes." + scene + ".statusOpenChest");
        boolean statusTeleportEnd = cfg.getBoolean("scenes." + scene + ".statusTeleportEnd");
        boolean teleportToCutsceneStart = cfg.getBoolean("scenes." + scene + ".statusTeleportToCutsceneStart", false); // Check if "Teleport to Cutscene Start" is enabled
        boolean statusNearLocation = cfg.getBoolean("scenes." + scene + ".statusNearLocation");
        boolean playOnce = cfg.getBoolean("scenes." + scene + ".playOnce");
        boolean statusSong = cfg.getBoolean("scenes." + scene + ".statusSong");

        // Read parameters
        double xEnd = cfg.getDouble("scenes." + scene + ".xEnd");
        double yEnd = cfg.getDouble("scenes." + scene + ".yEnd");
        double zEnd = cfg.getDouble("scenes." + scene + ".zEnd");
        float pitchEnd = (float) cfg.getDouble("scenes." + scene + ".pitchEnd");
        float yawEnd = (float) cfg.getDouble("scenes." + scene + ".yawEnd");
        // An unset end world is shown as "world" in the teleport lore.
        String worldEnd = cfg.getString("scenes." + scene + ".worldEnd", "world");
        double xNearLocation = cfg.getDouble("scenes." + scene + ".xNearLocation");
        double yNearLocation = cfg.getDouble("scenes." + scene + ".yNearLocation");
        double zNearLocation = cfg.getDouble("scenes." + scene + ".zNearLocation");
        // The radius is read as an int and printed as-is, with no formatting.
        int radiusNearLocation = cfg.getInt("scenes." + scene + ".rangeNearLocation");
        // A value of 0 here, which is also what an unset key yields, triggers the reset branch
        // below.
        int onJoinDelay = cfg.getInt("scenes." + scene + ".onJoinDelay");

        boolean ressPackBool = cfg.getBoolean("scenes." + scene + ".statusRessourcePack");

        boolean smartChunkLoader = cfg.getBoolean("scenes." + scene + ".statusSmartChunkLoader");
        // An unset interval shows as 5, rendered in the lore as "5s".
        int smartChunkLoaderIntervall = cfg.getInt("scenes." + scene + ".smartChunkLoaderIntervals", 5);

        // Options
        boolean stepBlind = cfg.getBoolean("scenes." + scene + ".statusBlindness", false);
        // The default already carries a red color code, so an unset particle shows as red "None".
        String particleEffect = cfg.getString("scenes." + scene + ".particle", "§cNone");

        boolean compatPitch = cfg.getBoolean("scenes." + scene + ".pitchSupport", false);
        // hidePlayers reads hideOtherPlayersFromTargetPlayer and is shown on the right-click line
        // of the player head.
        boolean hidePlayers = cfg.getBoolean("scenes." + scene + ".hideOtherPlayersFromTargetPlayer", false);
        // hideAllPlayers reads hideTargetPlayerFromOtherPlayers and is shown on the left-click
        // line of the player head.
        boolean hideAllPlayers = cfg.getBoolean("scenes." + scene + ".hideTargetPlayerFromOtherPlayers", false);

        // When no transition is stored, the lore shows
        // PositionTransitionInventory.SnapbackDisplayName.
        String positionTransitionType = cfg.getString("scenes." + scene + ".positionTransition", PositionTransitionInventory.SnapbackDisplayName);
        boolean hideArmorStands = cfg.getBoolean("scenes." + scene + ".hideArmorStand", false);
        boolean hideScoreboard = cfg.getBoolean("scenes." + scene + ".hideScoreboard", false);


        boolean hideChat = cfg.getBoolean("scenes." + scene + ".statusHideChat", false);
        boolean endlessMode = cfg.getBoolean("scenes." + scene + ".statusEndlessMode", false);
        //Force close inventory and reopen it after a short delay.
        if (onJoinDelay == 0) {
            //Update scene Delay to 1 second
            p.closeInventory();
            // The menu is closed and the player gets a message and a sound before the delay is
            // rewritten.
            p.sendMessage(CutScene.PluginPrefix + "§c§l...");
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
            // This changes the in-memory config, so the rescheduled call reads onJoinDelay 1 and
            // skips this branch; that way the close and reopen happen only once per zero value.
            // saveConfig then writes it to disk.
            cfg.set("scenes." + scene + ".onJoinDelay", 1);
            CutScene.plugin.saveConfig();
            // The rest of this call still builds every item, but the menu is never opened; the
            // scheduled call rebuilds it from the updated value.
            openInventory = false;
            // A delay of 20 ticks is one second at the server's normal 20 ticks per second.
            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                Inventory(p);
            }, 20L);
        }

        // Set Preset Language file
        String lang = cfg.getString("Kingscenes.0.language", CutScene.LANGUAGE_ENGLISH);

        // Starts from the English preset, and the checks below replace it only for a Spanish or
        // Chinese match, so unknown values keep the English texts.
        FileConfiguration preset_lang = CutScene.preset_lang_english;
        if (lang.equalsIgnoreCase(CutScene.LANGUAGE_ENGLISH)) {
            preset_lang = CutScene.preset_lang_english;
        }
        if (lang.equalsIgnoreCase(CutScene.LANGUAGE_SPANISH)) {
            preset_lang = CutScene.preset_lang_spanish;
        }
        if (lang.equalsIgnoreCase(CutScene.LANGUAGE_CHINESE)) {
            preset_lang = CutScene.preset_lang_chinese;
        }

        // Create Inventory Items
        ItemStack blockBreak = new ItemStack(Material.GOLD_ORE);
        ItemMeta blockBreakM = blockBreak.getItemMeta();
        blockBreakM.setDisplayName("§6➫ §7Activation on block break.");
        // Lore rule shared with the walk-on item: a null block shows red NONE, the stored name
        // "AIR" shows as "1.13+ Block", and any other name is printed in gold. A missing preset
        // key concatenates as the text "null".
        blockBreakM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("BlockBreak.Line1"),
                "§7" + preset_lang.getString("BlockBreak.Line2"),
                "",
                "§e✦ §6§lLEFT CLICK §8➦ §7Block: " + (breakBlock != null ? "§6" + (!breakBlock.equalsIgnoreCase("AIR") ? breakBlock : "1.13+ Block") : "§cNONE"),
                "",
                statusbreakBlock ? "§e➦ §a" + preset_lang.getString("BlockBreak.Line3") + " §a§lRIGHT CLICK" : "§e➦ §c" + preset_lang.getString("BlockBreak.Line4") + " §c§lRIGHT CLICK"));
        blockBreak.setItemMeta(blockBreakM);

        ItemStack join_ = new ItemStack(Material.OAK_SIGN);
        ItemMeta joinM = join_.getItemMeta();
        joinM.setDisplayName("§6➫ §7Activation on Join");
        // Shows the resource-pack status (shift-click), the join delay in seconds (a stored 1
        // prints as 1 followed by "s") and the play-on-join status (right-click).
        joinM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Join.Line1"),
                "§7" + preset_lang.getString("Join.Line2"),
                "",
                "§e✦ §7" + preset_lang.getString("Join.Line3") + ": " + (ressPackBool ? "§e➦ §a" + preset_lang.getString("Join.Line4") + " §a§lSHIFT + CLICK" : "§e➦ §c" + preset_lang.getString("Join.Line5") + " §c§lSHIFT + CLICK"),
                "§e✦ §a§lLEFT CLICK §8➦ §7" + preset_lang.getString("Join.Line6") + ": §a" + onJoinDelay + "§7s",
                join ? "§e➦ §a" + preset_lang.getString("Join.Line7") + " §a§lRIGHT CLICK" : "§e➦ §c" + preset_lang.getString("Join.Line8") + " §c§lRIGHT CLICK"));
        join_.setItemMeta(joinM);

        ItemStack stepon = new ItemStack(Material.LIGHT_WEIGHTED_PRESSURE_PLATE);
        ItemMeta onM = stepon.getItemMeta();
        onM.setDisplayName("§6➫ §7Activation walking on block");
        // Same null and AIR display rule as the block-break item, here using walkOnBlock and the
        // Walk preset keys.
        onM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Walk.Line1"),
                "§7" + preset_lang.getString("Walk.Line2"),
                "",
                "§e✦ §6§lLEFT CLICK §8➦ §7Block: " + (walkOnBlock != null ? "§6" + (!walkOnBlock.equalsIgnoreCase("AIR") ? walkOnBlock : "1.13+ Block") : "§cNONE"),
                "",
                statuswalkOnBlock ? "§e➦ §a" + preset_lang.getString("Walk.Line3") + " §a§lRIGHT CLICK" : "§e➦ §c" + preset_lang.getString("Walk.Line4") + " §c§lRIGHT CLICK"));
        stepon.setItemMeta(onM);

        ItemStack openChest = new ItemStack(Material.CHEST);
        ItemMeta chestM = openChest.getItemMeta();
        chestM.setDisplayName("§6➫ §7Activation on opening chest");
        // The chest trigger has no extra parameter, so its lore holds only the description and the
        // on/off status.
        chestM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Chest.Line1"),
                "§7" + preset_lang.getString("Chest.Line2"),
                "",
                statusOpenChest ? "§e➦ §a" + preset_lang.getString("Chest.Line3") + " §a§lCLICK" : "§e➦ §c" + preset_lang.getString("Chest.Line4") + " §c§lCLICK"));
        openChest.setItemMeta(chestM);

        ItemStack endTP = new ItemStack(Material.ENDER_PEARL);
        ItemMeta endM = endTP.getItemMeta();
        endM.setDisplayName("§6➫ §7Teleport after cutscene end");
        // Each coordinate is formatted with %.1f, so 12.345 prints as 12.3; the decimal separator
        // follows the default locale. The last line shows the teleport-to-start flag read with a
        // false default.
        endM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("TeleportEnd.Line1"),
                "§7" + preset_lang.getString("TeleportEnd.Line2"),
                "",
                "§e✦ §6§lLEFT CLICK §8➦ §7x:§a" + String.format("%.1f", xEnd) + " §7y:§a" + String.format("%.1f", yEnd) + " §7z:§a" + String.format("%.1f", zEnd) + " §7pitch:§a" + String.format("%.1f", pitchEnd) + " §7yaw:§a" + String.format("%.1f", yawEnd) + " §7world: §a" + worldEnd,
                statusTeleportEnd ? "§e➦ §a" + preset_lang.getString("TeleportEnd.Line3") + " §a§lRIGHT CLICK" : "§e➦ §c" + preset_lang.getString("TeleportEnd.Line4") + " §c§lRIGHT CLICK",
                "",
                "§e✦ §7" + preset_lang.getString("TeleportEnd.Line5") + " " + (teleportToCutsceneStart ? "§a§l" + preset_lang.getString("TeleportEnd.Line6") : "§c§l"+ preset_lang.getString("TeleportEnd.Line7")) + " §e§lSHIFT + CLICK"
        ));
        endTP.setItemMeta(endM);

        ItemStack nearLoc = new ItemStack(Material.ENDER_EYE);
        ItemMeta nearLocMeta = nearLoc.getItemMeta();
        nearLocMeta.setDisplayName("§6➫ §7Activation when near location");
        // Shows the coordinates with one decimal but no world, then the integer radius
        // (right-click) and the on/off status (shift-click).
        nearLocMeta.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Near.Line1"),
                "§7" + preset_lang.getString("Near.Line2"),
                "",
                "§e✦ §6§lLEFT CLICK §8➦ §7x:§a" + String.format("%.1f", xNearLocation) + " §7y:§a" + String.format("%.1f", yNearLocation) + " §7z:§a" + String.format("%.1f", zNearLocation),
                "§e✦ §e§lRIGHT CLICK §8➦ §7" + preset_lang.getString("Near.Line3") + ": §a" + radiusNearLocation,
                "",
                statusNearLocation ? "§e➦ §a" + preset_lang.getString("Near.Line4") + " §a§lSHIFT + CLICK" : "§e➦ §c" + preset_lang.getString("Near.Line5") + " §c§lSHIFT + CLICK"));
        nearLoc.setItemMeta(nearLocMeta);

        ItemStack animation = new ItemStack(Material.BLAZE_ROD);
        ItemMeta animationMeta = animation.getItemMeta();
        animationMeta.setDisplayName("§6➫ §7Play animation on start.");
        // Holds no stored state; its lore is fixed text plus a click hint.
        animationMeta.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Animation.Line1"),
                "§7" + preset_lang.getString("Animation.Line2"),
                "",
                "§e➦ §a§lCLICK"));
        animation.setItemMeta(animationMeta);

        ItemStack once = new ItemStack(Material.PAPER);
        ItemMeta onceM = once.getItemMeta();
        onceM.setDisplayName("§6➫ §7Play once.");
        // The enabled branch has two spaces before CLICK, the disabled branch has one.
        onceM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Once.Line1"),
                "§7" + preset_lang.getString("Once.Line2"),
                "",
                playOnce ? "§e➦ §a" + preset_lang.getString("Once.Line3") + "  §a§lCLICK" : "§e➦ §c" + preset_lang.getString("Once.Line4") + " §c§lCLICK"));
        once.setItemMeta(onceM);

        //Song item
        ItemStack songItem = new ItemStack(Material.NOTE_BLOCK);
        ItemMeta songMeta = songItem.getItemMeta();
        songMeta.setDisplayName("§6➫ §7Play song");
        // A null song name is shown as red "None" in place of the name.
        songMeta.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Song.Line1"),
                "",
                "§e✦ §6§lLEFT CLICK §8➦ §7" + preset_lang.getString("Song.Line2") + ": §a" + (song != null ? song : "§cNone"),
                statusSong ? "§e➦ §a" + preset_lang.getString("Song.Line3") + " §a§lSHIFT + CLICK" : "§e➦ §c" + preset_lang.getString("Song.Line4") + " §c§lSHIFT + CLICK"));
        songItem.setItemMeta(songMeta);

        ItemStack actionItem = new ItemStack(Material.REPEATER);
        ItemMeta actionItemMeta = actionItem.getItemMeta();
        actionItemMeta.setDisplayName("§6➫ §7Actions");
        actionItemMeta.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Action.Line1"),
                "§7" + preset_lang.getString("Action.Line2"),
                "",
                "§e➦ §a§lCLICK"));
        actionItem.setItemMeta(actionItemMeta);

        ItemStack smartChunkLoading = new ItemStack(Material.HOPPER);
        ItemMeta smartChunkLoadingMeta = smartChunkLoading.getItemMeta();
        smartChunkLoadingMeta.setDisplayName("§6➫ §7Smart Chunk Loading");
        // Uses fourteen Chunk preset keys; Line11 and Line12 frame the interval, so an interval of
        // 5 reads "... 5s ...", followed by the on/off status line.
        smartChunkLoadingMeta.setLore(Arrays.asList(
                "",
                "§a" + preset_lang.getString("Chunk.Line1"),
                "§7" + preset_lang.getString("Chunk.Line2"),
                "§7" + preset_lang.getString("Chunk.Line3"),
                "",
                "§a" + preset_lang.getString("Chunk.Line4"),
                "§7" + preset_lang.getString("Chunk.Line5"),
                "§7" + preset_lang.getString("Chunk.Line6"),
                "§7" + preset_lang.getString("Chunk.Line7"),
                "§7" + preset_lang.getString("Chunk.Line8"),
                "",
                "§a" + preset_lang.getString("Chunk.Line9"),
                "§7" + preset_lang.getString("Chunk.Line10"),
                "",
                "§6➦ §e§lLEFT CLICK §6➫ §7" + preset_lang.getString("Chunk.Line11") + " §a" + smartChunkLoaderIntervall + "s §7" + preset_lang.getString("Chunk.Line12"),
                smartChunkLoader ? "§e➦ §a" + preset_lang.getString("Chunk.Line13") + " §a§lRIGHT CLICK" : "§e➦ §c" + preset_lang.getString("Chunk.Line14") + " §c§lRIGHT CLICK"));
        // HIDE_PLACED_ON is added to the meta before it is applied to the hopper item.
        smartChunkLoadingMeta.addItemFlags(ItemFlag.HIDE_PLACED_ON);
        smartChunkLoading.setItemMeta(smartChunkLoadingMeta);

        ItemStack effect = new ItemStack(Material.MUSHROOM_STEW);
        ItemMeta effectM = effect.getItemMeta();
        effectM.setDisplayName("§6➫ §7Blindness");
        // The blindness toggle reflects statusBlindness, which is read with a false default.
        effectM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Blind.Line1"),
                "§7" + preset_lang.getString("Blind.Line2"),
                "",
                stepBlind ? "§e➦ §a" + preset_lang.getString("Blind.Line3") + " §a§lCLICK" : "§e➦ §c" + preset_lang.getString("Blind.Line4") + " §c§lCLICK"));
        effect.setItemMeta(effectM);

        ItemStack particle = new ItemStack(Material.BLAZE_POWDER);
        ItemMeta particleM = particle.getItemMeta();
        particleM.setDisplayName("§6➫ §7Particles");
        // Particle.Line3 is joined directly to particleEffect with no separator, so any spacing
        // must come from the preset text.
        particleM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Particle.Line1"),
                "§7" + preset_lang.getString("Particle.Line2"),
                "",
                "§a➦ §7"+ preset_lang.getString("Particle.Line3") + particleEffect,
                "§e➦ §a§lCLICK"));
        particle.setItemMeta(particleM);

        ItemStack indi = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta indiM = indi.getItemMeta();
        indiM.setDisplayName("§6➫ §7Individual Options");
        // A plain entry with no stored value; only the description and a click hint.
        indiM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Indi.Line1"),
                "§7" + preset_lang.getString("Indi.Line2"),
                "",
                "§e➦ §a§lCLICK"));
        indi.setItemMeta(indiM);

        ItemStack compatPitchItem = new ItemStack(Material.BREWING_STAND);
        ItemMeta compatPitchM = compatPitchItem.getItemMeta();
        compatPitchM.setDisplayName("§6➫ §7Pitch Support");
        // The check mark or cross is appended straight after Pitch.Line3 and reflects
        // pitchSupport.
        compatPitchM.setLore(Arrays.asList(
                "",
                "§7" + preset_lang.getString("Pitch.Line1"),
                "§7" + preset_lang.getString("Pitch.Line2"),
                "",
                "§e➦ §a§l" + preset_lang.getString("Pitch.Line3") + (compatPitch ? "§a✓" : "§c✕")));
        compatPitchItem.setItemMeta(compatPitchM);

        ItemStack hidePlayer = new ItemStack(Material.PLAYER_HEAD);
        // The cast holds because a PLAYER_HEAD item's meta is SkullMeta; setting p as owner makes
        // the head show the viewing player's skin.
        SkullMeta hidePlayerM = (SkullMeta) hidePlayer.getItemMeta();
        hidePlayerM.setOwningPlayer(p);
        hidePlayerM.setDisplayName("§6➫ §7Hide Other Players");
        // The left-click line shows hideAllPlayers and the right-click line shows hidePlayers, in
        // that order.
        hidePlayerM.setLore(Arrays.asList(
                "",
                "§e✦ §7"+ preset_lang.getString("Hide.Line1") + (hideAllPlayers ? "§a✓" : "§c✕") + " §e§lLEFT CLICK",
                "§e✦ §7"+ preset_lang.getString("Hide.Line2") + (hidePlayers ? "§a✓" : "§c✕") + " §e§lRIGHT CLICK"));
        hidePlayer.setItemMeta(hidePlayerM);

        // A fixed custom-head texture, independent of the language.
        ItemStack positionTransition = CustomSkull.getCustomSkull("eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvZjcyYWM2YTM0YWU1NWRhNjk2MGI4ZWRmZDAzYmJiNTliOTY5ZTkxZjVmMWJlOTRmMDVlZTFlZDU5YjEwZjBlOSJ9fX0=");
        ItemMeta positionTransitionM = positionTransition.getItemMeta();
        // The same null guard as the language head; the meta is applied afterward either way.
        if (positionTransitionM != null) {
            positionTransitionM.setDisplayName(PositionTransitionString);
            positionTransitionM.setLore(Arrays.asList(
                    "",
                    "§7" + preset_lang.getString("Transition.Line1"),
                    "§7" + preset_lang.getString("Transition.Line2"),
                    "",
                    "§7" + preset_lang.getString("Transition.Line3") + ": §a" + positionTransitionType,
                    "§8" + preset_lang.getString("Transition.Line4"),
                    "",
                    "§eClick to edit."
            ));
        }
        positionTransition.setItemMeta(positionTransitionM);

        // Built through ItemBuilder, unlike the earlier items, which set their meta by hand.
        ItemStack toggleArmorStands = new ItemBuilder(Material.ARMOR_STAND).setDisplayName(HideArmorStandsString)
                .addLore("",
                        "§7" + preset_lang.getString("ArmorStand.Line1"),
                        "§7" + preset_lang.getString("ArmorStand.Line2"),
                        "",
                        "§7" + preset_lang.getString("ArmorStand.Line3") + "§8: " + (hideArmorStands ? "§a✔" : "§c❌") + " §e§lCLICK").build();

        // When the scoreboard is hidden, an extra bold red Scoreboard.Line3 appears; otherwise a
        // blank line takes its place, so the lore stays five lines long either way.
        ItemStack hideScoreboardItem = new ItemBuilder(Material.SPRUCE_SIGN).setDisplayName(HideScoreboardString)
                .addLore("",
                        "§7" + preset_lang.getString("Scoreboard.Line1"),
                        "§7" + preset_lang.getString("Scoreboard.Line2"),
                        hideScoreboard ? "§c§l" + preset_lang.getString("Scoreboard.Line3") : "",
                        "§7" + preset_lang.getString("Scoreboard.Line4") + "§8: " + (hideScoreboard ? "§a✔" : "§c❌") + " §e§lCLICK").build();


        // The status words and click hint are fixed English text, not read from the preset; only
        // the two description lines are translated.
        ItemStack hideChatItem = new ItemBuilder(Material.PAPER).setDisplayName(HideChatString)
                .addLore("",
                        "§7" + preset_lang.getString("HideChat.Line1"),
                        "§7" + preset_lang.getString("HideChat.Line2"),
                        "",
                        "§7Status: " + (hideChat ? "§aEnabled" : "§cDisabled"),
                        "§eClick to toggle.").build();

        // Like the chat item, only the description lines come from the preset; the status reflects
        // statusEndlessMode.
        ItemStack toggleEndlessMode = new ItemBuilder(Material.RED_GLAZED_TERRACOTTA).setDisplayName(EndlessModeString)
                .addLore("",
                        "§7" + preset_lang.getString("Endless.Line1"),
                        "§7" + preset_lang.getString("Endless.Line2"),
                        "",
                        "§7Status: " + (endlessMode ? "§aEnabled" : "§cDisabled"),
                        "§eClick to toggle.").build();


        // Create Back button
        ItemStack back = new ItemStack(Material.ARROW);
        // The back arrow only gets a display name and carries no lore.
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§cBack");
        back.setItemMeta(backMeta);

        // Empty slots filler
        ItemStack blackfiller = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta blackfillerM = blackfiller.getItemMeta();
        // A name made of only a color code renders as empty text, so hovering a filler pane shows
        // no visible name.
        if(blackfiller.getItemMeta() != null){blackfillerM.setDisplayName("§7");}
        blackfiller.setItemMeta(blackfillerM);

        // Set Items
        for (int i = 0; i < Settings.getSize(); i++) {
            // Filling all 54 slots first leaves a pane in every slot that the setItem calls below
            // do not overwrite.
            Settings.setItem(i, blackfiller);
        }
        // Slots 10 to 16 are columns 1 to 7 of the second row; columns 0 and 8 keep the filler as
        // a border.
        Settings.setItem(10, blockBreak);
        Settings.setItem(11, join_);
        Settings.setItem(12, stepon);
        Settings.setItem(13, openChest);
        Settings.setItem(14, endTP);
        Settings.setItem(15, nearLoc);
        Settings.setItem(16, animation);

        // Slots 19 to 25 form the third row, between the same border columns.
        Settings.setItem(19, hidePlayer);
        Settings.setItem(20, once);
        Settings.setItem(21, songItem);
        Settings.setItem(22, actionItem);
        Settings.setItem(23, smartChunkLoading);
        Settings.setItem(24, effect);
        Settings.setItem(25, particle);

        // Slots 28 to 34 form the fourth row.
        Settings.setItem(28, hideChatItem);
        Settings.setItem(29, indi);
        Settings.setItem(30, compatPitchItem);
        Settings.setItem(31, hideScoreboardItem);
        Settings.setItem(32, positionTransition);
        Settings.setItem(33, toggleArmorStands);
        Settings.setItem(34, toggleEndlessMode);

        // With 54 slots, 54 - 5 is slot 49, the middle of the bottom row.
        Settings.setItem(Settings.getSize() - 5, back);
        // 54 - 1 is slot 53, the bottom-right corner; the language head is rebuilt on every open,
        // so it reflects the current setting.
        Settings.setItem(Settings.getSize() - 1, CurrentLanguageAsItem());

        // Open Inventory
        if(openInventory){
            // Skipped only in the delay-reset branch, where the scheduled call opens the menu
            // instead.
            p.openInventory(Settings);
        }
    }

    /**
     * Stores the block a player picked as the break trigger of the given scene, then returns them
     * to the editor.
     */
    public static void saveOptionBreakBlock(Player player, int scene, Block block) {
        FileConfiguration cfg = CutScene.plugin.getConfig();
        // Title timings are in ticks: 10 to fade in, 20 to stay and 10 to fade out.
        player.sendTitle("§a✅", "§7...", 10, 20, 10);
        // Set Block to config
        cfg.set("scenes." + scene + ".blockBreak", block.getType().toString());
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
        // Removes the block-break editing marker that was registered under this plugin.
        player.removeMetadata(MainInventoryListener.EditingBlockBreakMD, CutScene.plugin);
        // Reopens after 25 ticks, while the title is still showing. Inventory picks its scene from
        // shortSaveSlotMap, not from this method's scene argument.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            Inventory(player);
        }, 25L);
        // Runs before the scheduled reopen; the reopened menu reads the in-memory config, which
        // already holds the new block.
        CutScene.plugin.saveConfig();
    }

    /**
     * Same flow as saveOptionBreakBlock, but it writes walkOnBlock and clears the step-on editing
     * marker instead.
     */
    public static void saveOptionWalkOnBlock(Player player, int scene, Block block) {
        FileConfiguration cfg = CutScene.plugin.getConfig();
        player.sendTitle("§a✅", "§7...", 10, 20, 10);
        // Set Block to config
        cfg.set("scenes." + scene + ".walkOnBlock", block.getType().toString());
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
        player.removeMetadata(MainInventoryListener.EditingStepOnBlockMD, CutScene.plugin);
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            Inventory(player);
        }, 25L);
        CutScene.plugin.saveConfig();
    }
}
