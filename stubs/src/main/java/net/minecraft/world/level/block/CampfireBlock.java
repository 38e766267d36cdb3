// Stand-in for Minecraft 1.20.1: CampfireBlock.
package net.minecraft.world.level.block;

public class CampfireBlock extends net.minecraft.world.level.block.Block {
}
