// Stand-in for Minecraft 1.20.1: DamageSources.
package net.minecraft.world.damagesource;

public class DamageSources {
}
