/*
 * Checks that /kingscenes opens page 1 with a barrel in slot 48 and an arrow in slot 50, that
 * slots 0 to 44 fill with buttons over 45 ticks, and that the arrow opens page 2 while the barrel
 * closes the menu.
 */
package us.zenravio.cutscene.Main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

import server.Session;

class CutSceneTest {

    @Test
    void kingscenesOpensTheMainMenuAndItsPages() {
        Session s = new Session().run("join Steve op", "Steve /kingscenes");
        assertEquals("Kingscenes Page 1", s.title("Steve"));
        Inventory menu = s.open("Steve");
        assertEquals(Material.BARREL, menu.getItem(48).getType());
        assertEquals(Material.ARROW, menu.getItem(50).getType());
        // Right after opening, slot 44 is still empty; the slots fill in over the following ticks.
        assertNull(menu.getItem(44));

        s.run("tick 45");
        for (int slot = 0; slot <= 44; slot++) {
            assertEquals(Material.JUNGLE_BUTTON, menu.getItem(slot).getType(), "slot " + slot);
        }

        s.run("Steve click 50", "tick 5");
        assertEquals("Kingscenes Page 2", s.title("Steve"));
        s.run("Steve click 48", "tick 5");
        // "Crafting" is the title of the player's own inventory view, so the barrel closed the
        // menu.
        assertEquals("Crafting", s.title("Steve"));
    }
}
