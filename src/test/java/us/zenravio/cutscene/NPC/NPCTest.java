/*
 * Tests making, editing, saving and playing Citizens NPCs in Advanced scenes. The scene helper
 * writes scene 0 with three positions, chooseAnAction walks the editor to the action menu, and
 * created uses the sword tool to make Bob; NPC data lands under scenes.0.npc<name>. Since the
 * Citizens registry outlives a Session, spawned only returns an NPC whose entity is in the current
 * server. Playback tests count ticks from the play click to check when an NPC appears, walks its
 * path goals and is removed.
 */
package us.zenravio.cutscene.NPC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.trait.SkinTrait;
import server.Session;
import us.zenravio.cutscene.Main.CutScene;

class NPCTest {

    /** An Advanced scene in slot 0 with three positions, as the Advanced Camera saves it. */
    static Session scene(String cameraType) {
        // With time 11.9 the entrance prompt accepts seconds 0 to 11, as
        // nameAndEntranceAnswersAreChecked expects.
        Session s = new Session().set("scenes.0.cameraType", cameraType).set("scenes.0.world", "world")
                .set("scenes.0.time", 11.9).set("scenes.0.name", "Scene1").set("scenes.0.previewed", true).set("scenes.0.onJoinDelay", 1)
                .set("scenes.0.speed", 1).set("scenes.0.statusSpinFade", true);
        for (int i = 1; i <= 3; i++) {
            s.set("scenes.0.pos" + i + ".X", 10.0 * i).set("scenes.0.pos" + i + ".Y", 65.0).set("scenes.0.pos" + i + ".Z", 0.0)
                    .set("scenes.0.pos" + i + ".Pitch", 0.0).set("scenes.0.pos" + i + ".Yaw", 0.0);
        }
        return s.run("join Steve op");
    }

    /** Opens "Choose An Action" from the scene editor's Manage actions. */
    static Session chooseAnAction(Session s) {
        // Each tick count lets the next screen open before the following click; 130 ticks pass
        // before the action menu takes its click.
        return s.run("Steve /kingscenes", "tick 45", "Steve click 0 RIGHT", "tick 5", "Steve click 22", "tick 130", "Steve click 3", "tick 2");
    }

    /** The NPC tools, a preview NPC named Bob made at 5 64 5 to appear at second 3. */
    static Session created() {
        // A right-click with the sword held in hotbar slot 0 at 5 64 5 starts the prompts: name
        // Bob, then second 3.
        return chooseAnAction(scene("Advanced Camera")).run("Steve click 11", "Steve move 5 64 5", "Steve use right", "tick 2",
                "Steve chat Bob", "tick 15", "Steve chat 3", "tick 5");
    }

    /** The NPC spawned in this session's server (the registry outlives a session). */
    static NPC spawned() {
        for (NPC npc : CitizensAPI.getNPCRegistry()) {
            // An NPC left from an earlier session can still be in the registry; checking its
            // entity against this server's list skips it.
            if (npc.isSpawned() && Bukkit.getServer().getEntities().contains(npc.getEntity())) return npc;
        }
        return null;
    }

    static Location at(NPC npc) { return npc.getEntity().getLocation(); }

    @Test
    void createNpcHeadClosesTheMenuAndHandsOutTheTools() {
        Session s = chooseAnAction(scene("Advanced Camera")).run("Steve click 11");
        assertEquals("Crafting", s.title("Steve"));
        assertTrue(s.saw("Steve", "NPC Creation tools applied."));
        // The tools run from the sword in hotbar slot 0 to the golden axe in slot 8.
        assertEquals(Material.IRON_SWORD, s.player("Steve").getInventory().getItem(0).getType());
        assertEquals(Material.GOLDEN_AXE, s.player("Steve").getInventory().getItem(8).getType());
    }

    @Test
    void createNpcHeadIsRefusedOutsideAdvancedScenes() {
        Session s = chooseAnAction(scene("Easy Camera")).run("Steve click 11");
        assertTrue(s.saw("Steve", "This feature is only available for Advanced Cameras! :/"));
        assertNull(s.player("Steve").getInventory().getItem(0));
    }

    @Test
    void swordAsksNameAndSecondThenSavesTheNpcAndShowsAPreview() {
        Session s = created();
        assertEquals("Bob", CutScene.config.getString("scenes.0.npcBob.name"));
        assertEquals(5.0, CutScene.config.getDouble("scenes.0.npcBob.x"));
        assertEquals(3, CutScene.config.getInt("scenes.0.npcBob.npcEntrance"));
        assertTrue(s.saw("Steve", "NPC will appear at second: 3"));
        assertEquals(5.0, at(spawned()).getX());
    }

