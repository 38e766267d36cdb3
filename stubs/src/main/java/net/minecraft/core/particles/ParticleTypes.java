// Stand-in for Minecraft 1.20.1: ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final ParticleOptions f_123755_ = simple("large_smoke");
    public static final ParticleOptions f_123762_ = simple("smoke");
    public static final ParticleOptions f_123796_ = simple("cloud");
    public static final ParticleOptions f_175834_ = simple("small_flame");

    /**
     * Bare ids; the game registers SimpleParticleType objects.
     */
    private static ParticleOptions simple(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return () -> id;
    }
}
