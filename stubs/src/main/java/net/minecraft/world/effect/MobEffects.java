// Stand-in for Minecraft 1.20.1: MobEffects.
package net.minecraft.world.effect;

/**
 * Plain unregistered ids; the game registers each effect.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("minecraft:speed");
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness");
    public static final MobEffect f_19603_ = new MobEffect("minecraft:jump_boost");
    public static final MobEffect f_19610_ = new MobEffect("minecraft:blindness");
    public static final MobEffect f_216964_ = new MobEffect("minecraft:darkness");
}
