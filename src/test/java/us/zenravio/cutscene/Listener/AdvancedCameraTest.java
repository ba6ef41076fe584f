/*
 * Tests the Advanced Camera from creation to playback. CREATE, RECORD and PREVIEW_SAVE are command
 * scripts run in that order: they make scene 0 with a name, record three positions with the hotbar
 * tools, preview the scene and save it, and recorded chains them. Other tests change config keys
 * with set between steps, then check the config strings, the player's mode and position, what he
 * can see and the messages he saw.
 */
package us.zenravio.cutscene.Listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class AdvancedCameraTest {

    /**
     * After the name is typed, the tool in hotbar slot 1 records pos1 where Steve stands, which is
     * why pos1.Y is 65.0. The five diamonds are there to check they come back after saving.
     */
    static final String[] CREATE = {"join Steve op", "Steve give DIAMOND 5", "Steve /kingscenes", "tick 45", "Steve click 0",
            "Steve click 15", "Steve chat My Scene", "tick 1", "Steve hold 1", "Steve use left"};
    /**
     * Each move sets X, Y, Z, yaw and pitch before the tool records the next position, so pos2 is
     * at X 10 and pos3 at X 20.
     */
    static final String[] RECORD = {"Steve move 10 64 0 90 10", "Steve use left", "Steve move 20 66 5 45 0", "Steve use left"};
    /**
     * The slot 4 tool previews, the 300 ticks let the preview finish, and the slot 7 tool saves.
     */
    static final String[] PREVIEW_SAVE = {"Steve hold 4", "Steve use left", "tick 300", "Steve hold 7", "Steve use left", "tick 25"};

    /** Steve records pos1 to pos3 of scene 0 with the tools, previews and saves it. */
    static Session recorded() {
        // Closing the inventory after saving leaves Steve with no menu open.
        return new Session().run(CREATE).run(RECORD).run(PREVIEW_SAVE).run("Steve close");
    }

    /**
     * Reads each value as a string, so numbers are compared as text such as "65.0".
     */
    static String scene(String key) { return CutScene.config.getString("scenes.0." + key); }

    @Test
    void creatingAnAdvancedSceneRecordsPositionsWithTheTools() {
        Session s = new Session().run(CREATE);
        Player steve = s.player("Steve");
        assertEquals("My Scene", scene("name"));
        assertEquals("Advanced Camera", scene("cameraType"));
        assertEquals("false", scene("previewed"));
        assertEquals(Material.BLAZE_ROD, steve.getInventory().getItem(7).getType());
        assertEquals("65.0", scene("pos1.Y"));

        // The trace gives one message per step: recording again at the same spot says "Move
        // further away!", previewing with only pos1 needs two positions, and saving before a
        // preview is refused. Dropping leaves the blaze rod in slot 7, and the slot 3 and slot 5
        // tools leave speed "2" and statusSpinFade "false".
        s.run("Steve use left", "Steve hold 4", "Steve use left", "Steve hold 7", "Steve use left", "Steve drop",
                "Steve hold 3", "Steve use left", "Steve hold 5", "Steve use left");
        assertTrue(s.saw("Steve", "Move further away!"));
        assertTrue(s.saw("Steve", "Two positions required!"));
        assertTrue(s.saw("Steve", "Cutscene has to be previewed!"));
        assertEquals(Material.BLAZE_ROD, steve.getInventory().getItem(7).getType());
        assertEquals("2", scene("speed"));
        assertEquals("false", scene("statusSpinFade"));

        // Saving takes the tools away and gives the diamonds back at slot 0.
        s.run("Steve hold 1").run(RECORD).run(PREVIEW_SAVE);
        assertEquals("20.0", scene("pos3.X"));
        assertEquals("true", scene("previewed"));
        assertEquals(Material.DIAMOND, steve.getInventory().getItem(0).getType());
        assertEquals(null, steve.getInventory().getItem(7));
        assertEquals("Kingscenes Page 1", s.title("Steve"));
    }

    @Test
    void previewFliesAStandFromFirstToLastPositionAndSavesTheTime() {
        // In the preview Steve spectates an invisible armor stand, and 30 ticks in his X is
        // between pos1 at 0.5 and pos2 at 10.
        Session s = new Session().run(CREATE).run(RECORD).run("Steve hold 4", "Steve use left", "tick 30");
        Player steve = s.player("Steve");
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        assertFalse(((ArmorStand) steve.getSpectatorTarget()).isVisible());
        assertTrue(steve.getLocation().getX() > 0.5 && steve.getLocation().getX() < 10);

        // At the end of the preview Steve is in survival within 1 block of X 20, the last
        // position, the measured time of over 5 seconds is saved, and he can sneak again.
        s.run("tick 270", "Steve sneak");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(20, steve.getLocation().getX(), 1);
        assertTrue(CutScene.config.getDouble("scenes.0.time") > 5);
        assertTrue(steve.isSneaking(), "sneaking is free again after a preview");
    }

    @Test
    void previewUsesItsOwnScenesTransition() {
        // Scene 1 is made from slot 1 of the menu and given the 360 transition, while scene 0 has
        // none.
        Session s = new Session().run("join Steve op", "Steve /kingscenes", "tick 45", "Steve click 1", "Steve click 15",
                "Steve chat Two", "tick 1", "Steve hold 5", "Steve use left", "Steve hold 1", "Steve use left").run(RECORD);
        s.set("scenes.1.positionTransition", "§e360").run("Steve hold 4", "Steve use left", "tick 30");
        // 30 ticks into the preview the camera is still at pos1's X 0.5, which shows that scene
        // 1's own transition was used.
        assertEquals(0.5, s.player("Steve").getLocation().getX(), 0.01);
    }

    @Test
    void playingMovesThePlayerAlongThePositionsWithTheScenesOptions() {
        // Steve stands at X 5 before playing, the X he has to be back at afterwards.
        Session s = recorded().run("join Alex", "Steve move 5 64 5");
        Player steve = s.player("Steve"), alex = s.player("Alex");
        ArmorStand other = steve.getWorld().spawn(new Location(steve.getWorld(), 3, 64, 3), ArmorStand.class);
        for (String option : new String[] {"statusHideChat", "hideArmorStand", "hideScoreboard", "statusBlindness",
                "hideOtherPlayersFromTargetPlayer", "statusTeleportToCutsceneStart"}) s.set("scenes.0." + option, true);

        s.run("Steve /kingscenes", "Steve click 0", "tick 10");
        assertTrue(steve.hasPotionEffect(PotionEffectType.DARKNESS));
        s.run("tick 30", "Steve sneak", "Alex chat hello");
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
        assertTrue(steve.getSpectatorTarget() instanceof ArmorStand);
        assertTrue(steve.getLocation().getX() > 1, "on its way from pos1 to pos2");
        assertFalse(steve.isSneaking());
        // A spectator teleport to another player is refused while the scene plays.
        assertFalse(steve.teleport(alex.getLocation(), TeleportCause.SPECTATE));
        assertFalse(s.saw("Steve", "hello"));
        assertFalse(steve.canSee(other) || steve.canSee(alex));
        assertNotEquals("main", steve.getScoreboard().toString());

        // Once the scene ends, Steve is back at X 5, can see the stand and Alex again, and has the
        // main scoreboard.
        s.run("tick 400");
        assertEquals(GameMode.SURVIVAL, steve.getGameMode());
        assertEquals(5, steve.getLocation().getX(), 0.01);
        assertTrue(steve.canSee(other) && steve.canSee(alex));
        assertEquals("main", steve.getScoreboard().toString());

        // Command ID 1 plays key 0.
        s.run("Steve /kingscenes playkingscene 1 Steve", "tick 40");
        assertEquals(GameMode.SPECTATOR, steve.getGameMode());
    }

    @Test
    void playbackRefusesScenesThatAreNotReady() {
        // Each refusal is checked in turn: not previewed, a world that is not loaded, then no
        // pos1. After all three Steve is still in survival.
        Session s = recorded().set("scenes.0.previewed", false).run("Steve /kingscenes", "Steve click 0");
        assertTrue(s.saw("Steve", "has not been set up correctly"));

        s.set("scenes.0.previewed", true).set("scenes.0.world", "nowhere").run("Steve /kingscenes", "Steve click 0");
        assertTrue(s.saw("Steve", "World: nowhere is not loaded or does not exist!"));

        s.set("scenes.0.world", "world").set("scenes.0.pos1", null).run("Steve /kingscenes", "Steve click 0");
        assertTrue(s.saw("Steve", "Your first position is not set correctly"));
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
    }

    @Test
    void individualOptionsSetEachPositionsStyleDurationSpeedNoteAndLocation() {
        // Slot 29 of the editor opens Individual Options, with one item per position starting at
        // slot 0.
        Session s = recorded().run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 2", "Steve click 29");
        assertEquals("Individual Options", s.title("Steve"));
        // Clicks on slot 0 set pos1: LEFT makes its style Teleport, and RIGHT asks for a view
        // duration, where 300 is over the 200 maximum and 2 is stored. SHIFT_RIGHT on slot 1 asks
        // pos2's speed, where fast is unreadable and 6 is stored. CONTROL_DROP on slot 2 stores a
        // note for pos3, and SHIFT_LEFT moves pos3 to where Steve stands.
        s.run("Steve click 0 LEFT", "Steve click 0 RIGHT", "Steve chat 300", "Steve chat 2", "tick 21",
                "Steve click 1 SHIFT_RIGHT", "Steve chat fast", "Steve chat 6", "tick 21",
                "Steve click 2 CONTROL_DROP", "Steve chat look up", "tick 21",
                "Steve move 30 70 30", "Steve click 2 SHIFT_LEFT", "tick 45");
        assertEquals("Teleport", scene("pos1.pathStyle"));
        assertEquals("2", scene("pos1.viewDuration"));
        assertEquals("6", scene("pos2.ISpeed"));
        assertEquals("look up", scene("pos3.Note"));
        assertEquals("30.0", scene("pos3.X"));
        assertTrue(s.saw("Steve", "The maximum view duration is 200s"));
        assertTrue(s.saw("Steve", "Couldn't read this number! :/ (fast)"));

        // DROP on slot 0 previews from pos1 and puts Steve in spectator mode.
        s.run("tick 20", "Steve click 0 DROP", "tick 5");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
    }

    @Test
    void positionsAreAddedRemovedAndReordered() {
        // Slot 50 adds pos4 at Steve's spot, X 40.
        Session s = recorded().set("scenes.0.pos3.ISpeed", 7).run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 2", "Steve click 29",
                "Steve move 40 64 40", "Steve click 50", "tick 65");
        assertEquals("40.0", scene("pos4.X"));

        // Slot 51 turns on removal, so the click on slot 1 removes pos2, and the later positions
        // move down one: the old pos3 at X 20 with ISpeed 7 becomes pos2, and pos4 is gone.
        s.run("Steve click 51", "Steve click 1", "Steve click 51");
        assertEquals("20.0", scene("pos2.X"));
        assertEquals("7", scene("pos2.ISpeed"));
        assertEquals(null, scene("pos4"));

        // Slot 52 moves a position: 4 is refused because three positions remain, and 3 makes pos1
        // and pos3 trade places, so pos1 goes from 0.5 to 40 and pos3 from 40 to 0.5.
        s.run("Steve click 52", "Steve click 0", "Steve chat 4", "Steve chat 3", "tick 1");
        assertTrue(s.saw("Steve", "The new maximum allowed position is: 3."));
        assertEquals("40.0", scene("pos1.X"));
        assertEquals("0.5", scene("pos3.X"));

        // When the scene is Easy, Individual Options is refused.
        s.set("scenes.0.cameraType", "Easy Camera").run("tick 10", "Steve click 48", "Steve click 29");
        assertTrue(s.saw("Steve", "This option is only available for the Advanced Camera."));
    }

    @Test
    void removingAPositionMovesTheLaterOnesWithTheirStyleDurationAndNote() {
        // The removal carries pos3's style, view duration and note down into pos2 together with
        // its location.
        Session s = recorded().set("scenes.0.pos3.pathStyle", "Teleport").set("scenes.0.pos3.viewDuration", 4).set("scenes.0.pos3.Note", "look up")
                .run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 2", "Steve click 29", "Steve click 51", "Steve click 1");
        assertEquals("Teleport", scene("pos2.pathStyle"));
        assertEquals(4, CutScene.config.getInt("scenes.0.pos2.viewDuration"));
        assertEquals("look up", scene("pos2.Note"));
    }

    @Test
    void transitionAndParticleChosenInTheEditorAreUsedByThePlayback() {
        // Slot 32 opens the transitions, and slot 11 picks Flow and marks it SELECTED. Slots 23,
        // 25 and 9 then lead to the Flame particle.
        Session s = recorded().run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 2", "Steve click 32", "Steve click 11");
        assertTrue(s.open("Steve").getItem(11).getItemMeta().getDisplayName().contains("(SELECTED)"));
        s.run("Steve click 23", "Steve click 25", "Steve click 9", "Steve close");
        assertEquals("§aFlow", scene("positionTransition"));
        assertEquals("§6Flame Particle", scene("particle"));

        // With Flow and a Default first leg, 16 ticks in Z is still 0.5 while the yaw lies between
        // 0 and 90.
        s.set("scenes.0.pos1.pathStyle", "Default").run("Steve /kingscenes", "Steve click 0", "tick 16");
        Location at = s.player("Steve").getLocation();
        assertEquals(0.5, at.getZ(), 0.01);
        assertTrue(at.getYaw() > 0 && at.getYaw() < 90, "Flow turns toward pos2 before moving");
        assertTrue(s.saw("Steve", "particle: FLAME"));

        // Once the scene has ended, 40 more ticks add no seen lines, so the particle stops with
        // the scene.
        s.run("tick 400");
        int seen = s.seen("Steve").size();
        s.run("tick 40");
        assertEquals(seen, s.seen("Steve").size());
    }

    @Test
    void aParticleShowsAfterASceneWithoutOne() {
        // The first run has no particle, and only the lines after it are searched for the Heart
        // particle of the second run.
        Session s = recorded().run("Steve /kingscenes", "Steve click 0", "tick 400");
        int before = s.seen("Steve").size();
        s.set("scenes.0.particle", "§4Heart Particle").run("Steve /kingscenes", "Steve click 0", "tick 40");
        assertTrue(s.seen("Steve").subList(before, s.seen("Steve").size()).contains("particle: HEART"));
    }

    @Test
    void aStoppedScenesLegNoLongerMovesTheNextScenesCamera() {
        Session s = recorded().set("scenes.1.name", "Easy").set("scenes.1.world", "world").set("scenes.1.cameraType", "Easy Camera");
        // Scene 1 is an Easy scene with its points at X 30.5, 31.5 and 32.5.
        for (int k = 0; k < 3; k++) s.set("scenes.1." + k + ".x", 30.5 + k).set("scenes.1." + k + ".y", 70.0).set("scenes.1." + k + ".z", 3.5);
        // Scene 0 is stopped 20 ticks into its run, and Easy scene ID 2, key 1, is then played.
        s.run("Steve /kingscenes playkingscene 1 Steve", "tick 20", "Steve /stopkingscene", "tick 10", "Steve /kingscenes playkingscene 2 Steve", "tick 10");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        // Steve is in survival at X 32.5, the Easy scene's last point, so the stopped leg of scene
        // 0 did not move him.
        assertEquals(32.5, s.player("Steve").getLocation().getX());
    }

    @Test
    void sneakingWorksAfterAStopJustAsALegStarts() {
        // The stop at tick 13 comes as a leg starts, and sneaking still works 20 ticks later.
        Session s = recorded().run("Steve /kingscenes playkingscene 1 Steve", "tick 13", "Steve /stopkingscene", "tick 20", "Steve sneak");
        assertTrue(s.player("Steve").isSneaking());
    }

    @Test
    void previewOfASceneWithoutASpeedReachesItsEnd() {
        // With speed removed, the preview still ends within 300 ticks near X 20.
        Session s = new Session().run(CREATE).run(RECORD).set("scenes.0.speed", null).run("Steve hold 4", "Steve use left", "tick 300");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        assertEquals(20, s.player("Steve").getLocation().getX(), 1);
    }

    @Test
    void aPositionSpeedOf0IsRefused() {
        // A speed of 0 for pos2 is refused and no ISpeed is written.
        Session s = recorded().run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 2", "Steve click 29", "Steve click 1 SHIFT_RIGHT",
                "Steve chat 0", "tick 21");
        assertTrue(s.saw("Steve", "The minimum speed required is 1"));
        assertEquals(null, scene("pos2.ISpeed"));
    }

    @Test
    void aPositionPreviewEndsAfterTheGameModeChangedOnTheWay() {
        // Previewing pos1 and then switching to creative on the way still ends in survival, with
        // no armor stand left in the world.
        Session s = recorded().run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 2", "Steve click 29", "Steve click 0 DROP", "tick 25");
        s.player("Steve").setGameMode(GameMode.CREATIVE);
        s.run("tick 150");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).isEmpty());
    }

    @Test
    void aPreviewGoesOnPastPositionsCloserThanTheStandsReach() {
        Session s = new Session().run(CREATE).run(RECORD);
        // pos2 sits just 0.3 blocks along X from pos1, and the preview still ends in survival.
        s.set("scenes.0.pos2.X", CutScene.config.getDouble("scenes.0.pos1.X") + 0.3).set("scenes.0.pos2.Y", CutScene.config.getDouble("scenes.0.pos1.Y"))
                .set("scenes.0.pos2.Z", CutScene.config.getDouble("scenes.0.pos1.Z")).run("Steve hold 4", "Steve use left", "tick 300");
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
    }

    @Test
    void quittingWhileCreatingGivesTheItemsBackOnlyOnce() {
        // Quitting during creation gives the diamonds back at slot 0. The emeralds added after
        // rejoining stay at slot 1 after a second quit, so nothing is handed back twice.
        Session s = new Session().run(CREATE).run("quit Steve", "join Steve op", "Steve give EMERALD 3", "quit Steve", "join Steve op");
        Player steve = s.player("Steve");
        assertEquals(Material.DIAMOND, steve.getInventory().getItem(0).getType());
        assertEquals(Material.EMERALD, steve.getInventory().getItem(1).getType());
    }
}
