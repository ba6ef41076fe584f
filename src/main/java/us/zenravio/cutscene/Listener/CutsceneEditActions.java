/*
 * Starts stored cutscenes when a player meets a scene's trigger: breaking a block, loading the
 * resource pack, joining, stepping on a block type, coming near a point, or right-clicking a
 * chest. Each handler walks the numbered entries under "scenes" in the plugin config and reads
 * that scene's trigger flag. It then passes the player and scene number to
 * MainInventoryListener.playScene or AdvancedCameraListener.playAdvancedCutscene, chosen by
 * cameraType. Scenes marked playOnce store the player's UUID under the scene and save the config,
 * so later triggers skip that scene for that player. A named tool in hand, on players with
 * WalkOrFlySpeed metadata, cycles fly and walk speed through ten levels.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;

import us.zenravio.cutscene.Animations.RunItBack;
import us.zenravio.cutscene.Main.CutScene;

public class CutsceneEditActions implements Listener {

    public static HashMap<UUID, Integer> actionSlotMap = new HashMap<>();

    // The on/off start animation plays Run It Back, the animation that keeps the start delay as it is.
    public static void startAnimation(Player player) {
        RunItBack.playAnimation(player);
    }

    /**
     * Plays the first scene whose statusBlockBreak is on and whose blockBreak name resolves to the
     * broken block's type. The method returns after that scene, so one break starts at most one
     * scene even when several scenes name the same block. Scenes are visited in the order the
     * config section returns its keys.
     */
    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        FileConfiguration config = CutScene.plugin.getConfig();
        Material brokenType = e.getBlock().getType();
        if(config.contains("scenes")) {
            for (String str : config.getConfigurationSection("scenes").getKeys(false)) {

                String cameraType = config.getString("scenes." + str + "." + "cameraType");

                String blockBreakName = config.getString("scenes." + str + "." + "blockBreak");
                boolean status = config.getBoolean("scenes." + str + "."+ "statusBlockBreak");
                if (status) {
                    if(blockBreakName != null) {
                        // matchMaterial accepts names in either case, so "stone" and "STONE" both
                        // resolve. A name it cannot resolve gives null, and that scene is passed
                        // over.
                        Material blockBreakType = Material.matchMaterial(blockBreakName);
                        if(blockBreakType != null) {
                            if (blockBreakType == brokenType) {
                                String uuid = e.getPlayer().getUniqueId().toString();
                                boolean playOnce = config.getBoolean("scenes." + str + "."+ "playOnce");
                                // The play-once marker sits at scenes.<id>.UUID<uuid>: the literal
                                // UUID followed directly by the player's UUID, with no dot between
                                // them. Its value is that same UUID string, so a player who has
                                // not seen the scene reads null here.
                                String seenUuid = config.getString("scenes." + str + ".UUID" + uuid);

                                if (playOnce) {
                                    if(seenUuid != null) {
                                        if(seenUuid.equalsIgnoreCase(uuid)) {
                                            // A player already recorded moves on to the next scene
                                            // instead of returning, so another scene bound to the
                                            // same block can still play for them.
                                            continue;
                                        }
                                    }
                                    if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                        // The scene key is parsed as an int, so every key under
                                        // scenes must be a whole number. A cameraType other than
                                        // the two names plays nothing, but this path still writes
                                        // the marker and returns.
                                        MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                    }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                        AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                    }
                                    // The marker is saved to the plugin's config file at once, so
                                    // the skip also holds after a restart.
                                    config.set("scenes." + str + ".UUID" + uuid, uuid);
                                    CutScene.plugin.saveConfig();
                                    return;
                                }
                                // Scenes without playOnce write no marker and play on every
                                // matching break.
                                if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                    MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                    AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts join scenes that wait for the resource pack. Only a SUCCESSFULLY_LOADED status starts
     * anything, and only for scenes with both statusRessourcePack and playOnJoin set. Other
     * statuses, such as declined or failed downloads, pass through every scene without effect.
     */
    @EventHandler
    public void checkResource(PlayerResourcePackStatusEvent e) {
        FileConfiguration config = CutScene.plugin.getConfig();
        if(config.contains("scenes")) {
            for (String str : config.getConfigurationSection("scenes").getKeys(false)) {
                boolean statusRessourcePack = config.getBoolean("scenes." + str + "." + "statusRessourcePack");

                if (statusRessourcePack) {
                    if (e.getStatus() == PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED) {
                        String cameraType = config.getString("scenes." + str + "." + "cameraType");
                        boolean playOnJoin = config.getBoolean("scenes." + str + "." + "playOnJoin");
                        if (playOnJoin) {
                            String uuid = e.getPlayer().getUniqueId().toString();
                            boolean playOnce = config.getBoolean("scenes." + str + "."+ "playOnce");
                            String seenUuid = config.getString("scenes." + str + ".UUID" + uuid);
                            // onJoinDelay is stored in seconds and multiplied by 20 to get server
                            // ticks, so 3 becomes 60 ticks. A missing value reads as 0, and the
                            // task then runs on the next tick.
                            int onJoinDelay = config.getInt("scenes." + str + "."+ "onJoinDelay") * 20;
                            if (playOnce) {
                                if(seenUuid != null) {
                                    if(seenUuid.equalsIgnoreCase(uuid)) {
                                        continue;
                                    }
                                }
                                // In the play-once path the scheduling is wrapped in an extra
                                // 20-tick task. With onJoinDelay 3 the scene starts 20 + 60 = 80
                                // ticks after the event, while the repeatable path below waits
                                // only 60.
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                            MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                        }, onJoinDelay);
                                    }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                            AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                        }, onJoinDelay);
                                    }
                                }, 20);
                                // The marker is written now, before either scheduled task runs, so
                                // the scene counts as seen from the moment it is scheduled, not
                                // when it plays.
                                config.set("scenes." + str + ".UUID" + uuid, uuid);
                                CutScene.plugin.saveConfig();
                                // continue rather than return, so every qualifying scene is
                                // scheduled for the same load event.
                                continue;
                            }
                            if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                }, onJoinDelay);
                            }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                }, onJoinDelay);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Schedules every playOnJoin scene when a player joins, except scenes with statusRessourcePack
     * set. checkResource starts those once the pack has loaded, and since one handler skips the
     * flag and the other requires it, the two never both start the same scene.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        FileConfiguration config = CutScene.plugin.getConfig();
        if(config.contains("scenes")) {
            for (String str : config.getConfigurationSection("scenes").getKeys(false)) {
                String cameraType = config.getString("scenes." + str + "." + "cameraType");
                boolean playOnJoin = config.getBoolean("scenes." + str + "." + "playOnJoin");

                boolean statusRessourcePack = config.getBoolean("scenes." + str + "." + "statusRessourcePack");
                if(statusRessourcePack) {
                    continue;
                }
                if(playOnJoin) {
                    String uuid = e.getPlayer().getUniqueId().toString();
                    boolean playOnce = config.getBoolean("scenes." + str + "."+ "playOnce");
                    String seenUuid = config.getString("scenes." + str + ".UUID" + uuid);
                    int onJoinDelay = config.getInt("scenes." + str + "."+ "onJoinDelay") * 20;
                    if (playOnce) {
                        if(seenUuid != null) {
                            if(seenUuid.equalsIgnoreCase(uuid)) {
                                continue;
                            }
                        }
                        // Same timing as the resource-pack path: the extra 20 ticks apply only to
                        // play-once scenes.
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                            if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                }, onJoinDelay);
                            }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                }, onJoinDelay);
                            }
                        }, 20);
                        config.set("scenes." + str + ".UUID" + uuid, uuid);
                        CutScene.plugin.saveConfig();
                        // Moving on instead of returning lets several join scenes be scheduled for
                        // one player.
                        continue;
                    }
                    if(cameraType.equalsIgnoreCase("Easy Camera")) {
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                            MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                        }, onJoinDelay);
                    }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                            AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                        }, onJoinDelay);
                    }
                }
            }
        }
    }

    /**
     * Players who started a walk-on-block scene in the last 20 ticks. While a player is listed, no
     * walk-on scene starts for them, so standing on the block does not restart the scene on each
     * move event.
     */
    public List<Player> shortCD = new ArrayList<>();

    /**
     * Runs on every move event, including head turns that leave the position unchanged. It checks
     * two trigger kinds in turn: the block under or at the player's feet, then the distance to a
     * stored point. The config is read afresh for each event.
     */
    @EventHandler
    public void walkOnBlock(PlayerMoveEvent e) {
        FileConfiguration config = CutScene.plugin.getConfig();
        Player player = e.getPlayer();
        // blockBelow is one block under the feet, and blockAtFeet is the block the player stands
        // in. A full floor block matches through the first, and a thin block such as a carpet or
        // pressure plate matches through the second.
        Block blockBelow = player.getLocation().subtract(0, 1, 0).getBlock();
        Block blockAtFeet = player.getLocation().getBlock();
        if(config.contains("scenes")) {
            for (String str : config.getConfigurationSection("scenes").getKeys(false)) {

                String cameraType = config.getString("scenes." + str + "." + "cameraType");
                boolean statusWalkOnBlock = config.getBoolean("scenes." + str + "." + "statusWalkOnBlock");
                String walkOnBlock = config.getString("scenes." + str + "." + "walkOnBlock");

                if(statusWalkOnBlock) {
                    String uuid = e.getPlayer().getUniqueId().toString();
                    boolean playOnce = config.getBoolean("scenes." + str + "."+ "playOnce");
                    String seenUuid = config.getString("scenes." + str + ".UUID" + uuid);
                    if (walkOnBlock != null) {
                        Material walkOnType = Material.matchMaterial(walkOnBlock);
                        // AIR is passed over because the block at the feet is air whenever the
                        // player stands in open space, which would match on nearly every step.
                        if(walkOnType == Material.AIR) {
                            continue;
                        }
                        // && binds tighter than ||, so this reads as (a non-null material that
                        // equals the block below) or (a material that equals the block at the
                        // feet). A null material equals neither block type, so it never matches.
                        if(walkOnType != null && walkOnType == blockBelow.getType() || walkOnType == blockAtFeet.getType()) {
                            if(!shortCD.contains(player)) {
                                if (playOnce) {
                                    if(seenUuid != null) {
                                        if(seenUuid.equalsIgnoreCase(uuid)) {
                                            continue;
                                        }
                                    }
                                    if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                        MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                    }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                        AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                    }
                                    // The player is added after the first scene that plays, and
                                    // every scene checks the list first, so later walk-on scenes
                                    // in the same event are held back. One move event therefore
                                    // starts at most one walk-on scene, and 20 ticks pass before
                                    // another can start.
                                    shortCD.add(player);
                                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                        shortCD.remove(player);
                                    }, 20);
                                    // Marker key and save work as in the block-break handler, so a
                                    // play-once walk scene is skipped for this player from now on.
                                    config.set("scenes." + str + ".UUID" + uuid, uuid);
                                    CutScene.plugin.saveConfig();
                                    continue;
                                }
                                if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                    MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                    AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                }
                                shortCD.add(player);
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    shortCD.remove(player);
                                }, 20);
                            }
                        }
                    }
                }
            }
        }

        // Second pass: scenes with statusNearLocation fire when the player is within
        // rangeNearLocation blocks of the stored x, y, z. The point is built in the player's
        // current world, so the same coordinates match in whichever world the player is in.
        // Example: point (0, 64, 0) with range 5; a player at (3, 64, 4) is exactly 5 away and
        // triggers the scene.
        if(config.contains("scenes")) {
            for (String str : config.getConfigurationSection("scenes").getKeys(false)) {
                String cameraType = config.getString("scenes." + str + "." + "cameraType");
                double x = config.getDouble("scenes." + str + "." + "xNearLocation");
                double y =  config.getDouble("scenes." + str + "." + "yNearLocation");
                double z =  config.getDouble("scenes." + str + "." + "zNearLocation");
                int range =  config.getInt("scenes." + str + "." + "rangeNearLocation");
                boolean status =  config.getBoolean("scenes." + str + "." + "statusNearLocation");
                if(status) {
                    Location whereLoc = new Location(player.getWorld(), x, y, z);
                    if(player.getLocation().distance(whereLoc) <= range) {
                        // This cooldown list is separate from shortCD, so one move event can start
                        // both a walk-on scene and a near-location scene. A repeatable scene here
                        // can start again about every 30 ticks while the player stays in range and
                        // keeps moving.
                        if(!shortNearLocationList.contains(player)) {
                            String uuid = e.getPlayer().getUniqueId().toString();
                            boolean playOnce =  config.getBoolean("scenes." + str + "."+ "playOnce");
                            String seenUuid = config.getString("scenes." + str + ".UUID" + uuid);
                            if (playOnce) {
                                if(seenUuid != null) {
                                    if(seenUuid.equalsIgnoreCase(uuid)) {
                                        continue;
                                    }
                                }
                                // The player is listed before the scene plays, so later
                                // near-location scenes in this same event are held back for 30
                                // ticks.
                                shortNearLocationList.add(player);
                                if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                    MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                    AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                }
                                Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                    shortNearLocationList.remove(player);
                                }, 30L);
                                config.set("scenes." + str + ".UUID" + uuid, uuid);
                                CutScene.plugin.saveConfig();
                                continue;
                            }
                            shortNearLocationList.add(player);
                            if(cameraType.equalsIgnoreCase("Easy Camera")) {
                                MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                            }else if(cameraType.equalsIgnoreCase("Advanced Camera")) {
                                AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                            }
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                shortNearLocationList.remove(player);
                            }, 30L);
                        }
                    }
                }
            }
        }
    }

    /**
     * Players who started a near-location scene in the last 30 ticks. Entries are removed by the
     * task scheduled when they were added.
     */
    public List<Player> shortNearLocationList = new ArrayList<>();

    /**
     * Next fly-speed level to apply for each player, from 1 to 10. A player with no entry starts
     * at 1.
     */
    public HashMap<Player, Integer> currentFlySpeedMap = new HashMap<>();
    /**
     * Next walk-speed level for each player, advanced separately from the fly level.
     */
    public HashMap<Player, Integer> currentWalkSpeedMap = new HashMap<>();

    /**
     * Handles two separate uses of a click. Right-clicking a chest plays every scene with
     * statusOpenChest set, and clicking while holding the speed tool changes fly or walk speed.
     * Both parts run for the same event, so right-clicking a chest with the tool does both.
     */
    @EventHandler
    public void openChest(PlayerInteractEvent e) {
        FileConfiguration config = CutScene.plugin.getConfig();
        Player player = e.getPlayer();
        if(e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.RIGHT_CLICK_AIR) {
            // getClickedBlock is null for RIGHT_CLICK_AIR, so only clicks on a block reach the
            // chest check. No location is compared, so any chest anywhere matches.
            if (e.getClickedBlock() != null) {
                if (e.getClickedBlock().getType() != null && e.getClickedBlock().getType().equals(Material.CHEST)) {
                    if (config.contains("scenes")) {
                        for (String str : config.getConfigurationSection("scenes").getKeys(false)) {

                            String cameraType = config.getString("scenes." + str + "." + "cameraType");
                            boolean status = config.getBoolean("scenes." + str + "."+ "statusOpenChest");
                            if (status) {
                                String uuid = e.getPlayer().getUniqueId().toString();
                                boolean playOnce = config.getBoolean("scenes." + str + "." + "playOnce");
                                String seenUuid = config.getString("scenes." + str + ".UUID" + uuid);

                                if (playOnce) {
                                    if(seenUuid != null) {
                                        if(seenUuid.equalsIgnoreCase(uuid)) {
                                            continue;
                                        }
                                    }
                                    if (cameraType.equalsIgnoreCase("Easy Camera")) {
                                        MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                    } else if (cameraType.equalsIgnoreCase("Advanced Camera")) {
                                        AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                    }
                                    config.set("scenes." + str + ".UUID" + uuid, uuid);
                                    CutScene.plugin.saveConfig();
                                    // Moving on instead of returning means one chest click can
                                    // start several scenes at once, unlike the block-break
                                    // handler.
                                    continue;
                                }
                                if (cameraType.equalsIgnoreCase("Easy Camera")) {
                                    MainInventoryListener.playScene(e.getPlayer(), Integer.parseInt(str));
                                } else if (cameraType.equalsIgnoreCase("Advanced Camera")) {
                                    AdvancedCameraListener.playAdvancedCutscene(e.getPlayer(), Integer.parseInt(str));
                                }
                            }
                        }
                    }
                }
            }
        }

        // The tool is recognised only by this exact display-name string, compared ignoring case,
        // and only for players that carry WalkOrFlySpeed metadata. Items without meta fail the
        // null check before getDisplayName is reached.
        if(player.getInventory().getItemInMainHand().getItemMeta() != null && player.getInventory().getItemInMainHand().getItemMeta().getDisplayName().equalsIgnoreCase("§4§k.. §c§lParchlak §4§k..")) {
            if(player.hasMetadata("WalkOrFlySpeed")) {
                if((e.getAction() == Action.LEFT_CLICK_AIR || e.getAction() == Action.LEFT_CLICK_BLOCK)) {
                    // Left click cycles fly speed. Level n sets fly speed to n × 0.02, shows n in
                    // a title, plays a pickup sound at pitch n × 0.2 and stores n + 1, wrapping 10
                    // back to 1. Example: the first left click finds no entry, stores 1 and sets
                    // 0.02; the fifth sets 0.1.
                    if(!currentFlySpeedMap.containsKey(player)) {
                        currentFlySpeedMap.put(player, 1);
                    }
                    int current = currentFlySpeedMap.getOrDefault(player, 1);

                    // The ten tests are separate ifs, not an else chain. Each compares the local
                    // current read before any map update, so one step runs per click even though
                    // the map is rewritten inside the block.
                    if(current == 10) {
                        player.setFlySpeed(0.2F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
                        // Level 10 wraps to 1, so the click after the fastest setting drops to the
                        // slowest.
                        currentFlySpeedMap.put(player, 1);
                    }
                    if(current == 9) {
                        player.setFlySpeed(0.18F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.8F);
                        currentFlySpeedMap.put(player, 10);
                    }
                    if(current == 8) {
                        player.setFlySpeed(0.16F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.6F);
                        currentFlySpeedMap.put(player, 9);
                    }
                    if(current == 7) {
                        player.setFlySpeed(0.14F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.4F);
                        currentFlySpeedMap.put(player, 8);
                    }
                    if(current == 6) {
                        player.setFlySpeed(0.12F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.2F);
                        currentFlySpeedMap.put(player, 7);
                    }
                    if(current == 5) {
                        player.setFlySpeed(0.1F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1F);
                        currentFlySpeedMap.put(player, 6);
                    }
                    if(current == 4) {
                        player.setFlySpeed(0.08F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.8F);
                        currentFlySpeedMap.put(player, 5);
                    }
                    if(current == 3) {
                        player.setFlySpeed(0.06F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.6F);
                        currentFlySpeedMap.put(player, 4);

                    }
                    if(current == 2) {
                        player.setFlySpeed(0.04F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.4F);
                        currentFlySpeedMap.put(player, 3);
                    }
                    if(current == 1) {
                        player.setFlySpeed(0.02F);
                        player.sendTitle("§eFly speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.2F);
                        currentFlySpeedMap.put(player, 2);
                    }
                }

                // Right click cycles walk speed in the same way, using its own map, so the two
                // levels advance independently. Level 10 sets 0.2, the usual default walk speed,
                // and a player's first right click drops them to 0.02.
                if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    if(!currentWalkSpeedMap.containsKey(player)) {
                        currentWalkSpeedMap.put(player, 1);
                    }
                    // The getOrDefault fallback of 1 matches the entry seeded just above, so a new
                    // player begins at the slowest walk level.
                    int current = currentWalkSpeedMap.getOrDefault(player, 1);
                    if(current == 10) {
                        player.setWalkSpeed(0.2F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 2);
                        // After level 10 the walk level wraps to 1, matching the fly cycle.
                        currentWalkSpeedMap.put(player, 1);

                    }
                    if(current == 9) {
                        player.setWalkSpeed(0.18F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.8F);
                        currentWalkSpeedMap.put(player, 10);

                    }
                    if(current == 8) {
                        player.setWalkSpeed(0.16F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.6F);
                        currentWalkSpeedMap.put(player, 9);

                    }
                    if(current == 7) {
                        player.setWalkSpeed(0.14F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.4F);
                        currentWalkSpeedMap.put(player, 8);

                    }
                    if(current == 6) {
                        player.setWalkSpeed(0.12F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1.2F);
                        currentWalkSpeedMap.put(player, 7);

                    }
                    if(current == 5) {
                        player.setWalkSpeed(0.1F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1F);
                        currentWalkSpeedMap.put(player, 6);

                    }
                    if(current == 4) {
                        player.setWalkSpeed(0.08F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.8F);
                        currentWalkSpeedMap.put(player, 5);

                    }
                    if(current == 3) {
                        player.setWalkSpeed(0.06F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.6F);
                        currentWalkSpeedMap.put(player, 4);

                    }
                    if(current == 2) {
                        player.setWalkSpeed(0.04F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.4F);
                        currentWalkSpeedMap.put(player, 3);

                    }
                    if(current == 1) {
                        player.setWalkSpeed(0.02F);
                        player.sendTitle("§eWalk speed: §a" + current, "", 10, 25, 10);
                        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 0.2F);
                        currentWalkSpeedMap.put(player, 2);

                    }
                }
            }
        }
    }

}
