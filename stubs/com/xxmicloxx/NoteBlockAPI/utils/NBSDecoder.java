/* NoteBlockAPI replacement: reads .nbs songs and plays their notes to players over server ticks. */
package com.xxmicloxx.NoteBlockAPI.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.xxmicloxx.NoteBlockAPI.model.Song;

/** Reads the .nbs format (little-endian; strings are an int length, then bytes). */
public final class NBSDecoder {
    private NBSDecoder() { }

    /** The song in the file, or null if it is missing or unreadable. */
    public static Song parse(File file) {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file.toPath()))) {
            return parse(in, file.getName().replaceFirst("\\.nbs$", ""));
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static Song parse(DataInputStream in, String fileName) throws IOException {
        int length = readShort(in);
        int version = 0;
        if (length == 0) {
            version = in.readByte();
            in.readByte(); // vanilla instrument count
            if (version >= 3) length = readShort(in);
        }
        readShort(in); // layer count
        String title = readString(in);
        readString(in); // author
        readString(in); // original author
        readString(in); // description
        float speed = readShort(in) / 100f;
        in.readByte(); // auto-save
        in.readByte(); // auto-save minutes
        in.readByte(); // time signature
        for (int i = 0; i < 5; i++) readInt(in); // minutes spent, left clicks, right clicks, blocks added, removed
        readString(in); // imported file name
        if (version >= 4) {
            in.readByte(); // loop
            in.readByte(); // max loops
            readShort(in); // loop start
        }
        Map<Integer, List<Song.Note>> notes = new HashMap<>();
        int tick = -1, last = 0;
        for (int jump = readShort(in); jump != 0; jump = readShort(in)) {
            tick += jump;
            for (int layerJump = readShort(in); layerJump != 0; layerJump = readShort(in)) {
                int instrument = in.readByte(), key = in.readByte();
                // Velocity, panning and fine pitch are read and dropped here, while NoteBlockAPI
                // keeps them on each note.
                if (version >= 4) {
                    in.readByte(); // velocity
                    in.readByte(); // panning
                    readShort(in); // pitch
                }
                notes.computeIfAbsent(tick, t -> new ArrayList<>()).add(new Song.Note(instrument, key));
                last = tick;
            }
        }
        // The layer and custom instrument sections after the notes are not read here, unlike
        // NoteBlockAPI's decoder.
        return new Song(title.isEmpty() ? fileName : title, speed, Math.max(length, last), notes);
    }

    private static int readShort(InputStream in) throws IOException {
        int a = in.read(), b = in.read();
        if ((a | b) < 0) throw new IOException("Unexpected end of song");
        return (short) (a | (b << 8));
    }

    private static int readInt(InputStream in) throws IOException {
        int a = in.read(), b = in.read(), c = in.read(), d = in.read();
        if ((a | b | c | d) < 0) throw new IOException("Unexpected end of song");
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[readInt(in)];
        in.readFully(bytes);
        return new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
    }
}
