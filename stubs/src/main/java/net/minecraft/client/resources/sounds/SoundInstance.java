// Stand-in for Minecraft 1.20.1: SoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** One playing of a sound. */
public interface SoundInstance {
    ResourceLocation getLocation();
}
