// Stand-in for Minecraft 1.20.1: FloatGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Swim up in water. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }
}
