/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api.npc;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class NPCRegistry implements Iterable<NPC> {
    private final List<NPC> npcs = new ArrayList<>();
    private int ids;

    /**
     * The entity type is ignored: the NPC always spawns as a player-like entity, whereas Citizens
     * spawns it as the given type.
     */
    public NPC createNPC(EntityType type, String name) {
        NPC npc = new NPC(++ids, name);
        npcs.add(npc);
        return npc;
    }

    public void deregister(NPC npc) {
        npc.despawn();
        npcs.remove(npc);
    }

    public NPC getNPC(Entity entity) {
        return npcs.stream().filter(n -> n.getEntity() == entity && entity != null).findFirst().orElse(null);
    }

    @Override
    public java.util.Iterator<NPC> iterator() { return new ArrayList<>(npcs).iterator(); }
}
