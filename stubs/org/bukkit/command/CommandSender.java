/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String node);
}
