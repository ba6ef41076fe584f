/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api.npc;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

import net.citizensnpcs.api.ai.Navigator;
import net.citizensnpcs.api.trait.Trait;
import net.citizensnpcs.api.trait.trait.Equipment;

/** An NPC: once spawned, a player-like entity in the world that is not among the online players. */
public class NPC {
    private final int id;
    private final Map<Class<?>, Trait> traits = new HashMap<>();
    private final Navigator navigator = new Navigator(this);
    private String name;
    private Player entity;
    private boolean protectedNpc, nameHologram, sneaking;

    public NPC(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) {
        this.name = name;
        if (entity != null) entity.setCustomName(name);
    }

    public boolean spawn(Location location) {
        if (entity != null) return false;
        entity = new Player(name.isEmpty() ? "NPC" + id : name, false, location);
        entity.setSneaking(sneaking);
        Bukkit.getServer().addEntity(entity);
        getOrAddTrait(Equipment.class).apply();
        return true;
    }

    public boolean despawn() {
        if (entity == null) return false;
        navigator.cancelNavigation();
        entity.remove();
        entity = null;
        return true;
    }

    public void destroy() {
        despawn();
        net.citizensnpcs.api.CitizensAPI.getNPCRegistry().deregister(this);
    }

    public boolean isSpawned() { return entity != null; }

    public Entity getEntity() { return entity; }

    public Navigator getNavigator() { return navigator; }

    /**
     * Only stores the flag, whereas Citizens makes a protected NPC ignore damage.
     */
    public void setProtected(boolean protect) { protectedNpc = protect; }

    public void setAlwaysUseNameHologram(boolean use) { nameHologram = use; }

    public void setSneaking(boolean sneak) {
        sneaking = sneak;
        if (entity != null) entity.setSneaking(sneak);
    }

    @SuppressWarnings("unchecked")
    public <T extends Trait> T getOrAddTrait(Class<T> type) {
        return (T) traits.computeIfAbsent(type, t -> {
            try {
                Trait trait = type.getConstructor().newInstance();
                trait.linkToNPC(this);
                return trait;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        });
    }
}
