/*
 * Manages collections: groups of advanced-camera cutscenes stored under collections.<id>.scenes in
 * the plugin config and played one after another for a player. Inventory opens the editor and
 * records which collection the player is editing in playersCollectionID. Clicking add or remove
 * closes the menu and puts the player into a chat prompt; onChat reads the reply as a one-based
 * cutscene ID, writes the change on the main thread, then reopens the editor. StartCollection
 * fills a per-player queue, and playNextInCollection plays each scene through
 * playAdvancedCutsceneWithCallback, which polls until that scene ends before taking the next.
 * stopCollection clears playback state, and onQuit clears pending prompts.
 */
package us.zenravio.cutscene.Inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Commands.StopCutscene;
import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.ItemBuilder;

public class CollectionInventory implements Listener {
    public static String CollectionInventoryString = "§7Collection Inventory";
    private static final String AddCutscene = "§6Add Cutscene";
    private static final String RemoveCutscene = "§eRemove Cutscene";
    private static final String Info = "§eContaining Cutscenes";
    private static final String Close = "§cClose";

    /**
     * These maps hold pending chat prompts: a player is in a prompt while present here, mapped to
     * the collection being edited. The entry is taken out on the main thread once a valid reply is
     * stored, or when the reply cannot be read as a number.
     */
    private static final Map<UUID, Integer> addCutscene = new HashMap<>();
    private static final Map<UUID, Integer> removeCutscene = new HashMap<>();
    /**
     * This is set each time the editor opens and is never cleared here, so a prompt always acts on
     * the last collection this player opened.
     */
    public static Map<UUID, Integer> playersCollectionID = new HashMap<>();
    /**
     * Playback state consists of the remaining scene IDs for each player and the set of players
     * whose collection is still running. stopCollection removes both, which ends the chain at its
     * next step.
     */
    private static final Map<UUID, Queue<Integer>> collectionQueue = new HashMap<>();
    private static final Set<UUID> runningCollection = new HashSet<>();

    public static void Inventory(Player player, int collectionID) {
        Inventory playerInventory = Bukkit.createInventory(player, 27, CollectionInventoryString);
        playersCollectionID.put(player.getUniqueId(), collectionID);

        for (int i = 0; i < playerInventory.getSize(); i++) {
            playerInventory.setItem(i, new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE).setDisplayName("§e").build());
        }

        List<Integer> caughtSceneID = new ArrayList<>();
        // Scene IDs are the keys of the scenes section and are stored zero-based. A collection
        // with no scenes section lists none.
        if (CutScene.config.contains("collections." + collectionID + ".scenes")) {
            for (String sceneID : CutScene.config.getConfigurationSection("collections." + collectionID + ".scenes").getKeys(false)) {
                caughtSceneID.add(Integer.parseInt(sceneID));
            }
        }

        List<String> lore = new ArrayList<>();
        lore.add("");
        lore.add("§7This collection contains");
        lore.add("§7following cutscene IDs:");
        lore.add("");
        if (!caughtSceneID.isEmpty()) {
            for (Integer sceneID : caughtSceneID) {
                // IDs are shown one-based, so stored key 2 is listed as #3, which is the number
                // onChat expects the player to type.
                lore.add("§7- Cutscene ID §a#" + (sceneID + 1));
            }
        }
        String[] loreArray = lore.toArray(new String[0]);

        playerInventory.setItem(13, new ItemBuilder(Material.GOLD_INGOT).setDisplayName(Info).addLore(loreArray).build());
        playerInventory.setItem(12, new ItemBuilder(Material.EMERALD).setDisplayName(AddCutscene).addLore("",
                "§7Add cutscene IDs to this collection. They will be played",
                "§7sequentially, one after another, only after the previous cutscene finishes.",
                "",
                "§eClick to add.").build());
        playerInventory.setItem(14, new ItemBuilder(Material.REDSTONE).setDisplayName(RemoveCutscene).addLore("",
                "§7Remove an existing cutscene ID from this collection.",
                "",
                "§eClick to remove.").build());
        // 27 minus 5 gives slot 22, the centre of the bottom row.
        playerInventory.setItem(playerInventory.getSize() - 5, new ItemBuilder(Material.BARRIER).setDisplayName(Close).build());

