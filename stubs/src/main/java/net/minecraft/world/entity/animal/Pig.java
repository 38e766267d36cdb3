// Stand-in for Minecraft 1.20.1: Pig.
package net.minecraft.world.entity.animal;

public class Pig extends net.minecraft.world.entity.animal.Animal {
}
