// Stand-in for Minecraft 1.20.1: Shapes.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
