/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
    Object value();

    String asString();

    Plugin getOwningPlugin();
}
