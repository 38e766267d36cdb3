// Stand-in for Minecraft 1.20.1: DustParticleOptions.
package net.minecraft.core.particles;

public class DustParticleOptions implements net.minecraft.core.particles.ParticleOptions {
}
