// Stand-in for Minecraft 1.20.1: CarvedPumpkinBlock.
package net.minecraft.world.level.block;

public class CarvedPumpkinBlock extends net.minecraft.world.level.block.Block {
}
