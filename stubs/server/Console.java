/* Stand-in for a Bukkit server: loads the plug-in as a server would and lets a person act as players. */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

import com.xxmicloxx.NoteBlockAPI.NoteBlockAPI;

import net.citizensnpcs.Citizens;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;

/**
 * The server's part: reads plugin.yml from the class path, enables the plug-in with its data folder
 * under plugins/, then takes one line at a time (see {@link #HELP}).
 */
public class Console {
    public static final String HELP = String.join("\n",
            "join <name> [op]                 a player joins (op: has every permission)",
            "quit <name>                      the player leaves",
            "<name> /<command> [args]         the player runs a command",
            "<name> chat <text>               the player chats",
            "<name> click [own] <slot> [type] clicks a slot of the open inventory (own: of the player's);",
            "                                 type LEFT RIGHT SHIFT_LEFT SHIFT_RIGHT DROP CONTROL_DROP",
            "<name> close                     closes the open inventory",
            "<name> hold <0-8>                picks a hotbar slot",
            "<name> give <MATERIAL> [amount]  puts an item in the player's inventory",
            "<name> use left|right [x y z]    uses the held item in the air, or on the block at x y z",
            "<name> drop                      drops the held item",
            "<name> move x y z [yaw pitch [world]]  moves the player",
            "<name> sneak                     starts or stops sneaking",
            "<name> break x y z               breaks a block",
            "<name> place <MATERIAL> x y z    places a block",
            "<name> npc <npc name|id>         right-clicks an NPC",
            "npcs                             lists the spawned NPCs (place, skin, equipment, target)",
            "<name> pack                      the player's resource pack has loaded",
            "<name> tab <command line>        tab completion",
            "<name> state                     shows the player's state",
            "console <command> [args]         the console runs a command",
            "tick [n]                         advances the clock by n ticks (1)",
            "help                             this list");

    private final Server server;
    /** The game mode saved when a player left: as a server does, later changes to them are not kept. */
    private final Map<String, GameMode> savedGameMode = new java.util.HashMap<>();

