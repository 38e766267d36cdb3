// Stand-in for Minecraft 1.20.1: NativeImage.
package com.mojang.blaze3d.platform;

/** A plain in-memory image; pixels as Minecraft packs them (ABGR: red in the low byte). */
public class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    /**
     * useCalloc is ignored here and pixels always start zeroed, whereas Minecraft leaves
     * non-calloc native memory uninitialized.
     */
    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getPixelRGBA(int x, int y) {
        return this.pixels[index(x, y)];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        this.pixels[index(x, y)] = abgr;
    }

    private int index(int x, int y) {
        if (this.pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + this.width + ", " + this.height + ")");
        }
        return y * this.width + x;
    }

    @Override
    public void close() {
        this.pixels = null;
    }
}
