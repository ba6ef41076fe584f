/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
