/*
 * Supplies GeckoLib with the gaunt's fixed model, texture and animation files. On each animation
 * pass it shows or hides the carcass, meat and gore bones according to the entity's state, kill
 * flag and bloodiness. setCustomAnimations reads the state once and derives an eating flag that
 * both the meat rule and the gore rule use. Bones missing from the model are skipped by the null
 * checks, so a geo file without them still renders.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.entity.GauntEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/** Resource paths + the carcass/meat/gore visibility, driven by the entity's state. */
public class GauntModel extends GeoModel<GauntEntity> {
    private static final ResourceLocation MODEL = new ResourceLocation("tallowman", "geo/entity/gaunt.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("tallowman", "textures/entity/gaunt.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("tallowman", "animations/entity/gaunt.animation.json");

    @Override
    public ResourceLocation getModelResource(GauntEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(GauntEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(GauntEntity animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(GauntEntity animatable, long instanceId, AnimationState<GauntEntity> animationState) {
        int state = animatable.getState();
        // Eating here means one of the two seated states. Plain EAT and STARE count as not eating,
        // which is why they show the carcass instead of the meat.
        boolean eating = state == GauntEntity.SIT_EAT || state == GauntEntity.SIT_STARE;

        // The carcass shows only with a kill, and only in EAT and STARE.
        CoreGeoBone carcass = this.getAnimationProcessor().getBone("carcass");
        if (carcass != null) {
            // Example: with a kill in state SIT_EAT, the carcass stays hidden, because SIT_EAT is
            // neither EAT nor STARE; the meat bone shows instead.
            carcass.setHidden(!animatable.hasKill() || (state != GauntEntity.EAT && state != GauntEntity.STARE));
        }

        // The carried meat shows only in SIT_EAT and SIT_STARE.
        CoreGeoBone meat = this.getAnimationProcessor().getBone("meat");
        if (meat != null) {
            meat.setHidden(!eating);
        }

        // Gore shows while bloody, and always in SIT_EAT and SIT_STARE.
        boolean wet = animatable.isBloody() || eating;
        // All three gore bones share one visibility flag, so they appear and vanish together.
        for (String bone : new String[]{"gore", "gore_mouth", "gore_hand"}) {
            CoreGeoBone geoBone = this.getAnimationProcessor().getBone(bone);
            if (geoBone != null) {
                geoBone.setHidden(!wet);
            }
        }
    }
}
