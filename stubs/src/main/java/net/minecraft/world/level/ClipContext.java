// Stand-in for Minecraft 1.20.1: ClipContext.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A ray to trace through the blocks of a level (see Level.m_45547_). */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Entity entity;

    /**
     * The fluid mode is dropped, unlike Minecraft.
     */
    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.entity = entity;
    }

    Vec3 from() {
        return from;
    }

    Vec3 to() {
        return to;
    }

    /** Which block shape stops the ray. */
    public enum Block {
        COLLIDER,
        VISUAL
    }

    /** Which fluids stop the ray. */
    public enum Fluid {
        NONE
    }
}
