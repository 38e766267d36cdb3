// Stand-in for Minecraft 1.20.1: RenderBuffers.
package net.minecraft.client.renderer;

/**
 * Only bufferSource exists here; the game's class holds more.
 */
public class RenderBuffers {
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return this.bufferSource;
    }
}
