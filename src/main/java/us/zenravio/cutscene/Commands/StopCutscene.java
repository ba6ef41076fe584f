/*
 * Ends a running cutscene for a player and restores what the cutscene changed, from /stopkingscene
 * or when a player quits. removeCleanFromKingscenes removes the player from
 * AdvancedCameraListener's tracking collections, and signals the song and particle tasks through
 * their stop lists. It then restores hidden armor stands, the scoreboard and the saved inventory
 * at once. The game mode follows 3 ticks later and the start location 5 ticks later, and the song
 * stop request is cleared after 40 ticks. Players may stop their own scene or another's with
 * kingscene.stopkingscene, while the console must name a player.
 */
package us.zenravio.cutscene.Commands;

import java.util.Collection;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Scoreboard;

import us.zenravio.cutscene.Animations.NonAnimationParticleEffect;
import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Listener.CameraListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

public class StopCutscene implements CommandExecutor, Listener {

    /**
     * Works for any player whether or not they are in a cutscene; each restore step runs only when
     * its saved state is present. Quit events call it too.
     */
    public static void removeCleanFromKingscenes(Player player) {
        // stops everything from keeping the player inside a cutscene.
        AdvancedCameraListener.isCurrentInAKingscene.remove(player);
        if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
            // The song task polls this list every 13 ticks; the 40-tick task below removes the
            // entry again so it cannot stop a later song.
            SongManager.stopTheSongList.add(player);
        }
        AdvancedCameraListener.noLeaveCauseInACutscene.remove(player);
        NonAnimationParticleEffect.stopParticle.add(player);
        AdvancedCameraListener.getPlayerCutsceneID.remove(player.getUniqueId());
        AdvancedCameraListener.hideChatForThisPlayer.remove(player);
        player.removeMetadata(CameraListener.AdvancedCameraMD, CutScene.plugin);

        // Shows every armor stand in the player's current world again except the plugin's own
        // camera stands, which stay hidden.
        if (AdvancedCameraListener.hidArmorStands.contains(player)) {
            Collection<? extends ArmorStand> armorStandEntities = player.getWorld().getEntitiesByClass(ArmorStand.class);
            for (ArmorStand entity : armorStandEntities) {
                if (!CutScene.KingsceneEntities.contains(entity)) {
                    player.showEntity(CutScene.plugin, entity);
                }
            }
            AdvancedCameraListener.hidArmorStands.remove(player);
        }

        if (AdvancedCameraListener.saveScoreboard.containsKey(player.getUniqueId())) {
            // The key check alone doesn't rule out a stored null, so null is tested before the
            // scoreboard is applied.
            Scoreboard restoredScoreboard = AdvancedCameraListener.saveScoreboard.getOrDefault(player.getUniqueId(), null);
            if (restoredScoreboard != null) {
                player.setScoreboard(restoredScoreboard);
            }
            AdvancedCameraListener.saveScoreboard.remove(player.getUniqueId());
        }

