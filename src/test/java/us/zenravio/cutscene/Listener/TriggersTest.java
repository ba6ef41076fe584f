/*
 * Checks the editor switches that start a scene for another player: breaking or walking on a
 * chosen block, coming near a place, opening a chest, joining after a delay or after a resource
 * pack, play-once and the end location. The editor helper writes Advanced scene 0 and opens its
 * editor; each test sets a trigger through clicks and chat, then Alex, Bob or Steve sets it off.
 * playing reads AdvancedCameraListener.isCurrentInAKingscene to tell whether a scene runs. second
 * adds scene 1 on scene 0's positions to show that scene 0's state does not block scene 1's
 * trigger.
 */
package us.zenravio.cutscene.Listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class TriggersTest {

    /** An Advanced scene 0 of three positions, as Advanced creation writes it, and the editor opened on it. */
    static Session editor() {
        Session s = new Session().run("join Steve op").set("scenes.0.cameraType", "Advanced Camera")
                .set("scenes.0.world", "world").set("scenes.0.time", 10).set("scenes.0.onJoinDelay", 1).set("scenes.0.name", "Intro");
        // Positions pos1 to pos3 sit at X 10.5, 21 and 31.5.
        for (int i = 1; i <= 3; i++) s.set("scenes.0.pos" + i + ".X", 10.5 * i).set("scenes.0.pos" + i + ".Y", 65.0).set("scenes.0.pos" + i + ".Z", 0.5);
        return s.run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 1");
    }

    static boolean playing(Session s, String name) { return AdvancedCameraListener.isCurrentInAKingscene.contains(s.player(name)); }

    @Test
    void blocksArePickedByPlacingAndBreakingOrSteppingOnThemStartsTheScene() {
        // Placing air for the chosen block is refused.
        Session s = editor().run("join Alex", "Steve click 10 LEFT", "Steve place AIR 5 64 5");
        assertTrue(s.saw("Steve", "The block must be from version 1.13 or earlier."));
        // Slot 10 takes the block to break and slot 12 the block to walk on, each from the block
        // Steve places next.
        s.run("Steve place STONE 5 64 5", "tick 25", "Steve click 10 RIGHT", "Steve click 12 LEFT", "Steve place GOLD_BLOCK 5 64 5", "tick 25",
                "Steve click 12 RIGHT", "Steve close");
        assertEquals("STONE", CutScene.config.getString("scenes.0.blockBreak"));
        assertEquals("GOLD_BLOCK", CutScene.config.getString("scenes.0.walkOnBlock"));

        // Breaking dirt, not the chosen stone, starts nothing.
        s.run("Alex place DIRT 7 64 7", "Alex break 7 64 7");
        assertFalse(playing(s, "Alex"));
        s.run("Alex place STONE 7 64 7", "Alex break 7 64 7");
        assertTrue(playing(s, "Alex"));
        // 300 ticks let the played scene end.
        s.run("tick 300");
        assertFalse(playing(s, "Alex"));

        // With the type switched to Easy, walking onto the gold block plays the scene and marks
        // Alex in wasInAEasyCutscene.
        s.set("scenes.0.cameraType", "Easy Camera").run("Alex place GOLD_BLOCK 9 63 9", "Alex move 9.5 64 9.5", "Alex move 9.6 64 9.5");
        assertTrue(playing(s, "Alex") && MainInventoryListener.wasInAEasyCutscene.contains(s.player("Alex")));
    }

    @Test
    void nearLocationTakesARangeOf1To50AndFiresWithinIt() {
        // Steve stands at 30 64 30 when slot 15 sets the near location; "abc" and "51" are refused
        // before 5 is stored.
        Session s = editor().run("join Alex", "Steve move 30 64 30", "Steve click 15 LEFT", "Steve click 15 RIGHT", "Steve chat abc",
                "Steve chat 51", "Steve chat 5", "tick 1", "Steve click 15 SHIFT_LEFT", "Steve close");
        assertTrue(s.saw("Steve", "Can't read this number!") && s.saw("Steve", "The Minimum range required is 1"));
        assertEquals(5, CutScene.config.getInt("scenes.0.rangeNearLocation"));
        // At X 20 and 24 Alex is 10 and 6 blocks from X 30, outside range 5; at X 26 he is 4 away
        // and the scene plays.
        s.run("Alex move 20 64 30", "Alex move 24 64 30");
        assertFalse(playing(s, "Alex"));
        s.run("Alex move 26 64 30", "Alex move 27 64 30");
        assertTrue(playing(s, "Alex"));
    }

    @Test
    void playOnceRecordsThePlayerAndTheChestTriggerSkipsThemAfterwards() {
        // The two clicks turn on play-once and the chest trigger; opening the chest then plays for
        // Alex.
        Session s = editor().run("join Alex", "Steve click 13", "Steve click 20", "Steve close", "Alex place CHEST 3 64 3", "Alex use right 3 64 3");
        assertTrue(playing(s, "Alex"));
        String uuid = s.player("Alex").getUniqueId().toString();
        // Play-once stores the player under key UUID<uuid> with the UUID as value.
        assertEquals(uuid, CutScene.config.getString("scenes.0.UUID" + uuid));
        s.run("tick 300", "Alex use right 3 64 3");
        // Once recorded, opening the chest again does not replay.
        assertFalse(playing(s, "Alex"));
    }

    @Test
    void joinPlaysAfterItsDelayOrOnceTheResourcePackHasLoaded() {
        // Slot 11 takes the join delay: "x" is refused and 2 is stored; Alex's scene starts 40
        // ticks after joining, not at 39.
        Session s = editor().run("Steve click 11 RIGHT", "Steve click 11 LEFT", "Steve chat x", "Steve chat 2", "tick 20", "Steve close", "join Alex", "tick 39");
        assertTrue(s.saw("Steve", "Could'nt read this number!"));
        assertFalse(playing(s, "Alex"));
        s.run("tick 1");
        assertTrue(playing(s, "Alex"));

        // Shift-left on slot 11 waits for the resource pack instead: nothing plays in 60 ticks,
        // and 40 ticks after Bob's pack the scene starts.
        s.run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 1", "Steve click 11 SHIFT_LEFT", "Steve close", "join Bob", "tick 60");
        assertFalse(playing(s, "Bob"));
        s.run("Bob pack", "tick 40");
        assertTrue(playing(s, "Bob"));
    }

    @Test
    void theSceneEndsAtTheEndLocationOrWhereItStarted() {
        // Slot 14 records Steve's spot, 40 70 40 at yaw 90, as the end; the scene is then played
        // from 50 64 50 and must end at the recorded spot.
        Session s = editor().run("Steve move 40 70 40 90 10", "Steve click 14 LEFT", "Steve click 14 RIGHT", "Steve click 49",
                "Steve move 50 64 50", "Steve click 0", "tick 300");
        Location end = s.player("Steve").getLocation();
        assertEquals(40, end.getX());
        assertEquals(70, end.getY());
        assertEquals(90, end.getYaw());

        // With the end location switched off, Steve ends at X 60, where he started the play.
        s.run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 1", "Steve click 14 SHIFT_LEFT", "Steve click 49", "Steve move 60 64 60",
                "Steve click 0", "tick 300");
        assertEquals(60, s.player("Steve").getLocation().getX());
    }

    /** Scene 1, an Advanced scene on scene 0's positions, played by the given trigger. */
    static Session second(Session s, String trigger) {
        // Copies the pos1 and pos2 sections from scene 0 and switches on the given trigger key.
        return s.set("scenes.1.cameraType", "Advanced Camera").set("scenes.1.world", "world").set("scenes.1." + trigger, true)
                .set("scenes.1.pos1", CutScene.config.get("scenes.0.pos1")).set("scenes.1.pos2", CutScene.config.get("scenes.0.pos2"));
    }

    @Test
    void aPackSceneLeavesTheLaterScenesJoinInForce() {
        // Scene 0 waits for a pack Alex never sends; scene 1's join trigger must still play.
        Session s = second(editor().set("scenes.0.statusRessourcePack", true), "playOnJoin").run("join Alex", "tick 20");
        assertTrue(playing(s, "Alex"));
    }

    @Test
    void aSeenPlayOnceSceneLeavesTheLaterScenesTriggersInForce() {
        Session s = second(editor().run("join Alex"), "statusOpenChest");
        String uuid = s.player("Alex").getUniqueId().toString();
        // Alex counts as having seen play-once scene 0, which also has the chest trigger; the
        // chest must still start scene 1.
        s.set("scenes.0.playOnce", true).set("scenes.0.statusOpenChest", true).set("scenes.0.UUID" + uuid, uuid)
                .run("Alex place CHEST 3 64 3", "Alex use right 3 64 3");
        assertTrue(playing(s, "Alex"));
    }
}
