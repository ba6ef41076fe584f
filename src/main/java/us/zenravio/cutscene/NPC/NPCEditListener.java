/*
 * Collects a player's typed chat replies during NPC creation and editing for a cutscene, with
 * three handlers, each gated on its own metadata flag: skin, name and appearance. When its flag is
 * set, a handler cancels the chat message, writes under "scenes.<slot>.npc<name>" on the main
 * thread, saves the config, calls Save.applyNPC and removes its flag. setName stores the chosen
 * name per player UUID in ApplyNPCCreationTools.npcName, and the appearance and skin handlers read
 * it back to build their paths. If no name is stored, the lookup yields null and the path segment
 * becomes "npcnull".
 */
package us.zenravio.cutscene.NPC;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

import us.zenravio.cutscene.Inventory.ActionChooseInventory;
import us.zenravio.cutscene.Listener.ActionsListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.Save;

public class NPCEditListener implements Listener {

    /**
     * Only specifyAppearance adds to this list, once per completed appearance step, and nothing in
     * this file removes entries.
     */
    public static List<Player> finishedNPC = new ArrayList<>();

    @EventHandler
    public void setSkinNPC(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        FileConfiguration fileConfiguration = CutScene.plugin.getConfig();

        // A player with no saved scene slot falls back to slot 0.
        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        // The chat event has to be cancelled before it is handed on, not inside the scheduled task
        if (player.hasMetadata(ClipboardNPC.setSkinMD)) {
            event.setCancelled(true);
        }

        // This task is scheduled for every chat message and checks the skin flag only inside it,
        // where it also reads the message text.
        Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
            if (player.hasMetadata(ClipboardNPC.setSkinMD)) {

                String npcName = ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(),null);

                // The pattern "§." removes a section sign and the character after it, so "§aSteve"
                // becomes "Steve" before any test or store.
                if (event.getMessage().replaceAll("§.", "").contains("%player%")) {
                    player.sendMessage(CutScene.PluginPrefix + "§cA player variable was detected, the skin of the player viewing the cutscene is being used.");
                    player.playSound(player.getLocation(), Sound.BLOCK_PORTAL_TRAVEL, 1, 2);
                }

                // RightClick.selectNPC fills this map when the player right-clicks a listed NPC
                // holding the edit-skin item.
                NPC currentNPC = ClipboardNPC.getNPCForSkinMap.getOrDefault(player.getUniqueId(), null);

                if (!event.getMessage().replaceAll("§.", "").contains("%player%")) {
                    currentNPC.getOrAddTrait(SkinTrait.class).setSkinName(event.getMessage().replaceAll("§.", ""));
                } else {
                    // With a player placeholder the live NPC gets a fixed skin name, but the
                    // config below still stores the text that includes %player%.
                    currentNPC.getOrAddTrait(SkinTrait.class).setSkinName("ExampleSkin");
                }

                player.sendMessage(CutScene.PluginPrefix + "§7If this player exists, the skin should be applied.");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 2);