        // Falls back to ADVENTURE when no game mode was saved; the map entry is read but not
        // removed here.
        GameMode restoreGamemode = MainInventoryListener.getGamemodeMap.getOrDefault(player.getUniqueId(), GameMode.ADVENTURE);
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> player.setGameMode(restoreGamemode), 3L);

        // Runs 2 ticks after the game mode change; the start location entry is removed even when
        // it was null.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {

            // back to start location
            Location startLoc = AdvancedCameraListener.startLocationForStopCommand.getOrDefault(player.getUniqueId(), null);
            if (startLoc != null) {
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
                player.teleport(startLoc);
            }
            AdvancedCameraListener.startLocationForStopCommand.remove(player.getUniqueId());
        }, 5L);

        // Moves the easy-cutscene marker into quickFinishedChunkList, the list
        // MainInventoryListener reads for a quick finish.
        if (MainInventoryListener.wasInAEasyCutscene.contains(player)) {
            MainInventoryListener.quickFinishedChunkList.add(player);
            MainInventoryListener.wasInAEasyCutscene.remove(player);
        }

        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {
                SongManager.stopTheSongList.remove(player);
            }
        }, 40);

        // The saved array replaces the whole inventory, and the entry is dropped.
        if (CameraListener.saveHotbar.containsKey(player.getUniqueId())) {
            player.getInventory().clear();
            player.getInventory().setContents(CameraListener.saveHotbar.remove(player.getUniqueId()));
        }
    }

    /**
     * Without arguments it stops the sender's own scene. With one name it stops that online
     * player's scene, and any other count prints usage; the console must give a name.
     */
    @Override
    public boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String string, String[] arg) {

        if (sender instanceof Player) {
            Player player = (Player) sender;
            // A player without this permission gets no reply at all.
            if (player.hasPermission("kingscene.stopkingscene")) {

                if (arg.length == 0) {
                    if (AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
                        player.sendMessage(CutScene.PluginPrefix + "§aStopped the Kingscene for yourself!");
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
                        removeCleanFromKingscenes(player);
                    } else {
                        player.sendMessage(CutScene.PluginPrefix + "§cYou are currently not in a Kingscene! :/");
                        player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1f, .3f);
                    }

                } else if (arg.length == 1) {

                    // Only online players are found by name; both a null result and an offline one
                    // get the same message.
                    Player target = Bukkit.getPlayer(arg[0]);

                    if (target != null) {

                        if (target.isOnline()) {

                            if (AdvancedCameraListener.isCurrentInAKingscene.contains(target)) {

                                // Names are compared without case so naming yourself gets the same
                                // message as the no-argument form.
                                if (target.getName().equalsIgnoreCase(player.getName())) {
                                    player.sendMessage(CutScene.PluginPrefix + "§aStopped the Kingscene for yourself!");
                                } else {
                                    player.sendMessage(CutScene.PluginPrefix + "§aStopped the Kingscene for§8: §e" + target.getName());
                                }

                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 2f);
                                removeCleanFromKingscenes(target);

                            } else {
                                if (target.getName().equalsIgnoreCase(player.getName())) {
                                    player.sendMessage(CutScene.PluginPrefix + "§cYou are currently not in a Kingscene! :/");
                                } else {
                                    player.sendMessage(CutScene.PluginPrefix + "§cThis player is currently not in a Kingscene! :/");
                                }
                                player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1f, .3f);
                            }

                        } else {
                            player.sendMessage(CutScene.PluginPrefix + "§cCouldn't retrieve this player's data. Tell them to log in.");
                        }

                    } else {
                        player.sendMessage(CutScene.PluginPrefix + "§cCouldn't retrieve this player's data. Tell them to log in.");
                    }


                } else {
                    player.sendMessage(CutScene.PluginPrefix + "§cUsage: /stopkingscene");
                    player.sendMessage(CutScene.PluginPrefix + "§cUsage: /stopkingscene <player>");
                }

            }
        } else {

            // console access
            if (arg.length == 1) {

                // The console form needs exactly one name, with no permission check.
                Player target = Bukkit.getPlayer(arg[0]);

                if (target != null) {

                    if (target.isOnline()) {

                        if (AdvancedCameraListener.isCurrentInAKingscene.contains(target)) {

                            Bukkit.getLogger().info("Stopped the Kingscene for: " + target.getName());
                            removeCleanFromKingscenes(target);
                        } else {
                            Bukkit.getLogger().info("This player is currently not in a Kingscene! :/");
                        }
                    } else {
                        Bukkit.getLogger().info("Couldn't retrieve this player's data. Tell them to log in.");
                    }
                } else {
                    Bukkit.getLogger().info("Couldn't retrieve this player's data. Tell them to log in.");
                }
            } else {
                Bukkit.getLogger().info("Usage: /stopkingscene");
                Bukkit.getLogger().info("Usage: /stopkingscene <player>");
            }
        }
        // Always true, so Bukkit never adds its own usage text to these replies.
        return true;
    }


    /**
     * Cleans up on every quit, so a player leaving mid-scene is not left in the tracking lists.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        removeCleanFromKingscenes(event.getPlayer());
    }
}
