// Stand-in for Minecraft 1.20.1: DynamicTexture.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

/** A texture made at run time from an image it owns. */
public class DynamicTexture extends AbstractTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    @Override
    public void close() {
        // Only the image is closed; the game's close also frees the GPU texture id.
        this.pixels.close();
    }
}
