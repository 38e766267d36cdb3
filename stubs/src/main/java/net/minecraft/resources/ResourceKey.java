// Stand-in for Minecraft 1.20.1: ResourceKey.
package net.minecraft.resources;

public class ResourceKey<T> {
}
