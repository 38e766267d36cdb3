/*
 * Draws the dead pig as a GeckoLib model with fixed model, texture and animation files and no
 * shadow. It turns the model by the entity's own yaw rather than the body yaw the renderer passes
 * in.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.entity.DeadPigEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Renders the dead pig carcass, without a shadow. */
public class DeadPigRenderer extends GeoEntityRenderer<DeadPigEntity> {
    public DeadPigRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        // Setting the inherited shadow radius to zero, the same field GlowingRenderer sets from
        // its argument, is what keeps the carcass shadowless.
        this.f_114477_ = 0.0f;
    }

    /** Rotate by the entity's own yaw instead of the passed body yaw. */
    @Override
    protected void applyRotations(DeadPigEntity animatable, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        // Only the yaw argument is replaced. The pose stack, age and partial tick go to the parent
        // unchanged, so the rest of the rotation handling stays as inherited.
        super.applyRotations(animatable, poseStack,ageInTicks, animatable.m_146908_(), partialTick);
    }

    /**
     * Every dead pig uses the same three locations, so each getter ignores its animatable argument
     * and returns a shared constant.
     */
    public static class Model extends GeoModel<DeadPigEntity> {
        private static final ResourceLocation MODEL = new ResourceLocation("tallowman", "geo/entity/dead_pig.geo.json");
        private static final ResourceLocation TEXTURE = new ResourceLocation("tallowman", "textures/entity/dead_pig.png");
        private static final ResourceLocation ANIMATION = new ResourceLocation("tallowman", "animations/entity/dead_pig.animation.json");

        @Override
        public ResourceLocation getModelResource(DeadPigEntity animatable) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(DeadPigEntity animatable) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(DeadPigEntity animatable) {
            return ANIMATION;
        }
    }
}
