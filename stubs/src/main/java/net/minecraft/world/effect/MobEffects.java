// Stand-in for Minecraft 1.20.1: MobEffects.
package net.minecraft.world.effect;

public class MobEffects {
}
