// Stand-in for Minecraft 1.20.1: SoundType.
package net.minecraft.world.level.block;

public class SoundType {
}
