/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
