/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api.trait.trait;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

import net.citizensnpcs.api.trait.Trait;

/** What the NPC wears and holds; put on its entity while spawned. */
public class Equipment extends Trait {
    public enum EquipmentSlot { HAND, HELMET, CHESTPLATE, LEGGINGS, BOOTS, OFF_HAND }

    private final Map<EquipmentSlot, ItemStack> items = new EnumMap<>(EquipmentSlot.class);

    public void set(EquipmentSlot slot, ItemStack item) {
        items.put(slot, item);
        apply();
    }

    public ItemStack get(EquipmentSlot slot) { return items.get(slot); }

    /** Dresses the spawned entity. */
    public void apply() {
        if (npc == null || !(npc.getEntity() instanceof Player p)) return;
        EntityEquipment e = p.getEquipment();
        e.setItemInMainHand(items.get(EquipmentSlot.HAND));
        e.setHelmet(items.get(EquipmentSlot.HELMET));
        e.setChestplate(items.get(EquipmentSlot.CHESTPLATE));
        e.setLeggings(items.get(EquipmentSlot.LEGGINGS));
        e.setBoots(items.get(EquipmentSlot.BOOTS));
        p.getInventory().setItem(40, items.get(EquipmentSlot.OFF_HAND));
    }
}
