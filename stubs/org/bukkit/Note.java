/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit;

public class Note {
    public enum Tone { G, A, B, C, D, E, F }

    private final int note;

    /**
     * Unlike Bukkit, takes any id; Bukkit throws for ids outside 0 to 24.
     */
    public Note(int note) { this.note = note; }

    public Note(int octave, Tone tone, boolean sharped) { this(octave * 12 + tone.ordinal() * 2 + (sharped ? 1 : 0)); }

    public static Note sharp(int octave, Tone tone) { return new Note(octave, tone, true); }

    public int getId() { return note; }

    @Override
    public String toString() { return "Note" + note; }
}
