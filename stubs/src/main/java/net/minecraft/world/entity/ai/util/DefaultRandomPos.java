// Stand-in for Minecraft 1.20.1: DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    /**
     * A random block-centred spot within {@code radius} blocks horizontally and {@code yRange}
     * vertically of the mob that lies away from {@code avoid}; null when ten tries find none.
     */
    public static Vec3 m_148407_(PathfinderMob mob, int radius, int yRange, Vec3 avoid) {
        RandomSource random = mob.m_217043_();
        Vec3 here = mob.m_20182_();
        Vec3 away = here.m_82546_(avoid);
        for (int i = 0; i < 10; i++) {
            double dx = random.m_188503_(2 * radius + 1) - radius;
            double dy = random.m_188503_(2 * yRange + 1) - yRange;
            double dz = random.m_188503_(2 * radius + 1) - radius;
            if (dx * away.f_82479_ + dz * away.f_82481_ >= 0.0) {
                return new Vec3(Math.floor(here.f_82479_ + dx) + 0.5, Math.floor(here.f_82480_ + dy),
                        Math.floor(here.f_82481_ + dz) + 0.5);
            }
        }
        return null;
    }
}
