/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.trait;

import net.citizensnpcs.api.trait.Trait;

/** The skin the NPC shows, by player name. */
public class SkinTrait extends Trait {
    private String skinName;

    /**
     * Only stored here, whereas Citizens also fetches and shows the skin.
     */
    public void setSkinName(String name) { skinName = name; }

    public String getSkinName() { return skinName; }
}
