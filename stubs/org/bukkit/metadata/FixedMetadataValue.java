/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin plugin;
    private final Object value;

    public FixedMetadataValue(Plugin plugin, Object value) {
        this.plugin = plugin;
        this.value = value;
    }

    @Override
    public Object value() { return value; }

    @Override
    public String asString() { return String.valueOf(value); }

    @Override
    public Plugin getOwningPlugin() { return plugin; }
}
