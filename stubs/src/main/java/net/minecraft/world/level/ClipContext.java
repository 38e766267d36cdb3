// Stand-in for Minecraft 1.20.1: ClipContext.
package net.minecraft.world.level;

public class ClipContext {
}