    /** Starts a server whose folders lie under the given directory, with the plug-in enabled. */
    public Console(File directory, PrintStream out) throws ReflectiveOperationException {
        server = new Server(out);
        Bukkit.setServer(server);
        // -Dwithout=NoteBlockAPI (or Citizens) starts the server without that plug-in
        List<String> without = Arrays.asList(System.getProperty("without", "").split(","));
        if (!without.contains("Citizens")) server.getPluginManager().addPlugin(new Citizens());
        if (!without.contains("NoteBlockAPI")) server.getPluginManager().addPlugin(new NoteBlockAPI());
        Map<String, Object> yaml;
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            yaml = new Yaml().load(in);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("plugin.yml cannot be read", e);
        }
        PluginDescriptionFile description = new PluginDescriptionFile(yaml);
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
        plugin.init(description, new File(directory, "plugins/" + description.getName()));
        server.getPluginManager().addPlugin(plugin);
        description.getCommands().forEach((name, c) -> server.addCommand(name,
                c != null && c.get("aliases") instanceof List<?> l ? l.stream().map(String::valueOf).toList() : List.of(), plugin));
        // onEnable runs while isEnabled is still false, unlike Bukkit, which marks the plug-in
        // enabled before calling onEnable.
        plugin.onEnable();
        plugin.setEnabled(true);
        server.print("[server] " + description.getName() + " " + description.getVersion() + " enabled");
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File("."), System.out);
        System.out.println("Type help for the list of lines.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                console.handle(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
        }
    }

    /** Carries out one line. */
    public void handle(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty() || w[0].startsWith("#")) return;
        switch (w[0].toLowerCase()) {
            case "help" -> server.print(HELP);
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.getScheduler().tick();
            }
            case "join" -> join(w[1], w.length > 2 && w[2].equalsIgnoreCase("op"));
            case "quit" -> {
                Player p = online(w[1]);
                p.closeInventory();
                server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                p.setOnline(false);
                savedGameMode.put(p.getName().toLowerCase(), p.getGameMode());
                server.print("[server] " + p.getName() + " left");
            }
            case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1));
            case "npcs" -> npcs();
            default -> act(online(w[0]), w, line);
        }
    }

    private Player online(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private static String rest(String line, int words) {
        String[] parts = line.trim().split("\\s+", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private void join(String name, boolean op) {
        Player p = server.getKnownPlayer(name);
        if (p == null) {
            p = new Player(name, op, new Location(server.getWorld("world"), 0.5, 64, 0.5));
            server.addPlayer(p);
        }
        if (savedGameMode.containsKey(name.toLowerCase())) p.setGameMode(savedGameMode.remove(name.toLowerCase()));
        p.setOnline(true);
        server.print("[server] " + name + " joined" + (p.isOp() ? " (op)" : ""));
        server.getPluginManager().callEvent(new PlayerJoinEvent(p));
    }

    private void act(Player p, String[] w, String line) {
        if (w[1].startsWith("/")) {
            p.performCommand(rest(line, 1).substring(1));
            return;
        }
        switch (w[1].toLowerCase()) {
            case "chat" -> chat(p, rest(line, 2));
            case "click" -> click(p, Arrays.copyOfRange(w, 2, w.length));
            case "close" -> p.closeInventory();
            case "hold" -> p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "give" -> p.getInventory().addItem(new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            case "use" -> {
                boolean left = w[2].equalsIgnoreCase("left");
                Block block = w.length > 5 ? block(p, w, 3) : null;
                Action action = block == null ? (left ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR)
                        : (left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK);
                ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                server.getPluginManager().callEvent(new PlayerInteractEvent(p, action, held, block));
            }
            case "drop" -> {
                int slot = p.getInventory().getHeldItemSlot();
                ItemStack held = p.getInventory().getItem(slot);
                if (held == null) return;
                Item item = new Item(p.getLocation(), held);
                PlayerDropItemEvent event = new PlayerDropItemEvent(p, item);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) server.print("[" + p.getName() + "] the item stays in the hand");
                else p.getInventory().setItem(slot, null);
            }
            case "move" -> {
                Location from = p.getLocation();
                World world = w.length > 7 ? server.getWorld(w[7]) : from.getWorld();
                if (world == null) throw new IllegalArgumentException("no world " + w[7]);
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        w.length > 6 ? Float.parseFloat(w[5]) : from.getYaw(), w.length > 6 ? Float.parseFloat(w[6]) : from.getPitch());
                PlayerMoveEvent event = new PlayerMoveEvent(p, from, to);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) server.print("[" + p.getName() + "] the move was cancelled");
                else if (p.getSpectatorTarget() == null) p.moveTo(event.getTo());
            }
            case "sneak" -> {
                PlayerToggleSneakEvent event = new PlayerToggleSneakEvent(p, !p.isSneaking());
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) p.setSneaking(event.isSneaking());
                if (!event.isCancelled() && event.isSneaking() && p.getSpectatorTarget() != null) p.setSpectatorTarget(null);
                server.print("[" + p.getName() + "] sneaking: " + p.isSneaking());
            }
            case "break" -> {
                Block block = block(p, w, 2);
                BlockBreakEvent event = new BlockBreakEvent(block, p);
                server.getPluginManager().callEvent(event);
                // Only the block turns to air: no items drop, though a server in survival mode
                // drops them for an uncancelled break.
                if (!event.isCancelled()) block.setType(Material.AIR);
            }
            case "place" -> {
                Material type = Material.valueOf(w[2].toUpperCase());
                Block block = block(p, w, 3);
                Material before = block.getType();
                block.setType(type);
                // The event gets a new one-item stack rather than the held item, and nothing
                // leaves the player's inventory, unlike a server in survival mode, which uses up
                // the held item.
                BlockPlaceEvent event = new BlockPlaceEvent(block, new ItemStack(type), p);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) block.setType(before);
            }
            case "npc" -> {
                NPC npc = null;
                for (NPC n : CitizensAPI.getNPCRegistry()) {
                    if (n.isSpawned() && (n.getName().equalsIgnoreCase(w[2]) || String.valueOf(n.getId()).equals(w[2]))) npc = n;
                }
                if (npc == null) throw new IllegalArgumentException("no spawned NPC " + w[2]);
                server.getPluginManager().callEvent(new NPCRightClickEvent(npc, p));
                server.getPluginManager().callEvent(new PlayerInteractAtEntityEvent(p, npc.getEntity()));
            }
            case "pack" -> server.getPluginManager().callEvent(
                    new PlayerResourcePackStatusEvent(p, PlayerResourcePackStatusEvent.Status.SUCCESSFULLY_LOADED));
            case "tab" -> server.print("[" + p.getName() + "] completions: " + server.tabComplete(p, rest(line, 2) + (line.endsWith(" ") ? " " : "")));
            case "state" -> state(p);
            default -> throw new IllegalArgumentException("unknown line; type help");
        }
    }

    private Block block(Player p, String[] w, int at) {
        return p.getWorld().getBlockAt((int) Math.floor(Double.parseDouble(w[at])), (int) Math.floor(Double.parseDouble(w[at + 1])),
                (int) Math.floor(Double.parseDouble(w[at + 2])));
    }

    /** Chat goes to every handler on a chat thread, as on a server, even after one cancels it; a cancelled message is not shown. */
    private void chat(Player p, String text) {
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, p, text, recipients);
        Thread chatThread = new Thread(() -> server.getPluginManager().callEvent(event), "Async Chat Thread");
        chatThread.start();
        try {
            chatThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (!event.isCancelled()) {
            for (Player r : event.getRecipients()) r.show("chat", "<" + p.getName() + "> " + event.getMessage());
        }
    }

    /** An uncancelled click swaps the cursor with the slot, as a plain click does in the game. */
    private void click(Player p, String[] args) {
        boolean own = args[0].equalsIgnoreCase("own");
        int slot = Integer.parseInt(args[own ? 1 : 0]);
        ClickType type = args.length > (own ? 2 : 1) ? ClickType.valueOf(args[own ? 2 : 1].toUpperCase()) : ClickType.LEFT;
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        int raw = own ? (top == null ? 0 : top.getSize()) + slot : slot;
        InventoryClickEvent event = new InventoryClickEvent(p, view, raw, type);
        server.getPluginManager().callEvent(event);
        // Shift and drop clicks move nothing here, and a right click swaps whole stacks, where the
        // game picks up half a stack or places a single item.
        if (!event.isCancelled() && (type == ClickType.LEFT || type == ClickType.RIGHT)) {
            Inventory clicked = event.getClickedInventory();
            ItemStack inSlot = clicked.getItem(event.getSlot());
            clicked.setItem(event.getSlot(), p.getCursor());
            p.setCursor(inSlot);
            if (inSlot != null || clicked.getItem(event.getSlot()) != null) {
                server.print("[" + p.getName() + "] cursor: " + (p.getCursor() == null ? "empty" : p.getCursor()));
            }
        }
    }

    private void npcs() {
        for (NPC n : CitizensAPI.getNPCRegistry()) {
            if (!n.isSpawned()) continue;
            Player e = (Player) n.getEntity();
            org.bukkit.inventory.EntityEquipment q = e.getEquipment();
            String worn = java.util.stream.Stream.of(q.getHelmet(), q.getChestplate(), q.getLeggings(), q.getBoots(), q.getItemInMainHand())
                    .filter(i -> i != null && i.getType() != Material.AIR).map(i -> i.getType().name()).collect(Collectors.joining(" "));
            server.print("[server] NPC " + n.getId() + " at " + e.getLocation() + ", skin: " + n.getOrAddTrait(SkinTrait.class).getSkinName()
                    + ", equipment: " + worn + (n.getNavigator().isNavigating() ? ", walking to " + n.getNavigator().getTargetAsLocation() : ""));
        }
    }

    private void state(Player p) {
        String hotbar = java.util.stream.IntStream.range(0, 9).filter(i -> p.getInventory().getItem(i) != null)
                .mapToObj(i -> i + "=" + p.getInventory().getItem(i)).collect(Collectors.joining(", "));
        String hidden = server.getEntities().stream().filter(e -> p.getHidden().contains(e.getUniqueId()))
                .map(e -> e.getName()).collect(Collectors.joining(", "));
        server.print(String.join("\n    ", "[" + p.getName() + "] state:",
                "location: " + p.getLocation(),
                "game mode: " + p.getGameMode() + (p.getGameMode() == GameMode.SPECTATOR ? ", spectating: "
                        + (p.getSpectatorTarget() == null ? "nothing" : p.getSpectatorTarget().getName()) : ""),
                "flying: " + p.isFlying() + ", walk speed: " + p.getWalkSpeed() + ", fly speed: " + p.getFlySpeed(),
                "sneaking: " + p.isSneaking() + ", scoreboard: " + p.getScoreboard(),
                "potion effects: " + p.getActivePotionEffects(),
                "held slot: " + p.getInventory().getHeldItemSlot() + ", hotbar: " + hotbar,
                "hidden: " + hidden,
                "open inventory: " + org.bukkit.ChatColor.stripColor(p.getOpenInventory().getTitle())));
        server.printInventory(p);
    }
}
