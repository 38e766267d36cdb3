// Stand-in for Minecraft 1.20.1: RenderTarget.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.NativeImage;

/** A frame buffer: one image of its size. */
public class RenderTarget {
    /**
     * The game's RenderTarget holds no CPU image; it wraps a GPU frame buffer.
     */
    public final NativeImage image;

    public RenderTarget(int width, int height) {
        this.image = new NativeImage(width, height, false);
    }
}
