/* NoteBlockAPI replacement: reads .nbs songs and plays their notes to players over server ticks. */
package com.xxmicloxx.NoteBlockAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.xxmicloxx.NoteBlockAPI.songplayer.SongPlayer;

/** The plug-in as the server lists it; it knows which song players are playing. */
public class NoteBlockAPI implements Plugin {
    private static final List<SongPlayer> playing = new ArrayList<>();

    public static boolean isReceivingSong(Player player) {
        return playing.stream().anyMatch(sp -> sp.getPlayers().contains(player));
    }

    public static void setPlaying(SongPlayer songPlayer, boolean on) {
        playing.remove(songPlayer);
        if (on) playing.add(songPlayer);
    }

    @Override
    public String getName() { return "NoteBlockAPI"; }

    @Override
    public File getDataFolder() { return new File("plugins/NoteBlockAPI"); }

    /**
     * Always true in this stub, whereas a Bukkit plug-in reports whether it is enabled.
     */
    @Override
    public boolean isEnabled() { return true; }
}