                // For slot 2 and name Bob the key is scenes.2.npcBob.skin; setting null removes it
                // before the stripped message is written.
                fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".skin", null);
                fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".skin", event.getMessage().replaceAll("§.", ""));

                CutScene.plugin.saveConfig();
                Save.applyNPC(player);
                // The flag is removed only after the save and apply, so a later chat message is no
                // longer treated as a skin name.
                player.removeMetadata(ClipboardNPC.setSkinMD, CutScene.plugin);
            }
        });
    }

    @EventHandler
    public void specifyAppearance(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        FileConfiguration fileConfiguration = CutScene.plugin.getConfig();

        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        // The action slot defaults to 0 and is copied into the NPC's config entry.
        int actionSlot = ActionsListener.saveActionSlotMap.getOrDefault(player.getUniqueId(), 0);

        // getDouble gives 0.0 when the scene has no time, which leaves 0 as the only accepted
        // second.
        double seconds = fileConfiguration.getDouble("scenes." + slot + ".time");
        String npcName = ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(),null);

        // False means the entrance is given in seconds, and true means it is given as a position
        // number.
        boolean npcsAppearOption = ActionChooseInventory.getTriggerMode.getOrDefault(player.getUniqueId(), false);

        if (player.hasMetadata(CreateNPCToolListener.NPCSAPPEARANCEMD)) {

            event.setCancelled(true);

            if (!npcsAppearOption) {
                try {
                    // A reply like "§a5" parses as 5, while "5s" throws and is handled by the
                    // catch below with the flag left set, so the player can type again.
                    int num = Integer.parseInt(event.getMessage().replaceAll("§.", ""));
                    // The cast truncates the scene length, so 12.7 seconds accepts 0 through 12.
                    if (num >= 0 && num <= (int) seconds) {
                        // The chat event fires off the main thread, so config, save and spawning run in a
                        // main-thread task. The flag is checked again inside it.
                        Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                            if (!player.hasMetadata(CreateNPCToolListener.NPCSAPPEARANCEMD)) return;
                            // The coordinates come from where the player stands when the task
                            // runs, not from where they were when they chatted.
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".x", player.getLocation().getX());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".y", player.getLocation().getY());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".z", player.getLocation().getZ());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".pitch", player.getLocation().getPitch());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".yaw", player.getLocation().getYaw());
                            // The skin starts as the creator's own name until the skin step
                            // changes it.
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".skin", player.getName());
                            // Timed entrances use npcEntrance, while the position branch writes
                            // npcEntrancePosition instead.
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".npcEntrance", num);
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".actionSlot", actionSlot);
                            CutScene.plugin.saveConfig();

                            player.sendMessage(CutScene.PluginPrefix + "§7NPC will appear at second: §a" + num + "§7. At x:§a " + (int) player.getLocation().getX() + " §7y:§a " + (int) player.getLocation().getY() + " §7z:§a " + (int) player.getLocation().getZ());
                            player.sendMessage(CutScene.PluginPrefix + "§7World: §a" + fileConfiguration.getString("scenes." + slot + ".world", "ERROR_WORLD"));

                            Save.applyNPC(player);
                            player.removeMetadata(CreateNPCToolListener.NPCSAPPEARANCEMD, CutScene.plugin);
                            finishedNPC.add(player);

                            // Spawning is deferred one more tick.
                            Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
                                // The spawn location is read again when this later tick runs.
                                CreateNPC.Spawn(player.getLocation(), player);
                            }, 1L);
                        });
                    } else {
                        // The flag stays set on an out-of-range number, so the next message is
                        // checked again.
                        player.sendMessage(CutScene.PluginPrefix + "§7Number has to be between §a0§7-§a" + (int) seconds);
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1, 2);
                    }
                } catch (NumberFormatException ex) {
                    player.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
                    player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1, 0.1f);
                }
            } else {
                // Starting at -1 makes the count one less than the number of pos<number> keys.
                // Five such keys give 4, so 1 to 4 is accepted. With none, no number
                // passes.
                int positions = -1;

                if (fileConfiguration.contains("scenes." + slot)) {
                    for (String part : fileConfiguration.getConfigurationSection("scenes." + slot).getKeys(false)) {
                        // The whole key must match, so "pos3" counts, but "posA" and "pos3b" do
                        // not.
                        if (part.matches("pos\\d+")) {
                            positions++;
                        }
                    }
                }

                try {
                    int num = Integer.parseInt(event.getMessage().replaceAll("§.", ""));
                    // When positions is 0 or -1, no number satisfies both bounds, and the message
                    // below shows "1 - 0" or "1 - -1".
                    if (num >= 1 && num <= positions) {
                        // The chat event fires off the main thread, so config, save and spawning run in a
                        // main-thread task. The flag is checked again inside it.
                        Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                            if (!player.hasMetadata(CreateNPCToolListener.NPCSAPPEARANCEMD)) return;
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".x", player.getLocation().getX());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".y", player.getLocation().getY());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".z", player.getLocation().getZ());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".pitch", player.getLocation().getPitch());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".yaw", player.getLocation().getYaw());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".skin", player.getName());
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".npcEntrancePosition", num);
                            fileConfiguration.set("scenes." + slot + ".npc" + npcName + ".actionSlot", actionSlot);
                            CutScene.plugin.saveConfig();

                            player.sendMessage(CutScene.PluginPrefix + "§7NPC will appear at position: §a" + num + "§7. At x:§a " + (int) player.getLocation().getX() + " §7y:§a " + (int) player.getLocation().getY() + " §7z:§a " + (int) player.getLocation().getZ());
                            player.sendMessage(CutScene.PluginPrefix + "§7World: §a" + fileConfiguration.getString("scenes." + slot + ".world", "ERROR_WORLD"));

                            Save.applyNPC(player);
                            player.removeMetadata(CreateNPCToolListener.NPCSAPPEARANCEMD, CutScene.plugin);
                            finishedNPC.add(player);
                            // Unlike the timed branch, this branch spawns at once in the same
                            // task.
                            CreateNPC.Spawn(player.getLocation(), player);
                        });
                    } else {
                        player.sendMessage(CutScene.PluginPrefix + "§7Number has to be between §a1 §8- §a" + positions);
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1, 2);
                    }
                } catch (NumberFormatException ex) {
                    player.sendMessage(CutScene.PluginPrefix + "§cCouldn't read this number! :/");
                    player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1, 0.1f);
                }
            }
        }
    }

    @EventHandler
    public void setName(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        FileConfiguration fileConfiguration = CutScene.plugin.getConfig();

        int slot = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        // The trigger mode is read on the chat thread and captured for askWhenToSpawn later.
        boolean npcsAppearOption = ActionChooseInventory.getTriggerMode.getOrDefault(player.getUniqueId(), false);

        if (player.hasMetadata(CreateNPCToolListener.SETNAMEMD)) {
            event.setCancelled(true);

            // The lookup path is built from the typed name itself, so an entry counts only when
            // that exact npc<name> section has a name key.
            String existingName = fileConfiguration.getString("scenes." + slot + ".npc" + event.getMessage().replaceAll("§.", "") + ".name");

            // equalsIgnoreCase compares the stored value with the typed text without regard to
            // letter case.
            if (existingName != null && existingName.equalsIgnoreCase(event.getMessage().replaceAll("§.", ""))) {
                player.sendMessage(CutScene.PluginPrefix + "§cName already exists!");
                player.playSound(player.getLocation(), Sound.ENTITY_CAT_AMBIENT, 1, 0.1f);
            } else {
                // The chat event fires off the main thread, so the name, config and save are set in
                // a main-thread task. The flag is checked again inside it.
                Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                    if (!player.hasMetadata(CreateNPCToolListener.SETNAMEMD)) return;
                    // This stored name is the key that specifyAppearance and setSkinNPC later use
                    // to build their config paths.
                    ApplyNPCCreationTools.npcName.put(player.getUniqueId(), event.getMessage().replaceAll("§.", ""));

                    fileConfiguration.set("scenes." + slot + ".npc" + event.getMessage().replaceAll("§.", "") + ".name", event.getMessage().replaceAll("§.", ""));
                    CutScene.plugin.saveConfig();
                    Save.applyNPC(player);
                    player.removeMetadata(CreateNPCToolListener.SETNAMEMD, CutScene.plugin);

                    // Asking when to spawn waits 10 ticks after the name is saved and the name
                    // flag is cleared.
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin,() -> {
                        CreateNPCToolListener.askWhenToSpawn(player, slot, npcsAppearOption);
                    }, 10L);
                });
            }
        }
    }
}
