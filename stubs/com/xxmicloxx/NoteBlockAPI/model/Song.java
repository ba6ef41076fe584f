/* NoteBlockAPI replacement: reads .nbs songs and plays their notes to players over server ticks. */
package com.xxmicloxx.NoteBlockAPI.model;

import java.util.List;
import java.util.Map;

/** A song: its notes by tick, and how many ticks it plays a second. */
public class Song {
    /** A note: instrument 0..15 and key (45 is F#4, pitch 1). */
    public record Note(int instrument, int key) { }

    private final String title;
    private final float speed;
    private final int length;
    private final Map<Integer, List<Note>> notes;

    public Song(String title, float speed, int length, Map<Integer, List<Note>> notes) {
        this.title = title;
        this.speed = speed;
        this.length = length;
        this.notes = notes;
    }

    public String getTitle() { return title; }

    public float getSpeed() { return speed; }

    public int getLength() { return length; }

    public List<Note> getNotesAt(int tick) { return notes.getOrDefault(tick, List.of()); }
}
