/*
 * Turns a particle name from ParticleInventory into a Particle and, after a delay, starts a
 * NonAnimationParticleEffect circle in front of the player. The stop list is tidied at call time,
 * and the circle itself starts only when the delayed task fires.
 */
package us.zenravio.cutscene.Animations;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.entity.Player;

import us.zenravio.cutscene.Inventory.ParticleInventory;
import us.zenravio.cutscene.Main.CutScene;

public class NonAnimationParticleContainer {
    /**
     * delay is in server ticks. Names match case-insensitively, and a name that matches none of
     * the constants starts nothing.
     */
    public static void Play(Player player, String particleName, int delay) {
        // Entries left by a scene that ran no circle would stop this one on its first tick.
        if (!NonAnimationParticleEffect.runningParticle.contains(player)) NonAnimationParticleEffect.stopParticle.removeIf(player::equals);
        Bukkit.getScheduler().runTaskLater(CutScene.plugin, () -> {
            // The none choice returns here, so no circle starts and runningParticle stays
            // unchanged.
            if (particleName.equalsIgnoreCase("§cNone"))
                return;

            // Each check is its own if rather than else-if, so every constant is tested; every
            // circle uses radius 2 and, except fireworks, three particles per point.
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleFLAME))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.FLAME);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleHEART))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.HEART);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleSMOKEFUSION))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.SMOKE_LARGE);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleHAPPYVILLAGER))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.VILLAGER_HAPPY);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleNOTE))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.NOTE);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleANGRYVILLAGER))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.VILLAGER_ANGRY);
            // Fireworks draw one particle per point instead of three.
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleFIREWORK))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 1, Particle.FIREWORKS_SPARK);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleENCHANTMENT))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.ENCHANTMENT_TABLE);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleWATER))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.WATER_SPLASH);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleLAVA))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.LAVA);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleHONEY))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.DRIPPING_HONEY);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleBUBBLE))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.WATER_BUBBLE);
            if (particleName.equalsIgnoreCase(ParticleInventory.ParticleSLIME))
                NonAnimationParticleEffect.spawnVerticalCircle(player, 2, 3, Particle.SLIME);
        }, delay);
    }
}
