/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/** The server's state: worlds, players, entities, commands, plug-ins, the clock; it prints what players see. */
public class Server {
    public final List<String> printed = new ArrayList<>();
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Thread primaryThread = Thread.currentThread();

    public Server(PrintStream out) {
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(name));
        logger.setUseParentHandlers(false);
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord r) {
                print("[log] " + r.getLevel() + ": " + ChatColor.stripColor(getFormatter().formatMessage(r))
                        + (r.getThrown() == null ? "" : " " + r.getThrown()));
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord r) { return formatMessage(r); }
        });
        logger.addHandler(handler);
    }

    public void print(String line) {
        printed.add(line);
        out.println(line);
    }

    /** Prints the open inventory's non-empty slots. */
    public void printInventory(Player player) {
        Inventory inv = player.getOpenInventory().getTopInventory();
        if (inv == null) return;
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item != null) out.println("    " + i + ": " + item);
        }
    }

    public Logger getLogger() { return logger; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    public World getWorld(String name) { return name == null ? null : worlds.get(name); }

    public Collection<Player> getOnlinePlayers() { return players.values().stream().filter(Player::isOnline).toList(); }

    /** A player who has been on this server, online or not. */
    public Player getKnownPlayer(String name) { return players.get(name.toLowerCase()); }

    public void addPlayer(Player player) { players.put(player.getName().toLowerCase(), player); }

    /**
     * Only an exact, case-insensitive name of an online player matches here, while Bukkit's
     * getPlayer(String) also accepts the start of an online player's name.
     */
    public Player getPlayer(String name) {
        Player p = players.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getKnownPlayer(name);
        if (p != null) return p;
        // An unknown name always gets the offline-mode UUID here, while a server in online mode
        // may look the name up instead.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        return new OfflinePlayer() {
            @Override
            public String getName() { return name; }

            @Override
            public UUID getUniqueId() { return id; }
        };
    }

    /** As a server's async catcher does, refuses what only the main thread may do. */
    public void catchAsync(String what) {
        if (Thread.currentThread() != primaryThread) throw new IllegalStateException("Asynchronous " + what + "!");
    }

    public <T extends Entity> T addEntity(T entity) {
        catchAsync("entity add");
        entities.add(entity);
        return entity;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }

    public List<Entity> getEntities() {
        List<Entity> all = new ArrayList<>(entities);
        all.addAll(getOnlinePlayers());
        return all;
    }

    public Entity getEntity(UUID id) { return getEntities().stream().filter(e -> e.getUniqueId().equals(id)).findFirst().orElse(null); }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    public void addCommand(String name, List<String> aliases, Plugin plugin) {
        PluginCommand command = new PluginCommand(name, aliases, plugin);
        commands.put(name.toLowerCase(), command);
        for (String alias : aliases) commands.putIfAbsent(alias.toLowerCase(), command);
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs "name arg arg..." (a leading slash is dropped) as the sender; false for an unknown command. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        // A command whose executor was never set counts as unknown here, whereas in Bukkit a
        // PluginCommand's executor starts as its owning plugin.
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.getExecutor().onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException e) {
            logger.log(java.util.logging.Level.SEVERE, "Unhandled exception executing command '" + parts[0] + "'", e);
            sender.sendMessage("\u00A7cAn internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completions for a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        PluginCommand command = getPluginCommand(parts[0]);
        // A line with no space yet gives no completions here, unlike a server, which offers
        // matching command names. A command without a completer also gives none here, while Bukkit
        // tries the executor if it is a TabCompleter and otherwise offers matching online player
        // names.
        if (command == null || command.getTabCompleter() == null || parts.length < 2) return List.of();
        List<String> result = command.getTabCompleter().onTabComplete(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return result == null ? List.of() : result;
    }
}
