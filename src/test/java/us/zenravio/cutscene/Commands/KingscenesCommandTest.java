/*
 * Exercises the kingscenes command and its sibling commands through a scripted console: help and
 * tab completion, reload, the data toggle and the admin welcome. It also covers playing and
 * stopping scenes by menu ID, rejoining after quitting mid-scene, and the API entry point. Most
 * tests start from scenes, which seeds an Easy scene in config slot 0 and an Advanced one in slot
 * 1; the IDs used in commands are one higher. Assertions read chat lines a player saw, the server
 * log, the config on disk or in memory, and the world's armor stands.
 */
package us.zenravio.cutscene.Commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.API.CutSceneAPI;
import us.zenravio.cutscene.Main.CutScene;

class KingscenesCommandTest {

    /** Easy scene ID 1 (frames from 10.5 70 10.5) and Advanced scene ID 2 (from 20.5 70 20.5, 100 blocks long). */
    private static Session scenes(String... lines) {
        Session s = new Session().set("scenes.0.name", "Intro").set("scenes.0.world", "world").set("scenes.0.cameraType", "Easy Camera")
                .set("scenes.1.name", "Tour").set("scenes.1.world", "world").set("scenes.1.cameraType", "Advanced Camera");
        for (int i = 0; i < 2; i++) {
            s.set("scenes.0." + i + ".x", 10.5 + i).set("scenes.0." + i + ".y", 70.0).set("scenes.0." + i + ".z", 10.5);
            s.set("scenes.1.pos" + (i + 1) + ".X", 20.5 + 100 * i).set("scenes.1.pos" + (i + 1) + ".Y", 70.0).set("scenes.1.pos" + (i + 1) + ".Z", 20.5);
        }
        return s.run(lines);
    }

    /**
     * Reads config.yml afresh from the session folder, so it sees only what the plug-in has saved,
     * not unsaved in-memory changes.
     */
    private static YamlConfiguration onDisk(Session s) {
        return YamlConfiguration.loadConfiguration(new File(s.dir, "plugins/CutScene/config.yml"));
    }

    private static double x(Session s, String name) { return s.player(name).getLocation().getX(); }

    @Test
    void helpAndTabCompletion() {
        Session s = new Session().run("join Steve op", "Steve /kingscenes help");
        assertTrue(s.saw("Steve", "/kingscenes playkingscene <cutsceneID> <player> - Plays a cutscene."));
        s.seen("Steve").clear();
        // playkingscene without its player argument answers with the help text.
        s.run("Steve /kingscenes playkingscene 1");
        assertTrue(s.saw("Steve", "/kingscenes reload - Reloads the config."));

        // Each tab line is the typed buffer: a trailing space asks for the first argument, and the
        // css completion filters sound names by the typed prefix.
        s.run("Steve tab kingscenes ", "Steve tab kingscenes re", "Steve tab kingscenes-css ENTITY_PLAYER_L");
        assertTrue(s.logged("completions: [playkingscene, recalculateduration, stopkingscene, reload, help]"));
        assertTrue(s.logged("completions: [recalculateduration, reload]"));
        assertTrue(s.logged("ENTITY_PLAYER_LEVELUP"));
    }

