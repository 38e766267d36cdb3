// Stand-in for Minecraft 1.20.1: VertexConsumer.
package com.mojang.blaze3d.vertex;

/** Where vertices go; the stand-in draws no geometry. */
public interface VertexConsumer {
}
