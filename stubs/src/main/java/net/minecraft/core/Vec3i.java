// Stand-in for Minecraft 1.20.1: Vec3i.
package net.minecraft.core;

public class Vec3i {
}
