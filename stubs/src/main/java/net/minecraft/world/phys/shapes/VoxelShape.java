// Stand-in for Minecraft 1.20.1: VoxelShape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

/** A shape made of one box in block coordinates (0..1), or no box at all. */
public class VoxelShape {
    private final AABB box;

    VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean m_83281_() {
        return box == null;
    }

    public boolean isEmpty() {
        return m_83281_();
    }

    /** The shape's box; null when empty. */
    public AABB box() {
        return box;
    }
}
