// Stand-in for GeckoLib 4: AutoGlowingGeoLayer.
package software.bernie.geckolib.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Draws the model again, full bright, with the texture's "_glowmask" twin. */
public class AutoGlowingGeoLayer<T extends Entity & GeoEntity> {
    private final GeoEntityRenderer<T> renderer;

    public AutoGlowingGeoLayer(GeoEntityRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void render(PoseStack poseStack, T animatable, BakedGeoModel model, MultiBufferSource buffers, float partialTick) {
        ResourceLocation texture = this.renderer.getGeoModel().getTextureResource(animatable);
        ResourceLocation glow = new ResourceLocation(texture.getNamespace(),
                texture.getPath().replaceFirst("\\.png$", "_glowmask.png"));
        if (Minecraft.m_91087_().getTextureManager().exists(glow)) {
            this.renderer.actuallyRender(poseStack, animatable, model, new RenderType("eyes", glow), buffers, null,
                    true, partialTick, 0xF000F0, 0, 1, 1, 1, 1);
        }
    }
}
