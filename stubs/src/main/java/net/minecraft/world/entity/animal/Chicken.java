// Stand-in for Minecraft 1.20.1: Chicken.
package net.minecraft.world.entity.animal;

public class Chicken extends net.minecraft.world.entity.animal.Animal {
}
