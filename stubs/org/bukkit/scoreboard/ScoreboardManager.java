/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.scoreboard;

public class ScoreboardManager {
    private final Scoreboard main = new Scoreboard("main");
    private int made;

    public Scoreboard getMainScoreboard() { return main; }

    public Scoreboard getNewScoreboard() { return new Scoreboard("new#" + ++made); }
}
