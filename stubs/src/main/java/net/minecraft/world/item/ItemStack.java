// Stand-in for Minecraft 1.20.1: ItemStack.
package net.minecraft.world.item;

public class ItemStack {
}
