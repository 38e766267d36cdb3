// Stand-in for Minecraft 1.20.1: AbstractTexture.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
    /** Frees what the texture holds. */
    public void close() {
    }
}
