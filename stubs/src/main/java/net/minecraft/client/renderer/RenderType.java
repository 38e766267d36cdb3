// Stand-in for Minecraft 1.20.1: RenderType.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** How a texture is drawn: a named pipeline (cutout, translucent, eyes...) and the texture. */
public class RenderType {
    private final String name;
    private final ResourceLocation texture;

    public RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /** Translucent entity rendering. */
    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public ResourceLocation texture() {
        return this.texture;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
