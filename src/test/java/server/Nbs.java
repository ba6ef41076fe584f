package server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Writes a small song where the plug-in reads songs: plugins/CutScene/Songs/<name>.nbs under the working directory. */
public final class Nbs {
    private Nbs() { }

    /** A song of banjo notes, one every 2 song ticks at 10 song ticks a second: one note every 4 server ticks. */
    public static void write(String name, int notes) {
        // 200 bytes hold the header and layer while the name stays short, plus 12 bytes per note.
        // For 30 notes that is 560 bytes.
        ByteBuffer b = ByteBuffer.allocate(200 + 12 * notes).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).put((byte) 5).put((byte) 16).putShort((short) (2 * notes - 1)).putShort((short) 1);
        for (String text : new String[] {name, "", "", ""}) string(b, text);
        b.putShort((short) 1000).put((byte) 0).put((byte) 0).put((byte) 4);
        for (int i = 0; i < 5; i++) b.putInt(0);
        string(b, "");
        b.put((byte) 0).put((byte) 0).putShort((short) 0);
        for (int i = 0; i < notes; i++) {
            // Note values cycle through twelve steps, 45 to 56.
            b.putShort((short) (i == 0 ? 1 : 2)).putShort((short) 1).put((byte) 14).put((byte) (45 + i % 12))
                    .put((byte) 100).put((byte) 100).putShort((short) 0).putShort((short) 0);
        }
        b.putShort((short) 0);
        string(b, "Layer 1");
        b.put((byte) 0).put((byte) 100).put((byte) 100);
        // The path is relative to the working directory, not to a Session's temporary folder.
        File file = new File("plugins/CutScene/Songs/" + name + ".nbs");
        file.getParentFile().mkdirs();
        try {
            // Only the written part of the buffer goes to the file, not the spare capacity.
            Files.write(file.toPath(), Arrays.copyOf(b.array(), b.position()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The file is removed when the JVM exits.
        file.deleteOnExit();
    }

    /** How many notes of such a song the player has heard. */
    public static long heard(Session s, String player) {
        // Every banjo sound line counts, whatever scene or song produced it.
        return s.seen(player).stream().filter(l -> l.startsWith("sound: BLOCK_NOTE_BLOCK_BANJO")).count();
    }

    private static void string(ByteBuffer b, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        b.putInt(bytes.length).put(bytes);
    }
}
