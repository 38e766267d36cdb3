// Stand-in for Minecraft 1.20.1: Item.
package net.minecraft.world.item;

public class Item implements net.minecraft.world.level.ItemLike {
}
