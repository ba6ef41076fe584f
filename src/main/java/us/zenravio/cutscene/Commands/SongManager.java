/*
 * Plays NoteBlockAPI songs from plugins/CutScene/Songs/<id>.nbs to a single player. PlaySong runs
 * until the song ends or the player appears in stopTheSongList, which StopCutscene fills.
 * PlaySongPreview stops its song by itself after 200 ticks (10 seconds).
 */
package us.zenravio.cutscene.Commands;

import com.xxmicloxx.NoteBlockAPI.model.Song;
import com.xxmicloxx.NoteBlockAPI.songplayer.RadioSongPlayer;
import com.xxmicloxx.NoteBlockAPI.songplayer.SongPlayer;
import com.xxmicloxx.NoteBlockAPI.utils.NBSDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Main.CutScene;

public class SongManager {

    /**
     * Stop requests polled by each PlaySong task. An entry is removed when a task honors it or
     * when a new PlaySong starts for that player.
     */
    public static List<Player> stopTheSongList = new ArrayList<>();

    public static void PlaySong(Player player, String songID) {
        // Clears any old stop request first, or the new song would be stopped on its first poll.
        stopTheSongList.remove(player);
        File soundFile = new File("plugins/CutScene/Songs/" + songID + ".nbs");
        Song nbsSong = NBSDecoder.parse(soundFile);
        SongPlayer songPlayer = new RadioSongPlayer(nbsSong);
        // Lets NoteBlockAPI dispose of the player once it stops, so neither method keeps a
        // reference for later reuse.
        songPlayer.setAutoDestroy(true);
        songPlayer.addPlayer(player);
        songPlayer.setPlaying(true);

        // Polls every 13 ticks. After stopping the song, it cancels on the next poll. It also ends
        // once the song has ended by itself, so a later stop request reaches the song playing then.
        new BukkitRunnable() {

            boolean jobDone = false;

            @Override
            public void run() {
                if (jobDone || !songPlayer.isPlaying()) {
                    cancel();
                    return;
                }
                if (stopTheSongList.contains(player)) {
                    songPlayer.setPlaying(false);
                    stopTheSongList.remove(player);
                    jobDone = true;
                }


            }
        }.runTaskTimer(CutScene.plugin, 0, 13);
    }

    public static void PlaySongPreview(Player player, String songID) {

        File soundFile = new File("plugins/CutScene/Songs/" + songID + ".nbs");
        Song nbsSong = NBSDecoder.parse(soundFile);
        SongPlayer songPlayer = new RadioSongPlayer(nbsSong);
        songPlayer.setAutoDestroy(true);
        songPlayer.addPlayer(player);
        songPlayer.setPlaying(true);
        player.sendMessage(CutScene.PluginPrefix + "§7Song preview has started. §a10 §7seconds remaining.");

        // 200 ticks is 10 seconds, matching the message above; the preview ignores
        // stopTheSongList.
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            // stops the preview after 10 seconds
            songPlayer.setPlaying(false);
            player.sendMessage(CutScene.PluginPrefix + "§7What a great song!");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_YES, 1f, 2f);
        }, 200);
    }
}
