// Stand-in for Minecraft 1.20.1: RotationSegment.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
    /** Degrees of yaw to one of 16 segments (22.5 degrees each, 0 = south). */
    public static int m_246374_(float degrees) {
        return (int) Math.floor(degrees / 22.5f + 0.5f) & 15;
    }
}
