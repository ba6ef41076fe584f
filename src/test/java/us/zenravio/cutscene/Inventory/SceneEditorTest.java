/*
 * Tests the Cutscene Editor, which a right click on a scene in the main menu opens. It covers the
 * head at slot 53 that cycles the language stored under Kingscenes.0.language, toggle slots that
 * save booleans under the scene's key, the chat prompt for the chunk loader interval, the particle
 * menu, and how the toggles change playback. Every test starts from editor and reads slot lore
 * through lore.
 */
package us.zenravio.cutscene.Inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.inventory.Inventory;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class SceneEditorTest {

    /** An Advanced scene 0 of three positions, as Advanced creation writes it, and the editor opened on it. */
    static Session editor() {
        Session s = new Session().run("join Steve op").set("scenes.0.cameraType", "Advanced Camera")
                .set("scenes.0.world", "world").set("scenes.0.time", 10).set("scenes.0.onJoinDelay", 1).set("scenes.0.name", "Intro");
        // Writes pos1 to pos3 at X 10.5, 21 and 31.5, all at Y 65 and Z 0.5.
        for (int i = 1; i <= 3; i++) s.set("scenes.0.pos" + i + ".X", 10.5 * i).set("scenes.0.pos" + i + ".Y", 65.0).set("scenes.0.pos" + i + ".Z", 0.5);
        // The right click on slot 0 opens the editor instead of playing the scene, and the extra
        // tick lets it appear before the tests read it.
        return s.run("Steve /kingscenes", "Steve click 0 RIGHT", "tick 1");
    }

    /**
     * Joins the lines with | and strips colours, so contains checks match plain text.
     */
    static String lore(Session s, int slot) { return ChatColor.stripColor(String.join("|", s.open("Steve").getItem(slot).getItemMeta().getLore())); }

    /**
     * Precondition: every slot must hold an item with meta, or getItemMeta throws. A lore line
     * built from a string the language file lacks would show the text null, and the slot number in
     * the message says where.
     */
    static void noNull(Inventory editor) {
        for (int i = 0; i < editor.getSize(); i++) {
            java.util.List<String> lore = editor.getItem(i).getItemMeta().getLore();
            assertFalse(lore != null && lore.toString().contains("null"), "slot " + i);
        }
    }

    @Test
    void editorShowsItsOptionsInTheStoredLanguageAndTheHeadCyclesIt() {
        Session s = editor();
        assertEquals("Cutscene Editor", s.title("Steve"));
        noNull(s.open("Steve"));
        String english = lore(s, 23);
        assertTrue(english.contains(CutScene.preset_lang_english.getString("Chunk.Line2")));

        // Each click on 53 moves one step through English, Spanish and Chinese, so the third click
        // brings back the English lore exactly.
        s.run("Steve click 53");
        assertEquals("Spanish", CutScene.config.getString("Kingscenes.0.language"));
        noNull(s.open("Steve"));
        assertTrue(lore(s, 23).contains(CutScene.preset_lang_spanish.getString("Chunk.Line2")));
        assertNotEquals(english, lore(s, 23));

        s.run("Steve click 53");
        noNull(s.open("Steve"));
        assertTrue(lore(s, 53).contains("Chinese"));
        assertTrue(lore(s, 23).contains(CutScene.preset_lang_chinese.getString("Chunk.Line2")));
        s.run("Steve click 53");
        assertEquals(english, lore(s, 23));
    }

    @Test
    void togglesSaveUnderTheSceneAndTheEditorShowsThem() {
        Session s = editor();
        // Every click flips one option: slot 19 stands for two options by LEFT and RIGHT, and 23
        // RIGHT turns on the smart chunk loader, so eleven clicks set the eleven keys below.
        s.run("Steve click 13", "Steve click 19 LEFT", "Steve click 19 RIGHT", "Steve click 20", "Steve click 24", "Steve click 30",
                "Steve click 28", "Steve click 31", "Steve click 33", "Steve click 34", "Steve click 23 RIGHT");
        for (String key : new String[] {"statusOpenChest", "hideTargetPlayerFromOtherPlayers", "hideOtherPlayersFromTargetPlayer", "playOnce",
                "statusBlindness", "pitchSupport", "statusHideChat", "hideScoreboard", "hideArmorStand", "statusEndlessMode", "statusSmartChunkLoader"}) {
            assertTrue(CutScene.config.getBoolean("scenes.0." + key), key);
        }
        assertTrue(lore(s, 28).contains("Enabled") && lore(s, 34).contains("Enabled") && lore(s, 23).contains("Enabled RIGHT CLICK"));

        // 23 LEFT asks for the loader interval: abc is unreadable, 0 is refused, and 7 is stored
        // and shown as 7s.
        s.run("Steve click 23 LEFT", "Steve chat abc", "Steve chat 0", "Steve chat 7", "tick 20");
        assertTrue(s.saw("Steve", "Could'nt read this number") && s.saw("Steve", "Number has to be above 1"));
        assertEquals(7, CutScene.config.getInt("scenes.0.smartChunkLoaderIntervals"));
        assertTrue(lore(s, 23).contains("7s"));
        // Slot 49 leaves the editor for the first menu page.
        s.run("Steve click 49");
        assertEquals("Kingscenes Page 1", s.title("Steve"));
    }

    @Test
    void theParticleMenuTakesNoChoiceFromThePlayersOwnInventory() {
        // A diamond in Steve's own inventory is clicked after Flame was picked at slot 9, and the
        // stored particle stays Flame.
        Session s = editor().run("Steve give DIAMOND", "Steve click 25", "Steve click 9", "Steve click own 0");
        assertEquals("§6Flame Particle", CutScene.config.getString("scenes.0.particle"));
    }

    @Test
    void playbackHonoursTheToggles() {
        Session s = editor().run("join Alex");
        // The armor stand gives hideArmorStand something to hide.
        ArmorStand stand = Bukkit.getWorld("world").spawn(new Location(Bukkit.getWorld("world"), 5, 64, 5), ArmorStand.class);
        // Turns on blindness, hidden chat, hidden scoreboard, hidden armor stands and hidden other
        // players, then leaves with 49 and plays scene 0.
        s.run("Steve click 24", "Steve click 28", "Steve click 31", "Steve click 33", "Steve click 19 RIGHT", "Steve click 49", "Steve click 0", "tick 20");
        // The blindness option shows up as the DARKNESS effect.
        assertTrue(s.player("Steve").hasPotionEffect(PotionEffectType.DARKNESS));
        assertTrue(s.player("Steve").getHidden().containsAll(java.util.List.of(stand.getUniqueId(), s.player("Alex").getUniqueId())));
        assertNotEquals(Bukkit.getScoreboardManager().getMainScoreboard(), s.player("Steve").getScoreboard());
        s.run("Alex chat hello");
        assertFalse(s.saw("Steve", "<Alex> hello"));

        // After 300 ticks the scene is over, so chat, visibility and the main scoreboard are all
        // back.
        s.run("tick 300", "Alex chat again");
        assertTrue(s.saw("Steve", "<Alex> again"));
        assertTrue(s.player("Steve").getHidden().isEmpty());
        assertEquals(Bukkit.getScoreboardManager().getMainScoreboard(), s.player("Steve").getScoreboard());
    }
}
