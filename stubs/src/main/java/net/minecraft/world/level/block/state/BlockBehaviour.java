// Stand-in for Minecraft 1.20.1: BlockBehaviour.
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
}
