// Stand-in for Minecraft 1.20.1: Registries.
package net.minecraft.core.registries;

public class Registries {
}
