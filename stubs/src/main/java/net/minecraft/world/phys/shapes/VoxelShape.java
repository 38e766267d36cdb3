// Stand-in for Minecraft 1.20.1: VoxelShape.
package net.minecraft.world.phys.shapes;

public class VoxelShape {
}
