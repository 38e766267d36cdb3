// Stand-in for Minecraft 1.20.1: DynamicTexture.
package net.minecraft.client.renderer.texture;

public class DynamicTexture extends net.minecraft.client.renderer.texture.AbstractTexture {
}