    @Test
    void nameAndEntranceAnswersAreChecked() {
        // Bob already exists, so "Bob" is refused; "Ann" passes, then 12 is above 11 and "soon" is
        // no number, so no NPC spawns.
        Session s = chooseAnAction(scene("Advanced Camera").set("scenes.0.npcBob.name", "Bob"))
                .run("Steve click 11", "Steve use right", "tick 2", "Steve chat Bob", "tick 2");
        assertTrue(s.saw("Steve", "Name already exists!"));
        s.run("Steve chat Ann", "tick 15", "Steve chat 12", "Steve chat soon");
        assertTrue(s.saw("Steve", "Number has to be between 0-11"));
        assertTrue(s.saw("Steve", "Couldn't read this number! :/"));
        assertNull(spawned());

        // After click 30 the entrance is asked as a camera position: 3 is refused with range 1 -
        // 2, and 2 is stored as npcEntrancePosition.
        s = chooseAnAction(scene("Advanced Camera")).run("Steve click 30", "Steve click 11", "Steve use right", "tick 2",
                "Steve chat Cid", "tick 15", "Steve chat 3", "Steve chat 2", "tick 1");
        assertTrue(s.saw("Steve", "Number has to be between 1 - 2"));
        assertEquals(2, CutScene.config.getInt("scenes.0.npcCid.npcEntrancePosition"));
        assertNotNull(spawned());
    }

    @Test
    void toolsEditSkinPathSpeedHidingAndEquipment() {
        Session s = created();
        NPC npc = spawned();
        // The hotbar 1 tool used on the NPC, then "Notch" in chat, sets the skin on the trait and
        // in config.
        s.run("Steve hold 1", "Steve npc " + npc.getId(), "Steve chat Notch", "tick 2");
        assertEquals("Notch", npc.getOrAddTrait(SkinTrait.class).getSkinName());
        assertEquals("Notch", CutScene.config.getString("scenes.0.npcBob.skin"));

        // The hotbar 2 tool adds path goal 0 at Steve's spot; 30 ticks later the preview NPC has
        // walked to X 10.
        s.run("Steve move 10 64 5", "Steve hold 2", "Steve use right", "tick 30");
        assertEquals(10.0, CutScene.config.getDouble("scenes.0.npcBob.pathGoal0.x"));
        assertEquals(10.0, at(npc).getX());

        // One use of the hotbar 3 tool leaves speed 0.2, and the hotbar 4 tool turns on hiding.
        s.run("Steve hold 3", "Steve use right", "Steve hold 4", "Steve use right", "tick 25");
        assertEquals(0.2, CutScene.config.getDouble("scenes.0.npcBob.speed"), 1e-6);
        assertTrue(CutScene.config.getBoolean("scenes.0.npcBob.statusHideNPC"));

        // The hotbar 5 tool opens NPC - Armor; the helmet is moved from Steve's own slot 6 into
        // menu slot 13, then saved and worn by the NPC.
        s.run("Steve hold 5", "Steve use right", "Steve give DIAMOND_HELMET", "Steve click own 6", "Steve click 13", "tick 30");
        assertEquals("NPC - Armor", s.title("Steve"));
        assertEquals("DIAMOND_HELMET", CutScene.config.getString("scenes.0.npcBob.helmet"));
        assertEquals(Material.DIAMOND_HELMET, ((Player) npc.getEntity()).getEquipment().getHelmet().getType());
    }

    @Test
    void anItemPutInTheArmorMenusPlayerRowsIsNotSaved() {
        // Here the helmet is dropped into slot 13 of Steve's own rows, not the menu's, so nothing
        // is saved.
        created().run("Steve hold 5", "Steve use right", "Steve give GOLDEN_HELMET", "Steve click own 6", "Steve click own 13", "tick 15");
        assertNull(CutScene.config.getString("scenes.0.npcBob.helmet"));
    }

    @Test
    void leavingCreationModeDeregistersADespawnedNpc() {
        Session s = created();
        NPC npc = spawned();
        npc.despawn();
        // Despawned by hand, the NPC must still leave the registry when the axe ends creation
        // mode.
        s.run("tick 25", "Steve hold 8", "Steve use right", "tick 10");
        CitizensAPI.getNPCRegistry().forEach(n -> assertNotSame(npc, n));
    }

    @Test
    void goldenAxeSavesAndManageActionsDeletesTheNpc() {
        // The axe saves Bob, takes back the tools and removes the preview; 70 ticks later Manage
        // actions lists npcBob in slot 3, and a right-click there deletes it from config.
        Session s = created().run("tick 25", "Steve hold 8", "Steve use right", "tick 25");
        assertNull(s.player("Steve").getInventory().getItem(0));
        assertNull(spawned());
        s.run("tick 70");
        assertEquals("Manage actions", s.title("Steve"));
        assertEquals("npcBob", s.open("Steve").getItem(3).getItemMeta().getDisplayName());
        s.run("Steve click 3 RIGHT");
        assertNull(CutScene.config.getString("scenes.0.npcBob"));
    }

