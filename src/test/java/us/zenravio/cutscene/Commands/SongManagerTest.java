/*
 * Checks that a scene's song plays only while the scene runs and only when statusSong is on, using
 * songs that Nbs writes and counts. advanced seeds an Advanced scene whose first position uses the
 * Teleport path style with viewDuration 3, followed by a second position 3 blocks further along x.
 * The cases are an Easy scene that ends, a scene stopped by command, a scene whose song is
 * switched off, and a collection where a short song ends before its scene.
 */
package us.zenravio.cutscene.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

import server.Nbs;
import server.Session;

class SongManagerTest {

    /** An Advanced scene of two positions that takes about 70 ticks, with its song on. */
    static Session advanced(Session s, int id, double x, String song) {
        String p = "scenes." + id;
        return s.set(p + ".cameraType", "Advanced Camera").set(p + ".name", "Tour" + id).set(p + ".world", "world")
                .set(p + ".previewed", true).set(p + ".song", song).set(p + ".statusSong", true)
                .set(p + ".pos1.X", x).set(p + ".pos1.Y", 70.0).set(p + ".pos1.Z", 5.0)
                .set(p + ".pos1.pathStyle", "Teleport").set(p + ".pos1.viewDuration", 3)
                .set(p + ".pos2.X", x + 3).set(p + ".pos2.Y", 70.0).set(p + ".pos2.Z", 5.0);
    }

    @Test
    void aSceneWithItsSongOnPlaysItWhileItRunsAndStopsItAtTheEnd() {
        Nbs.write("Tune", 30);
        Session s = new Session().set("scenes.0.cameraType", "Easy Camera").set("scenes.0.name", "Intro")
                .set("scenes.0.world", "world").set("scenes.0.song", "Tune").set("scenes.0.statusSong", true);
        for (int i = 0; i < 40; i++) s.set("scenes.0." + i + ".x", 5.0 + i).set("scenes.0." + i + ".y", 70.0).set("scenes.0." + i + ".z", 5.0);
        s.run("join Steve op", "Steve /kingscenes", "tick 46", "Steve click 0", "tick 40");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
        // Nbs spaces its notes 4 server ticks apart, so 10 notes have been heard 40 ticks into the
        // scene.
        assertEquals(10, Nbs.heard(s, "Steve"));
        s.run("tick 30");
        long atEnd = Nbs.heard(s, "Steve");
        s.run("tick 100");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        // No notes arrive after the end, and fewer than 20 of the 30 notes were heard, so the song
        // was cut off rather than played out.
        assertEquals(atEnd, Nbs.heard(s, "Steve"));
        assertTrue(atEnd < 20);
    }

    @Test
    void aStoppedSceneStopsItsSongAndASongThatIsOffIsNotPlayed() {
        Nbs.write("Tune", 60);
        // Both slots use the same song, but the second has its switch off, so playing it must not
        // add any notes.
        Session s = advanced(advanced(new Session(), 0, 10, "Tune"), 1, -10, "Tune").set("scenes.1.statusSong", false)
                .run("join Steve op", "Steve /kingscenes", "tick 46", "Steve click 0", "tick 40", "Steve /stopkingscene", "tick 20");
        long stopped = Nbs.heard(s, "Steve");
        s.run("tick 100");
        assertEquals(stopped, Nbs.heard(s, "Steve"));
        assertTrue(stopped < 20);

        s.run("Steve /kingscenes", "tick 46", "Steve click 1", "tick 40");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
        assertEquals(stopped, Nbs.heard(s, "Steve"));
    }

    @Test
    void aSongThatEndedByItselfLeavesTheStopToTheNextScenesSong() {
        Nbs.write("Short", 3);
        Nbs.write("Tune", 60);
        // Collection 1 plays slots 0 and 1 in order; Short's 3 notes end by themselves. After 200
        // ticks the count must stop changing and stay under 30, although Tune alone has 60 notes.
        Session s = advanced(advanced(new Session(), 0, 10, "Short"), 1, -10, "Tune").set("collections.0.scenes.0", true)
                .set("collections.0.scenes.1", true).run("join Steve op", "console kingscenes playcollection 1 Steve", "tick 200");
        long atEnd = Nbs.heard(s, "Steve");
        s.run("tick 100");
        assertEquals(atEnd, Nbs.heard(s, "Steve"));
        assertTrue(atEnd < 30);
    }
}
