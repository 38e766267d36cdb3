// Stand-in for Minecraft 1.20.1: RotationSegment.
package net.minecraft.world.level.block.state.properties;

public class RotationSegment {
}
