/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Runs tasks by server ticks. Nothing runs until {@link #tick()}: tasks due on the same tick run in
 * the order they were scheduled; an exception in one is logged and the rest go on.
 */
public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long now, scheduled;

    public long currentTick() { return now; }

    /**
     * The owning plug-in goes unchecked here; Bukkit refuses tasks from a disabled plug-in.
     */
    BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, body, now + Math.max(1, delay), period, scheduled++);
        tasks.add(task);
        return task;
    }

    public BukkitTask runTask(Plugin plugin, Runnable body) { return schedule(plugin, body, 0, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable body, long delay) { return schedule(plugin, body, delay, 0); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable body, long delay, long period) {
        return schedule(plugin, body, delay, Math.max(1, period));
    }

    /** Advances the clock by one tick and runs what is due. */
    public void tick() {
        now++;
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask t : tasks) if (!t.cancelled && t.due <= now) due.add(t);
        due.sort(Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingLong(t -> t.order));
        for (BukkitTask t : due) {
            if (t.cancelled) continue;
            try {
                t.body.run();
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.WARNING, "Task #" + t.id + " threw an exception", e);
            }
            if (t.period > 0) t.due = now + t.period;
            else t.cancelled = true;
        }
        tasks.removeIf(t -> t.cancelled);
    }
}
