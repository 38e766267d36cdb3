// Stand-in for Minecraft 1.20.1: Vec3.
package net.minecraft.world.phys;

public class Vec3 {
}
