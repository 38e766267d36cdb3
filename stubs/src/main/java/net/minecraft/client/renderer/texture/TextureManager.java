// Stand-in for Minecraft 1.20.1: TextureManager.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

/** Textures by id: the ones registered at run time, else the mod's asset files. */
public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<>();
    private final Map<String, Integer> counters = new HashMap<>();

    /** Registers a texture under a fresh id "minecraft:dynamic/<name>_<n>" and returns the id. */
    public ResourceLocation register(String name, AbstractTexture texture) {
        int n = this.counters.merge(name, 1, Integer::sum);
        ResourceLocation id = new ResourceLocation("minecraft", "dynamic/" + name + "_" + n);
        this.textures.put(id, texture);
        return id;
    }

    public void release(ResourceLocation id) {
        AbstractTexture texture = this.textures.remove(id);
        if (texture != null) {
            texture.close();
        }
    }

    /** Whether the texture can be drawn; a missing asset prints its error line (once). */
    public boolean exists(ResourceLocation id) {
        return this.textures.containsKey(id) || Minecraft.m_91087_().resource(id) != null;
    }
}
