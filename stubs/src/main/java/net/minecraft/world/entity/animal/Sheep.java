// Stand-in for Minecraft 1.20.1: Sheep.
package net.minecraft.world.entity.animal;

public class Sheep extends net.minecraft.world.entity.animal.Animal {
}
