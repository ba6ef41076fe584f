/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api.ai;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

import net.citizensnpcs.api.npc.NPC;

/** Walks the NPC's entity in a straight line to its target, a step each tick. */
public class Navigator {
    /** Blocks a tick at speed 1, about a player's walk. */
    private static final double WALK = 0.2;

    private final NPC npc;
    private final NavigatorParameters parameters = new NavigatorParameters();
    private Location target;
    private BukkitTask task;

    public Navigator(NPC npc) { this.npc = npc; }

    public NavigatorParameters getDefaultParameters() { return parameters; }

    public void setTarget(Location location) {
        cancelNavigation();
        if (!npc.isSpawned()) return;
        target = location.clone();
        task = Bukkit.getScheduler().runTaskTimer(null, this::step, 1, 1);
    }

    private void step() {
        Entity entity = npc.getEntity();
        if (entity == null) {
            cancelNavigation();
            return;
        }
        Location at = entity.getLocation();
        double step = WALK * parameters.baseSpeed() * parameters.speedModifier();
        double left = at.getWorld() == target.getWorld() ? at.distance(target) : 0;
        if (left <= step) {
            entity.teleport(target);
            cancelNavigation();
            return;
        }
        Vector move = target.toVector().subtract(at.toVector()).normalize().multiply(step);
        Location next = at.add(move);
        next.setDirection(move);
        entity.teleport(next);
    }

    public boolean isNavigating() { return target != null; }

    public Location getTargetAsLocation() { return target == null ? null : target.clone(); }

    public void cancelNavigation() {
        if (task != null) task.cancel();
        task = null;
        target = null;
    }
}
