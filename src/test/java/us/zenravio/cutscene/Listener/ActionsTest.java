/*
 * Tests the actions menu of a scene: making each action kind through clicks and chat prompts,
 * limits on when an action fires, editing and deleting actions, and which actions fire during
 * Advanced and Easy playback. An action is stored under scenes.0.<kind>ID<n>, where n is the menu
 * slot it fills, so the first new action is ID3 and the next ones count up. Playback checks read
 * the lines Session records, such as "title: ..." or "particle: ...".
 */
package us.zenravio.cutscene.Listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class ActionsTest {

    /** An Advanced scene 0 of three positions and 10 seconds, as Advanced creation writes it, with its actions menu open. */
    static Session actions() {
        Session s = new Session().run("join Steve op").set("scenes.0.cameraType", "Advanced Camera")
                .set("scenes.0.world", "world").set("scenes.0.time", 10).set("scenes.0.onJoinDelay", 1).set("scenes.0.name", "Intro");
        for (int i = 1; i <= 3; i++) s.set("scenes.0.pos" + i + ".X", 10.5 * i).set("scenes.0.pos" + i + ".Y", 65.0).set("scenes.0.pos" + i + ".Z", 0.5);
        // Slot 22 in the editor opens the actions menu, and the 65 ticks come before any clicks on
        // it.
        return s.run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 1", "Steve click 22", "tick 65");
    }

    @Test
    void eachKindIsMadeThroughItsPromptsAndShownAtItsSlot() {
        // Seven rounds fill slots 3 to 9 in order, one per kind, with 90 ticks after each. In the
        // title round, &aHello is stored with § colour codes, %empty% leaves the second line blank
        // and 2 is the entrance second. The command round picks CONSOLE with /subperform before
        // the command text, and the sound round makes its choice in a second menu before its
        // timing.
        Session s = actions().run("Steve click 3", "Steve click 9", "Steve chat &aHello", "Steve chat %empty%", "Steve chat 2", "tick 90",
                "Steve click 4", "Steve click 10", "Steve chat Hi there", "Steve chat 1", "tick 90",
                "Steve click 5", "Steve click 14", "Steve /subperform CONSOLE", "Steve chat say hi %player%", "Steve chat 3", "tick 90",
                "Steve click 6", "Steve click 13", "Steve chat 4", "tick 90", "Steve click 7", "Steve click 12", "Steve chat 5", "tick 90",
                "Steve click 8", "Steve click 15", "Steve chat Bar", "tick 1", "Steve chat 6", "tick 90",
                "Steve click 9", "Steve click 16", "Steve click 14", "Steve chat 7", "tick 90");
        assertEquals("§aHello", CutScene.config.getString("scenes.0.titleID3.titleLine1"));
        assertEquals(2, CutScene.config.getInt("scenes.0.titleID3.titleEntrance"));
        assertEquals("Hi there", CutScene.config.getString("scenes.0.sendMessageID4.sendMessage"));
        assertEquals("CONSOLE", CutScene.config.getString("scenes.0.commandID5.performingInstance"));
        assertEquals("say hi %player%", CutScene.config.getString("scenes.0.commandID5.command"));
        assertEquals(4, CutScene.config.getInt("scenes.0.createExplosionID6.createExplosionEntrance"));
        assertEquals(5, CutScene.config.getInt("scenes.0.createLightningID7.createLightningEntrance"));
        assertEquals(6, CutScene.config.getInt("scenes.0.actionBarID8.actionBarEntrance"));
        assertEquals(7, CutScene.config.getInt("scenes.0.soundID9.soundEntrance"));
        // The item types follow the order the actions were made, from slot 3 onward.
        Material[] kinds = {Material.PAPER, Material.OAK_SIGN, Material.COMMAND_BLOCK, Material.END_CRYSTAL, Material.PRISMARINE_SHARD, Material.BLAZE_ROD, Material.JUKEBOX};
        for (int i = 0; i < kinds.length; i++) assertEquals(kinds[i], s.open("Steve").getItem(3 + i).getType());
        // An unused slot such as 20 shows one of two red terracotta types.
        Material free = s.open("Steve").getItem(20).getType();
        assertTrue(free == Material.RED_GLAZED_TERRACOTTA || free == Material.RED_TERRACOTTA);
    }

    @Test
    void timingsOutOfRangeOrUnreadableGetAnswersAndPositionsNeedAnAdvancedScene() {
        // For a 10-second scene the timing range is 0 to 10: 11 is out of range, boom is
        // unreadable, and 10 is accepted as the upper bound.
        Session s = actions().run("Steve click 3", "Steve click 13", "Steve chat 11", "Steve chat boom", "Steve chat 10", "tick 90");
        assertTrue(s.saw("Steve", "Number has to be between 0s - 10s") && s.saw("Steve", "Could'nt read this number! :/ (boom)"));
        assertEquals(10, CutScene.config.getInt("scenes.0.createExplosionID3.createExplosionEntrance"));

        // Slot 30 switches to timing by position, and with three positions only 1 and 2 are
        // accepted, so 3 is refused and 2 is stored as commandEntrancePosition.
        s.run("Steve click 4", "Steve click 30", "Steve click 14", "Steve /subperform PLAYER", "Steve chat kingscenes help", "Steve chat 3", "Steve chat 2", "tick 1");
        assertTrue(s.saw("Steve", "Number has to be between 1 - 2"));
        assertEquals(2, CutScene.config.getInt("scenes.0.commandID4.commandEntrancePosition"));

        // Once the scene is Easy, timing by position is refused.
        s.set("scenes.0.cameraType", "Easy Camera").run("tick 90", "Steve click 5", "Steve click 30");
        assertTrue(s.saw("Steve", "This option only works for the advanced camera."));
    }

    @Test
    void theNpcActionTakesASceneWithoutCameraTypeAsEasy() {
        // With cameraType removed, the NPC option at slot 11 is refused as for an Easy scene.
        Session s = actions().run("Steve click 3").set("scenes.0.cameraType", null).run("Steve click 11");
        assertTrue(s.saw("Steve", "This feature is only available for Advanced Cameras! :/"));
    }

    @Test
    void theSoundMenusArrowEndsTheSoundChoice() {
        // The arrow at slot 31 leaves the sound menu without a choice, so slot 3 stays free and
        // later takes the explosion.
        Session s = actions().run("Steve click 3", "Steve click 16", "Steve click 31", "tick 65", "Steve click 3", "Steve click 13", "Steve chat 4", "tick 90");
        assertEquals(4, CutScene.config.getInt("scenes.0.createExplosionID3.createExplosionEntrance"));
        assertNull(CutScene.config.getString("scenes.0.soundID3"));
    }

    @Test
    void aCustomSoundSentWithoutANameIsCancelled() {
        // A left click on the existing sound at slot 3 asks for a custom sound, and
        // /kingscenes-css with no name gets both refusal lines.
        Session s = actions().set("scenes.0.soundID3.sound", "§ePling").set("scenes.0.soundID3.soundEntrance", 1)
                .run("Steve click 49", "Steve click 22", "tick 65", "Steve click 3 LEFT", "Steve /kingscenes-css");
        assertTrue(s.saw("Steve", "This sound does not exist!") && s.saw("Steve", "Process cancelled!"));
    }

    @Test
    void positionTimingsCountOnlyThePositionsOnceATransitionIsChosen() {
        // With a transition set, the prompt shows a range of 0 - 2, then answers 3 with the 1 - 2
        // message and stores nothing.
        Session s = actions().set("scenes.0.positionTransition", "§aFlow")
                .run("Steve click 3", "Steve click 30", "Steve click 10", "Steve chat Hi there", "Steve chat 3");
        assertTrue(s.saw("Steve", "between 0 - 2") && s.saw("Steve", "Number has to be between 1 - 2"));
        assertNull(CutScene.config.getString("scenes.0.sendMessageID3.sendMessageEntrancePosition"));
    }

    @Test
    void aTitleTakesItsStayActionsAreDeletedAndSoundsCustomised() {
        Session s = actions().set("scenes.0.titleID3.titleLine1", "Hi").set("scenes.0.titleID3.titleEntrance", 1)
                .set("scenes.0.soundID4.sound", "§ePling").set("scenes.0.soundID4.soundEntrance", 1).run("Steve click 49", "Steve click 22", "tick 65");
        // A left click on a title asks for its stay time, stored as titleStay.
        s.run("Steve click 3 LEFT", "Steve chat 4", "tick 90");
        assertEquals(4, CutScene.config.getInt("scenes.0.titleID3.titleStay"));
        // A left click on a sound asks for a custom sound, and an unknown name such as NOPE is
        // refused.
        s.run("Steve click 4 LEFT", "Steve /kingscenes-css NOPE");
        assertTrue(s.saw("Steve", "This sound does not exist!"));
        // After the editor is reopened, a known sound name is stored as given.
        s.run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 1", "Steve click 22", "tick 65", "Steve click 4 LEFT", "Steve /kingscenes-css ENTITY_CAT_HISS");
        assertEquals("ENTITY_CAT_HISS", CutScene.config.getString("scenes.0.soundID4.sound"));
        // A right click on an action deletes its whole section.
        s.run("tick 65", "Steve click 3 RIGHT");
        assertNull(CutScene.config.getString("scenes.0.titleID3"));
    }

    @Test
    void advancedScenesFireTheirActionsAtTheirSecondOrPosition() {
        // Second-timed actions come from the Entrance keys and position-timed ones from the
        // EntrancePosition keys. The command at position 2 stops the scene, and running kingscenes
        // help as PLAYER prints the help line checked below.
        Session s = actions().set("scenes.0.titleID3.titleLine1", "Hello").set("scenes.0.titleID3.titleLine2", "%empty%").set("scenes.0.titleID3.titleEntrance", 1)
                .set("scenes.0.commandID4.command", "kingscenes stopkingscene %player%").set("scenes.0.commandID4.commandEntrancePosition", 2)
                .set("scenes.0.commandID5.command", "kingscenes help").set("scenes.0.commandID5.performingInstance", "PLAYER").set("scenes.0.commandID5.commandEntrancePosition", 1)
                .set("scenes.0.soundID6.sound", "§eFirework").set("scenes.0.soundID6.soundEntrance", 1)
                .set("scenes.0.sendMessageID7.sendMessage", "Hi there").set("scenes.0.sendMessageID7.sendMessageEntrancePosition", 1)
                .set("scenes.0.createLightningID8.createLightningEntrance", 1).set("scenes.0.actionBarID9.message", "Bar").set("scenes.0.actionBarID9.actionBarEntrance", 1)
                .set("scenes.0.createExplosionID10.createExplosionEntrancePosition", 1).run("Steve /kingscenes", "Steve click 0", "tick 30");
        // After 30 ticks the title has appeared, and its %empty% second line shows as blank text.
        assertTrue(s.saw("Steve", "title: Hello | ") && !s.saw("Steve", "%empty%"));
        // The §eFirework choice plays as ENTITY_FIREWORK_ROCKET_LAUNCH.
        assertTrue(s.saw("Steve", "sound: ENTITY_FIREWORK_ROCKET_LAUNCH") && s.saw("Steve", "lightning:") && s.saw("Steve", "actionbar: Bar"));
        s.run("tick 300");
        // The position-timed message, help command and explosion have all fired, the explosion as
        // the EXPLOSION_HUGE particle.
        assertTrue(s.saw("Steve", "Hi there") && s.saw("Steve", "Opens the main inventory.") && s.saw("Steve", "particle: EXPLOSION_HUGE"));
        // The log line shows that the command at position 2 ended the scene.
        assertTrue(s.logged("Stopped the cutscene for: Steve"));
    }

    @Test
    void easyScenesFireOnlyTheKindsTheirPlaybackReads() {
        Session s = new Session().run("join Steve op").set("scenes.0.cameraType", "Easy Camera").set("scenes.0.world", "world").set("scenes.0.time", 2)
                .set("scenes.0.titleID1.titleLine1", "Hello").set("scenes.0.titleID1.titleEntrance", 1)
                .set("scenes.0.sendMessageID2.sendMessage", "Hi there").set("scenes.0.commandID3.command", "kingscenes help")
                .set("scenes.0.actionBarID4.message", "Bar").set("scenes.0.createExplosionID5.createExplosionEntrance", 1)
                .set("scenes.0.createLightningID6.createLightningEntrance", 1).set("scenes.0.soundID7.sound", "§eFirework").set("scenes.0.soundID7.soundEntrance", 1);
        // Easy scenes keep their points under keys 0, 1 and 2 with lowercase x, y and z, unlike
        // the pos1.X keys of Advanced scenes.
        for (int i = 0; i < 3; i++) s.set("scenes.0." + i + ".x", 1.5 + i).set("scenes.0." + i + ".y", 64.0).set("scenes.0." + i + ".z", 1.5);
        s.run("Steve /kingscenes", "Steve click 0", "tick 60");
        assertTrue(s.saw("Steve", "title: Hello") && s.saw("Steve", "chat: Hi there") && s.saw("Steve", "Opens the main inventory."));
        assertTrue(s.saw("Steve", "actionbar: Bar") && s.saw("Steve", "particle: EXPLOSION_HUGE"));
        // Even with every kind set, Easy playback fires neither lightning nor sound.
        assertFalse(s.saw("Steve", "lightning:") || s.saw("Steve", "FIREWORK"));
    }
}
