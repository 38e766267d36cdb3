// Stand-in for Minecraft 1.20.1: SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One playing of a sound. */
public interface SoundInstance {
    ResourceLocation getLocation();

    /** Whether this is a music track (it plays on the music channel, to its end). */
    default boolean isMusic() {
        return false;
    }
}
