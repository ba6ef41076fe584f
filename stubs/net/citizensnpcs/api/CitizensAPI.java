/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api;

import net.citizensnpcs.api.npc.NPCRegistry;

public final class CitizensAPI {
    private static final NPCRegistry registry = new NPCRegistry();

    private CitizensAPI() { }

    public static NPCRegistry getNPCRegistry() { return registry; }
}
