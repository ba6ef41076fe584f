/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs;

import java.io.File;

import org.bukkit.plugin.Plugin;

/** The Citizens plug-in as the server lists it. */
public class Citizens implements Plugin {
    @Override
    public String getName() { return "Citizens"; }

    @Override
    public File getDataFolder() { return new File("plugins/Citizens"); }

    @Override
    public boolean isEnabled() { return true; }
}
