// Stand-in for Minecraft 1.20.1: IntegerProperty.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty extends net.minecraft.world.level.block.state.properties.Property<Integer> {
}