    @Test
    void theNextNpcsSpeedStartsOverAfterASave() {
        // After Bob's speed is changed and saved, a new NPC Ann is made; one speed click on Ann
        // must give 0.2 again, not build on Bob's value.
        Session s = created().run("Steve hold 3", "Steve use right", "tick 25", "Steve hold 8", "Steve use right", "tick 95",
                "Steve click 4", "tick 2", "Steve click 11", "Steve move 8 64 8", "Steve hold 0", "Steve use right", "tick 2",
                "Steve chat Ann", "tick 15", "Steve chat 3", "tick 25", "Steve hold 3", "Steve use right");
        assertEquals(0.2, CutScene.config.getDouble("scenes.0.npcAnn.speed"), 1e-6);
    }

    @Test
    void savingNeedsAnNpcAndPathPointsNeedDistance() {
        // Using the axe before any NPC exists is refused.
        Session s = chooseAnAction(scene("Advanced Camera")).run("Steve click 11", "Steve hold 8", "Steve use right");
        assertTrue(s.saw("Steve", "Create a NPC before saving!"));

        // A second path goal 1 block from the first is refused, and nothing is written as
        // pathGoal1.
        s = created().run("Steve move 10 64 5", "Steve hold 2", "Steve use right", "tick 30", "Steve move 11 64 5", "Steve use right");
        assertTrue(s.saw("Steve", "at least 2 blocks away from the previous one"));
        assertNull(CutScene.config.getString("scenes.0.npcBob.pathGoal1"));
    }

    @Test
    void playbackSpawnsTheNpcDressedWalksItsPathAndRemovesIt() {
        // Bob appears at second 3 at 5 64 5 with a skin, a helmet and hiding on, and walks to goal
        // 0 at X 10 then goal 1 at Z 12.
        Session s = scene("Advanced Camera").set("scenes.0.npcBob.x", 5.0).set("scenes.0.npcBob.y", 64.0).set("scenes.0.npcBob.z", 5.0)
                .set("scenes.0.npcBob.skin", "Notch").set("scenes.0.npcBob.npcEntrance", 3).set("scenes.0.npcBob.helmet", "DIAMOND_HELMET")
                .set("scenes.0.npcBob.statusHideNPC", true).set("scenes.0.npcBob.pathGoal0.x", 10.0).set("scenes.0.npcBob.pathGoal0.y", 64.0)
                .set("scenes.0.npcBob.pathGoal0.z", 5.0).set("scenes.0.npcBob.pathGoal1.x", 10.0).set("scenes.0.npcBob.pathGoal1.y", 64.0)
                .set("scenes.0.npcBob.pathGoal1.z", 12.0);
        // No NPC 69 ticks after the play click; one tick later Bob is there.
        s.run("join Alex", "Steve /kingscenes", "tick 45", "Steve click 0", "tick 69");
        assertNull(spawned());
        s.run("tick 1");
        NPC npc = spawned();
        assertEquals(5.0, at(npc).getX());
        assertEquals("Notch", npc.getOrAddTrait(SkinTrait.class).getSkinName());
        assertEquals(Material.DIAMOND_HELMET, ((Player) npc.getEntity()).getEquipment().getHelmet().getType());
        // Thirty ticks later Bob has reached goal 0 and is hidden from Alex; 70 more ticks bring
        // him to Z 12.
        s.run("tick 30");
        assertEquals(10.0, at(npc).getX());
        assertEquals(5.0, at(npc).getZ());
        assertTrue(s.player("Alex").getHidden().contains(npc.getEntity().getUniqueId()));
        s.run("tick 70");
        assertEquals(12.0, at(npc).getZ());
        // After 250 more ticks the scene is over and the NPC is gone.
        s.run("tick 250");
        assertNull(spawned());
    }

    @Test
    void playbackSpawnsAnNpcWithoutASkin() {
        Session s = scene("Advanced Camera").set("scenes.0.npcBob.x", 5.0).set("scenes.0.npcBob.y", 64.0).set("scenes.0.npcBob.z", 5.0)
                .set("scenes.0.npcBob.npcEntrance", 3);
        // With no skin set, the NPC still spawns at its spot.
        s.run("Steve /kingscenes", "tick 45", "Steve click 0", "tick 70");
        assertEquals(5.0, at(spawned()).getX());
    }

    @Test
    void anNpcByPositionSpawnsWhenTheCameraReachesThatPosition() {
        Session s = scene("Advanced Camera").set("scenes.0.npcBob.x", 5.0).set("scenes.0.npcBob.y", 64.0).set("scenes.0.npcBob.z", 5.0)
                .set("scenes.0.npcBob.skin", "Notch").set("scenes.0.npcBob.npcEntrancePosition", 2);
        // By camera position 2: no NPC 60 ticks after the click, but one by 140 ticks.
        s.run("Steve /kingscenes", "tick 45", "Steve click 0", "tick 60");
        assertNull(spawned());
        s.run("tick 80");
        assertEquals(5.0, at(spawned()).getZ());
    }
}
