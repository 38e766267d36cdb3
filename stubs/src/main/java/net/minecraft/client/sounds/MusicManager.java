// Stand-in for Minecraft 1.20.1: MusicManager.
package net.minecraft.client.sounds;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The game's own background music: a track after a wait, then a long wait before the next one. */
public class MusicManager {
    private static final SoundEvent GAME = SoundEvent.m_262824_(new ResourceLocation("minecraft", "music.game"));
    /**
     * Seeded, so the waits between tracks repeat from run to run, unlike the game's unseeded
     * random.
     */
    private final Random random = new Random(0);
    private SoundInstance current;
    private int delay = 100;

    /** One client tick in a world. */
    public void tick() {
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        if (this.current != null && !sounds.m_120403_(this.current)) {
            this.current = null;
            this.delay = 12000 + this.random.nextInt(12000);
        }
        if (this.current == null && --this.delay <= 0) {
            this.current = SimpleSoundInstance.m_119745_(GAME);
            sounds.m_120367_(this.current);
        }
    }

    /** Stops the playing track; the next one waits at least five seconds. */
    public void m_120186_() {
        if (this.current != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(this.current);
            this.current = null;
        }
        this.delay = Math.max(this.delay, 100);
    }
}
