/*
 * Lets a player pick a sound for a cutscene action and then type in chat when it should play. The
 * menu shows eleven named paper items. Clicking one writes its display name into the config under
 * the player's current scene slot and sound ID, then asks for a number. The next chat message from
 * a player in ActionsListener.AllowedToSelectSound is read as a second or a position, depending on
 * ActionChooseInventory.getTriggerMode. A valid value is saved on the main thread and the actions
 * menu reopens, and convertSound maps a stored name back to a Sound.
 */
package us.zenravio.cutscene.Inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import us.zenravio.cutscene.Listener.ActionsListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.ItemBuilder;

public class ActionSoundInventory implements Listener {
    /**
     * onClick recognizes this menu only by a view title equal to this string ignoring case.
     */
    public static String ActionSoundInventoryTitle = "§7Action Sound Inventory";

    /**
     * These display names are also the strings saved in the config and the keys convertSound
     * matches. Renaming one changes the stored value and sends older saved names through the
     * Sound.valueOf lookup instead.
     */
    public static String PlingSound = "§ePling";
    public static String LevelSound = "§eLevel";
    public static String TeleportSound = "§eTeleport";
    public static String PortalSound = "§ePortal";
    public static String CatHissSound = "§eCat Hiss";
    public static String FireworkSound = "§eFirework";
    public static String CreeperSound = "§aCreeper";
    public static String SkeletonSound = "§cSkeleton";
    public static String ExplodeSound = "§cExplode";
    public static String MuleSound = "§7Mule";
    public static String BurpSound = "§eBurp";

    /**
     * Holds the display name a player clicked, by UUID, until a valid timing number is saved. The
     * config already has the name by then.
     */
    public static Map<UUID, String> saveTempSound = new HashMap<>();
    private static final String CustomSound = "§cCustom Sound";

    /**
     * Matching ignores case but includes the color codes, so "§ePling" gives
     * BLOCK_NOTE_BLOCK_PLING. Any other string is upper-cased and looked up as a Sound constant
     * name, so "entity_cat_purr" gives ENTITY_CAT_PURR. A name with no such constant makes valueOf
     * throw, and the level-up sound is returned instead. A null argument throws at the first
     * comparison.
     */
    public static Sound convertSound(String soundConfig) {
        if (soundConfig.equalsIgnoreCase(PlingSound)) {
            return Sound.BLOCK_NOTE_BLOCK_PLING;
        } else if (soundConfig.equalsIgnoreCase(LevelSound)) {
            return Sound.ENTITY_PLAYER_LEVELUP;
        } else if (soundConfig.equalsIgnoreCase(TeleportSound)) {
            return Sound.ENTITY_ENDERMAN_TELEPORT;
        } else if (soundConfig.equalsIgnoreCase(PortalSound)) {
            return Sound.BLOCK_PORTAL_TRAVEL;
        } else if (soundConfig.equalsIgnoreCase(CatHissSound)) {
            return Sound.ENTITY_CAT_HISS;
        } else if (soundConfig.equalsIgnoreCase(FireworkSound)) {
            return Sound.ENTITY_FIREWORK_ROCKET_LAUNCH;
        } else if (soundConfig.equalsIgnoreCase(CreeperSound)) {
            return Sound.ENTITY_CREEPER_HURT;
        } else if (soundConfig.equalsIgnoreCase(SkeletonSound)) {
            return Sound.ENTITY_SKELETON_DEATH;
        } else if (soundConfig.equalsIgnoreCase(ExplodeSound)) {
            return Sound.ENTITY_GENERIC_EXPLODE;
        } else if (soundConfig.equalsIgnoreCase(MuleSound)) {
            return Sound.ENTITY_MULE_HURT;
        } else if (soundConfig.equalsIgnoreCase(BurpSound)) {
            return Sound.ENTITY_PLAYER_BURP;
        } else {
            String convertedSound = soundConfig.toUpperCase();
            try {
                return Sound.valueOf(convertedSound);
            } catch (Exception e) {
                return Sound.ENTITY_PLAYER_LEVELUP;
            }
        }
    }

