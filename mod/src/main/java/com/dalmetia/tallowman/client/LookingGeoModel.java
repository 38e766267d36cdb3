/*
 * Builds the model, texture and animation locations from one name in the tallowman namespace. On
 * each animation pass it turns the head_look bone toward where the entity is looking. The three
 * locations are fixed at construction, so each instance serves exactly one name.
 */
package com.dalmetia.tallowman.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;

/** Shared geo model that turns the head_look bone by netHeadYaw/headPitch. */
public class LookingGeoModel<T extends Entity & GeoEntity> extends GeoModel<T> {
    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public LookingGeoModel(String name) {
        // Example: the name mira gives geo/entity/mira.geo.json, textures/entity/mira.png and
        // animations/entity/mira.animation.json.
        this.model = new ResourceLocation("tallowman", "geo/entity/" + name + ".geo.json");
        this.texture = new ResourceLocation("tallowman", "textures/entity/" + name + ".png");
        this.animation = new ResourceLocation("tallowman", "animations/entity/" + name + ".animation.json");
    }

    @Override
    public ResourceLocation getModelResource(T animatable) {
        return this.model;
    }

    @Override
    public ResourceLocation getTextureResource(T animatable) {
        return this.texture;
    }

    @Override
    public ResourceLocation getAnimationResource(T animatable) {
        return this.animation;
    }

    @Override
    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
        CoreGeoBone head = this.getAnimationProcessor().getBone("head_look");
        if (head == null) {
            // A model without a head_look bone simply keeps its animated head pose.
            return;
        }
        EntityModelData data = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
        // degrees to radians
        head.setRotX(data.headPitch() * 0.017453292f);
        // The factor 0.017453292 is pi/180, so a netHeadYaw of 90 degrees becomes about 1.571
        // radians. Pitch drives the X rotation and yaw drives the Y rotation.
        head.setRotY(data.netHeadYaw() * 0.017453292f);
    }
}
