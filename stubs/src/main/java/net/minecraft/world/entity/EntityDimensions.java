// Stand-in for Minecraft 1.20.1: EntityDimensions.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** An entity's width and height. */
public class EntityDimensions {
    public final float width;
    public final float height;

    public EntityDimensions(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The box of these dimensions standing at {@code pos} (feet centre). */
    public AABB m_20393_(Vec3 pos) {
        double r = width / 2.0;
        return new AABB(pos.f_82479_ - r, pos.f_82480_, pos.f_82481_ - r,
                pos.f_82479_ + r, pos.f_82480_ + height, pos.f_82481_ + r);
    }
}
