// Stand-in for Minecraft 1.20.1: Cow.
package net.minecraft.world.entity.animal;

public class Cow extends net.minecraft.world.entity.animal.Animal {
}
