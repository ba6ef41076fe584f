/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** An entity of a world: a place, an id, metadata; it lives until remove(). */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final List<Entity> passengers = new ArrayList<>();
    protected Location location;
    private boolean dead;
    private String customName;
    private boolean customNameVisible, gravity = true, invulnerable;
    private Vector velocity = new Vector();

    public Entity(Location location) { this.location = location.clone(); }

    public UUID getUniqueId() { return uuid; }

    /**
     * Every subclass that does not override this reports ARMOR_STAND here, unlike Bukkit, where
     * each entity reports its own type.
     */
    public EntityType getType() { return EntityType.ARMOR_STAND; }

    public Location getLocation() { return location.clone(); }

    public World getWorld() { return location.getWorld(); }

    /**
     * This always succeeds here, while Bukkit's teleport can fail and return false.
     */
    public boolean teleport(Location target) {
        location = target.clone();
        return true;
    }

    public boolean teleport(Entity target) { return teleport(target.getLocation()); }

    public void remove() {
        dead = true;
        Bukkit.getServer().removeEntity(this);
    }

    public boolean isDead() { return dead; }

    public String getName() { return customName == null ? getType().name() : customName; }

    public void setCustomName(String name) { customName = name; }

    public void setCustomNameVisible(boolean visible) { customNameVisible = visible; }

    public void setGravity(boolean gravity) { this.gravity = gravity; }

    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }

    public void setVelocity(Vector velocity) { this.velocity = velocity.clone(); }

    public Vector getVelocity() { return velocity.clone(); }

    public boolean addPassenger(Entity passenger) { return passengers.add(passenger); }

    public boolean removePassenger(Entity passenger) { return passengers.remove(passenger); }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    public void removeMetadata(String key, Plugin plugin) {
        List<MetadataValue> values = metadata.get(key);
        if (values != null) values.removeIf(v -> v.getOwningPlugin() == plugin);
    }
}
