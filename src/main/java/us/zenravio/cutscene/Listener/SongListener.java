/*
 * Handles song selection for a scene through two menus and chat. In the scene editor, the note
 * block opens the song menu, or toggles scenes.<slot>.statusSong on shift-click, and both need a
 * loaded plugin named NoteBlockAPI. In the song menu, a left-click saves a song's display name to
 * scenes.<slot>.song and a right-click plays a preview. The jukebox item can also ask for a song
 * name in chat, which is kept under scenes.<slot>.ownSong. The slot comes from
 * MainInventoryListener.shortSaveSlotMap and falls back to 0.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.List;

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

import us.zenravio.cutscene.Commands.SongManager;
import us.zenravio.cutscene.Inventory.SceneEditorInventory;
import us.zenravio.cutscene.Inventory.SongInventory;
import us.zenravio.cutscene.Main.CutScene;

public class SongListener implements Listener {

    @EventHandler
    public void invClick(InventoryClickEvent e) {

        Player player = (Player) e.getWhoClicked();
        FileConfiguration config = CutScene.plugin.getConfig();

        int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        // This return comes before either title check, so clicks on empty slots in these menus are
        // not cancelled.
        if (e.getCurrentItem() == null) return;

        if (e.getView().getTitle().equalsIgnoreCase(SceneEditorInventory.SceneEditorInventoryTitle)) {
            e.setCancelled(true);
            // Items in the player's own inventory below a menu are no buttons.
            if (e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;

            if (e.getCurrentItem().getType().equals(Material.NOTE_BLOCK)) {

                // Without that plugin the menu closes and only an error message is sent.
                if (Bukkit.getServer().getPluginManager().getPlugin("NoteBlockAPI") != null) {

                    // A shift-click only toggles the song, below.
                    if (e.getClick().isLeftClick() && !e.getClick().isShiftClick()) {

                        // A scene with no song key gets one added. After 30 ticks the defaults
                        // None and statusSong false are written, and reading the key back confirms
                        // that the write took effect.
                        if(config.getString("scenes." + saveSlot + ".song") == null) {
                            player.closeInventory();
                            player.sendMessage(CutScene.PluginPrefix+"§cThis Cutscene is from an older version.");
                            player.sendMessage(CutScene.PluginPrefix+"§cTrying to update that Cutscene to v"+CutScene.PluginVersion+" §c...");
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, ()-> {
                                config.set("scenes." + saveSlot + ".song", "None");
                                config.set("scenes." + saveSlot + ".statusSong", false);
                                CutScene.plugin.saveConfig();

                                if(config.getString("scenes." + saveSlot + ".song") == null) {
                                    player.sendMessage(CutScene.PluginPrefix + "§cERROR! Your Cutscene could'nt be updated to v" + CutScene.PluginVersion);
                                    return;
                                }

                                player.sendMessage(CutScene.PluginPrefix + "§a§lSUCCESS! Your Cutscene got updated to v" + CutScene.PluginVersion);
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);

                            },30);
                        } else {

                            player.openInventory(SongInventory.Inventory(player));

                        }

                    }

                    // Shift-click flips statusSong. A missing key reads as false, so the first
                    // toggle turns it on, and the editor is opened again.
                    if (e.getClick().isShiftClick()) {

                        boolean status = !config.getBoolean("scenes." + saveSlot + ".statusSong");
                        config.set("scenes." + saveSlot + ".statusSong", status);
                        CutScene.plugin.saveConfig();

                        player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 1);
                        SceneEditorInventory.Inventory(player);

                    }
                } else {

                    player.closeInventory();
                    player.sendMessage(CutScene.PluginPrefix + "§cNoteBlockAPI is required to use this feature.");

                }

            }

        }

        if (e.getView().getTitle().equalsIgnoreCase(SongInventory.SongInvTitle)) {
            e.setCancelled(true);
            if (e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;

            // Every click in the song menu outside the player's own inventory plays a click sound,
            // filler items included.
            player.playSound(player.getLocation(), Sound.BLOCK_COMPARATOR_CLICK, 1, 1);

            if (e.getCurrentItem().getType().equals(Material.NOTE_BLOCK)) {

                if (e.getClick().isLeftClick()) {

                    // The current song carries SongInventory.AlreadySelectedString in its name,
                    // and clicking it again changes nothing.
                    if (e.getCurrentItem().getItemMeta().getDisplayName().contains(SongInventory.AlreadySelectedString)) {

                        return;

                    }

                    // The display name is stored unchanged as the song.
                    String songName = e.getCurrentItem().getItemMeta().getDisplayName();

                    config.set("scenes." + saveSlot + ".song", songName);
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 2);

                    CutScene.plugin.saveConfig();

                    SceneEditorInventory.Inventory(player);

                    // The restart hint is sent once per player, tracked in CutScene.onceMSGSong.
                    if (!CutScene.onceMSGSong.contains(player)) {

                        player.sendMessage(CutScene.PluginPrefix + "§7If you have issues with the song feature restart your server.");
                        CutScene.onceMSGSong.add(player);

                    }

                }

                if (e.getClick().isRightClick()) {

                    SongManager.PlaySongPreview(player, e.getCurrentItem().getItemMeta().getDisplayName());
                    player.closeInventory();

                }

            }

            if (e.getCurrentItem().getType().equals(Material.JUKEBOX)) {

                // Only a plain left click counts here. Shift-left is a different ClickType and
                // falls through to the preview below.
                if (e.getClick().equals(ClickType.LEFT)) {

                    String songName = e.getCurrentItem().getItemMeta().getDisplayName();

                    // A jukebox named "None" in red is not saved; it only plays a button click.
                    if (!songName.equalsIgnoreCase("§cNone")) {

                        config.set("scenes." + saveSlot + ".song", songName);
                        CutScene.plugin.saveConfig();
                        SceneEditorInventory.Inventory(player);

                        player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1f, 2f);
                        return;
                    }

                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
                    return;
                }

                // A plain right click asks for an own song name in chat. Shift-right is handled by
                // the preview below instead.
                if (e.getClick().equals(ClickType.RIGHT)) {

                    setOwnSongStuff(player);

                }

                if (e.getClick().isShiftClick()) {

                    SongManager.PlaySongPreview(player, e.getCurrentItem().getItemMeta().getDisplayName());
                    player.closeInventory();

                }

            }

            if (e.getCurrentItem().getType().equals(Material.ARROW)) {

                SceneEditorInventory.Inventory(player);

            }

        }

    }


    /**
     * Players whose next chat line is taken as a song name. It is an instance field, so only this
     * listener instance sees it.
     */
    public List<Player> ownSongList = new ArrayList<>();

    public void setOwnSongStuff(Player player) {

        ownSongList.add(player);
        player.closeInventory();
        player.sendTitle("§a§lNAME", "§7Type the name of your song in chat", 20, 50, 20);

    }

    @EventHandler
    public void ownSongName(AsyncPlayerChatEvent e) {

        Player player = e.getPlayer();
        FileConfiguration config = CutScene.plugin.getConfig();
        int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        if (ownSongList.contains(player)) {

            // The message is cancelled so the name does not show up in chat.
            e.setCancelled(true);

            // The name is saved and the inventory opened one tick later from the scheduler, which
            // runs on the main thread, not on the chat thread. The list is checked again there.
            Bukkit.getScheduler().runTask(CutScene.plugin, () -> {

                if (!ownSongList.contains(player)) return;

                // Colour codes are stripped: the regex removes each section sign together with the
                // character after it, so "§aMy Song" becomes "My Song".
                config.set("scenes." + saveSlot + ".ownSong", e.getMessage().replaceAll("§.", ""));

                CutScene.plugin.saveConfig();

                player.openInventory(SongInventory.Inventory(player));


                // If two messages arrive before the first task runs, two tasks are scheduled. The
                // first removes the player here, so the second stops at the check above.
                ownSongList.remove(player);

            });

        }

    }


}
