// Stand-in for Minecraft 1.20.1: BlockPos.
package net.minecraft.core;

public class BlockPos extends net.minecraft.core.Vec3i {
}
