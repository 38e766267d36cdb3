// Stand-in for Minecraft 1.20.1: MapColor.
package net.minecraft.world.level.material;

public class MapColor {
}
