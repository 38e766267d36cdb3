// Stand-in for Minecraft 1.20.1: FloatGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Swim up in water: while in it, the mob mostly kicks upward. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        // Minecraft's FloatGoal also rises in lava.
        return mob.m_20069_();
    }

    @Override
    public void m_8037_() {
        if (mob.m_217043_().m_188501_() < 0.8F) {
            mob.m_20256_(mob.m_20184_().m_82520_(0.0, 0.04, 0.0));
        }
    }
}
