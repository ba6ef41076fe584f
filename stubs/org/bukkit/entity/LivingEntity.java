/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.EntityEffect;
import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private boolean removeWhenFarAway = true;

    public LivingEntity(Location location) { super(location); }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        // Wears off after its duration, as on a server.
        org.bukkit.Bukkit.getScheduler().runTaskLater(null, () -> effects.remove(effect.getType(), effect), effect.getDuration());
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    public EntityEquipment getEquipment() { return equipment; }

    public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }

    public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }

    public void playEffect(EntityEffect effect) { }
}
