/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.plugin;

import java.io.File;

public interface Plugin {
    String getName();

    File getDataFolder();

    boolean isEnabled();
}
