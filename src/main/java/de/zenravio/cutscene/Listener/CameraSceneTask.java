/*
 * Holds plain mutable fields with no constructor, methods or checks, so each reader sees whatever
 * value was last written, or Java's default where nothing was written.
 */
package de.zenravio.cutscene.Listener;

import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

// The state of one camera run that CameraPathRunnable and PathStuckWatcher read.
class CameraSceneTask {

    Player player;
    ArmorStand stand;
    List<Location> locations;
    GameMode oldGameMode;
    boolean teleportStatus;
    /**
     * The end position is kept as bare coordinates and angles, not as a Location, so it carries no
     * world.
     */
    double xEndLocation, yEndLocation, zEndLocation;
    float yawEndLocation, pitchEndLocation;
    int speed;
    boolean statusSpinFade;
    int Slot;
    boolean statusSmartChunkLoader;
    int smartChunkLoaderIntervals;
}
