/*
 * Runs a menu-based cutscene editor on a Bukkit server and stores each scene under "scenes.<slot>"
 * in the plugin config. The slot is the position of the scene's item in the main menu. Clicks in
 * the main menu play, edit or delete a scene, or start creating one. Creating asks for a name in
 * chat, offers a speed-change step, then runs a countdown that hands the player to the recording
 * state kept in Command. Editor clicks toggle trigger options or arm a follow-up chat message or
 * block placement; each reads the slot from shortSaveSlotMap, so the main-menu click that fills it
 * must come first.
 */
package de.zenravio.cutscene.Inventory;

import us.zenravio.cutscene.Commands.Command;
import us.zenravio.cutscene.Inventory.MainInventory;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Commands.SongManager;
import us.zenravio.cutscene.Listener.CutsceneEditActions;
import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Main.CutScene;

import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Instrument;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Note;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Besides its four event handlers, the class holds static helpers that schedule the playback,
 * countdown and speed-change tasks, plus the static per-player maps those tasks and handlers
 * share.
 */
public class MainInventoryListener implements Listener
{



    /**
     * These metadata keys act as on/off flags on the player: the stored value is the key itself,
     * and only presence is checked. This flag is set when the create item is clicked and cleared
     * once a valid, unused name is typed.
     */
    public static String selectSceneNameMD = "SelectScene";
    /**
     * Armed by a left click on the gold ore item; while set, the next block placement is cancelled
     * and recorded as the scene's break block.
     */
    public static String EditingBlockBreakMD = "BreakBlockMD";
    /**
     * Works like the break-block flag, but the placed block is stored as the block to step on.
     */
    public static String EditingStepOnBlockMD = "StepOnBlockMD";
    /**
     * Armed by a right click on the ender eye; while set, the next chat message is parsed as the
     * trigger range.
     */
    public static String EditNearRangeMD = "NearRangeMD";
    /**
     * Moves the camera stand to one frame and keeps the player spectating it. The method takes
     * pitch before yaw, while the Location constructor takes yaw before pitch, so the arguments
     * are reordered for the constructor.
     */
    public static void spawnStand(Player p, ArmorStand armorStand
            , World world, double x, double y, double z, float pitch, float yaw)
    {


        final Location location = new Location(world, x, y, z, yaw, pitch);

        armorStand.teleport(location);

        // Spectator mode and target are applied again on every frame, so the view stays attached
        // to the stand for the whole playback.
        p.setGameMode(GameMode.SPECTATOR);
        p.setSpectatorTarget(armorStand);
    }
    /**
     * Maps a player's UUID to the main-menu slot of the scene they last chose; that slot is the
     * scene's index in the config. Editor handlers fall back to slot 0 when there is no entry.
     */
    public static HashMap<UUID, Integer> shortSaveSlotMap = new HashMap<>();
    /**
     * Plays the scene at the given slot by scheduling one task per config key, one tick apart,
     * that moves an invisible armor stand the player spectates. A final task then restores the
     * player. The game mode is captured first so that final task can put it back after spectator
     * mode.
     */
    public static void playScene(Player p, int slot)
    {

        final FileConfiguration config = CutScene.plugin.getConfig();

        final GameMode gameMode = p.getGameMode();

        p.setAllowFlight(true);
        p.setFlying(true);

        Location spawnLoc = p.getLocation();
        // getDirection is a unit vector, so multiplying it by -2 places the stand two blocks
        // behind where the player faces.
        spawnLoc.add(spawnLoc.getDirection().multiply(-2));
        final ArmorStand armorStand = p.getWorld().spawn(spawnLoc, ArmorStand.class);
        armorStand.setMetadata(p.getUniqueId() + "Honig", new FixedMetadataValue(CutScene.plugin, p.getUniqueId() + "Honig"));
        // Without gravity, invisible and invulnerable, the stand serves only as a camera anchor
        // that stays wherever it is teleported.
        armorStand.setGravity(false);
        armorStand.setVisible(false);
        armorStand.setInvulnerable(true);
        armorStand.setBasePlate(false);
        armorStand.setArms(true);


        // All loading and scheduling of frames happens only when a scenes section exists in the
        // config.
        if(config.contains("scenes"))
        {
            //Default values for cool end:
            double finalFX = 0.0;
            double finalFY = 0.0;
            double finalFZ = 0.0;
            float finalFPitch = 0.0f;
            float finalFYaw = 0.0f;
            boolean finalTeleportStatus = false;

            // times is the tick delay of the next task and i counts loop passes; both rise by one
            // per key. With keys 0, 1 and 2, the frames run at ticks 0, 1 and 2 and the end task
            // at tick 3.
            int times = 0;
            int i = 0;

            // These scene-level options are written by the editor; getBoolean yields false when a
            // key is missing.
            final boolean startAnimation = config.getBoolean("scenes." + slot + ".startAnimation");
            final boolean statusSong = config.getBoolean("scenes." + slot + ".statusSong");


            // Key "0" is the first frame, and the player is moved there before playback starts.
            final double startX = config.getDouble("scenes." + slot + ".0.x");
            final double startY = config.getDouble("scenes." + slot + ".0.y");
            final double startZ = config.getDouble("scenes." + slot + ".0.z");

            final float startPitch = (float) config.getDouble("scenes." + slot + ".0.pitch");
            final float startYaw = (float) config.getDouble("scenes." + slot + ".0.yaw");

            final String gotSong = config.getString("scenes." + slot + ".song");


            p.teleport(new Location(p.getWorld(), startX, startY, startZ, startYaw, startPitch));
            // The stand is placed again two blocks behind the new position, because the first
            // placement was relative to where the player stood before the teleport.
            spawnLoc = p.getLocation();
            spawnLoc.add(spawnLoc.getDirection().multiply(-2));
            armorStand.teleport(spawnLoc);


            // A song plays only if one is set, it is not the literal "None" (compared ignoring
            // case), and the statusSong flag is on.
            if(gotSong != null && !gotSong.equalsIgnoreCase("None") && statusSong)
                SongManager.PlaySong(p, gotSong);

            if(startAnimation)
                CutsceneEditActions.startAnimation(p);

            // getKeys(false) returns only the direct children of the scene section. These include
            // option keys such as song or startAnimation as well as frame keys; for option keys,
            // the coordinate lookups find nothing and yield 0.0.
            for(String key : config.getConfigurationSection("scenes." + slot).getKeys(false))
            {
                final double x = config.getDouble("scenes." + slot + "." + key + ".x");
                final double y = config.getDouble("scenes." + slot + "." + key + ".y");
                final double z = config.getDouble("scenes." + slot + "." + key + ".z");

                final float pitch = (float) config.getDouble("scenes." + slot + "." + key + ".pitch");
                final float yaw = (float) config.getDouble("scenes." + slot + "." + key + ".yaw");

                // The end location and teleport flag belong to the whole scene, so each iteration
                // reads the same values, and the last copy reaches the end task.
                final double xEnd = config.getDouble("scenes." + slot + ".xEnd");
                final double yEnd = config.getDouble("scenes." + slot + ".yEnd");
                final double zEnd = config.getDouble("scenes." + slot + ".zEnd");
                final float pitchEnd = (float) config.getDouble("scenes." + slot + ".pitchEnd");
                final float yawEnd = (float) config.getDouble("scenes." + slot + ".yawEnd");
                finalTeleportStatus = config.getBoolean("scenes." + slot + ".statusTeleportEnd");

                finalFX = xEnd;
                finalFY = yEnd;
                finalFZ = zEnd;
                finalFPitch = pitchEnd;
                finalFYaw = yawEnd;

                //Begin CoolDown wildcard

                new BukkitRunnable()
                {

                    // Each frame task captures its own final x, y, z, pitch and yaw, so tasks
                    // scheduled in the same loop do not share values.
                    @Override
                    public void run()
                    {
                        // A frame is applied only when all three coordinates are nonzero. A key
                        // whose position reads 0.0 on any axis leaves the stand where it was for
                        // that tick.
                        if(x != 0 && y != 0 && z != 0)
                        {
                            if(x != 0 && y != 0 && z != 0)
                            {
                                spawnStand(p, armorStand, p.getWorld(), x, y, z, pitch, yaw);

                            }
                        } else
                        {
                            return;
                        }
                    }
                }.runTaskLater(CutScene.plugin, times);
                // Keys whose task does nothing still take up a tick, so the playback length in
                // ticks equals the number of keys in the section.
                i++;
                //Cooldown for next wildcard
                times++;
            }


            // The restoring task is scheduled only when the loop ran at least once.
            if(i > 0)
            {

                // Anonymous classes can capture only effectively final locals, so the end values,
                // which are reassigned in the loop, are copied into final variables first.
                final boolean statusTeleportEnd = finalTeleportStatus;

                final double xEnd = finalFX;
                final double yEnd = finalFY;
                final double zEnd = finalFZ;
                final float yawEnd = finalFYaw;
                final float pitchEnd = finalFPitch;

                // Runs at tick times, one tick after the last frame task.
                new BukkitRunnable()
                {

                    @Override
                    public void run()
                    {

                        p.setAllowFlight(false);
                        p.setFlying(false);


                        // Restores the game mode saved at the start, which also ends spectator
                        // mode.
                        p.setGameMode(gameMode);

                        armorStand.remove();

                        // The player is added to SongManager's stop list here instead of the song
                        // being stopped directly; this happens whether or not a song was started.
                        SongManager.stopTheSongList.add(p);

                        // When the flag is off, the player is not moved.
                        if(statusTeleportEnd)
                            p.teleport(new Location(p.getWorld(), xEnd, yEnd, zEnd, yawEnd, pitchEnd));
                    }
                }.runTaskLater(CutScene.plugin, times);


            }

        }
        // The menu closes before any of the scheduled tasks run, since those run on later ticks.
        p.closeInventory();

    }

