/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;

/** A world: block types by position (air where nothing was set); its entities are the server's. */
public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setTypeAt(int x, int y, int z, Material type) {
        if (type == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), type);
    }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }

    public Chunk getChunkAt(Location l) { return new Chunk(this, l.getBlockX() >> 4, l.getBlockZ() >> 4); }

    public boolean loadChunk(Chunk chunk) { return true; }

    public void loadChunk(int x, int z) { }

    /**
     * Only a class with a public constructor taking a Location can be spawned here; any other
     * class throws IllegalArgumentException.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        try {
            Location at = location.clone();
            at.setWorld(this);
            return Bukkit.getServer().addEntity(type.getConstructor(Location.class).newInstance(at));
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Cannot spawn an entity of " + type, e);
        }
    }

    public FallingBlock spawnFallingBlock(Location location, BlockData data) {
        return Bukkit.getServer().addEntity(new FallingBlock(location, data));
    }

    public List<Entity> getEntities() {
        return Bukkit.getServer().getEntities().stream().filter(e -> e.getWorld() == this).toList();
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> type) {
        return getEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).map(p -> (Player) p).toList();
    }

    public void strikeLightningEffect(Location location) {
        getPlayers().forEach(p -> p.show("lightning", location.toString()));
    }

    public void spawnParticle(Particle particle, Location location, int count) { spawnParticle(particle, location, count, null); }

    /**
     * The data argument is ignored here, while Bukkit passes it to the particle and rejects data
     * of the wrong type.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        getPlayers().forEach(p -> p.spawnParticle(particle, location, count));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        getPlayers().forEach(p -> p.playSound(location, sound, volume, pitch));
    }

    @Override
    public String toString() { return name; }
}