    /**
     * Closing the inventory first sends the player back to chat, where onChat reads the answer.
     * The path is built from two per-player values kept by other listeners, each 0 when absent.
     * For scene slot 2 and sound ID 5 the name lands at scenes.2.soundID5.sound. The prompt says
     * second when the mode is false or unset and position when it is true.
     */
    private static void saveActualSoundToConfig(Player p, String clickedSound) {
        p.closeInventory();
        saveTempSound.put(p.getUniqueId(), clickedSound);
        boolean getTriggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
        int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
        int saveSoundID = ActionsListener.saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
        CutScene.config.set("scenes." + saveSlot + ".soundID" + saveSoundID + ".sound", clickedSound);
        CutScene.plugin.saveConfig();
        String ModeToString = (!getTriggerMode ? "second" : "position");
        p.sendMessage(CutScene.PluginPrefix + "§7Specify the §a" + ModeToString + " §7at which the §aSound §7should play");
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // Mode, slot and sound ID are read as the message arrives, and the scheduled lambdas
        // capture these values, so the config keys are fixed at that moment.
        boolean getTriggerMode = ActionChooseInventory.getTriggerMode.getOrDefault(p.getUniqueId(), false);
        int saveSlot = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
        int saveSoundID = ActionsListener.saveActionSlotMap.getOrDefault(p.getUniqueId(), 0);
        // Only players in the selecting state are handled, and cancelling the event keeps their
        // number out of public chat.
        if (ActionsListener.AllowedToSelectSound.contains(p)) {
            e.setCancelled(true);
            try {
                // Color codes are stripped before parsing, so "§a12" reads as 12. Text like "12s",
                // an empty message or a number beyond int range fails parsing and gets the error
                // reply.
                int intTextSeconds = Integer.parseInt(e.getMessage().replaceAll("§.", ""));
                if (ActionsListener.AllowedToSelectSound.contains(p)) {
                    if (!getTriggerMode) {
                        // The scene length is stored as a double and truncated, so a time of 12.7
                        // accepts 0 to 12 inclusive.
                        int realCutSceneTime = (int) CutScene.config.getDouble("scenes." + saveSlot + ".time");
                        if (intTextSeconds <= realCutSceneTime && intTextSeconds >= 0) {
                            // The config and the sound capture are changed in a main-thread task,
                            // not on the chat thread.
                            Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                                CutScene.config.set("scenes." + saveSlot + ".soundID" + saveSoundID + ".soundEntrance", intTextSeconds);
                                CutScene.plugin.saveConfig();
                                ActionsListener.AllowedToSelectSound.remove(p);
                                saveTempSound.remove(p.getUniqueId());
                            });
                            // The title, sound and delayed reopen start right away, before the
                            // scheduled save runs. The reopen waits 20 ticks, one second at the
                            // normal tick rate.
                            p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2f);
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> ActionsInventory.Inventory(p), 20L);
                        } else {
                            p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between: 0-" + realCutSceneTime + "s");
                        }
                    } else {
                        // Starts at -1, so four pos<number> keys allow 1 to 3. With no scene or no pos<number>
                        // keys the range is empty and every number is rejected.
                        int highestPosition = -1;
                        // The contains check keeps the key loop from running for a scene slot that
                        // has no entry in the config.
                        if (CutScene.config.contains("scenes." + saveSlot)) {
                            for (String key : CutScene.config.getConfigurationSection("scenes." + saveSlot).getKeys(false)) {
                                if (key.matches("pos\\d+")) {
                                    highestPosition++;
                                }
                            }
                        }
                        // Position 0 is rejected even though the count allows it, so five pos keys
                        // give an accepted range of 1 to 4.
                        if (intTextSeconds <= highestPosition && intTextSeconds >= 1) {
                            Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                                // Position mode writes a different key from seconds mode, so one
                                // sound ID can hold both if the mode is switched between two
                                // entries.
                                CutScene.config.set("scenes." + saveSlot + ".soundID" + saveSoundID + ".soundEntrancePosition", intTextSeconds);
                                CutScene.plugin.saveConfig();
                                ActionsListener.AllowedToSelectSound.remove(p);
                                saveTempSound.remove(p.getUniqueId());
                            });
                            p.sendTitle("§a§lSAVED!", "§7...", 10, 20, 10);
                            p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 2f);
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> ActionsInventory.Inventory(p), 20L);
                        } else {
                            p.sendMessage(CutScene.PluginPrefix + "§cNumber has to be between: 1 - " + highestPosition);
                        }
                    }
                }
            } catch (NumberFormatException f) {
                p.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number!");
            }
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        Player p = (Player) e.getWhoClicked();
        // A matching view has every click cancelled, so items can never be taken out of the menu.
        if (e.getView().getTitle().equalsIgnoreCase(ActionSoundInventoryTitle)) {
            e.setCancelled(true);
            if (e.getCurrentItem() == null) return;
            if (e.getCurrentItem().getItemMeta() == null) return;
            // Items in the player's own inventory below the menu are no choices.
            if (e.getClickedInventory().getType().equals(InventoryType.PLAYER)) return;
            String getDisplayName = e.getCurrentItem().getItemMeta().getDisplayName();
            // The arrow takes the player out of the selecting state before going back, so later
            // chat is no longer read as a timing value. Glass panes match neither type and do
            // nothing.
            if (e.getCurrentItem().getType().equals(Material.ARROW)) {
                ActionsListener.AllowedToSelectSound.remove(p);
                ActionsInventory.Inventory(p);
            }
            // Only paper items are sound choices, and the saved value is the item's display name
            // exactly as SoundAsItem built it.
            if (e.getCurrentItem().getType().equals(Material.PAPER)) {
                saveActualSoundToConfig(p, getDisplayName);
            }
        }
    }

    /**
     * The display name is the sound constant itself, which is why a clicked name later matches in
     * convertSound.
     */
    private static ItemStack SoundAsItem(String getSoundName) {
        return new ItemBuilder(Material.PAPER).setDisplayName(getSoundName).addLore("", "§eClick to select.").build();
    }

    /**
     * Eleven sounds fill slots 9 to 19: the whole second row and the first two slots of the third.
     * The back arrow goes in slot 31 of the bottom row. Skeleton and Creeper sit in the reverse of
     * their declaration order.
     */
    public static void Inventory(Player p) {
        Inventory inv = Bukkit.createInventory(p, 4 * 9, ActionSoundInventoryTitle);

        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setDisplayName("§e").build());
        }

        inv.setItem(9, SoundAsItem(PlingSound));
        inv.setItem(10, SoundAsItem(LevelSound));
        inv.setItem(11, SoundAsItem(TeleportSound));
        inv.setItem(12, SoundAsItem(PortalSound));
        inv.setItem(13, SoundAsItem(CatHissSound));
        inv.setItem(14, SoundAsItem(FireworkSound));
        inv.setItem(15, SoundAsItem(SkeletonSound));
        inv.setItem(16, SoundAsItem(CreeperSound));
        inv.setItem(17, SoundAsItem(ExplodeSound));
        inv.setItem(18, SoundAsItem(MuleSound));
        inv.setItem(19, SoundAsItem(BurpSound));

        inv.setItem((inv.getSize() - 5), new ItemBuilder(Material.ARROW).setDisplayName("§cBack").build());

        p.openInventory(inv);
    }

}
