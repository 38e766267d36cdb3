// Stand-in for Minecraft 1.20.1: Mth.
package net.minecraft.util;

public class Mth {
}
