/* NoteBlockAPI replacement: reads .nbs songs and plays their notes to players over server ticks. */
package com.xxmicloxx.NoteBlockAPI.songplayer;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

import com.xxmicloxx.NoteBlockAPI.NoteBlockAPI;
import com.xxmicloxx.NoteBlockAPI.model.Song;

/** Plays a song to its players: each server tick moves the song on by its speed / 20 song ticks. */
public abstract class SongPlayer {
    /**
     * Every note plays at volume 1 and ignores velocity and fine pitch, whereas NoteBlockAPI
     * scales each note by its layer volume and velocity.
     */
    private static final Sound[] INSTRUMENTS = {Sound.BLOCK_NOTE_BLOCK_HARP, Sound.BLOCK_NOTE_BLOCK_BASS,
            Sound.BLOCK_NOTE_BLOCK_BASEDRUM, Sound.BLOCK_NOTE_BLOCK_SNARE, Sound.BLOCK_NOTE_BLOCK_HAT,
            Sound.BLOCK_NOTE_BLOCK_GUITAR, Sound.BLOCK_NOTE_BLOCK_FLUTE, Sound.BLOCK_NOTE_BLOCK_BELL,
            Sound.BLOCK_NOTE_BLOCK_CHIME, Sound.BLOCK_NOTE_BLOCK_XYLOPHONE, Sound.BLOCK_NOTE_BLOCK_IRON_XYLOPHONE,
            Sound.BLOCK_NOTE_BLOCK_COW_BELL, Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO, Sound.BLOCK_NOTE_BLOCK_BIT,
            Sound.BLOCK_NOTE_BLOCK_BANJO, Sound.BLOCK_NOTE_BLOCK_PLING};

    protected final Song song;
    private final List<Player> players = new ArrayList<>();
    private boolean autoDestroy, destroyed;
    private BukkitTask task;
    private double position;
    private int nextTick;

    protected SongPlayer(Song song) {
        // as NoteBlockAPI's playlist does, a song that could not be read is refused at once
        if (song == null) throw new IllegalArgumentException("Cannot add null to playlist");
        this.song = song;
    }

    public List<Player> getPlayers() { return players; }

    public void addPlayer(Player player) {
        if (!players.contains(player)) players.add(player);
    }

    public void setAutoDestroy(boolean value) { autoDestroy = value; }

    public boolean isPlaying() { return task != null; }

    public void setPlaying(boolean playing) {
        if (playing == isPlaying() || (playing && destroyed)) return;
        NoteBlockAPI.setPlaying(this, playing);
        if (playing) {
            task = Bukkit.getScheduler().runTaskTimer(null, this::step, 1, 1);
        } else {
            task.cancel();
            task = null;
        }
    }

    private void step() {
        position += song.getSpeed() / 20.0;
        while (nextTick <= position && nextTick <= song.getLength()) {
            for (Song.Note note : song.getNotesAt(nextTick)) {
                float pitch = (float) Math.pow(2, (note.key() - 45) / 12.0);
                for (Player p : players) p.playSound(p.getLocation(), INSTRUMENTS[note.instrument() % 16], 1f, pitch);
            }
            nextTick++;
        }
        if (nextTick > song.getLength()) {
            setPlaying(false);
            if (autoDestroy) destroy();
        }
    }

    public void destroy() {
        setPlaying(false);
        destroyed = true;
        players.clear();
    }
}
