/*
 * Runs the NPC creation tools: on any left or right click it matches the held item's display name
 * and turns each tool into one step of building an NPC for a scene. Per-player progress lives in
 * static maps and sets shared with CreateNPC, ClipboardNPC, ApplyNPCCreationTools and
 * NPCEditListener, while lasting settings go into the plugin config under scenes.<save>.npc<name>.
 * Naming and spawn time are tracked as player metadata: setName sets the naming flag,
 * askWhenToSpawn swaps it for the appearance flag, and the create tool refuses while either flag
 * or the skin flag remains. The path, speed, hide and equipment tools need the player in
 * CreateNPC.hasCreatedNPC, and the save tool, gated on NPCEditListener.finishedNPC, clears that
 * state and reopens the actions menu.
 */
package us.zenravio.cutscene.NPC;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.citizensnpcs.api.npc.NPC;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Inventory.ActionsInventory;
import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Listener.SaveStuff;
import us.zenravio.cutscene.Main.CutScene;
import us.zenravio.cutscene.Main.Save;

public class CreateNPCToolListener implements Listener {

    /**
     * Blocks this listener's tool handling for the player for 20 ticks, which is one second at the
     * normal tick rate. ArrayList.remove(Object) drops only the first match, so each scheduled
     * removal cancels exactly one add.
     */
    public void handleInteractCooldown(Player player) {
        interactCooldown.add(player);
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> interactCooldown.remove(player), 20);
    }

    /**
     * A metadata string for naming the NPC
     */
    public static String SETNAMEMD = "SETNAMEMD";

    /**
     * A metadata string for the NPCs spawning
     */
    public static String NPCSAPPEARANCEMD = "NPCAPPEAR";

    /**
     * Sets the NPC's name
     */
    public void setName(Player player) {
        player.sendTitle("§a§lNAME", "§7Set a name for the npc.");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1, 2);

        // The stored value is unused; onClick only checks whether the key is present, and
        // askWhenToSpawn removes it to end the naming step.
        player.setMetadata(SETNAMEMD, new FixedMetadataValue(CutScene.plugin, SETNAMEMD));
    }

    /**
     * Asks the player when to set the NPC to appear at
     */
    public static void askWhenToSpawn(Player player, int saveNumber, boolean hasPos) {
        // Scene length in seconds, or -1 when the scene has no time set.
        final double time = CutScene.config.getDouble("scenes." + saveNumber + ".time", -1);


        // Starts at -1, so it ends one below the number of pos<number> keys. For keys pos0, pos1
        // and pos2 it ends at 2.
        int posLength = -1;
        // Ends the naming step so the player now carries only the appearance flag set at the end
        // of this method.
        player.removeMetadata(SETNAMEMD, CutScene.plugin);
        player.sendTitle("§a§lNUMBER", "§7Clarify the NPC's appearance.");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1, 2);

        // If the scene section is missing, posLength stays at -1.
        if (CutScene.config.contains("scenes." + saveNumber)) {
            for (String key : CutScene.config.getConfigurationSection("scenes." + saveNumber).getKeys(false)) {
                if (key.matches("pos\\d+"))
                    posLength++;
            }
        }
        player.sendMessage(CutScene.PluginPrefix + "§aWhen is the NPC supposed to spawn?");

        // Without positions the range is 0 to the whole seconds of the scene time, so a time of
        // 12.7 shows "0 - 12s"; with positions it is 1 to posLength.
        player.sendMessage(CutScene.PluginPrefix + "§aThe NPC can spawn between " + ((!hasPos) ? "0" : "1") + " §7- §a" + ((!hasPos) ? (int) time : posLength) + "s");

        player.setMetadata(NPCSAPPEARANCEMD, new FixedMetadataValue(CutScene.plugin, NPCSAPPEARANCEMD));
    }

    /**
     * Next path goal index for each player, keyed by UUID; it is cleared when the NPC is saved.
     */
    public static HashMap<UUID, Integer> getCurrentPathPoint = new HashMap<>();
    /**
     * Records the player's spot as the next path goal of the selected NPC, then walks the NPC
     * there and labels the spot with a floating name.
     */
    public static void addPathPoint(Player player) {
        NPC npc = ClipboardNPC.getNPCForSkinMap.getOrDefault(player.getUniqueId(), null);
        // A new goal is refused while the NPC is still walking to the last one, so goals are added
        // one at a time.
        if (npc.getNavigator().isNavigating()) {
            player.sendMessage(CutScene.PluginPrefix + "§cWait till the NPC has reached its goal!");
            player.playSound(player.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, 0.1f);
            return;
        }
        FileConfiguration config = CutScene.plugin.getConfig();
        int saveNumber = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        final int pathGoalCurrentNumber = getCurrentPathPoint.getOrDefault(player.getUniqueId(), 0);
        final String whichNPC = ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(), null);
        // The counter is raised before the distance check and lowered again if the check fails, so
        // a rejected point leaves the index unchanged.
        getCurrentPathPoint.put(player.getUniqueId(), pathGoalCurrentNumber + 1);
        // Compares against the previous goal; getInt truncates the stored doubles, so 10.7 is read
        // as 10. For index 0 it reads pathGoal-1, which is absent and reads as 0.
        final Location loc = new Location(player.getWorld(),
                config.getInt("scenes." + saveNumber + ".npc" + whichNPC + ".pathGoal" + (pathGoalCurrentNumber - 1) + ".x"),
                config.getInt("scenes." + saveNumber + ".npc" + whichNPC + ".pathGoal" + (pathGoalCurrentNumber - 1) + ".y"),
                config.getInt("scenes." + saveNumber + ".npc" + whichNPC + ".pathGoal" + (pathGoalCurrentNumber - 1) + ".z"));
        // With counter 2, the player must be more than 2 blocks from pathGoal1; the new point is
        // then written as pathGoal2 and labelled "Path Goal: 3".
        if (loc.distance(player.getLocation()) <= 2) {
            getCurrentPathPoint.put(player.getUniqueId(), getCurrentPathPoint.get(player.getUniqueId()) - 1);
            player.sendMessage("§cThe next location should be at least 2 blocks away from the previous one.");
            player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
            return;
        }
        config.set("scenes." + saveNumber + ".npc" + whichNPC + ".pathGoal" + pathGoalCurrentNumber + ".x", player.getLocation().getX());
        config.set("scenes." + saveNumber + ".npc" + whichNPC + ".pathGoal" + pathGoalCurrentNumber + ".y", player.getLocation().getY());
        config.set("scenes." + saveNumber + ".npc" + whichNPC + ".pathGoal" + pathGoalCurrentNumber + ".z", player.getLocation().getZ());
        CutScene.plugin.saveConfig();
        // Re-applies the NPC from the config just saved, so the new goal is part of it.
        Save.applyNPC(player);
        //Now we move this NPC. Spawn in an armorStand for indication.
        ArmorStand armorStand = player.getWorld().spawn(player.getLocation().subtract(0, 1, 0), ArmorStand.class);
        armorStand.setInvulnerable(true);
        armorStand.setVisible(false);
        armorStand.setGravity(false);
        armorStand.setCustomName("§e§lPath Goal: §6§l§n" + (pathGoalCurrentNumber + 1));
        armorStand.setCustomNameVisible(true);
        npc.getNavigator().setTarget(player.getLocation());
        // Polls every 5 ticks and removes the marker once the player no longer has a created NPC,
        // which happens on save.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (!CreateNPC.hasCreatedNPC.contains(player)) {
                    armorStand.remove();
                    this.cancel();
                }
            }
        }.runTaskTimer(CutScene.plugin, 0L, 5L);
    }

    /**
     * A hashmap for the NPC's path speed
     */
    public static HashMap<UUID, Float> speedMap = new HashMap<>();

    /**
     * Raises the NPC's path speed by 0.2, starting over at 0.2 once it passes 3.2
     */
    public static void changePathSpeed(Player player) {
        FileConfiguration config = CutScene.plugin.getConfig();
        int saveNumber = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        NPC npc = ClipboardNPC.getNPCForSkinMap.getOrDefault(player.getUniqueId(), null);
        if(npc==null)
            return;
        // With no stored value the first click gives 0 + 0.2 = 0.2.
        BigDecimal big = BigDecimal.valueOf(speedMap.getOrDefault(player.getUniqueId(), 0F));
        big = big.add(BigDecimal.valueOf(0.2));
        if(big.compareTo(BigDecimal.valueOf(3.2))>0){
            big = BigDecimal.valueOf(0.2);
        }
        float speed = big.floatValue();
        // Applies the speed at once to the NPC's default navigation parameters, so the next path
        // walk uses it.
        npc.getNavigator().getDefaultParameters().baseSpeed(speed);
        // Shows five times the base speed, so 0.2 shows as "1.0" and 3.2 as "16.0".
        player.sendTitle("§e§lWalk Speed: §6", String.format("§a%.1f", speed * 5), 10, 30, 10);
        speedMap.put(player.getUniqueId(), speed);
        // Random pitch between 1 and 2 for each click.
        float pitch = (SaveStuff.random.nextFloat() + 1);
        player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1f, pitch);
        // Also stored in the scene config. speedMap only carries the value between clicks.
        config.set("scenes." + saveNumber + ".npc" + ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(), null) + ".speed", (double) speed);
        CutScene.plugin.saveConfig();
    }

    /**
     * A way to toggle if the NPC should be hidden
     */
    public static void toggleNPCHide(Player player) {
        FileConfiguration config = CutScene.plugin.getConfig();
        int saveNumber = MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);
        final String whichNPC = ApplyNPCCreationTools.npcName.getOrDefault(player.getUniqueId(), null);
        // A missing key reads as false, so the first use stores true and shows "Enabled".
        boolean toggle = config.getBoolean("scenes." + saveNumber + ".npc" + whichNPC + ".statusHideNPC", false);
        toggle = !toggle;
        config.set("scenes." + saveNumber + ".npc" + whichNPC + ".statusHideNPC", toggle);
        CutScene.plugin.saveConfig();
        player.sendTitle("§a§lSAVED!", (toggle) ? "§aEnabled" : "§cDisabled", 10, 30, 10);
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 2);
    }

    public static void editArmor(Player player) {
        NPCArmorInventory.Inventory(player);
    }
    /**
     * Players whose tool clicks are ignored until their scheduled removal in
     * handleInteractCooldown.
     */
    public List<Player> interactCooldown = new ArrayList<>();

    /*
    * EVENTS
    * */

    @EventHandler
    public void onClick(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        CutScene.plugin.getConfig();

        MainInventoryListener.shortSaveSlotMap.getOrDefault(player.getUniqueId(), 0);

        // Physical actions such as pressure plates are ignored; only the four click kinds reach
        // the tools.
        if (event.getAction() == Action.LEFT_CLICK_AIR ||
                event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {

            ItemStack ItemMainHand = player.getInventory().getItemInMainHand();
            if (ItemMainHand == null) {
                return;
            }
            if (ItemMainHand.getItemMeta() == null) {
                return;
            }
            // The cooldown is checked before the item name, so it blocks every tool in this
            // handler, not just the one used last.
            if (interactCooldown.contains(player))
                return;

            {
                // Cancelling the event keeps the tool from acting as a normal item, for example
                // placing or using it.
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.CreateNPCItemString)) {
                    event.setCancelled(true);
                    handleInteractCooldown(player);
                    // A player who still has an unsaved NPC must save it before starting another.
                    if(CreateNPC.checkIfCanSave.contains(player)){
                        player.sendMessage(CutScene.PluginPrefix + "§cSave your current NPC to create a new one!");
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1, 0.1f);
                        return;
                    }
                    // Any naming, appearance or skin flag means an NPC is still being set up, so a
                    // new one is refused.
                    if(player.hasMetadata(SETNAMEMD)||player.hasMetadata(NPCSAPPEARANCEMD)||player.hasMetadata(ClipboardNPC.setSkinMD)){
                        player.sendMessage(CutScene.PluginPrefix + "§cFinish your current NPC before creating a new one!");
                        player.playSound(player.getLocation(), Sound.ENTITY_WOLF_GROWL, 1, 0.5f);
                    } else {
                        setName(player);
                    }
                }
                // This branch only warns; it neither cancels the event nor sets a cooldown.
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.EditSkinString) && !CreateNPC.hasCreatedNPC.contains(player)) {
                    player.sendTitle("§c§lNOPE!", "§7Create a NPC before doing that.");
                }
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.PathItemString)) {
                    event.setCancelled(true);
                    handleInteractCooldown(player);
                    if (CreateNPC.hasCreatedNPC.contains(player))
                        addPathPoint(player);
                    else{
                        player.sendTitle("§c§lNOPE!", "§7...", 10, 20, 10);
                        player.sendMessage(CutScene.PluginPrefix + "§cCreate a NPC!");
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
                    }
                }
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.ChangeSpeed)) {
                    event.setCancelled(true);
                    if (CreateNPC.hasCreatedNPC.contains(player))
                        changePathSpeed(player);
                    else{
                        player.sendTitle("§c§lNOPE!", "§7...", 10, 20, 10);
                        player.sendMessage(CutScene.PluginPrefix + "§cCreate a NPC!");
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
                    }
                }
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.HideNPCString)) {
                    event.setCancelled(true);
                    handleInteractCooldown(player);
                    if (CreateNPC.hasCreatedNPC.contains(player))
                        toggleNPCHide(player);
                    else{
                        player.sendTitle("§c§lNOPE!", "§7...", 10, 20, 10);
                        player.sendMessage(CutScene.PluginPrefix + "§cCreate a NPC!");
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
                    }
                }
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.EditEquipmentString)) {
                    event.setCancelled(true);
                    handleInteractCooldown(player);
                    if (CreateNPC.hasCreatedNPC.contains(player))
                        editArmor(player);
                    else{
                        player.sendTitle("§c§lNOPE!", "§7...", 10, 20, 10);
                        player.sendMessage(CutScene.PluginPrefix + "§cCreate a NPC!");
                        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 2);
                    }
                }

                // Saving needs the player in NPCEditListener.finishedNPC; anyone else gets a
                // refusal.
                if (ItemMainHand.getItemMeta().getDisplayName().equalsIgnoreCase(ApplyNPCCreationTools.SaveNPCString)) {
                    event.setCancelled(true);
                    handleInteractCooldown(player);
                    if (NPCEditListener.finishedNPC.contains(player)) {
                        // Applies the NPC from the config before the per-player state below is
                        // cleared.
                        Save.applyNPC(player);

                        //save the npc, and clear the inv.
                        player.getInventory().clear();
                        // Removes the player from every per-player map and set used while
                        // building, so the next NPC starts from index 0, no set speed and no
                        // selection.
                        ApplyNPCCreationTools.npcName.remove(player.getUniqueId());
                        player.removeMetadata(ApplyNPCCreationTools.IsInNPCCreationMD, CutScene.plugin);
                        player.removeMetadata(NPCSAPPEARANCEMD, CutScene.plugin);
                        ClipboardNPC.getSelectedNPC.remove(player);
                        NPCEditListener.finishedNPC.remove(player);
                        getCurrentPathPoint.remove(player.getUniqueId());
                        speedMap.remove(player.getUniqueId());
                        CreateNPC.hasCreatedNPC.remove(player);
                        ClipboardNPC.previewPositions.remove(player.getUniqueId());

                        // Opens the actions menu one second later.
                        Bukkit.getScheduler().runTaskLater(CutScene.plugin, ()->ActionsInventory.Inventory(player), 20);
                    } else{
                        player.sendTitle("§c§lNOPE!", "§7...", 10, 20, 10);
                        player.sendMessage(CutScene.PluginPrefix + "§cCreate a NPC before saving!");
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 1, 2);
                    }
                }


            }
        }
    }

}
