/*
 * Gives GeckoLib the Tallow Man's model, texture and animation files, which are the same for every
 * entity, and turns a head_look bone to follow where the entity is looking.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.entity.TallowManEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

public class TallowManModel extends GeoModel<TallowManEntity> {

    private static final ResourceLocation MODEL =
            new ResourceLocation("tallowman", "geo/entity/tallow_man.geo.json");
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("tallowman", "textures/entity/tallow_man.png");
    private static final ResourceLocation ANIMATION =
            new ResourceLocation("tallowman", "animations/entity/tallow_man.animation.json");

    @Override
    public ResourceLocation getModelResource(TallowManEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(TallowManEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(TallowManEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(TallowManEntity animatable, long instanceId,
                                    AnimationState<TallowManEntity> state) {
        // A model without a head_look bone is left exactly as animated.
        CoreGeoBone look = this.getAnimationProcessor().getBone("head_look");
        if (look == null) return;

        // Head pitch and net head yaw come from the entity model data in degrees; for example, 90
        // degrees becomes about 1.571 radians.
        EntityModelData data = state.getData(DataTickets.ENTITY_MODEL_DATA);
        // Degrees to radians.
        look.setRotX(data.headPitch() * 0.017453292F);
        look.setRotY(data.netHeadYaw() * 0.017453292F);
    }
}
