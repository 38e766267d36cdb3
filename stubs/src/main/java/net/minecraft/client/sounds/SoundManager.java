// Stand-in for Minecraft 1.20.1: SoundManager.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The client's playing sounds. There is no audio, so a sound plays until it is stopped. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void m_120367_(SoundInstance sound) {
        this.playing.add(sound);
        host.Out.println("[client] sound " + sound.getLocation());
    }

    public boolean m_120403_(SoundInstance sound) {
        return this.playing.contains(sound);
    }

    public void m_120399_(SoundInstance sound) {
        if (this.playing.remove(sound)) {
            host.Out.println("[client] stop " + sound.getLocation());
        }
    }
}
