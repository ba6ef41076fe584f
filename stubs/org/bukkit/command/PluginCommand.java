/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command from plugin.yml; the server hands its calls to the executor and tab completer. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private final List<String> aliases;
    /**
     * Null until set; Bukkit's executor defaults to the owning plug-in.
     */
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, List<String> aliases, Plugin plugin) {
        super(name);
        this.aliases = aliases;
        this.plugin = plugin;
    }

    public Plugin getPlugin() { return plugin; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public TabCompleter getTabCompleter() { return completer; }
}
