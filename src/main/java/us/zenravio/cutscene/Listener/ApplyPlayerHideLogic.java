/*
 * Hides players around a cutscene viewer for as long as the viewer stays in
 * AdvancedCameraListener.isCurrentInAKingscene and online. Start reads the scene's two hide flags
 * once and then runs a timer. Each run hides newly seen online players, skipping the viewer and
 * anyone with KingscenesPlayer metadata, and records them in two lists so no one is hidden twice.
 * Once the viewer leaves that set or goes offline, the next run shows every recorded player again
 * and cancels the timer.
 */
package us.zenravio.cutscene.Listener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Main.CutScene;

public class ApplyPlayerHideLogic {

    public static void Start(Player player, int sceneId) {
        // Both flags default to false and are read only here, so changing them mid-scene has no
        // effect on a running timer.
        boolean sceneHideOtherPlayersFromTargetPlayer = CutScene.config.getBoolean("scenes." + sceneId + ".hideOtherPlayersFromTargetPlayer", false);
        boolean sceneHideTargetPlayerFromOtherPlayers = CutScene.config.getBoolean("scenes." + sceneId + ".hideTargetPlayerFromOtherPlayers", false);
        List<Player> hiddenPlayers = new ArrayList<>();
        List<Player> hiddenTargetPlayers = new ArrayList<>();

        new BukkitRunnable() {
            @Override
            public void run() {
                if (AdvancedCameraListener.isCurrentInAKingscene.contains(player) && player.isOnline()) {
                    if (sceneHideOtherPlayersFromTargetPlayer) {
                        for (Player all : Bukkit.getOnlinePlayers()) {
                            if (all.getUniqueId().equals(player.getUniqueId())) continue;
                            if (all.hasMetadata("KingscenesPlayer")) continue;
                            // Players who join mid-scene are not yet in the list, so they are
                            // hidden on the next run.
                            if (hiddenPlayers.contains(all)) continue;
                            player.hidePlayer(CutScene.plugin, all);
                            hiddenPlayers.add(all);
                        }
                    }

                    if (sceneHideTargetPlayerFromOtherPlayers) {
                        for (Player all : Bukkit.getOnlinePlayers()) {
                            if (all.getUniqueId().equals(player.getUniqueId())) continue;
                            if (all.hasMetadata("KingscenesPlayer")) continue;
                            if (hiddenTargetPlayers.contains(all)) continue;
                            all.hidePlayer(CutScene.plugin, player);
                            hiddenTargetPlayers.add(all);
                        }
                    }

                } else {
                    // Only players recorded in the lists are shown again.
                    if (sceneHideOtherPlayersFromTargetPlayer) {
                        for (Player all : hiddenPlayers) {
                            player.showPlayer(CutScene.plugin, all);
                        }
                    }

                    if (sceneHideTargetPlayerFromOtherPlayers) {
                        for (Player all : hiddenTargetPlayers) {
                            all.showPlayer(CutScene.plugin, player);
                        }
                    }

                    cancel();
                }
            }
        }.runTaskTimer(CutScene.plugin, 10L, 5L);
    }
}
