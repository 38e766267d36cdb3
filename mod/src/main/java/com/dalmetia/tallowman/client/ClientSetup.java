/*
 * Hooks client-only setup into the mod event bus. Each entity type from the registry is bound to
 * the renderer that draws it, and two full-screen overlays are registered for the in-game HUD.
 * Mira, Aldous and Eyeshine share one glowing renderer and differ only in the resource name and
 * shadow radius passed in. The Tallow Man, Gaunt and dead pig each get their own renderer class.
 */
package com.dalmetia.tallowman.client;

import com.dalmetia.tallowman.camera.CameraClient;
import com.dalmetia.tallowman.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.TALLOW_MAN.get(), TallowManRenderer::new);
        // The name picks the geo, texture and animation files stored under that name, and the
        // float becomes the shadow radius.
        event.registerEntityRenderer(ModEntities.MIRA.get(), ctx -> new GlowingRenderer<>(ctx, "mira", 0.3f));
        event.registerEntityRenderer(ModEntities.ALDOUS.get(), ctx -> new GlowingRenderer<>(ctx, "aldous", 0.4f));
        event.registerEntityRenderer(ModEntities.GAUNT.get(), GauntRenderer::new);
        event.registerEntityRenderer(ModEntities.EYESHINE.get(), ctx -> new GlowingRenderer<>(ctx, "eyeshine", 0.4f));
        event.registerEntityRenderer(ModEntities.DEAD_PIG.get(), DeadPigRenderer::new);
    }

    @SubscribeEvent
    public static void registerOverlays(RegisterGuiOverlaysEvent event) {
        // The camera overlay first, the scare effects on top of it.
        event.registerAboveAll("camera", CameraClient::renderOverlay);
        event.registerAboveAll("scare", ScareEffects::render);
    }

    private ClientSetup() {
    }
}
