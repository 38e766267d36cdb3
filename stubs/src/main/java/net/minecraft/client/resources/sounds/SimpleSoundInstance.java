// Stand-in for Minecraft 1.20.1: SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

public class SimpleSoundInstance implements net.minecraft.client.resources.sounds.SoundInstance {
}
