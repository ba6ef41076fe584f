package de.zenravio.cutscene.Listener;

import org.bukkit.Location;
import org.bukkit.scheduler.BukkitRunnable;

// Releases the owner's quickStop once the stand has moved away from the reached point.
class PathStuckWatcher extends BukkitRunnable {

    boolean cancel = false;
    final Location currentLoc;
	final CameraPathRunnable owner;
    
    PathStuckWatcher(final CameraPathRunnable owner, final Location currentLoc) {
    	this.owner = owner;
    	this.currentLoc = currentLoc;
    }

    @Override
    public void run() {
        // The flag is set one run earlier, so the task cancels itself on the following run.
        if (cancel) {
            cancel();
            return;
        }
        // 0.6 matches the arrival radius in CameraPathRunnable, so arrival can be detected again
        // once the stand leaves that radius.
        if (owner.outer.stand.getLocation().distance(currentLoc) > 0.6D) {
        	owner.quickStop = false;
            cancel = true;
        }
    }
}
