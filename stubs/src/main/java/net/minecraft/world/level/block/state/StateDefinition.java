// Stand-in for Minecraft 1.20.1: StateDefinition.
package net.minecraft.world.level.block.state;

public class StateDefinition<O, S> {
}
