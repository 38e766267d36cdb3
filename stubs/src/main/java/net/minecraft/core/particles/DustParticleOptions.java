// Stand-in for Minecraft 1.20.1: DustParticleOptions.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;
import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private static final ResourceLocation DUST = new ResourceLocation("minecraft", "dust");
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Not clamped here; the game keeps the scale between 0.01 and 4.
        this.scale = scale;
    }

    @Override
    public ResourceLocation id() {
        return DUST;
    }

    @Override
    public String toString() {
        return DUST + " " + color.x + " " + color.y + " " + color.z + " " + scale;
    }
}
