// Stand-in for Minecraft 1.20.1: EntityDimensions.
package net.minecraft.world.entity;

public class EntityDimensions {
}
