// Stand-in for Minecraft 1.20.1: SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_12234_ = of("entity.pig.death");             // livestock killed
    public static final SoundEvent f_12388_ = of("entity.slime.squish");          // wet chewing, a carcass torn
    public static final SoundEvent f_12442_ = of("block.stone.break");
    public static final SoundEvent f_12446_ = of("block.stone.hit");
    public static final SoundEvent f_144163_ = of("entity.goat.ambient");
    public static final SoundEvent f_144171_ = of("entity.goat.screaming.ambient"); // a distant bleat

    private static SoundEvent of(String path) {
        // Unregistered here; the game enters each one in the sound event registry.
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", path));
    }
}
