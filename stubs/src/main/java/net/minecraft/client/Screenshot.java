// Stand-in for Minecraft 1.20.1: Screenshot.
package net.minecraft.client;

public class Screenshot {
}
