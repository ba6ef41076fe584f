/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api.event;

import org.bukkit.entity.Player;
import org.bukkit.event.CancellableEvent;

import net.citizensnpcs.api.npc.NPC;

public class NPCRightClickEvent extends CancellableEvent {
    private final Player clicker;
    private final NPC npc;

    public NPCRightClickEvent(NPC npc, Player clicker) {
        this.npc = npc;
        this.clicker = clicker;
    }

    public Player getClicker() { return clicker; }

    public NPC getNPC() { return npc; }
}
