/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit;

public class Chunk {
    private final World world;
    private final int x, z;

    public Chunk(World world, int x, int z) { this.world = world; this.x = x; this.z = z; }

    public World getWorld() { return world; }

    public int getX() { return x; }

    public int getZ() { return z; }

    /**
     * Always true in this stub, whereas Bukkit reports the chunk's actual state.
     */
    public boolean isLoaded() { return true; }

    public boolean load() { return true; }
}
