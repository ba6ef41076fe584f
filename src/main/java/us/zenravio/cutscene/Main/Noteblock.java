/*
 * Plays note-block style sound sequences to one player through repeating Bukkit scheduler tasks.
 * playSound steps a pling upward at an interval the caller chooses. Play layers six independent
 * tasks with staggered start delays, each keeping its own pitch counter. On each run every layer
 * checks that the player's open inventory still has the actions inventory title and cancels itself
 * otherwise, so closing that inventory cuts the jingle short.
 */
package us.zenravio.cutscene.Main;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Inventory.ActionsInventory;

public class Noteblock {

    // sound fxs
    // noteblock sound pack, 'virtual noteblock' effect: 20 rising pling notes
    public static void playSound(final Player player, final int speed) {

        // Starts at once and repeats every speed ticks, so the sequence lasts about 20 × speed
        // ticks.
        new BukkitRunnable() {
            int Time = 20;
            public void run() {
                if(Time <= 0) {
                    cancel();
                    return;
                }
                // Time counts down from 20, so the first note has pitch 0.1 × 1 = 0.1 and the
                // last, at Time 1, 0.1 × 20 = 2.0; the twenty-first run cancels.
                float pitch = 0.1f * (21-Time);
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 2f, pitch);
                // could play more sounds in one task, as many runnables as needed

                Time -= 1;
            }
        }.runTaskTimer(CutScene.plugin, 0L, speed);

    }

    // plays a short jingle for as long as the actions inventory stays open
    public static void Play(final Player player) {

        // Base drum falling from pitch 2 toward 0.1 in 0.1 steps, one note per tick from tick 0.
        new BukkitRunnable() {
            float pitch = 2f;
            public void run() {
                if(pitch <= 0.1f) {
                    cancel();
                    return;
                }
                // The title is compared ignoring case; any other open view cancels this layer.
                if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASEDRUM, 0.2f, pitch);
                }else{
                    cancel();
                }
                // could play more sounds in one task, as many runnables as needed
                pitch -= 0.1f;
            }
        }.runTaskTimer(CutScene.plugin, 0L, 1L);

        // The same falling pattern with a burp, started 2 ticks later so it trails the drum.
        new BukkitRunnable() {
            float pitch = 2f;
            public void run() {
                if(pitch <= 0.1f) {
                    cancel();
                    return;
                }
                if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                    player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.2f, pitch);
                }else{
                    cancel();
                }
                // could play more sounds in one task, as many runnables as needed
                pitch -= 0.1f;
            }
        }.runTaskTimer(CutScene.plugin, 2L, 1L);

        // The three pling layers rise by 0.1 every 3 ticks and start at ticks 0, 1 and 2, so
        // together they sound one note per tick until each reaches pitch 2.
        new BukkitRunnable() {
            float pitch = 0.6f;
            public void run() {
                if(pitch >= 2) {
                    cancel();
                    return;
                }
                if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.2f, pitch);
                }else{
                    cancel();
                }
                // could play more sounds in one task, as many runnables as needed
                pitch += 0.1f;
            }
        }.runTaskTimer(CutScene.plugin, 0L, 3L);

        new BukkitRunnable() {
            float pitch = 0.5f;
            public void run() {
                if(pitch >= 2) {
                    cancel();
                    return;
                }
                if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.2f, pitch);
                }else{
                    cancel();
                }
                // could play more sounds in one task, as many runnables as needed
                pitch += 0.1f;
            }
        }.runTaskTimer(CutScene.plugin, 1L, 3L);

        new BukkitRunnable() {
            float pitch = 0.6f;
            public void run() {
                if(pitch >= 2) {
                    cancel();
                    return;
                }
                if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                    // This layer plays at volume 0.1, quieter than the 0.2 of its neighbours.
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.1f, pitch);
                }else{
                    cancel();
                }
                // could play more sounds in one task, as many runnables as needed
                pitch += 0.1f;
            }
        }.runTaskTimer(CutScene.plugin, 2L, 3L);

        // Rising lead that starts at tick 3, in step with the layer begun at tick 0, and plays a
        // pling on every run.
        new BukkitRunnable() {
            float pitch = 0.5f;
            public void run() {
                if(pitch >= 2) {
                    // At pitch 2 the closing level-up, low pling and burp chord plays once if the
                    // inventory is still open, and the task cancels either way.
                    if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.4f, 2f);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.1f);
                        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_BURP, 0.4f, 2f);
                    }else{
                        cancel();
                    }
                    cancel();
                    return;
                }
                // From pitch 1.5 up, each step also adds harp, wood-break and explosion sounds at
                // the same pitch.
                if(pitch >= 1.5){
                    if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HARP, 0.3f, pitch);
                        player.playSound(player.getLocation(), (Sound.BLOCK_WOOD_BREAK),0.3f, (pitch));
                        player.playSound(player.getLocation(),(Sound.ENTITY_GENERIC_EXPLODE),0.3f, (pitch));
                    }else{
                        cancel();
                    }
                }
                // could play more sounds in one task, as many runnables as needed
                if(player.getOpenInventory().getTitle().equalsIgnoreCase(ActionsInventory.ActionsInventoryTitleString)) {
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.3f, pitch);
                }else{
                    cancel();
                }
                pitch += 0.1f;
            }
        }.runTaskTimer(CutScene.plugin, 3L, 3L);
    }
}
