// Stand-in for Minecraft 1.20.1: MoverType.
package net.minecraft.world.entity;

/**
 * Only SELF of Minecraft's mover types.
 */
public enum MoverType {
    SELF
}
