/*
 * Checks that the main menu puts each scene and collection at the slot equal to its key, with an
 * item and lore that depend on the camera type, that a scene saved without world or camera type is
 * upgraded with chat notices, and that keys past the first page move to page 2. A page holds slots
 * 0 to 44: slot 44 is empty, and key 50 shows at slot 5 of page 2 because 50 - 45 = 5.
 */
package us.zenravio.cutscene.Inventory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class MainMenuTest {

    @Test
    void menuShowsScenesAndCollectionsAtTheirIdAndUpgradesOldScenes() {
        Session s = new Session().run("join Steve op")
                .set("scenes.3.name", "Intro").set("scenes.3.world", "world").set("scenes.3.cameraType", "Easy Camera").set("scenes.3.time", 2.5)
                .set("scenes.7.name", "Adv").set("scenes.7.world", "world").set("scenes.7.cameraType", "Advanced Camera")
                .set("scenes.9.name", "Old").set("scenes.50.name", "Later").set("scenes.50.world", "world")
                .set("scenes.50.cameraType", "Easy Camera").set("collections.10.scenes.0", 3);
        s.run("Steve /kingscenes", "tick 1");
        Inventory menu = s.open("Steve");
        assertEquals(Material.DIAMOND, menu.getItem(3).getType());
        assertEquals("§e➨ §6Intro", menu.getItem(3).getItemMeta().getDisplayName());
        String lore = String.join("|", menu.getItem(3).getItemMeta().getLore());
        // The lore shows ID 4 for key 3, the one-above ID, next to the world, the camera type and
        // the time of 2.5 seconds.
        assertTrue(lore.contains("World: §aworld") && lore.contains("§bEasy Camera") && lore.contains("§a§l4") && lore.contains("§a2.5s"), lore);
        assertEquals(Material.PLAYER_HEAD, menu.getItem(7).getType());
        assertEquals(Material.ITEM_FRAME, menu.getItem(10).getType());
        // Slot 0 holds a jungle button even though no scene has key 0.
        assertEquals(Material.JUNGLE_BUTTON, menu.getItem(0).getType());
        assertNull(menu.getItem(44));

        // Scene 9 only had a name, and by tick 2 it has been given world "world" and Easy Camera.
        s.run("tick 2");
        assertTrue(s.saw("Steve", "Found a Cutscene from an older version."));
        assertEquals("world", CutScene.config.getString("scenes.9.world"));
        assertEquals("Easy Camera", CutScene.config.getString("scenes.9.cameraType"));
        s.run("tick 20");
        assertTrue(s.saw("Steve", "SUCCESS! Your Cutscene got updated"));

        // Slot 50 is outside the 45 scene slots and opens page 2.
        s.run("Steve /kingscenes", "Steve click 50");
        assertEquals("Kingscenes Page 2", s.title("Steve"));
        assertEquals("§e➨ §6Later", s.open("Steve").getItem(5).getItemMeta().getDisplayName());
    }
}
