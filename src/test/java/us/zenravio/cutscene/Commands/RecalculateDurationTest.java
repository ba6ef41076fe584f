/*
 * Tests recalculateduration, which runs an Advanced scene's path to estimate its length and stores
 * the result as the scene's time. scene seeds config slot 0 with three positions, speed 2 and an
 * operator; the command's argument counts slots from 1. The cases are a successful estimate,
 * titles that stop when the positions or the world are missing, positions closer together than the
 * stand's reach, and the refusals for bad input.
 */
package us.zenravio.cutscene.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class RecalculateDurationTest {

    /** An Advanced scene of three positions in slot 1 (scene 0), as the tools leave it. */
    static Session scene() {
        Session s = new Session().run("join Steve op");
        s.set("scenes.0.cameraType", "Advanced Camera").set("scenes.0.world", "world").set("scenes.0.speed", 2);
        double[][] pos = {{0, 65, 0}, {10, 65, 0}, {10, 65, 10}};
        for (int i = 0; i < pos.length; i++) {
            s.set("scenes.0.pos" + (i + 1) + ".X", pos[i][0]).set("scenes.0.pos" + (i + 1) + ".Y", pos[i][1]).set("scenes.0.pos" + (i + 1) + ".Z", pos[i][2]);
        }
        return s;
    }

    @Test
    void recalculateDurationRunsThePathAndWritesTheNewTime() {
        // The path runs 10 blocks along x, then 10 along z, 20 blocks in all, for which an
        // estimate of 5 seconds is expected and stored as an int.
        Session s = scene().run("Steve /kingscenes recalculateduration 1", "tick 30");
        assertTrue(s.saw("Steve", "title: Estimating | .."));
        s.run("tick 200");
        assertTrue(s.saw("Steve", "New estimated duration: 5s"));
        assertEquals(5, CutScene.config.getInt("scenes.0.time"));
    }

    @Test
    void recalculateDurationEndsTheTitlesWithoutPositionsOrWorld() {
        // Slot 1 points at a world that is not there, and slot 2 has a world but no positions;
        // neither may keep showing Estimating titles.
        Session s = scene().set("scenes.0.world", "nowhere").set("scenes.1.cameraType", "Advanced Camera").set("scenes.1.world", "world")
                .run("Steve /kingscenes recalculateduration 1", "Steve /kingscenes recalculateduration 2", "tick 30");
        s.seen("Steve").clear();
        s.run("tick 100");
        assertFalse(s.saw("Steve", "Estimating"));
    }

    @Test
    void recalculateDurationGoesOnPastPositionsCloserThanTheStandsReach() {
        // pos2 is only 0.3 blocks from pos1, yet the run must still reach a result.
        Session s = scene().set("scenes.0.pos2.X", 0.3).set("scenes.0.pos2.Z", 0.0).run("Steve /kingscenes recalculateduration 1", "tick 200");
        assertTrue(s.saw("Steve", "New estimated duration:"));
    }

    @Test
    void recalculateDurationRefusals() {
        // Each line triggers one refusal: a non-number, a slot with no scene, an Easy scene, and
        // the console as sender.
        Session s = scene().set("scenes.1.cameraType", "Easy Camera")
                .run("Steve /kingscenes recalculateduration one", "Steve /kingscenes recalculateduration 9",
                        "Steve /kingscenes recalculateduration 2", "console kingscenes recalculateduration 1");
        assertTrue(s.saw("Steve", "Couldn't read this number! :/"));
        assertTrue(s.saw("Steve", "Couldn't find this slot!"));
        assertTrue(s.saw("Steve", "This feature only works for the advanced camera!"));
        assertTrue(s.logged("You must be player!"));
    }
}
