// Stand-in for Minecraft 1.20.1: SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements net.minecraft.client.resources.sounds.SoundInstance {
    private final SoundEvent sound;
    private final boolean music;

    private SimpleSoundInstance(SoundEvent sound, boolean music) {
        this.sound = sound;
        this.music = music;
    }

    /** A non-positional interface sound (the stand-in has no audio: pitch and volume go unused). */
    public static SimpleSoundInstance m_119755_(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound, false);
    }

    /** A music track. */
    public static SimpleSoundInstance m_119745_(SoundEvent sound) {
        return new SimpleSoundInstance(sound, true);
    }

    @Override
    public boolean isMusic() {
        return this.music;
    }

    @Override
    public ResourceLocation getLocation() {
        return this.sound.getLocation();
    }
}
