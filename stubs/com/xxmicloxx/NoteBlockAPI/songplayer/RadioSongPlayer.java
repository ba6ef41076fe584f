/* NoteBlockAPI replacement: reads .nbs songs and plays their notes to players over server ticks. */
package com.xxmicloxx.NoteBlockAPI.songplayer;

import com.xxmicloxx.NoteBlockAPI.model.Song;

/** Plays the song to its players wherever they are. */
public class RadioSongPlayer extends SongPlayer {
    public RadioSongPlayer(Song song) { super(song); }
}
