/*
 * Covers the song menu reached from the scene editor: picking an NBS song, switching the song on,
 * previewing it with a countdown, adding a song by name and the reply when NoteBlockAPI is absent.
 * The editor helper writes an Easy scene 0 with song None and opens its editor; slot 21 there is
 * the note block that leads to the song menu. Preview checks compare Nbs.heard counts with the
 * lengths given to Nbs.write.
 */
package us.zenravio.cutscene.Listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import server.Nbs;
import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class SongListenerTest {

    /**
     * Right-clicking scene 0 opens its editor; tick 46 lets the main menu fill first.
     */
    private static final String[] OPEN_EDITOR = {"Steve /kingscenes", "tick 46", "Steve click 0 RIGHT", "tick 1"};

    /** Scene 0 (Easy, no song yet) and Steve with its editor open. */
    private static Session editor(Session s) {
        return s.set("scenes.0.cameraType", "Easy Camera").set("scenes.0.name", "Intro").set("scenes.0.world", "world")
                .set("scenes.0.song", "None").set("scenes.0.onJoinDelay", 1).run("join Steve op").run(OPEN_EDITOR);
    }

    @Test
    void songMenuSelectsTogglesAndPreviewsSongs() {
        Nbs.write("Ending", 5);
        Nbs.write("Own", 3);
        Session s = editor(new Session()).run("Steve click 21");
        assertEquals("Song Inventory", s.title("Steve"));
        // Click 9 picks Ending, and shift-right on the note block switches the song on and returns
        // to the editor.
        s.run("Steve click 9", "Steve click 21 SHIFT_RIGHT");
        assertEquals("Ending", CutScene.config.getString("scenes.0.song"));
        assertTrue(CutScene.config.getBoolean("scenes.0.statusSong"));
        assertEquals("Cutscene Editor", s.title("Steve"));
        assertTrue(s.saw("Steve", "If you have issues with the song feature restart your server."));

        // A right-click previews the song; 40 ticks later all 5 notes of Ending have been heard.
        s.run("Steve click 21", "Steve click 9 RIGHT", "tick 40");
        assertTrue(s.saw("Steve", "Song preview has started. 10 seconds remaining."));
        assertEquals(5, Nbs.heard(s, "Steve"));
        s.run("tick 160");
        assertTrue(s.saw("Steve", "What a great song!"));

        // Right-click on slot 4 asks for a song name; "Own" is then picked by a plain click and is
        // still set after a reload.
        s.run(OPEN_EDITOR).run("Steve click 21", "Steve click 4 RIGHT", "Steve chat Own", "tick 1", "Steve click 4", "console kingscenes reload");
        assertEquals("Own", CutScene.config.getString("scenes.0.song"));
        s.run("Steve click 21", "Steve click 4 SHIFT_LEFT", "tick 40");
        // Shift-left on slot 4 previews Own, adding its 3 notes to the 5 already heard: 8.
        assertEquals(8, Nbs.heard(s, "Steve"));
    }

    @Test
    void aShiftLeftClickOnTheNoteBlockOnlyTogglesTheSong() {
        Session s = editor(new Session()).run("Steve click 21 SHIFT_LEFT");
        assertTrue(CutScene.config.getBoolean("scenes.0.statusSong"));
        assertFalse(s.saw("Steve", "Song Inventory"));
    }

    @Test
    void withoutNoteBlockApiTheSongMenuSaysItIsRequired() {
        // The property is cleared in finally so later tests see NoteBlockAPI again even if the run
        // throws.
        System.setProperty("without", "NoteBlockAPI");
        Session s;
        try {
            s = editor(new Session()).run("Steve click 21");
        } finally {
            System.clearProperty("without");
        }
        assertTrue(s.saw("Steve", "NoteBlockAPI is required to use this feature."));
        // No menu opens, so the title stays that of the player's own view.
        assertEquals("Crafting", s.title("Steve"));
    }
}
