package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

import us.zenravio.cutscene.Main.CutScene;

/** A console with the plug-in loaded in a fresh folder; tests type their lines into it. */
public class Session {
    private final Console console;
    public final File dir;

    public Session() {
        try {
            // Each session gets its own temporary folder, so tests never share a config file.
            dir = Files.createTempDirectory("cutscene").toFile();
            // Console output is collected into a buffer that is never read.
            console = new Console(dir, new PrintStream(new ByteArrayOutputStream()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types each line. */
    public Session run(String... lines) {
        // Lines run in order, each one finished before the next.
        for (String line : lines) console.handle(line);
        return this;
    }

    public Player player(String name) { return Bukkit.getServer().getKnownPlayer(name); }

    /** The lines the player has seen, colour codes stripped. */
    public List<String> seen(String name) { return player(name).seen; }

    public boolean saw(String name, String part) { return seen(name).stream().anyMatch(l -> l.contains(part)); }

    public Inventory open(String name) { return player(name).getOpenInventory().getTopInventory(); }

    public String title(String name) { return org.bukkit.ChatColor.stripColor(player(name).getOpenInventory().getTitle()); }

    public boolean logged(String part) { return Bukkit.getServer().printed.stream().anyMatch(l -> l.contains(part)); }

    /** Writes a value into the plug-in's config, as scene data a test starts from. */
    public Session set(String path, Object value) {
        // This changes the loaded config in memory only. The file on disk changes only when the
        // plug-in saves.
        CutScene.config.set(path, value);
        return this;
    }
}
