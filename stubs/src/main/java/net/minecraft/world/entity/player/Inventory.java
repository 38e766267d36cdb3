// Stand-in for Minecraft 1.20.1: Inventory.
package net.minecraft.world.entity.player;

public class Inventory {
}
