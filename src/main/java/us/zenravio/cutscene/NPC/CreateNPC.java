/*
 * Spawns a player-type Citizens NPC for a player in creation mode and tracks it in shared static
 * lists and maps. Spawn skins it with the creator's name, then schedules five tasks: a name-tag
 * armor stand after 60 ticks, save permission after 20 ticks, an equipment refresh from config
 * every 20 ticks, a sneak toggle every 20 ticks, and a 5-tick check. That check moves the tag over
 * the NPC and deregisters the NPC once the player's key is gone from
 * ApplyNPCCreationTools.npcName.
 */
package us.zenravio.cutscene.NPC;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.trait.Equipment;
import net.citizensnpcs.trait.SkinTrait;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Listener.MainInventoryListener;
import us.zenravio.cutscene.Main.CutScene;

public class CreateNPC {

    /**
     * Spawn adds every NPC it creates here; nothing here removes them.
     */
    public static List<NPC> validNPC = new ArrayList<>();
    /**
     * A player is added 20 ticks after Spawn and removed by the 5-tick check once they leave
     * creation mode.
     */
    public static List<Player> checkIfCanSave = new ArrayList<>();
    /**
     * Each Spawn call adds an entry, so a player who spawns twice appears twice.
     */
    public static List<Player> hasCreatedNPC = new ArrayList<>();

    public static void Spawn(Location loc, Player p){
        NPC npc = CitizensAPI.getNPCRegistry().createNPC(EntityType.PLAYER, "");

        ClipboardNPC.getSelectedNPC.remove(p);

        validNPC.add(npc);
        hasCreatedNPC.add(p);
        ClipboardNPC.getNPCForSkinMap.put(p.getUniqueId(), npc);

        // Keeps any name already set; the key is only added, with null, when the player has none.
        if (!ApplyNPCCreationTools.npcName.containsKey(p.getUniqueId())){
            ApplyNPCCreationTools.npcName.put(p.getUniqueId(), null);
        }

        npc.setProtected(true);
        npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.HAND, new ItemStack(Material.IRON_SWORD));
        SkinTrait skinTrait = npc.getOrAddTrait(SkinTrait.class);
        skinTrait.setSkinName(p.getName());
        npc.setAlwaysUseNameHologram(true);
        npc.spawn(loc);
        // The entity exists only once the NPC has spawned.
        ClipboardNPC.getSelectedNPC.put(p, npc.getEntity());

        // The cast holds because the NPC was created as EntityType.PLAYER. With gravity off, the
        // NPC stays at the spawn height.
        Player npcpl = (Player) npc.getEntity();
        npcpl.setGravity(false);
        npcpl.setCustomNameVisible(false);
        npcpl.setMetadata("KingscenesPlayer", new FixedMetadataValue(CutScene.plugin, "KingscenesPlayer"));
        // The stand stays null until the 60-tick task runs, so the 5-tick check tests for null
        // before touching it.
        AtomicReference<ArmorStand> stand = new AtomicReference<>();
        // After 3 seconds, if the NPC still exists, a small invisible marker stand is placed 2
        // blocks above it to show the greeting as a floating name.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            if (npc.isSpawned()) {
                stand.set(npcpl.getWorld().spawn(npcpl.getLocation().add(0, 2, 0), ArmorStand.class));
                stand.get().setSmall(true);
                stand.get().setCustomName("§aHi! Im an NPC.");
                stand.get().setCustomNameVisible(true);
                stand.get().setGravity(false);
                stand.get().setVisible(false);
                stand.get().setMarker(true);

                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_YES, 1, 2);
            }
        }, 60L);

        // Saving becomes possible only 20 ticks (1 s) after spawning, unless the player has left
        // creation mode by then.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            if (ApplyNPCCreationTools.npcName.containsKey(p.getUniqueId())) checkIfCanSave.add(p);
        }, 20L);

        // Every 20 ticks, all six equipment slots are re-read from config, so edits to the saved
        // scene show on the NPC within a second.
        new BukkitRunnable(){
            @Override
            public void run() {
                if (!npc.isSpawned()){
                    cancel();
                    return;
                }
                FileConfiguration config = CutScene.plugin.getConfig();

                // Without a save slot the index is 0, and a null name is concatenated as text,
                // giving for example scenes.0.npcnull.helmet; an unset key then falls back to AIR.
                int IndexInList = MainInventoryListener.shortSaveSlotMap.getOrDefault(p.getUniqueId(), 0);
                String npcName = ApplyNPCCreationTools.npcName.getOrDefault(p.getUniqueId(), null);

                String helmet = config.getString("scenes." + IndexInList + ".npc" + npcName + ".helmet", "AIR");
                String chestplate = config.getString("scenes." + IndexInList + ".npc" +npcName + ".chestplate", "AIR");
                String leggings = config.getString("scenes." + IndexInList + ".npc" + npcName + ".leggings", "AIR");
                String boots = config.getString("scenes." + IndexInList + ".npc" + npcName + ".boots", "AIR");
                String mainHand = config.getString("scenes." + IndexInList + ".npc" + npcName + ".mainhand", "AIR");
                String offHand = config.getString("scenes." + IndexInList + ".npc" + npcName + ".offhand", "AIR");

                npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.HELMET, ActionMigrationNPC.combinedItemStack(helmet));
                npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.CHESTPLATE, ActionMigrationNPC.combinedItemStack(chestplate));
                npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.LEGGINGS, ActionMigrationNPC.combinedItemStack(leggings));
                npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.BOOTS, ActionMigrationNPC.combinedItemStack(boots));
                npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.HAND, ActionMigrationNPC.combinedItemStack(mainHand));
                npc.getOrAddTrait(Equipment.class).set(Equipment.EquipmentSlot.OFF_HAND, ActionMigrationNPC.combinedItemStack(offHand));



            }
        }.runTaskTimer(CutScene.plugin, 0L, 20L);

        // Flips the state on each run, so the NPC crouches for one second and stands for the next.
        new BukkitRunnable(){
            boolean sneaking = false;
            @Override
            public void run() {
                if (!npc.isSpawned()){
                    cancel();
                    return;
                }
                sneaking = !sneaking;

                if (npc.isSpawned()) {
                    npc.setSneaking(sneaking);
                }
            }
        }.runTaskTimer(CutScene.plugin, 0L, 20L);

        // Every 5 ticks, once the player's npcName key is gone, this removes them from
        // checkIfCanSave, removes the tag, deregisters the NPC and sets the flag that cancels the
        // task on its next run.
        new BukkitRunnable() {
            boolean isFinishedChecking = false;
            @Override
            public void run() {
                if (isFinishedChecking){
                    cancel();
                    return;
                }
                if (!ApplyNPCCreationTools.npcName.containsKey(p.getUniqueId())){
                    checkIfCanSave.remove(p);

                    if (stand.get() != null) {
                        stand.get().remove();
                    }
                    CitizensAPI.getNPCRegistry().deregister(npc);

                    isFinishedChecking = true;
                }
                // Keeps the tag with the NPC: 1.5 blocks above its location while it sneaks and 2
                // blocks otherwise.
                if (stand.get() != null) {
                    if (npc.isSpawned() || npc.getEntity() != null) {
                        if (((Player) npc.getEntity()).isSneaking()) {
                            stand.get().teleport(npc.getEntity().getLocation().add(0, 1.5, 0));
                        } else {
                            stand.get().teleport(npc.getEntity().getLocation().add(0, 2, 0));
                        }
                    }
                }
            }
        }.runTaskTimer(CutScene.plugin, 0, 5L);

    }
}
