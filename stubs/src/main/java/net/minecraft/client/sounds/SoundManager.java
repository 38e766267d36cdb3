// Stand-in for Minecraft 1.20.1: SoundManager.
package net.minecraft.client.sounds;

public class SoundManager {
}
