/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    public synchronized boolean isCancelled() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        return task.isCancelled();
    }

    private BukkitTask keep(BukkitTask scheduled) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        return task = scheduled;
    }

    public BukkitTask runTask(Plugin plugin) { return keep(Bukkit.getScheduler().runTask(plugin, this)); }

    public BukkitTask runTaskLater(Plugin plugin, long delay) { return keep(Bukkit.getScheduler().runTaskLater(plugin, this, delay)); }

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        return keep(Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period));
    }

    /**
     * Before scheduling, this throws NullPointerException, where Bukkit throws
     * IllegalStateException.
     */
    public int getTaskId() { return task.getTaskId(); }
}
