/*
 * Generic GeckoLib renderer for any entity that is also a GeoEntity: the name selects its resource
 * files through LookingGeoModel, an emissive glow layer is added, and the given value becomes the
 * shadow radius.
 */
package com.dalmetia.tallowman.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/** Shared renderer with a head-tracking model and an emissive glow layer. */
public class GlowingRenderer<T extends Entity & GeoEntity> extends GeoEntityRenderer<T> {
    public GlowingRenderer(EntityRendererProvider.Context context, String name, float shadowRadius) {
        super(context, new LookingGeoModel<>(name));
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));
        this.f_114477_ = shadowRadius;
    }
}
