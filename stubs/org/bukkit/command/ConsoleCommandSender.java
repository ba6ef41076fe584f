/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/** The console: it has every permission and prints what it is told. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[console] " + ChatColor.stripColor(message)); }

    @Override
    public String getName() { return "CONSOLE"; }

    /**
     * True for every node, even ones registered with a false default, which Bukkit's console
     * lacks.
     */
    @Override
    public boolean hasPermission(String node) { return true; }
}
