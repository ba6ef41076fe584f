/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.scoreboard;

public class Scoreboard {
    private final String name;

    public Scoreboard(String name) { this.name = name; }

    @Override
    public String toString() { return name; }
}
