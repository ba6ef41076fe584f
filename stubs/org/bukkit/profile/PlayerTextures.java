/* Stand-in for the Bukkit server API: only what the plug-in calls, kept in memory. */
package org.bukkit.profile;

import java.net.URL;

public class PlayerTextures {
    private URL skin;

    public void setSkin(URL skin) { this.skin = skin; }
}
