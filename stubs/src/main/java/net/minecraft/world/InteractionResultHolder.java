// Stand-in for Minecraft 1.20.1: InteractionResultHolder.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
