// Stand-in for Minecraft 1.20.1: DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
