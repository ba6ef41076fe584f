/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    /** The tick each effect wears off at. */
    private final Map<PotionEffectType, Long> ends = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean removeWhenFarAway = true;

    public LivingEntity(Location location) { super(location); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        ends.put(effect.getType(), Bukkit.getScheduler().currentTick() + effect.getDuration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public boolean hasPotionEffect(PotionEffectType type) { return getActivePotionEffects().stream().anyMatch(e -> e.getType() == type); }

    public Collection<PotionEffect> getActivePotionEffects() {
        // An effect is dropped only when the effects are read, once the scheduler's tick has
        // reached its end.
        effects.keySet().removeIf(t -> ends.getOrDefault(t, Long.MAX_VALUE) <= Bukkit.getScheduler().currentTick());
        return effects.values();
    }

    public EntityEquipment getEquipment() { return equipment; }

    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }

    /**
     * This does nothing here, while Bukkit plays the effect to nearby players.
     */
    public void playEffect(EntityEffect effect) { }
}
