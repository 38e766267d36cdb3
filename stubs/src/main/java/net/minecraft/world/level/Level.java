// Stand-in for Minecraft 1.20.1: Level.
package net.minecraft.world.level;

public abstract class Level implements net.minecraft.world.level.LevelAccessor {
}
