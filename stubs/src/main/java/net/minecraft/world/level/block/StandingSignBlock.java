// Stand-in for Minecraft 1.20.1: StandingSignBlock.
package net.minecraft.world.level.block;

public class StandingSignBlock extends net.minecraft.world.level.block.Block {
}
