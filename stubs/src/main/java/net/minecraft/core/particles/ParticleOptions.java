// Stand-in for Minecraft 1.20.1: ParticleOptions.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public interface ParticleOptions {
    /** The particle type's id, e.g. minecraft:smoke. */
    ResourceLocation id();
}
