// Stand-in for Minecraft 1.20.1: Screenshot.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    /** A copy of the frame buffer's pixels; the caller closes it. */
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage from = target.image;
        NativeImage shot = new NativeImage(from.getWidth(), from.getHeight(), false);
        for (int y = 0; y < from.getHeight(); y++) {
            for (int x = 0; x < from.getWidth(); x++) {
                shot.setPixelRGBA(x, y, from.getPixelRGBA(x, y));
            }
        }
        return shot;
    }
}
