// Stand-in for Minecraft 1.20.1: MultiBufferSource.
package net.minecraft.client.renderer;

/** Vertex buffers by render type; the stand-in batches no geometry. */
public interface MultiBufferSource {
    class BufferSource implements MultiBufferSource {
        /** Draws what was batched: nothing is batched here. */
        public void endBatch() {
        }
    }
}
