package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.camera.CameraClient;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class GauntRenderer extends GeoEntityRenderer<GauntEntity> {
    public GauntRenderer(EntityRendererProvider.Context context) {
        super(context, new GauntModel());
        // emissive glow layer
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        // The shadow radius is zero, the same field GlowingRenderer sets from its argument.
        this.f_114477_ = 0f;
    }

    /**
     * Alpha for the gaunt: fully visible while the camera captures, for the jumpscare dummy, while
     * hurt or dying, and in daylight under open sky; otherwise he fades out with distance from the
     * player.
     */
    public static float visibility(GauntEntity gaunt) {
        if (CameraClient.isCapturing() || gaunt.jumpscareDummy) {
            return 1.0f;
        }
        // While flashed he is partly visible, more so the fresher the flash.
        if (gaunt.getFlashed() > 0) {
            // For example, a flash value of 20 or more gives 1.0, 10 gives 0.5, and anything up to
            // 7 stays at 0.35.
            return Mth.m_14036_(gaunt.getFlashed() / 20.0f, 0.35f, 1.0f);
        }
        // This is checked after the flash, so a gaunt that is flashed and also hurt uses the flash
        // alpha.
        if (gaunt.f_20916_ > 0 || gaunt.f_20919_ > 0) {
            return 1.0f;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player there is nothing to measure distance from, so he stays fully
        // visible.
        if (player == null) {
            return 1.0f;
        }
        // Both are needed: sky light above 8 at his block and daytime. A dark spot by day still
        // fades.
        if (gaunt.m_9236_().m_45517_(LightLayer.SKY, gaunt.m_20183_()) > 8 && isDaytime(gaunt.m_9236_())) {
            return 1.0f;
        }
        float distance = gaunt.m_20270_(player);
        // He is fully visible within 5 blocks and at 0.5 at 10.5 blocks. From about 15.1 blocks
        // out he holds the 0.08 floor, so he never vanishes entirely.
        return Mth.m_14036_(1.0f - (distance - 5.0f) / 11.0f, 0.08f, 1.0f);
    }

    private static boolean isDaytime(Level level) {
        // This is the time within one 24000-tick day. Only 12500 to 23500 inclusive counts as
        // night.
        long time = level.m_46468_() % 24000;
        return time < 12500 || time > 23500;
    }

    /** Translucent render type so the visibility fade can show. */
    @Override
    public RenderType getRenderType(GauntEntity animatable, ResourceLocation texture, @Nullable MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public void actuallyRender(PoseStack poseStack, GauntEntity animatable, BakedGeoModel model, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Fade only the main pass; re-renders keep the alpha they are given.
        float finalAlpha = isReRender ? alpha : alpha * visibility(animatable);
        super.actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, finalAlpha);
    }
}
