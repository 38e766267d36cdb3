// Stand-in for Minecraft 1.20.1: PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Where a mob is heading: a target (a point or an entity) and a speed. The stand-in keeps the
 * state only; walking along a path is not modelled yet, so a started move stays in progress until stopped.
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        targetPos = new Vec3(x, y, z);
        targetEntity = null;
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity.m_9236_() != mob.m_9236_()) {
            return false;
        }
        targetEntity = entity;
        targetPos = null;
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        targetPos = null;
        targetEntity = null;
        speed = 0.0;
    }

    public boolean m_26571_() {
        return targetPos == null && targetEntity == null;
    }

    public boolean m_26572_() {
        return !m_26571_();
    }

    /** Never stuck: paths are not walked yet. */
    public boolean m_26577_() {
        return false;
    }

    /** The point being walked to (the target entity's position when following one), or null. */
    public Vec3 target() {
        return targetEntity != null ? targetEntity.m_20182_() : targetPos;
    }

    public double speed() {
        return speed;
    }
}
