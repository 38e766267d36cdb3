// Stand-in for Minecraft 1.20.1: TagKey.
package net.minecraft.tags;

public class TagKey<T> {
}
