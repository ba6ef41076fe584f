/*
 * Drives the collection features through a scripted Session, in which players run commands, click
 * slots, answer chat prompts and let ticks pass, and then checks CutScene.config, open
 * inventories, player state and the messages a player saw. Most tests build on twoScenes, so
 * collection entries point at those two Advanced scenes. IDs typed in chat or commands are one
 * above the config keys they touch: chat ID 2 removes key scenes.1, and playcollection 1 plays
 * collections.0.
 */
package us.zenravio.cutscene.Inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import server.Nbs;
import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class CollectionInventoryTest {

    /** Advanced scenes 1 and 2 (IDs 0 and 1) of about 70 ticks each, at x 10 and x -10. */
    private static Session twoScenes() {
        Session s = new Session();
        // Both keys get the same layout except X, so a test can tell from the player's X alone
        // which scene the camera is at.
        for (int id = 0; id < 2; id++) {
            String p = "scenes." + id;
            double x = id == 0 ? 10 : -10;
            // previewed is true so playback takes the scene, and pos1 teleports and holds for
            // viewDuration 3 before the leg to pos2, three blocks further along X.
            s.set(p + ".cameraType", "Advanced Camera").set(p + ".name", "Tour" + id).set(p + ".world", "world").set(p + ".previewed", true)
                    .set(p + ".pos1.X", x).set(p + ".pos1.Y", 70.0).set(p + ".pos1.Z", 5.0).set(p + ".pos1.pathStyle", "Teleport")
                    .set(p + ".pos1.viewDuration", 3).set(p + ".pos2.X", x + 3).set(p + ".pos2.Y", 70.0).set(p + ".pos2.Z", 5.0);
        }
        return s;
    }

    private static double x(Session s, String name) { return s.player(name).getLocation().getX(); }

    @Test
    void thePaintingCreatesACollectionWhoseScenesAreEditedThroughChat() {
        // Slots 0 and 1 hold the two scenes, and clicking the empty slot 2 and then 13 in the next
        // menu creates the collection stored under key 2.
        Session s = twoScenes().run("join Steve op", "Steve /kingscenes", "tick 46", "Steve click 2", "Steve click 13", "console kingscenes reload");
        assertTrue(CutScene.config.contains("collections.2"));
        s.run("Steve /kingscenes", "tick 46");
        // The new collection shows as an item frame at slot 2, its own key, just as scenes sit at
        // theirs.
        assertEquals(Material.ITEM_FRAME, s.open("Steve").getItem(2).getType());

        s.run("Steve click 2");
        assertEquals("Collection Inventory", s.title("Steve"));
        // Slot 12 asks for an ID to add: chat 2 adds the second scene and chat 1 the first, with
        // 20 ticks between the two rounds.
        s.run("Steve click 12", "Steve chat 2", "tick 20", "Steve click 12", "Steve chat 1", "tick 20");
        // The lore lists the IDs in the order they were added, 2 before 1, and replaceAll strips
        // each § colour pair so plain text is compared.
        assertEquals("[, This collection contains, following cutscene IDs:, , - Cutscene ID #2, - Cutscene ID #1]",
                s.open("Steve").getItem(13).getItemMeta().getLore().toString().replaceAll("§.", ""));
        s.run("Steve click 14", "Steve chat 2", "tick 20");
        assertTrue(s.saw("Steve", "title: Removed!"));
        // Removing chat ID 2 deletes key scenes.1, the entry added first, which shows the
        // one-above offset between chat IDs and keys.
        assertFalse(CutScene.config.contains("collections.2.scenes.1"));

        // Slot 22 leaves the collection, and a right click on its item in the reopened menu
        // deletes the whole collections.2 section.
        s.run("Steve click 22", "Steve /kingscenes", "tick 46", "Steve click 2 RIGHT");
        assertFalse(CutScene.config.contains("collections.2"));
    }

    @Test
    void chatAnswersForWrongCutsceneIds() {
        // Key 3 is an Easy scene, and collections.5 set to true makes a collection with no
        // entries. The answers trace as: 99 names no scene, 4 is key 3 and Easy, 1 is added as key
        // 0, 2 on removal is key 1 which is not in the collection, and x is not a number.
        Session s = twoScenes().set("scenes.3.cameraType", "Easy Camera").set("scenes.3.name", "Intro").set("scenes.3.world", "world")
                .set("collections.5", true).run("join Steve op", "Steve /kingscenes", "tick 46", "Steve click 5", "Steve click 12",
                        "Steve chat 99", "Steve chat 4", "Steve chat 1", "tick 20", "Steve click 14", "Steve chat 2", "Steve chat x");
        assertTrue(s.saw("Steve", "Cutscene ID does not exist!"));
        assertTrue(s.saw("Steve", "Only advanced camera cutscenes can be added."));
        assertTrue(s.saw("Steve", "This collection does not contains this Cutscene ID!"));
        assertTrue(s.saw("Steve", "Couldn't read this number!"));
        assertTrue(CutScene.config.contains("collections.5.scenes.0"));
        // Exactly one entry is left, so none of the refused answers wrote anything.
        assertEquals(1, CutScene.config.getConfigurationSection("collections.5.scenes").getKeys(false).size());
    }

    @Test
    void aCollectionPlaysItsScenesOneAfterAnother() {
        // Both entries of collection 0 are set, and shift-left-clicking slot 0 starts it.
        Session s = twoScenes().set("collections.0.scenes.0", true).set("collections.0.scenes.1", true)
                .run("join Steve op", "Steve /kingscenes", "tick 46", "Steve click 0 SHIFT_LEFT", "tick 40");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
        // After 40 ticks the camera is at X 10, the first scene's pos1.
        assertEquals(10, x(s, "Steve"));
        s.run("tick 80");
        // 80 ticks later the second scene has taken over, at X -10.
        assertEquals(-10, x(s, "Steve"));
        s.run("tick 100");
        // Survival mode 100 ticks later means the collection has ended.
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());

        // The console starts collection ID 1, key 0, for Alex, and 40 ticks later Alex is at the
        // first scene's X 10.
        s.run("join Alex", "console kingscenes playcollection 1 Alex", "tick 40");
        assertEquals(10, x(s, "Alex"));
        // With %player% in Steve's own command, Steve is the one put into spectator mode.
        s.run("Steve /kingscenes playcollection 1 %player%", "tick 40");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
    }

    @Test
    void stopCollectionStopsSceneAndSongAndWrongIdsOrPlayersAreAnswered() {
        // Scene 0 plays this song because song and statusSong are set.
        Nbs.write("Tune", 60);
        Session s = twoScenes().set("scenes.0.song", "Tune").set("scenes.0.statusSong", true).set("collections.0.scenes.0", true)
                .set("collections.0.scenes.1", true).run("join Steve op", "join Alex", "console kingscenes playcollection 1 Alex", "tick 40",
                        "Steve /kingscenes stopcollection Alex", "tick 20");
        assertTrue(s.saw("Steve", "Stopped collection for Alex"));
        // Records how much of the song Alex had heard at the stop, so a later equal count shows
        // the song did not go on.
        long stopped = Nbs.heard(s, "Alex");
        s.run("tick 200");
        assertEquals(GameMode.SURVIVAL, s.player("Alex").getGameMode());
        // Alex ends back at X 0.5, where he stood before the collection, and not at either scene's
        // X.
        assertEquals(0.5, x(s, "Alex"));
        assertEquals(stopped, Nbs.heard(s, "Alex"));

        // ID 9 names key 8, which does not exist, and Bob never joined.
        s.run("Steve /kingscenes playcollection 9 Alex", "Steve /kingscenes playcollection 1 Bob");
        assertTrue(s.saw("Steve", "This collection ID does not exist!"));
        assertTrue(s.saw("Steve", "This player is not online!"));
    }

    @Test
    void stopCollectionCleansUpLikeStopkingscene() {
        // Scene 0 hides chat. Alex can sneak and sees Steve's chat after stopcollection, so the
        // stop undoes these effects the way stopkingscene does.
        Session s = twoScenes().set("scenes.0.statusHideChat", true).set("collections.0.scenes.0", true).set("collections.0.scenes.1", true)
                .run("join Steve op", "join Alex", "console kingscenes playcollection 1 Alex", "tick 40", "Steve /kingscenes stopcollection Alex",
                        "tick 20", "Alex sneak", "Steve chat hello");
        assertTrue(s.player("Alex").isSneaking());
        assertTrue(s.saw("Alex", "hello"));
    }
}
