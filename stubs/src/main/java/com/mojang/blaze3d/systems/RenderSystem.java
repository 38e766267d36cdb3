// Stand-in for Minecraft 1.20.1: RenderSystem.
package com.mojang.blaze3d.systems;

public class RenderSystem {
    /**
     * Does nothing in this stub; the game's version switches GL blending.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }
}
