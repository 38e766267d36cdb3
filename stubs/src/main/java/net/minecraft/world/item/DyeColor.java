// Stand-in for Minecraft 1.20.1: DyeColor.
package net.minecraft.world.item;

/**
 * Only two of the game's sixteen colours.
 */
public enum DyeColor {
    ORANGE, BLACK
}
