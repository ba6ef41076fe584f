/* Citizens replacement: NPCs as player-like entities of the stand-in server, walked by the scheduler. */
package net.citizensnpcs.api.ai;

public class NavigatorParameters {
    private float baseSpeed = 1, speedModifier = 1;

    public float baseSpeed() { return baseSpeed; }

    public NavigatorParameters baseSpeed(float speed) {
        baseSpeed = speed;
        return this;
    }

    public float speedModifier() { return speedModifier; }

    public NavigatorParameters speedModifier(float modifier) {
        speedModifier = modifier;
        return this;
    }
}
