// Stand-in for Forge 47: MinecraftForge.
package net.minecraftforge.common;

public class MinecraftForge {
}
