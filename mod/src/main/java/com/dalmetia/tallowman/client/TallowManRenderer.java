/*
 * Renders the Tallow Man through GeckoLib with TallowManModel, adds an auto-glowing layer, and
 * sets a shadow radius of 0.4.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.entity.TallowManEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

public class TallowManRenderer extends GeoEntityRenderer<TallowManEntity> {

    public TallowManRenderer(EntityRendererProvider.Context context) {
        super(context, new TallowManModel());
        this.addRenderLayer(new AutoGlowingGeoLayer<>(this));

        // Shadow radius
        this.f_114477_ = 0.4f;
    }
}
