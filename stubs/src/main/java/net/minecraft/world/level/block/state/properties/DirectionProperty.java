// Stand-in for Minecraft 1.20.1: DirectionProperty.
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty extends net.minecraft.world.level.block.state.properties.EnumProperty<net.minecraft.core.Direction> {
}
