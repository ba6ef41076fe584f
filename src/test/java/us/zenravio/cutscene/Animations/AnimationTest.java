/*
 * Drives the start-animation menu and plays each start animation in front of an Easy scene and an
 * Advanced scene, using a scripted server session. scene seeds config slot 0 and joins an
 * operator; the tests then open menus, click items and advance ticks. The checks cover the saved
 * config value, blocked movement while an animation runs, and the armor stands it spawns and later
 * removes. They also cover the sound it plays and the switch to spectator after a delay that
 * differs per animation.
 */
package us.zenravio.cutscene.Animations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Inventory.AnimationInventory;
import us.zenravio.cutscene.Main.CutScene;

class AnimationTest {

    /** A scene in slot 0 with the given start animation: Advanced with three positions, or Easy with 40 frames. */
    static Session scene(boolean advanced, String animation) {
        Session s = new Session();
        if (!advanced) {
            // Frames step 0.2 blocks along x from 1.5, so the 40 frames span x 1.5 to 9.3.
            for (int i = 0; i < 40; i++) s.set("scenes.0." + i + ".x", 1.5 + i * 0.2).set("scenes.0." + i + ".y", 64.5).set("scenes.0." + i + ".z", 0.5);
        }
        s.set("scenes.0.cameraType", advanced ? "Advanced Camera" : "Easy Camera").set("scenes.0.world", "world").set("scenes.0.time", 11.9)
                .set("scenes.0.name", "Scene1").set("scenes.0.previewed", true).set("scenes.0.onJoinDelay", 1).set("scenes.0.speed", 1)
                .set("scenes.0.startAnimation", animation);
        // The positions are at x 10, 20 and 30. The loop condition includes advanced, so the body
        // never runs for Easy scenes.
        for (int i = 1; advanced && i <= 3; i++) {
            s.set("scenes.0.pos" + i + ".X", 10.0 * i).set("scenes.0.pos" + i + ".Y", 65.0).set("scenes.0.pos" + i + ".Z", 0.0);
        }
        return s.run("join Steve op");
    }

    /**
     * Counts every cancelled-move notice in the server's printed log.
     */
    static long cancelledMoves() { return Bukkit.getServer().printed.stream().filter(l -> l.contains("the move was cancelled")).count(); }

    static int stands() { return Bukkit.getWorld("world").getEntitiesByClass(ArmorStand.class).size(); }

    @Test
    void animationMenuSavesMarksAndRemovesTheStartAnimation() {
        // A right-click on slot 0 leads to the Cutscene Editor, and slot 16 there opens the
        // chooser that the title check confirms.
        Session s = scene(true, null).run("Steve /kingscenes", "tick 45", "Steve click 0 RIGHT", "tick 5", "Steve click 16");
        assertEquals("Choose an animation", s.title("Steve"));
        // Slots 9 to 14 hold the six animations. Each click must both mark that item and store its
        // name, without the marker, as the start animation.
        for (int slot = 9; slot <= 14; slot++) {
            s.run("Steve click " + slot);
            String name = s.open("Steve").getItem(slot).getItemMeta().getDisplayName();
            assertTrue(name.endsWith(AnimationInventory.AlreadySelectedString), name);
            assertEquals(name.replace(AnimationInventory.AlreadySelectedString, ""), CutScene.config.getString("scenes.0.startAnimation"));
        }
        // Slot 48 resets the choice to None, and slot 50 returns to the editor.
        s.run("Steve click 48");
        assertEquals("None", CutScene.config.getString("scenes.0.startAnimation"));
        s.run("Steve click 50");
        assertEquals("Cutscene Editor", s.title("Steve"));
    }

    @Test
    void eachAnimationPlaysBeforeTheCameraInEasyAndAdvancedScenes() {
        String[] names = {AnimationInventory.RunItBackString, AnimationInventory.ContinuumRiftString, AnimationInventory.CursedPathString,
                AnimationInventory.HappyBirthdayString, AnimationInventory.GoblinAttackString, AnimationInventory.BombAlertString};
        String[] sounds = {"ENTITY_EGG_THROW", "BLOCK_NOTE_BLOCK_HARP", "BLOCK_LADDER_STEP", "BLOCK_NOTE_BLOCK_HAT", "ENTITY_CHICKEN_HURT", "ENTITY_TNT_PRIMED"};
        // These are the ticks from the click on slot 0 until spectator mode, in the same order as
        // names.
        int[] advancedDelay = {10, 70, 80, 67, 70, 60};
        int[] easyDelay = {0, 70, 60, 70, 70, 60};
        for (boolean advanced : new boolean[] {true, false}) {
            for (int a = 0; a < names.length; a++) {
                String what = names[a] + (advanced ? " advanced" : " easy");
                int delay = (advanced ? advancedDelay : easyDelay)[a];
                Session s = scene(advanced, names[a]).run("Steve /kingscenes", "tick 45", "Steve click 0", "tick 15", "Steve move 3 70 3");
                // The first animation leaves the move alone; every other one cancels exactly one
                // move and has more than one stand in the world.
                assertEquals(a == 0 ? 0 : 1, cancelledMoves(), what);
                assertTrue(a == 0 || stands() > 1, what);
                // For a delay of 70: the 15 ticks before the move plus 52 here put the check 67
                // ticks after the click, still before spectator mode. The next 8 ticks reach 75,
                // after it. Delays of 18 or less get only the second check.
                if (delay > 18) {
                    s.run("tick " + (delay - 18));
                    assertNotEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode(), what);
                }
                s.run("tick 8");
                assertEquals(GameMode.SPECTATOR, s.player("Steve").getGameMode(), what);
                // After 400 more ticks, all stands must be gone, the player must have heard the
                // animation's sound, and no log line may contain threw.
                s.run("tick 400");
                assertEquals(0, stands(), what);
                assertTrue(s.saw("Steve", "sound: " + sounds[a]), what);
                assertFalse(s.logged("threw"), what);
            }
        }
    }
}
