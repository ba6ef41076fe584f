/*
 * Drives a camera stand through a list of locations one point at a time. Each run checks whether
 * the stand is within 0.6 of the current point. When it is, the index advances and movement toward
 * the next point starts. It also sets quickStop, which a PathStuckWatcher clears once the stand
 * moves away again, so one arrival is not counted twice. After the last point it removes the
 * stand, restores the old game mode, optionally teleports the player to the end location, queues
 * the song stop and cancels itself.
 */
package de.zenravio.cutscene.Listener;

import us.zenravio.cutscene.Commands.SongManager;
import us.zenravio.cutscene.Listener.AdvancedCameraListener;
import us.zenravio.cutscene.Main.CutScene;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.scheduler.BukkitRunnable;

class CameraPathRunnable extends BukkitRunnable {

    int currentIndex = 0;
    boolean quickStop = false;
    final int finalChunkIntervals;
    int showTimeLoadChunk = 0;
	final CameraSceneTask outer;
    
    CameraPathRunnable(final CameraSceneTask outer) {
		this.outer = outer;
		// Converts the interval into run counts; for example, 3 gives 60.
		this.finalChunkIntervals = outer.smartChunkLoaderIntervals * 20;
	}

	@Override
    public void run() {
        if (currentIndex >= outer.locations.size()) {
        	outer.stand.remove();
        	outer.player.setGameMode(outer.oldGameMode);
    		if(outer.teleportStatus) {
    			outer.player.playSound(outer.player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1, 1);
    			outer.player.teleport(new Location(outer.player.getWorld(), outer.xEndLocation, outer.yEndLocation, outer.zEndLocation, outer.yawEndLocation, outer.pitchEndLocation));
    		}
    		SongManager.stopTheSongList.add(outer.player);
        	cancel();
        	return;
        }
        final Location currentLoc = outer.locations.get(currentIndex);
        
        if(outer.statusSmartChunkLoader) {
        	// The counter resets only for spectators; otherwise it keeps exceeding the limit and
        	// the check repeats on each run.
        	if(showTimeLoadChunk >= finalChunkIntervals) {
            	if(outer.player.getGameMode().equals(GameMode.SPECTATOR)) {              	
            		outer.player.setSpectatorTarget(null);
            		showTimeLoadChunk = 0;            	
            	}
            }
        }       
        showTimeLoadChunk++;
        
        if (outer.stand.getLocation().distance(currentLoc) < 0.6D && !quickStop) {
            currentIndex++;
            if(currentIndex < outer.locations.size()) {          	
            	final Location nextLoc = outer.locations.get(currentIndex);
            	// The next leg starts from the player's current location, not from the stand's.
            	AdvancedCameraListener.moveFromPosToPos(outer.player, outer.stand, outer.player.getLocation(), nextLoc, outer.speed, outer.statusSpinFade, outer.Slot);
            	outer.player.setGameMode(GameMode.SPECTATOR);
            }       
            quickStop = true;
            // Delay 0 and period 1 start the watcher at once and poll every tick.
            new PathStuckWatcher(this, currentLoc).runTaskTimer(CutScene.plugin, 0, 1);
        }
    }
    
}
