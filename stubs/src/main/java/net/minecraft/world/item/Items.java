// Stand-in for Minecraft 1.20.1: Items.
package net.minecraft.world.item;

public class Items {
}