        player.openInventory(playerInventory);
    }

    private static void startAddCutsceneProcess(Player player) {
        // A value of -1 means no editor is recorded for this player, for example when Inventory
        // was never opened for them.
        int collectionID = playersCollectionID.getOrDefault(player.getUniqueId(), -1);
        if (collectionID == -1) {
            player.closeInventory();
            player.sendMessage("§cSomething went wrong, ty rejoining.");
            return;
        }

        // The menu is closed after the entry is stored, so onChat reads the player's next chat
        // line as the ID.
        addCutscene.put(player.getUniqueId(), collectionID);
        player.closeInventory();
        player.sendTitle("§a§lCutscene ID!", "§7Type the cutscene ID in chat.");
    }

    private static void startRemoveProcess(Player player) {
        int collectionID = playersCollectionID.getOrDefault(player.getUniqueId(), -1);
        if (collectionID == -1) {
            player.closeInventory();
            player.sendMessage("§cSomething went wrong, ty rejoining.");
            return;
        }

        removeCutscene.put(player.getUniqueId(), collectionID);
        player.closeInventory();
        player.sendTitle("§a§lCutscene ID!", "§7Type the cutscene ID in chat.");
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (addCutscene.containsKey(player.getUniqueId())) {
            event.setCancelled(true);

            int collectionID = addCutscene.get(player.getUniqueId());

            try {
                // Colour codes are stripped before parsing, and one is subtracted: typing 5 or §a5
                // looks up scenes.4.
                int cutsceneID = Integer.parseInt(event.getMessage().replaceAll("§.", "")) - 1;
                // On this branch and on the camera-type refusal the entry is kept, so the player
                // stays in the prompt and their next message is read again as an ID.
                if (!CutScene.config.contains("scenes." + cutsceneID)) {
                    player.sendMessage("§cCutscene ID does not exist!");
                } else {
                    String cameraType = CutScene.config.getString("scenes." + cutsceneID + ".cameraType", null);
                    // Only scenes whose cameraType equals "Advanced Camera", ignoring case, are
                    // accepted. A missing cameraType is refused.
                    if (cameraType == null || !cameraType.equalsIgnoreCase("Advanced Camera")) {
                        player.sendMessage("§cOnly advanced camera cutscenes can be added.");
                        return;
                    }
                    // The config and the pending entry are changed on the main thread, where the
                    // entry is checked again in case a second message came first.
                    Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                        if (addCutscene.remove(player.getUniqueId()) == null) return;
                        // The value true only marks membership. The key itself is what
                        // StartCollection and the editor read.
                        CutScene.config.set("collections." + collectionID + ".scenes." + cutsceneID, true);
                        CutScene.plugin.saveConfig();
                    });
                    // The title is sent at once while the write is still queued. The editor
                    // reopens 20 ticks later, after the queued write has run, so it lists the
                    // change.
                    player.sendTitle("§a§lAdded!", "", 10, 30, 10);
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> Inventory(player, collectionID), 20);
                }
            } catch (NumberFormatException ex) {
                player.sendMessage("§cCouldn't read this number!");
                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1F, 2F);
                // runTask moves the end of the prompt and the inventory opening onto the main
                // thread.
                Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                    addCutscene.remove(player.getUniqueId());
                    MainInventory.CutsceneInventory(player);
                });
            }
        }
        // This check is separate from the add prompt, so for a player holding both entries, one
        // message is handled by both blocks.
        if (removeCutscene.containsKey(player.getUniqueId())) {
            event.setCancelled(true);

            int collectionID = removeCutscene.get(player.getUniqueId());

            try {
                int cutsceneID = Integer.parseInt(event.getMessage().replaceAll("§.", "")) - 1;
                // Only IDs already in this collection are removed. Any other number keeps the
                // player in the prompt.
                if (CutScene.config.contains("collections." + collectionID + ".scenes." + cutsceneID)) {
                    Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                        if (removeCutscene.remove(player.getUniqueId()) == null) return;
                        // Setting the value to null deletes the key from the scenes section.
                        CutScene.config.set("collections." + collectionID + ".scenes." + cutsceneID, null);
                        CutScene.plugin.saveConfig();
                    });
                    player.sendTitle("§c§lRemoved!", "", 10, 30, 10);
                    Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> Inventory(player, collectionID), 20);
                } else {
                    player.sendMessage("§cThis collection does not contains this Cutscene ID!");
                }
            } catch (NumberFormatException ex) {
                player.sendMessage("§cCouldn't read this number!");
                player.playSound(player.getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1F, 2F);
                Bukkit.getScheduler().runTask(CutScene.plugin, () -> {
                    removeCutscene.remove(player.getUniqueId());
                    MainInventory.CutsceneInventory(player);
                });
            }
        }
    }

    public static void StartCollection(Player sender, int collectionID, String playerName) {
        // The sender may be null, in which case the failed checks return without sending any
        // message.
        if (!CutScene.config.contains("collections." + collectionID)) {
            if (sender != null) {
                sender.sendMessage("§cThis collection ID does not exist!");
            }
            return;
        }

        // Scenes play in the order getKeys returns the section's keys, each parsed back to a
        // zero-based scene ID.
        Queue<Integer> orderedScenes = new LinkedList<>();
        if (CutScene.config.contains("collections." + collectionID + ".scenes")) {
            for (String key : CutScene.config.getConfigurationSection("collections." + collectionID + ".scenes").getKeys(false)) {
                orderedScenes.add(Integer.parseInt(key));
            }
        }

        // An existing collection with no scenes starts nothing and reports nothing.
        if (orderedScenes.isEmpty()) {
            return;
        }

        Player targetPlayer = Bukkit.getPlayer(playerName);
        if (targetPlayer != null && targetPlayer.isOnline()) {
            UUID playerUUID = targetPlayer.getUniqueId();
            // Any queue already held for this player is replaced, and the player is marked as
            // running before the first scene starts.
            collectionQueue.put(playerUUID, orderedScenes);
            runningCollection.add(playerUUID);
            playNextInCollection(targetPlayer);
        } else if (sender != null) {
            sender.sendMessage("§cThis player is not online!");
        }
    }

    private static void playNextInCollection(Player player) {
        UUID playerUUID = player.getUniqueId();
        // This returns once stopCollection has removed the player from the running set.
        if (!runningCollection.contains(playerUUID)) return;

        Queue<Integer> queue = collectionQueue.get(playerUUID);
        // When the queue is exhausted, the last scene has ended, so both state entries are
        // dropped.
        if (queue == null || queue.isEmpty()) {
            runningCollection.remove(playerUUID);
            collectionQueue.remove(playerUUID);
            return;
        }

        Integer sceneID = queue.poll();
        // A collection started again replaces the queue, and then this scene's callback does
        // nothing.
        playAdvancedCutsceneWithCallback(player, sceneID, () -> {
            if (collectionQueue.get(playerUUID) == queue) playNextInCollection(player);
        });
    }

    public static void playAdvancedCutsceneWithCallback(Player player, int cutsceneID, Runnable onFinish) {
        UUID playerUUID = player.getUniqueId();
        int previousID = AdvancedCameraListener.getPlayerCutsceneID.getOrDefault(playerUUID, -1);
        AdvancedCameraListener.playAdvancedCutscene(player, cutsceneID);
        // Poll every second until the cutscene is over, then continue with the callback
        new BukkitRunnable() {
            @Override
            public void run() {
                // If the player goes offline, the timer stops without calling onFinish, so no
                // further scene plays for them.
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                // The cutscene counts as over once the player is absent from
                // isCurrentInAKingscene. The first check comes 20 ticks after the scene was
                // started.
                if (!AdvancedCameraListener.isCurrentInAKingscene.contains(player)) {
                    cancel();
                    if (onFinish != null) {
                        onFinish.run();
                    }
                }
            }
        }.runTaskTimer(CutScene.plugin, 20L, 20L);
    }

    public static void stopCollection(Player sender, String playerName) {
        Player targetPlayer = Bukkit.getPlayer(playerName);
        if (targetPlayer == null || !targetPlayer.isOnline()) {
            if (sender != null) {
                sender.sendMessage("§cThis player is not online");
            }
            return;
        }
        UUID uuid = targetPlayer.getUniqueId();
        // The queue is dropped before the running scene is stopped, so that scene's finish
        // callback finds no matching queue and plays nothing further.
        runningCollection.remove(uuid);
        collectionQueue.remove(uuid);
        StopCutscene.removeCleanFromKingscenes(targetPlayer);
        // This restores the game mode saved in MainInventoryListener.getGamemodeMap, or survival
        // when none was saved.
        targetPlayer.setGameMode(MainInventoryListener.getGamemodeMap.getOrDefault(uuid, GameMode.SURVIVAL));
        if (sender != null) {
            sender.sendMessage("§cStopped collection for " + targetPlayer.getName());
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        // The menu is matched by title, ignoring case, and every click in that view is cancelled
        // so no item can be moved.
        if (title.equalsIgnoreCase(CollectionInventoryString)) {
            event.setCancelled(true);
            ItemStack item = event.getCurrentItem();
            if (item == null) {
                return;
            }
            if (item.getItemMeta() == null) {
                return;
            }
            // Items are told apart by display name, so the names set in Inventory must equal the
            // constants compared here.
            String itemName = item.getItemMeta().getDisplayName();
            if (itemName.equalsIgnoreCase(AddCutscene)) {
                startAddCutsceneProcess(player);
            }
            if (itemName.equalsIgnoreCase(RemoveCutscene)) {
                startRemoveProcess(player);
            }
            if (itemName.equalsIgnoreCase(MainInventory.CloseInventoryString)) {
                player.closeInventory();
            }
        }
    }
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only pending prompts are cleared on quit. A running collection's timer stops by itself
        // once the player is offline.
        addCutscene.remove(event.getPlayer().getUniqueId());
        removeCutscene.remove(event.getPlayer().getUniqueId());
    }
}
