// Stand-in for Minecraft 1.20.1: AbstractCandleBlock.
package net.minecraft.world.level.block;

public abstract class AbstractCandleBlock extends net.minecraft.world.level.block.Block {
}
