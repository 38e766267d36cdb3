// Stand-in for Minecraft 1.20.1: BooleanProperty.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty extends net.minecraft.world.level.block.state.properties.Property<Boolean> {
}
