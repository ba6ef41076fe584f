/*
 * Exercises the Easy Camera flow end to end by scripting a Session with joins, commands, menu
 * clicks, chat, moves and ticks, then checking CutScene.config, the open menu and the player's
 * state. The named helper walks the menus up to the name prompt, and the scene helper writes a
 * finished three-frame Easy scene straight into config, so most tests start from one of the two.
 * Playback tests count ticks: the expected X steps from one frame to the next a tick apart, and
 * the run ends a few ticks later. Several tests check that sneaking, chat and armor stands are
 * back to normal after a play ends, is stopped, is refused or the player quits.
 */
package us.zenravio.cutscene.Listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class EasyCameraTest {

    /** Names an Easy scene in slot 2 from the menu, up to the [YES]/[NO] line. */
    private static Session named(String name) {
        // Tick 45 comes before the first click because the main menu fills its scene slots over
        // that many ticks, as CutSceneTest checks. The name is sent as one chat line, so it may
        // hold spaces.
        return new Session().run("join Steve op", "Steve /kingscenes", "tick 45", "Steve click 2", "Steve click 11", "Steve chat " + name);
    }

    /**
     * Writes scene id with name S<id>, the given world, type Easy Camera and the previewed flag,
     * then frames 0 to 2, so a play moves along X 10.5, 11.5 and 12.5 at Y 70, Z 3.5.
     */
    private static Session scene(Session s, int id, String world, boolean previewed) {
        s.set("scenes." + id + ".name", "S" + id).set("scenes." + id + ".world", world).set("scenes." + id + ".cameraType", "Easy Camera")
                .set("scenes." + id + ".previewed", previewed);
        for (int k = 0; k < 3; k++) {
            s.set("scenes." + id + "." + k + ".x", 10.5 + k).set("scenes." + id + "." + k + ".y", 70.0).set("scenes." + id + "." + k + ".z", 3.5);
        }
        return s;
    }

    @Test
    void noRecordsAFrameEachMoveUntilThePunch() {
        // Naming by /createsceneshortcut skips the speed step and starts the countdown; after 61
        // ticks its last title, "1 | GO!", has been shown.
        Session s = named("Intro").run("Steve /createsceneshortcut Intro", "tick 61");
        assertTrue(s.saw("Steve", "title: 1 | GO!"));
        s.run("Steve /kingscenes");
        // While a recording runs, the main menu is refused with this message.
        assertTrue(s.saw("Steve", "Complete your current Cutscene to proceed."));
        // Two moves two ticks apart, then a left-click ends the recording; the test expects the
        // first move's X 1.5 under frame 1 and nothing under frame 2.
        s.run("Steve move 1.5 65 1.5 10 5", "tick 2", "Steve move 2.5 66 1.5 20 5", "tick 2", "Steve use left", "tick 12");
        assertEquals("Intro", CutScene.config.getString("scenes.2.name"));
        assertEquals("Easy Camera", CutScene.config.getString("scenes.2.cameraType"));
        assertEquals(1.5, CutScene.config.getDouble("scenes.2.1.x"));
        assertNull(CutScene.config.getString("scenes.2.2"));
        assertTrue(CutScene.config.getBoolean("scenes.2.previewed"));
        // After the punch the main menu reopens with scene 2 shown as a diamond in slot 2.
        assertEquals("Kingscenes Page 1", s.title("Steve"));
        assertEquals(Material.DIAMOND, s.open("Steve").getItem(2).getType());
        s.run("console kingscenes reload");
        // The scene's time is only checked after a reload, where it must be above zero.
        assertTrue(CutScene.config.getDouble("scenes.2.time") > 0);
    }

    @Test
    void noTakesANameOfTwoWords() {
        // Both words of the name are passed as arguments, and the stored name keeps the space.
        Session s = named("Big Tour").run("Steve /createsceneshortcut Big Tour", "tick 61", "Steve move 1.5 65 1.5", "tick 2", "Steve use left", "tick 12");
        assertEquals("Big Tour", CutScene.config.getString("scenes.2.name"));
    }

    @Test
    void namePromptRefusesDotsAndUsedNames() {
        // A refused name leaves the prompt open, so each later chat line is still read as a name.
        Session s = named("A.b");
        assertTrue(s.saw("Steve", "This name contains not allowed characters!"));
        // The used-name check ignores case: "intro" clashes with "Intro" already stored under
        // scene 5.
        s.set("scenes.5.name", "Intro").run("Steve chat intro");
        assertTrue(s.saw("Steve", "This name already exist!"));
        assertFalse(s.saw("Steve", "[YES]"));
        s.run("Steve chat Fresh");
        // Once a name passes, [YES] runs /changespeedshortcut and [NO] runs /createsceneshortcut
        // with the name, the path the other tests take.
        assertTrue(s.saw("Steve", "[YES] {click: /changespeedshortcut} [NO] {click: /createsceneshortcut Fresh}"));
    }

    @Test
    void yesGivesTheSpeedStickAndSneakingGoesOnToTheCountdown() {
        Session s = named("Intro").run("Steve /changespeedshortcut", "tick 1");
        // The speed stick goes into hotbar slot 4.
        assertEquals(Material.STICK, s.player("Steve").getInventory().getItem(4).getType());
        // Two left-clicks and one right-click must leave fly speed 0.04 and walk speed 0.02.
        s.run("Steve use left", "Steve use left", "Steve use right");
        assertEquals(0.04f, s.player("Steve").getFlySpeed(), 1e-6);
        assertEquals(0.02f, s.player("Steve").getWalkSpeed(), 1e-6);
        // After the stick step a sneak is asked for; sneaking starts the countdown and a one-move
        // recording, after which the stick is gone and walk speed is back to 0.2.
        s.run("tick 25", "Steve sneak", "tick 62", "Steve move 1.5 65 1.5", "Steve use left");
        assertTrue(s.saw("Steve", "SNEAK TO PROCEED!"));
        assertNull(s.player("Steve").getInventory().getItem(4));
        assertEquals("Intro", CutScene.config.getString("scenes.2.name"));
        assertEquals(0.2f, s.player("Steve").getWalkSpeed(), 1e-6);
    }

    @Test
    void leftClickPlaysTheSceneOnAStandThatFollowsTheFrames() {
        // The loop plays scene 4 twice to show a second play starts and ends the same way as the
        // first.
        Session s = scene(new Session().run("join Steve op"), 4, "world", true).set("scenes.4.statusTeleportToCutsceneStart", true);
        for (int play = 0; play < 2; play++) {
            // The move puts Steve at X 0.5 before each play; the play leaves him back at that X.
            s.run("Steve move 0.5 64 0.5", "Steve /kingscenes", "tick 45", "Steve click 4", "tick 5");
            assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
            assertTrue(s.player("Steve").getSpectatorTarget() instanceof ArmorStand);
            // Five ticks after the click the camera is on frame 1, X 10.5 + 1 = 11.5, and one tick
            // later on frame 2 at 12.5.
            assertEquals(11.5, s.player("Steve").getLocation().getX());
            s.run("tick 1");
            assertEquals(12.5, s.player("Steve").getLocation().getX());
            s.run("tick 2");
            assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
            assertEquals(0.5, s.player("Steve").getLocation().getX());
            // No armor stand may be left in the world once the play ends.
            assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).isEmpty());
        }
    }

    @Test
    void playRefusesScenesNotSetUpOrInAMissingWorld() {
        // Scene 1 is not previewed and scene 2 names a world the session has not loaded; both
        // clicks are refused and Steve stays in survival.
        Session s = scene(scene(new Session().run("join Steve op"), 1, "world", false), 2, "nether", true);
        s.run("Steve /kingscenes", "tick 45", "Steve click 1");
        assertTrue(s.saw("Steve", "This Kingscene has not been set up correctly."));
        s.run("Steve click 2");
        assertTrue(s.saw("Steve", "World: nether is not loaded or does not exist!"));
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
    }

    @Test
    void shiftClicksReWorldAndDeleteAndRightClickOpensTheEditor() {
        Session s = scene(scene(new Session().run("join Steve op"), 1, "nether", true), 2, "world", true);
        // Shift-left on scene 1 rewrites its world from nether to world.
        s.run("Steve /kingscenes", "tick 45", "Steve click 1 SHIFT_LEFT");
        assertEquals("world", CutScene.config.getString("scenes.1.world"));
        // Shift-right deletes scene 2; two ticks later the menu still shows scene 1 in slot 1 and
        // slot 2 is empty.
        s.run("Steve click 2 SHIFT_RIGHT", "tick 2");
        assertNull(CutScene.config.getString("scenes.2"));
        assertEquals(Material.DIAMOND, s.open("Steve").getItem(1).getType());
        assertNull(s.open("Steve").getItem(2));
        s.run("Steve click 1 RIGHT", "tick 21");
        assertEquals("Cutscene Editor", s.title("Steve"));
    }

    @Test
    void sneakingWorksAgainAfterAPlaybackEndsOrThePlayerQuits() {
        Session s = scene(new Session().run("join Steve op"), 4, "world", true);
        // A sneak during the play is held back.
        s.run("Steve /kingscenes", "tick 45", "Steve click 4", "tick 5", "Steve sneak");
        assertFalse(s.player("Steve").isSneaking());
        // Five more ticks end the three-frame play, and sneaking works again.
        s.run("tick 5", "Steve sneak");
        assertTrue(s.player("Steve").isSneaking());
        // The second play is cut short by a quit; after rejoining, sneaking must not stay blocked.
        s.run("Steve sneak", "Steve /kingscenes", "tick 45", "Steve click 4", "tick 5", "quit Steve", "join Steve op", "Steve sneak");
        assertTrue(s.player("Steve").isSneaking());
    }

    @Test
    void titlesDropEmptyAndCommandsTakeThePlayersName() {
        Session s = scene(new Session().run("join Steve op"), 4, "world", true).set("scenes.4.titleID1.titleLine1", "Welcome")
                .set("scenes.4.titleID1.titleLine2", "%empty%").set("scenes.4.titleID1.titleEntrance", 0)
                .set("scenes.4.commandID1.command", "stopkingscene %player%");
        s.run("Steve /kingscenes", "tick 45", "Steve click 4", "tick 2");
        assertTrue(s.saw("Steve", "title: Welcome | ") && !s.saw("Steve", "%empty%"));
        assertTrue(s.saw("Steve", "Stopped the Kingscene for yourself!"));
    }

    @Test
    void aSceneStoppedAndPlayedAgainRunsToItsOwnLastFrame() {
        Session s = scene(new Session().run("join Steve op"), 4, "world", true);
        // Frames 3 to 29 extend the scene to 30 frames, the last at X 10.5 + 29 = 39.5.
        for (int k = 3; k < 30; k++) s.set("scenes.4." + k + ".x", 10.5 + k).set("scenes.4." + k + ".y", 70.0).set("scenes.4." + k + ".z", 3.5);
        // playkingscene takes the scene number one above its config id, so 5 plays scenes.4. The
        // replay must run its full 30 frames: still on the stand after 30 ticks, then in survival
        // at X 39.5 four ticks later.
        s.run("Steve /kingscenes playkingscene 5 Steve", "tick 10", "Steve /stopkingscene", "tick 10", "Steve /kingscenes playkingscene 5 Steve", "tick 30");
        assertTrue(s.player("Steve").getSpectatorTarget() instanceof ArmorStand);
        s.run("tick 4");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        assertEquals(39.5, s.player("Steve").getLocation().getX());
    }

    @Test
    void theChunkLoaderEndsWithItsScene() {
        // Scene 4 runs the smart chunk loader every 2 ticks and scene 5 is in endless mode; scene
        // 4's loader must not end scene 5, which still holds Steve 40 ticks after it starts.
        Session s = scene(scene(new Session().run("join Steve op"), 4, "world", true), 5, "world", true).set("scenes.4.statusSmartChunkLoader", true)
                .set("scenes.4.smartChunkLoaderIntervals", 2).set("scenes.5.statusEndlessMode", true);
        s.run("Steve /kingscenes playkingscene 5 Steve", "tick 10", "Steve /kingscenes playkingscene 6 Steve", "tick 40");
        assertTrue(s.player("Steve").getSpectatorTarget() instanceof ArmorStand);
    }

    @Test
    void aPlaybackLeavesThePlayerNotFlying() {
        // Ten ticks cover the whole three-frame play.
        Session s = scene(new Session().run("join Steve op"), 4, "world", true).run("Steve /kingscenes playkingscene 5 Steve", "tick 10");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        assertFalse(s.player("Steve").isFlying());
    }

    @Test
    void aSceneInAMissingWorldLeavesNoPlaybackBehind() {
        // A hide-chat scene in a missing world must leave Steve out of isCurrentInAKingscene, let
        // Alex's chat reach him and leave no stand.
        Session s = scene(new Session().run("join Steve op", "join Alex"), 2, "nether", true).set("scenes.2.statusHideChat", true);
        s.run("Steve /kingscenes", "tick 45", "Steve click 2", "tick 10", "Alex chat hello");
        assertFalse(AdvancedCameraListener.isCurrentInAKingscene.contains(s.player("Steve")));
        assertTrue(s.saw("Steve", "<Alex> hello"));
        assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).isEmpty());
    }

    @Test
    void sneakingWorksAfterAStop() {
        Session s = scene(new Session().run("join Steve op"), 4, "world", true);
        for (int k = 3; k < 30; k++) s.set("scenes.4." + k + ".x", 10.5 + k).set("scenes.4." + k + ".y", 70.0).set("scenes.4." + k + ".z", 3.5);
        // Stopped by /stopkingscene mid-play, Steve must be able to sneak again.
        s.run("Steve /kingscenes playkingscene 5 Steve", "tick 10", "Steve /stopkingscene", "tick 10", "Steve sneak");
        assertTrue(s.player("Steve").isSneaking());
    }
}
