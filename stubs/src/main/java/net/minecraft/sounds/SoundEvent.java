// Stand-in for Minecraft 1.20.1: SoundEvent.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/**
 * Only the location here; the game's SoundEvent also carries a hearing range.
 */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SoundEvent s && s.location.equals(location);
    }

    @Override
    public int hashCode() {
        return location.hashCode();
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
