/*
 * Plays a short launch sequence on a player: blindness, an upward throw with the totem effect,
 * then paired sounds every 3 ticks. A timer counts Time from 5 to 0, one value per run, picks the
 * sounds for that step and cancels itself after step 0.
 */
package us.zenravio.cutscene.Animations;

import org.bukkit.EntityEffect;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

import us.zenravio.cutscene.Main.CutScene;

public class RunItBack {
    public static void playAnimation(Player player) {
                // Blindness lasts 40 ticks at amplifier 1, with ambient and particles off, which
                // outlasts the 15 ticks the sequence takes.
                player.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 40, 1, false, false));
                BukkitRunnable timer = new BukkitRunnable() {
                    // Starting at 5 puts the launch on the first run; runs at ticks 0, 3, 6, 9, 12
                    // and 15 cover the values 5 down to 0.
                    int Time = 5;

                    @Override
                    public void run() {
                        // Across steps 5 to 1 the egg pitch rises 1.2, 1.4, 1.6, 1.8, 2 while the
                        // enderman pitch falls 2, 1.8, 1.6, 1.4, 1.2.
                        switch (Time) {
                            case 1:
                                player.playSound(player.getLocation(), Sound.ENTITY_EGG_THROW, 0.3f, 2);
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1.2f);
                                break;
                            case 2:
                                player.playSound(player.getLocation(), Sound.ENTITY_EGG_THROW, 0.3f, 1.8f);
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1.4f);
                                break;
                            case 3:
                                player.playSound(player.getLocation(), Sound.ENTITY_EGG_THROW, 0.3f, 1.6f);
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1.6f);
                                break;
                            case 4:
                                player.playSound(player.getLocation(), Sound.ENTITY_EGG_THROW, 0.3f, 1.4f);
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1.8f);
                                break;
                            case 5:
                                // Only the vertical part of the velocity is set to 2; the
                                // horizontal motion is kept.
                                player.setVelocity(player.getVelocity().setY(2));
                                player.playEffect(EntityEffect.TOTEM_RESURRECT);
                                player.playSound(player.getLocation(), Sound.BLOCK_PORTAL_TRAVEL, 0.3f, 2);
                                player.playSound(player.getLocation(), Sound.ENTITY_EGG_THROW, 0.3f, 1.2f);
                                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 2);
                                break;
                        }
                        // 0 has no case in the switch; this last step plays its own pair, with the
                        // enderman pitch down to 1, and stops the timer before Time goes negative.
                        if (Time == 0) {
                            player.playSound(player.getLocation(), Sound.ENTITY_EGG_THROW, 0.3f, 2);
                            player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 0.3f, 1);
                            this.cancel();
                            return;
                        }
                        Time--;
                    }
                };
                timer.runTaskTimer(CutScene.plugin, 0, 3);
    }
}
