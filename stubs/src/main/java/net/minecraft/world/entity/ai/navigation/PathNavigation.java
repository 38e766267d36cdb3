// Stand-in for Minecraft 1.20.1: PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Where a mob is heading: a point or an entity, and a speed modifier. Each tick the mob moves straight
 * toward it over the ground, movement speed attribute x modifier blocks per tick, stepping up ledges no
 * higher than its step height. A wall in the way leaves it stuck; reaching the point (or coming within
 * arm's length of the entity) finishes the move.
 */
public class PathNavigation {
    private final Mob mob;
    private Vec3 targetPos;
    private Entity targetEntity;
    private double speed;
    private boolean stuck;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        targetPos = new Vec3(x, y, z);
        targetEntity = null;
        this.speed = speed;
        // Always true here, but Minecraft returns false when it finds no path.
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
        if (m_26572_()) {
            mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0); // the walk's motion ends with it
        }
        targetPos = null;
        targetEntity = null;
        speed = 0.0;
        stuck = false;
    }

    /** isDone: no move under way. */
    public boolean m_26571_() {
        return targetPos == null && targetEntity == null;
    }

    /** isInProgress */
    public boolean m_26572_() {
        return !m_26571_();
    }

    /** isStuck: the last step was blocked. */
    public boolean m_26577_() {
        return stuck;
    }

    /** The point being walked to (the target entity's position when following one), or null. */
    public Vec3 target() {
        return targetEntity != null ? targetEntity.m_20182_() : targetPos;
    }

    /** One step toward the target. */
    public void tick() {
        if (targetEntity != null && (targetEntity.m_213877_() || targetEntity.m_9236_() != mob.m_9236_())) {
            m_26573_();
        }
        Vec3 target = target();
        if (target == null) {
            return;
        }
        double arrive = targetEntity == null ? 0.0
                : (mob.m_20191_().m_82362_() + targetEntity.m_20191_().m_82362_()) / 2.0 + 0.5;
        double dx = target.f_82479_ - mob.m_20185_();
        double dz = target.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        double step = Math.min(mob.m_21133_(Attributes.f_22279_) * speed, dist - arrive);
        if (step <= 1.0E-4) {
            m_26573_(); // arrived
            return;
        }
        double nx = mob.m_20185_() + dx / dist * step;
        double nz = mob.m_20189_() + dz / dist * step;
        double y = mob.m_20186_();
        AABB box = mob.m_20191_().m_82386_(nx - mob.m_20185_(), 0.0, nz - mob.m_20189_());
        double ny = y;
        while (!mob.m_9236_().m_45772_(box.m_82386_(0.0, ny - y, 0.0))) {
            ny = Math.floor(ny) + 1.0; // onto the top of the block in the way
            if (ny - y > mob.maxUpStep() + 1.0E-7) {
                stuck = true;
                mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
                return;
            }
        }
        stuck = false;
        mob.m_146922_((float) (Math.atan2(dz, dx) * 57.2957763671875) - 90.0F);
        if (dist - step - arrive <= 1.0E-4 && targetEntity == null) {
            mob.m_6034_(nx, ny, nz); // the last step lands it on the point
            m_26573_();
        } else { // walking is motion: the mob's own move carries it the step this tick
            mob.m_6034_(mob.m_20185_(), ny, mob.m_20189_());
            mob.m_20334_(nx - mob.m_20185_(), mob.m_20184_().f_82480_, nz - mob.m_20189_());
        }
    }
}
