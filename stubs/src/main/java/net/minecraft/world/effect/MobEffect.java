// Stand-in for Minecraft 1.20.1: MobEffect.
package net.minecraft.world.effect;

/** A kind of status effect, known by its id. */
public class MobEffect {
    private final String id;

    public MobEffect(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
