/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task due at a server tick; a period above zero repeats it. */
public class BukkitTask {
    private static int ids;

    final int id = ++ids;
    final long order;
    final Plugin owner;
    final Runnable body;
    final long period;
    long due;
    boolean cancelled;

    BukkitTask(Plugin owner, Runnable body, long due, long period, long order) {
        this.owner = owner;
        this.body = body;
        this.due = due;
        this.period = period;
        this.order = order;
    }

    public int getTaskId() { return id; }

    public boolean isCancelled() { return cancelled; }

    public void cancel() { cancelled = true; }
}