    /**
     * Shows a 3-2-1 countdown once per second, then puts the player into recording mode for the
     * named scene.
     */
    public static void createAScene(Player p, String sceneName)
    {

        new BukkitRunnable()
        {
            // The count starts at 3. With a 20-tick period, the titles for 3, 2 and 1 appear at
            // ticks 0, 20 and 40, and the start step runs at tick 60.
            int Count = 3;

            @Override
            public void run()
            {

                // The sound pitch drops from 2 to 1.5 to 1 as the count falls.
                switch (Count)
                {
                    case 1:
                        p.sendTitle("§c1", "§7§lGO!", 5, 20, 5);
                        p.playSound(p.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1);
                        break;
                    case 2:
                        p.sendTitle("§e2", "§7§lSTEADY!", 5, 20, 5);
                        p.playSound(p.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1.5f);
                        break;
                    case 3:
                        p.sendTitle("§a3", "§7§lREADY!", 5, 20, 5);
                        p.playSound(p.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
                        break;
                }

                // Count reaches 0 only after the "1" title has shown, because the decrement
                // happens after the switch on each run.
                if(Count == 0)
                {
                    p.playNote(p.getLocation(), Instrument.PIANO, Note.sharp(1, Note.Tone.A));
                    p.sendTitle("§a§lSWEET!", "", 10, 30, 10);
                    p.sendMessage(CutScene.PluginPrefix + "§a§lSWEET! §7You can now create your cutscene by walking/flying around.");
                    p.sendMessage(CutScene.PluginPrefix + "§aTo end your current scene §8➜ §2§lPUNCH!");

                    // The recording state lives in Command's maps: no last location yet, the scene
                    // name, membership in creatingMode, and a frame index starting at 0.
                    Command.locMap.put(p.getUniqueId(), null);
                    Command.sceneName.put(p.getUniqueId(), sceneName);
                    Command.creatingMode.add(p);
                    Command.frameIndexMap.put(p.getUniqueId(), 0);

                    // Cancelling stops the timer, so this registration happens exactly once.
                    cancel();
                } else
                    Count--;
            }
        }.runTaskTimer(CutScene.plugin, 0, 20);
    }




    /**
     * Handles clicks in both the main menu and the scene editor. Both branches are reached only
     * for items with meta in a chest-type clicked inventory, and both cancel the event so items
     * cannot be moved.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event)
    {
        Player p = (Player)event.getWhoClicked();


        ItemStack clicked = event.getCurrentItem();
        // Clicks on empty slots have no current item and are ignored.
        if( clicked == null ) return;
        final FileConfiguration config = CutScene.plugin.getConfig();


        if(clicked.hasItemMeta())
        {

            if(event.getClickedInventory().getType().equals(InventoryType.CHEST))
            {
                // Menus are recognized by their view title, compared ignoring case against the
                // titles defined in MainInventory and SceneEditorInventory.
                if(event.getView().getTitle().equalsIgnoreCase(MainInventory.MainInventoryTitle))
                {


                    event.setCancelled(true);

                    if(clicked.getItemMeta().getDisplayName().equalsIgnoreCase(MainInventory.CloseInventoryString))
                        p.closeInventory();

                    // Uses contains rather than equals, so any display name that includes the
                    // create text matches.
                    if(clicked.getItemMeta().getDisplayName().contains(MainInventory.CreateString))
                    {
                        p.closeInventory();
                        // Arms the name prompt that typeNameInChat handles. The clicked slot
                        // becomes the new scene's slot in both shortSaveSlotMap and
                        // Command.invSlotMap.
                        p.setMetadata(selectSceneNameMD, new FixedMetadataValue(CutScene.plugin, selectSceneNameMD));
                        shortSaveSlotMap.put(p.getUniqueId(), event.getSlot());

                        Command.invSlotMap.put(p.getUniqueId(), event.getSlot());
                        p.sendTitle("§a§lNAME", "§7type a name in chat!", 10, 40, 10);
                        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);

                    }
                    // A diamond stands for an existing scene, and the clicked slot is recorded
                    // first so that play, edit and delete all use it. A plain left click plays, a
                    // plain right click opens the editor, and a shift click with either button
                    // deletes.
                    if(clicked.getType().equals(Material.DIAMOND))
                    {
                        shortSaveSlotMap.put(p.getUniqueId(), event.getSlot());
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);

                        //Execute
                        if(!event.getClick().isShiftClick())
                        {
                            // playScene closes the inventory itself.
                            if(event.getClick().isLeftClick())
                                playScene(p, event.getSlot());
                        }
                        //Edit Scene
                        if(!event.getClick().isShiftClick())
                        {
                            if(event.getClick().isRightClick())
                            {
                                shortSaveSlotMap.remove(p.getUniqueId()) ;
                                shortSaveSlotMap.put(p.getUniqueId(), event.getSlot()) ;
                                // The editor opens one tick later, so it is not opened while the
                                // current click event is still being handled.
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> SceneEditorInventory.Inventory(p), 1);
                            }
                        }
                        //Delete
                        if(event.getClick().isShiftClick())
                        {
                            // Deletes the config entry for this slot, then rebuilds the main menu
                            // two ticks later so the menu shows the change.
                            SaveStuff.deleteLocationConfig(event.getSlot());


                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> MainInventory.CutsceneInventory(p), 2);
                        }
                    }
                }

            // Every editor handler below writes to the slot stored in shortSaveSlotMap (or slot 0
            // when none is stored) and saves the config immediately.
            if(event.getView().getTitle().equalsIgnoreCase(SceneEditorInventory.SceneEditorInventoryTitle))
            {
                event.setCancelled(true);

                //Edit
                if(event.getCurrentItem().getType().equals(Material.GOLD_ORE))
                {
                    p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);

                    //Edit the Breakblock
                    if(!event.getClick().isShiftClick())
                    {
                        // A left click closes the menu and arms the break-block flag; placeEditing
                        // then takes the next placed block.
                        if(event.getClick().isLeftClick())
                        {
                            p.closeInventory();
                            p.sendTitle("§a§lPLACE A BLOCK", "", 10, 30, 10);
                            p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
                            p.setMetadata(EditingBlockBreakMD, new FixedMetadataValue(CutScene.plugin, EditingBlockBreakMD));
                        }
                    }

                    if(!event.getClick().isShiftClick())
                    {
                        if(event.getClick().isRightClick())
                        {
                            final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);

                            // Flips statusBlockBreak; the block name is read only to rebuild the
                            // lore.
                            final boolean status = config.getBoolean("scenes." + gotSlot + ".statusBlockBreak");
                            final String blockName = config.getString("scenes." + gotSlot + ".blockBreak");
                            final boolean newStatus = !status;

                            config.set("scenes." + gotSlot + ".statusBlockBreak", newStatus);
                            CutScene.plugin.saveConfig();

                            ItemMeta breakBlockItemMeta = clicked.getItemMeta();

                            // The lore shows the stored block name, "1.13+ Block" when the name is
                            // AIR, or NONE when nothing is stored. The last line shows the new
                            // state.
                            breakBlockItemMeta.setLore(Arrays.asList("",
                                    "§7Select a block that will activate",
                                    "§7this cutscene when it is broken!",
                                    "",
                                    "§e✦ §6§lLEFT CLICK §8➦ §7Block: " +
                                            (blockName != null ? "§6" + (!blockName.equalsIgnoreCase("AIR") ? blockName : "1.13+ Block") : "§cNONE"),
                                    "",
                                    newStatus ? "§e➦ §aActive §a§lRIGHT CLICK" : "§e➦ §cInactive §c§lRIGHT CLICK"));

                            clicked.setItemMeta(breakBlockItemMeta);
                        }
                    }
                }



                //Change option: PlayOnJoin
                if(event.getClick().isRightClick())
                {
                    // Only a right click reaches the sign's toggle, because the click type is
                    // tested before the item type. A shift-right click also counts as a right
                    // click.
                    if(event.getCurrentItem().getType().equals(Material.OAK_SIGN))
                    {
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);


                        // The negation is applied on read, so status already holds the new value
                        // that is stored and shown.
                        final boolean status = !config.getBoolean("scenes." + gotSlot + ".playOnJoin");

                        config.set("scenes." + gotSlot + ".playOnJoin", status);
                        CutScene.plugin.saveConfig();

                        ItemMeta walkSignItemMeta = clicked.getItemMeta();

                        walkSignItemMeta.setLore(Arrays.asList("",
                                "§7Toggles whether this scene will",
                                "§7play when joining the server.",
                                "",
                                status ? "§e➦ §aActive §a§lLEFT CLICK" : "§e➦ §cInactive §c§lLEFT CLICK"));

                        clicked.setItemMeta(walkSignItemMeta);
                    }
                }

                //Edit pressure plate
                if(clicked.getType().equals(Material.LIGHT_WEIGHTED_PRESSURE_PLATE))
                {
                    // The pressure plate branches do not test for shift, so a shift-left or
                    // shift-right click acts like the plain click.
                    p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);

                    //Edit the walk on block
                    if(event.getClick().isLeftClick())
                    {
                        p.closeInventory();
                        p.sendTitle("§a§lPLACE A BLOCK", "", 10, 30, 10);
                        p.playSound(p.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
                        // Arms the step-on flag; placeEditing records the next placed block as the
                        // walk-on block.
                        p.setMetadata(EditingStepOnBlockMD, new FixedMetadataValue(CutScene.plugin, EditingStepOnBlockMD));
                    }
                    if(event.getClick().isRightClick())
                    {
                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);

                        final boolean status = config.getBoolean("scenes." + gotSlot + ".statusWalkOnBlock");
                        final String blockName = config.getString("scenes." + gotSlot + ".walkOnBlock");
                        final boolean newStatus = !status;

                        // Same toggle pattern as the break block, applied to statusWalkOnBlock.
                        config.set("scenes." + gotSlot + ".statusWalkOnBlock", newStatus);
                        CutScene.plugin.saveConfig();

                        ItemMeta walkOnBlockItemMeta = clicked.getItemMeta();

                        walkOnBlockItemMeta.setLore(Arrays.asList("",
                                "§7Select a block that will activate",
                                "§7this cutscene when a player is standing on it.",
                                "",
                                "§e✦ §6§lLEFT CLICK §8➦ §7Block: " +
                                        (blockName != null ? "§6" + (!blockName.equalsIgnoreCase("AIR") ? blockName : "1.13+ Block") : "§cNONE"),
                                "",
                                newStatus ? "§e➦ §aActive §a§lRIGHT CLICK" : "§e➦ §cInactive §c§lRIGHT CLICK"));

                        clicked.setItemMeta(walkOnBlockItemMeta);
                    }
                }

                //Change option: OpenChest
                if(clicked.getType().equals(Material.CHEST))
                {
                    // Only a right click does anything on the chest item: it flips
                    // statusOpenChest.
                    if(event.getClick().isRightClick())
                    {
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);

                        final boolean status = config.getBoolean("scenes." + gotSlot + ".statusOpenChest");
                        final boolean newStatus = !status;

                        // Writes !status, which equals the newStatus used for the lore.
                        config.set("scenes." + gotSlot + ".statusOpenChest", !status);
                        CutScene.plugin.saveConfig();

                        ItemMeta openChestItemMeta = clicked.getItemMeta();

                        openChestItemMeta.setLore(Arrays.asList("",
                                "§7Toggles whether this scene will",
                                "§7play when opening a chest.",
                                "",
                                newStatus ? "§e➦ §aActive §a§lRIGHT CLICK" : "§e➦ §cInactive §c§lRIGHT CLICK"));

                        clicked.setItemMeta(openChestItemMeta);
                    }
                }

                //Edit the enderpearl
                if(clicked.getType().equals(Material.ENDER_PEARL))
                {
                    if(event.getClick().isLeftClick())
                    {
                        // A left click stores the player's current position and facing as the
                        // scene's end location. The values are then read back for the lore.
                        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);

                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
                        final Location location = p.getLocation();

                        final double x = location.getX();
                        final double y = location.getY();
                        final double z = location.getZ();
                        // Pitch and yaw are floats widened to double for storage; playScene and
                        // the lore read them back and cast them to float.
                        final double pitch = location.getPitch();
                        final double yaw = location.getYaw();


                        config.set("scenes." + gotSlot + ".xEnd", x);
                        config.set("scenes." + gotSlot + ".yEnd", y);
                        config.set("scenes." + gotSlot + ".zEnd", z);
                        config.set("scenes." + gotSlot + ".pitchEnd", pitch);
                        config.set("scenes." + gotSlot + ".yawEnd", yaw);

                        CutScene.plugin.saveConfig();

                        // The values are read back from the config after saving, so the lore shows
                        // what is stored, formatted to one decimal (12.345 shows as 12.3).
                        final double xEnd = config.getDouble("scenes." + gotSlot + ".xEnd");
                        final double yEnd = config.getDouble("scenes." + gotSlot + ".yEnd");
                        final double zEnd = config.getDouble("scenes." + gotSlot + ".zEnd");
                        final float pitchEnd = (float) config.getDouble("scenes." + gotSlot + ".pitchEnd");
                        final float yawEnd = (float) config.getDouble("scenes." + gotSlot + ".yawEnd");
                        // The teleport flag is only read here; a left click leaves it unchanged.
                        final boolean status = config.getBoolean("scenes." + gotSlot + ".statusTeleportEnd");

                        ItemMeta teleportEndItemMeta = clicked.getItemMeta();

                        teleportEndItemMeta.setLore(Arrays.asList("",
                                "§7Sets the location where the player will",
                                "§7be teleported when the cutscene ends.",
                                "",
                                "§e✦ §6§lLEFT CLICK §8➦ §7x:§a" + String.format("%.1f", xEnd) + " §7y:§a" + String.format("%.1f", yEnd) + " §7z:§a" + String.format("%.1f", zEnd) + " §7pitch:§a"
                                        + String.format("%.1f", pitchEnd) + " §7yaw:§a" + String.format("%.1f", yawEnd),
                                "",
                                status ? "§e➦ §aActive §a§lRIGHT CLICK" : "§e➦ §cInactive §c§lRIGHT CLICK"));

                        clicked.setItemMeta(teleportEndItemMeta);
                    }
                    //Change option: TeleportEnd
                    if(event.getClick().isRightClick())
                    {
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);

                        // A right click flips statusTeleportEnd and keeps the stored location; the
                        // location is read again only to redraw the lore.
                        final boolean statusToReplace = config.getBoolean("scenes." + gotSlot + ".statusTeleportEnd");
                        final boolean newStatus = !statusToReplace;

                        config.set("scenes." + gotSlot + ".statusTeleportEnd", !statusToReplace);
                        CutScene.plugin.saveConfig();

                        final double x = config.getDouble("scenes." + gotSlot + ".xEnd");
                        final double y = config.getDouble("scenes." + gotSlot + ".yEnd");
                        final double z = config.getDouble("scenes." + gotSlot + ".zEnd");
                        final float pitch = (float) config.getDouble("scenes." + gotSlot + ".pitchEnd");
                        final float yaw = (float) config.getDouble("scenes." + gotSlot + ".yawEnd");

                        ItemMeta teleportEndItemMeta = clicked.getItemMeta();

                        teleportEndItemMeta.setLore(Arrays.asList("",
                                "§7Sets the location where the player will",
                                "§7be teleported when the cutscene ends.",
                                "",
                                "§e✦ §6§lLEFT CLICK §8➦ §7x:§a" + String.format("%.1f", x) + " §7y:§a" + String.format("%.1f", y) + " §7z:§a" + String.format("%.1f", z) + " §7pitch:§a"
                                        + String.format("%.1f", pitch) + " §7yaw:§a" + String.format("%.1f", yaw),
                                "",
                                newStatus ? "§e➦ §aActive §a§lRIGHT CLICK" : "§e➦ §cInactive §c§lRIGHT CLICK"));

                        clicked.setItemMeta(teleportEndItemMeta);
                    }
                }

                //Edit location
                if(clicked.getType().equals(Material.ENDER_EYE))
                {
                    //Edit the location
                    if(!event.getClick().isShiftClick())
                    {
                        // A left click without shift saves only the player's x, y and z as the
                        // near location; pitch and yaw are not stored for this trigger.
                        if(event.getClick().isLeftClick())
                        {
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);

                            final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
                            final boolean status = config.getBoolean("scenes." + gotSlot + ".statusNearLocation");
                            final Location location = p.getLocation();

                            final double x = location.getX();
                            final double y = location.getY();
                            final double z = location.getZ();

                            config.set("scenes." + gotSlot + ".xNearLocation", x);
                            config.set("scenes." + gotSlot + ".yNearLocation", y);
                            config.set("scenes." + gotSlot + ".zNearLocation", z);

                            CutScene.plugin.saveConfig();

                            final double xNearLocation = config.getDouble("scenes." + gotSlot + ".xNearLocation");
                            final double yNearLocation = config.getDouble("scenes." + gotSlot + ".yNearLocation");
                            final double zNearLocation = config.getDouble("scenes." + gotSlot + ".zNearLocation");
                            // rangeNearLocation reads as 0 until a range has been typed in chat.
                            final int distance = config.getInt("scenes." + gotSlot + ".rangeNearLocation");


                            ItemMeta nearLocationItemMeta = clicked.getItemMeta();

                            nearLocationItemMeta.setLore(Arrays.asList("",
                                    "§7When a player is near a certain",
                                    "§7location this cutscene will be played.",
                                    "",
                                    "§e✦ §6§lLEFT CLICK §8➦ §7x:§a" + String.format("%.1f", xNearLocation) + " §7y:§a" + String.format("%.1f", yNearLocation) + " §7z:§a" + String.format("%.1f", zNearLocation),

                                    "§e✦ §e§lRIGHT CLICK §8➦ §7Distance from Location to player required to activate: §a" + distance,
                                    "",
                                    status ? "§e➦ §aActive §a§lSHIFT + CLICK" : "§e➦ §cInactive §c§lSHIFT + CLICK"));

                            clicked.setItemMeta(nearLocationItemMeta);
                        }
                    }

                    //Edit the range
                    if(!event.getClick().isShiftClick())
                    {
                        // A right click without shift closes the menu and arms the range prompt
                        // that typeNameInChat parses.
                        if(event.getClick().isRightClick())
                        {
                            p.closeInventory();
                            p.setMetadata(EditNearRangeMD, new FixedMetadataValue(CutScene.plugin, EditNearRangeMD));
                            p.sendTitle("§a§lRANGE", "§7type a number in chat!", 20, 60, 20);
                            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 1);
                        }
                    }

                    //Change option: play when near a location
                    if(event.getClick().isShiftClick())
                    {
                        // A shift click with either button flips statusNearLocation and redraws
                        // the same lore with the new state.
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);


                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);

                        final boolean statusToReplace = config.getBoolean("scenes." + gotSlot + ".statusNearLocation");
                        final boolean newStatus = !statusToReplace;

                        config.set("scenes." + gotSlot + ".statusNearLocation", newStatus);
                        CutScene.plugin.saveConfig();

                        final double x = config.getDouble("scenes." + gotSlot + ".xNearLocation");
                        final double y = config.getDouble("scenes." + gotSlot + ".yNearLocation");
                        final double z = config.getDouble("scenes." + gotSlot + ".zNearLocation");
                        final int distance = config.getInt("scenes." + gotSlot + ".rangeNearLocation");


                        ItemMeta nearLocationItemMeta = clicked.getItemMeta();

                        nearLocationItemMeta.setLore(Arrays.asList("",
                                "§7When a player is near a certain",
                                "§7location this cutscene will be played.",
                                "",
                                "§e✦ §6§lLEFT CLICK §8➦ §7x:§a" + String.format("%.1f", x) + " §7y:§a" + String.format("%.1f", y) + " §7z:§a" + String.format("%.1f", z),
                                "§e✦ §e§lRIGHT CLICK §8➦ §7Distance from Location to player required to activate: §a" + distance,
                                "",
                                newStatus ? "§e➦ §aActive §a§lSHIFT + CLICK" : "§e➦ §cInactive §c§lSHIFT + CLICK"));

                        clicked.setItemMeta(nearLocationItemMeta);
                    }
                }


                //Start Animation
                if(clicked.getType().equals(Material.BLAZE_ROD))
                {
                    // A shift click flips startAnimation; playScene reads this flag and calls
                    // CutsceneEditActions.startAnimation before scheduling the frames.
                    if(event.getClick().isShiftClick())
                    {
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);

                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
                        final boolean status = !config.getBoolean("scenes." + gotSlot + ".startAnimation");

                        config.set("scenes." + gotSlot + ".startAnimation", status);
                        CutScene.plugin.saveConfig();

                        ItemMeta animationItemMeta = clicked.getItemMeta();

                        animationItemMeta.setLore(Arrays.asList("",
                                "§7Toggles whether a animation will be",
                                "§7played before starting the cutscene.",
                                "",
                                status ? "§e➦ §aActive §a§lSHIFT + CLICK" : "§e➦ §cInactive §c§lSHIFT + CLICK"));

                        clicked.setItemMeta(animationItemMeta);
                    }
                }

                //Play once
                if(clicked.getType().equals(Material.PAPER))
                {
                    // A shift click flips playOnce; the menu only toggles and displays this flag.
                    if(event.getClick().isShiftClick())
                    {
                        p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);

                        final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
                        final boolean status = !config.getBoolean("scenes." + gotSlot + ".playOnce");

                        config.set("scenes." + gotSlot + ".playOnce", status);
                        CutScene.plugin.saveConfig();

                        ItemMeta playOnceItemMeta = clicked.getItemMeta();

                        playOnceItemMeta.setLore(Arrays.asList("",
                                "§7Toggles whether this cutscene",
                                "§7will only play once!",
                                "",
                                status ? "§e➦ §aActive §a§lSHIFT + CLICK" : "§e➦ §cInactive §c§lSHIFT + CLICK"));


                        clicked.setItemMeta(playOnceItemMeta);
                    }
                }

                // The arrow returns to the main menu immediately, without the one-tick delay used
                // when opening the editor.
                if(event.getCurrentItem().getType().equals(Material.ARROW))
                {
                    MainInventory.CutsceneInventory(p);
                    p.playSound(p.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 2);
                }
            }
            }
        }
    }

    /**
     * Holds the name typed in chat between the name prompt and the speed-change step, keyed by the
     * Player object rather than the UUID.
     */
    public static HashMap<Player, String> shortName = new HashMap<>();
    /**
     * Holds whatever was in hotbar index 4 before the stick replaced it, so it can be put back.
     */
    public static HashMap<Player, ItemStack> saveItemStackSlot5 = new HashMap<>();
    /**
     * Runs the optional speed-change step before recording. The player gets a stick in hotbar
     * index 4 and is held on that slot every tick until sneaking, which starts the countdown for
     * the stored scene name.
     */
    public static void changeSpeedStuff(Player p)
    {
        // While this flag is present, the step is in progress; the quit handler checks it to reset
        // the speeds and restore the item.
        p.setMetadata("WalkOrFlySpeed", new FixedMetadataValue(CutScene.plugin, "WalkOrFlySpeed"));

        // The name is read once, when the step starts, so later changes to shortName do not affect
        // this run.
        final String Name = shortName.getOrDefault(p, null);

        p.sendMessage(CutScene.PluginPrefix + "§e✦ §6§lLEFT CLICK §8➦ §7Change §afly §7speed.");
        p.sendMessage(CutScene.PluginPrefix + "§e✦ §6§lRIGHT CLICK §8➦ §7Change §awalk §7speed.");
        p.sendMessage(CutScene.PluginPrefix + "§7Your walk or fly speed will be reset to normal after this scene ends.");
        // The sneak hint appears 25 ticks later, after the three instruction lines.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () ->
        {
            p.sendMessage(CutScene.PluginPrefix + "§a§lSNEAK TO PROCEED!");
            p.playSound(p.getLocation(), Sound.ENTITY_WITHER_AMBIENT, 1,2);
        }, 25);

        // For an empty slot, getItem(4) can be null; null is then stored and later written back,
        // which leaves the slot empty.
        saveItemStackSlot5.put(p, p.getInventory().getItem(4));

        ItemStack stick = new ItemStack(Material.STICK);
        ItemMeta stickItemMeta = stick.getItemMeta();

        // getItemMeta can return null, so the name and lore are set only when meta exists.
        if(stickItemMeta != null)
        {
            stickItemMeta.setDisplayName("§4§k.. §c§lParchlak §4§k..");
            stickItemMeta.setLore(Arrays.asList("", "§6§lLEFTCLICK §eTo change your fly speed!", "§6§lRIGHTCLICK §eTo change your walk speed!"));
        }
        stick.setItemMeta(stickItemMeta);
        p.getInventory().setItem(4, stick);



        new BukkitRunnable()
        {
            // The flag makes the next tick cancel the timer, after the item has been restored and
            // the countdown started. It also stops once the quit handler has removed the metadata.
            boolean done = false;
            @Override
            public void run()
            {
                if(done || !p.hasMetadata("WalkOrFlySpeed"))
                {
                    cancel();
                    return;
                }
                if(p.hasMetadata("WalkOrFlySpeed"))
                {
                    // Until the player sneaks, the selected slot is forced back to 4 on every
                    // tick, keeping the stick in hand.
                    if(p.isSneaking())
                    {
                        // The flag is removed before createAScene, so the check at the top of run
                        // ends the timer on the next tick.
                        p.removeMetadata("WalkOrFlySpeed", CutScene.plugin);

                        createAScene(p, Name);

                        // Puts the saved item back; the entry stays in saveItemStackSlot5
                        // afterwards.
                        p.getInventory().setItem(4, saveItemStackSlot5.getOrDefault(p, null));

                        shortName.remove(p);
                        done = true;
                    } else
                        p.getInventory().setHeldItemSlot(4);
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 1);
    }
    /**
     * Offers the speed-change step as clickable chat: YES runs /changespeedshortcut, and NO runs
     * /createsceneshortcut with the scene name appended.
     */
    public void wouldYouLikeToChangeYourFlyOrWalkSpeedForThisCutscene(Player p, String name) {

        p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1, 2);
        // Nachricht erstellen
        TextComponent message = new TextComponent(CutScene.PluginPrefix + "§7Change §afly §7or §awalk §7speed for smoother scenes? ");

        // Zweiklickmöglichkeit "Yes" erstellen
        TextComponent yesButton = new TextComponent("§a[YES]");
        TextComponent noButton = new TextComponent(" §c[NO]");

        // ClickEvent für "Yes" hinzufügen, um einen Befehl auszuführen
        yesButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/changespeedshortcut"));
        yesButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§aYES").create()));

        // ClickEvent für "NO" hinzufügen, um einen Befehl auszuführen
        noButton.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/createsceneshortcut " + name));
        noButton.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§cNO").create()));

        // Buttons zur Nachricht hinzufügen
        p.spigot().sendMessage(ChatMessageType.CHAT, message, yesButton, noButton);



    }

    /**
     * Consumes chat while a prompt flag is set, taking the message as either a scene name or a
     * trigger range. Cancelling the event keeps the typed text out of public chat.
     */
    @EventHandler
    public void typeNameInChat(PlayerChatEvent event)
    {
        Player p = event.getPlayer();
        FileConfiguration config = CutScene.plugin.getConfig();

        if(p.hasMetadata(selectSceneNameMD))
        {
            event.setCancelled(true);

            String Name = event.getMessage();

            // A name containing a dot is refused; the flag stays set, so the next message counts
            // as a new attempt.
            if(Name.contains("."))
            {
                p.sendMessage(CutScene.PluginPrefix + "§cThis name contains not allowed characters!");
                return;
            }

            if(config.contains("scenes"))
            {
                // Compares against the name of every stored scene, ignoring case, so "Intro" is
                // refused if "intro" already exists.
                for(String key : config.getConfigurationSection("scenes").getKeys(false))
                {
                    final String gotName = config.getString("scenes." + key + ".name");
                    if(Name.equalsIgnoreCase(gotName))
                    {
                        p.sendMessage(CutScene.PluginPrefix + "§cThis name already exist!");
                        return;
                    }
                }
            }

            // The name is kept in shortName for changeSpeedStuff and is also used as the argument
            // of the NO button.
            shortName.put(p, Name);
            wouldYouLikeToChangeYourFlyOrWalkSpeedForThisCutscene(p, Name);

            // The flag is removed only after a name is accepted.
            p.removeMetadata(selectSceneNameMD, CutScene.plugin);
            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
        }

        // This is not an else branch, so both prompts are checked on every message.
        if(p.hasMetadata(EditNearRangeMD))
        {
            event.setCancelled(true);

            final int gotSlot = shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);

            try {
                int rangeResult = Integer.parseInt(event.getMessage());
                // Accepts 1 to 50 inclusive: "0" or "51" is refused, "50" is saved, and "abc" or
                // "2.5" lands in the NumberFormatException branch. In every refused case the flag
                // stays set, so the player can retry.
                if (rangeResult < 1 || rangeResult > 50) {
                    p.sendMessage(CutScene.PluginPrefix + "§cThe Minimum range required is §a1§c. The Maximum range allowed is §a50");
                    p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 0.1f);
                } else {
                    config.set("scenes." + gotSlot + ".rangeNearLocation", rangeResult);
                    CutScene.plugin.saveConfig();
                    p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
                    p.removeMetadata(EditNearRangeMD, CutScene.plugin);
                    // After a valid range is saved, the editor reopens for the same player.
                    SceneEditorInventory.Inventory(p);
                }

            } catch (NumberFormatException e) {
                p.sendMessage(CutScene.PluginPrefix + "§cCan't read this number!");
                p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 0.1f);
            }
        }
    }

    /**
     * When the player leaves, clears every pending prompt flag along with the player's recording
     * and song state.
     */
    @EventHandler
    public void onQuitRemoveAll(PlayerQuitEvent event)
    {
        Player p = event.getPlayer();

        p.removeMetadata(selectSceneNameMD, CutScene.plugin);
        p.removeMetadata(EditingBlockBreakMD, CutScene.plugin);
        p.removeMetadata(EditingStepOnBlockMD, CutScene.plugin);
        p.removeMetadata(EditNearRangeMD, CutScene.plugin);


        //Reset walk and fly speed to default:
        if(p.hasMetadata("WalkOrFlySpeed"))
        {
            // 0.1 and 0.2 are the default fly and walk speeds. The reset runs only if the player
            // quit while still in the speed-change step, and the item saved from slot 4 goes back.
            p.setFlySpeed(0.1F);
            p.setWalkSpeed(0.2F);
            // remove returns the saved item and drops its map entry in one step.
            p.getInventory().setItem(4, saveItemStackSlot5.remove(p));
            p.removeMetadata("WalkOrFlySpeed", CutScene.plugin);
        }
        // creatingMode holds Player objects while invSlotMap is keyed by UUID, matching how each
        // was filled.
        Command.creatingMode.remove(p);
        Command.invSlotMap.remove(p.getUniqueId());
        // The player is added to SongManager's stop list whether or not a song is playing.
        SongManager.stopTheSongList.add(p);
    }
    /**
     * Completes a block prompt from the editor: while a flag is set, the placement is cancelled
     * and the block is handed to SceneEditorInventory for the current scene slot.
     */
    @EventHandler
    public void placeEditing(BlockPlaceEvent event)
    {
        Player p = event.getPlayer();

        if(p.hasMetadata(EditingBlockBreakMD))
        {
            // Cancelling keeps the world unchanged; only the block's data is used.
            event.setCancelled(true);
            // A placed block reported as AIR gets the version message, nothing is saved, and the
            // flag stays set.
            if(event.getBlock().getType().equals(Material.AIR))
            {
                p.sendMessage(CutScene.PluginPrefix + "§cThe block must be from version 1.13 or earlier.");
                return;
            }

            SceneEditorInventory.saveOptionBreakBlock(p, shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0), event.getBlock());

        }
        // Checked separately from the break-block flag, so if both flags were set, the same
        // placement would be saved for both options.
        if(p.hasMetadata(EditingStepOnBlockMD))
        {
            event.setCancelled(true);
            if(event.getBlock().getType().equals(Material.AIR))
            {
                p.sendMessage(CutScene.PluginPrefix + "§cThe block must be from version 1.13 or earlier.");
                return;
            }
            SceneEditorInventory.saveOptionWalkOnBlock(p, shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0), event.getBlock());
        }
    }
}