    @Test
    void reloadReadsTheConfigFileAgain() throws Exception {
        Session s = scenes("join Steve op");
        // Saving first puts the seeded scenes on disk, so the edited file still holds both scenes
        // when it is reloaded.
        CutScene.plugin.saveConfig();
        File file = new File(s.dir, "plugins/CutScene/config.yml");
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Intro", "Prologue"));
        s.run("Steve /kingscenes reload", "Steve /kingscenes", "tick 45");
        assertTrue(s.saw("Steve", "Reloaded the config!"));
        assertEquals("§e➨ §6Prologue", s.open("Steve").getItem(0).getItemMeta().getDisplayName());

        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("Tour", "Journey"));
        // The console can reload too; this time the test checks the in-memory config directly.
        s.run("console kingscenes reload");
        assertTrue(s.logged("Reloaded the config!"));
        assertEquals("Journey", CutScene.config.getString("scenes.1.name"));
    }

    @Test
    void dataFlipsSendDataAndSavesIt() {
        Session s = new Session().run("join Steve op", "Steve /kingscenes data");
        // Each default is the opposite of the expected value, so a missing key fails the check:
        // the first toggle writes false, the second true.
        assertFalse(onDisk(s).getBoolean("Kingscenes.0.sendData", true));
        s.run("Steve /kingscenes data");
        assertTrue(onDisk(s).getBoolean("Kingscenes.0.sendData", false));
    }

    @Test
    void dataNeedsThePermission() {
        Session s = new Session().run("join Alex", "Alex /kingscenes data");
        // Without permission, nothing is written, and the key on disk is still true.
        assertTrue(onDisk(s).getBoolean("Kingscenes.0.sendData", false));
    }

    @Test
    void adminWelcomeUntilReadThisIsClicked() {
        Session s = new Session().run("join Steve op");
        assertTrue(s.saw("Steve", "Only Admins can see this!"));
        // The clickable part runs /readthiskingscenes, which stores notification as true; that
        // stops the message on later joins.
        assertTrue(s.saw("Steve", "{click: /readthiskingscenes}"));
        s.run("Steve /readthiskingscenes");
        assertTrue(s.saw("Steve", "This message won't show up again!"));
        assertTrue(onDisk(s).getBoolean("Kingscenes.0.notification"));

        s.seen("Steve").clear();
        s.run("quit Steve", "join Steve op");
        assertFalse(s.saw("Steve", "Only Admins"));
    }

    @Test
    void playkingscenePlaysTheSceneWithTheMenuId() {
        Session s = scenes("join Steve op", "join Alex", "Steve /playkingscene 1", "console playkingscene 1 Alex");
        // The Easy scene puts each player on its first frame at once, before any tick passes.
        assertEquals(10.5, x(s, "Steve"));
        assertEquals(10.5, x(s, "Alex"));
        // The Advanced scene needs some ticks before the player is in spectator mode; both the
        // player form and the console form of the command are used.
        s.run("tick 10", "Steve /kingscenes playkingscene 2 Alex", "console kingscenes playkingscene 2 Steve", "tick 15");
        assertEquals(GameMode.SPECTATOR, s.player("Alex").getGameMode());
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
    }

    @Test
    void playkingsceneAnswersUnknownIdsOfflinePlayersAndNonNumbers() {
        Session s = scenes("join Steve op", "Steve /playkingscene 3", "Steve /kingscenes playkingscene 1 Bob",
                "Steve /kingscenes playkingscene abc Steve", "console kingscenes playkingscene abc Steve");
        assertTrue(s.saw("Steve", "Cutscene #3 could not be found!"));
        assertTrue(s.saw("Steve", "This player is not online!"));
        // A non-number ID gets the same answer from a player or the console, with no internal
        // error.
        assertTrue(s.saw("Steve", "Cutscene slot has to be a number."));
        assertTrue(s.logged("Cutscene slot has to be a number."));
        assertFalse(s.logged("internal error"));
    }

    @Test
    void stopkingsceneEndsTheCutscene() {
        // The move to x 5 gives a return position that differs from every scene position.
        Session s = scenes("join Steve op", "Steve move 5 64 5", "Steve /playkingscene 2", "tick 15");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
        // %player% as the name stops the scene for the sender.
        s.run("Steve /kingscenes stopkingscene %player%", "tick 10");
        assertTrue(s.saw("Steve", "Stopped the Kingscene for yourself!"));
        assertEquals(GameMode.SURVIVAL, s.player("Steve").getGameMode());
        assertEquals(5.0, x(s, "Steve"));
        // Stopping restores survival mode and the position from before the scene, and removes
        // every armor stand.
        assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).isEmpty());
    }

    @Test
    void stopkingsceneAnswersPlayersNotInACutsceneAndUnknownNames() {
        Session s = new Session().run("join Steve op", "Steve /stopkingscene", "Steve /kingscenes stopkingscene Bob");
        assertTrue(s.saw("Steve", "You are currently not in a Kingscene!"));
        assertTrue(s.saw("Steve", "Couldn't retrieve this player's data."));
    }

    @Test
    void quittingInACutsceneRejoinsInTheGameModeFromBefore() {
        Session s = scenes("join Steve op");
        // Switching to creative first proves that the stored game mode is restored after
        // rejoining, rather than the default survival.
        s.player("Steve").setGameMode(GameMode.CREATIVE);
        s.run("Steve /playkingscene 2", "tick 15", "quit Steve", "tick 10", "join Steve op", "tick 10");
        assertEquals(GameMode.CREATIVE, s.player("Steve").getGameMode());
        assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).isEmpty());
    }

    @Test
    void quittingInACutsceneRejoinsAtTheStartLocation() {
        Session s = scenes("join Steve op", "Steve move 5 64 5", "Steve /playkingscene 2", "tick 15", "quit Steve", "tick 10", "join Steve op");
        assertEquals(5.0, x(s, "Steve"));
    }

    @Test
    void anotherPluginPlaysACutsceneThroughTheApi() {
        Session s = scenes("join Steve op");
        // The plug-in object itself implements the API, so a caller casts what the plugin manager
        // returns for the name CutScene.
        CutSceneAPI api = (CutSceneAPI) Bukkit.getPluginManager().getPlugin("CutScene");
        api.playKingscene(s.player("Steve"), 2, true);
        s.run("tick 15");
        assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode());
    }
}
