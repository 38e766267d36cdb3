// Stand-in for Minecraft 1.20.1: MusicManager.
package net.minecraft.client.sounds;

/** The game's own background music. */
public class MusicManager {
    /** Stops the vanilla track; the stand-in plays none, so there is nothing to stop. */
    public void m_120186_() {
    }
}
