/*
 * Serves as the Forge entry point. The constructor attaches the mod's deferred registers to the
 * mod event bus and adds three mod-bus listeners. It also registers the common config spec and
 * subscribes the instance to the game event bus. The listeners then run in later loading phases:
 * common setup registers networking, attribute creation supplies stats for the five creature
 * types, and creative-tab building places spawn eggs, decorations and tools.
 */
package com.dalmetia.tallowman;

import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.EyeshineEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModBlocks;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModItems;
import com.dalmetia.tallowman.registry.ModLootModifiers;
import com.dalmetia.tallowman.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The annotation value and MODID must match the mod id declared for loading.
 */
@Mod(TallowMan.MODID)
public class TallowMan
{
    public static final String MODID = "tallowman";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Runs once during mod construction, so every register must be attached to the bus here,
     * before the registry events fire.
     */
    public TallowMan()
    {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModEntities.ENTITIES.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModLootModifiers.LOOT_MODIFIERS.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::registerAttributes);
        modBus.addListener(this::addCreative);

        // Registered as COMMON, so the same settings file applies on client and server.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, TallowConfig.SPEC);

        // Registers this instance on the game event bus, so @SubscribeEvent instance methods on it
        // receive game events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(final FMLCommonSetupEvent event)
    {
        // enqueueWork defers network registration to run on the main thread after the parallel
        // setup phase.
        event.enqueueWork(TallowNetwork::register);
        LOGGER.info("The Tallow Man is counting your torches.");
    }

    /**
     * Each living entity type needs its attribute set supplied here. The five puts pair each
     * registered type with the builder from its own createAttributes.
     */
    private void registerAttributes(EntityAttributeCreationEvent event)
    {
        event.put(ModEntities.TALLOW_MAN.get(), TallowManEntity.createAttributes().m_22265_());
        event.put(ModEntities.MIRA.get(), MiraEntity.createAttributes().m_22265_());
        event.put(ModEntities.ALDOUS.get(), AldousEntity.createAttributes().m_22265_());
        event.put(ModEntities.GAUNT.get(), GauntEntity.createAttributes().m_22265_());
        event.put(ModEntities.EYESHINE.get(), EyeshineEntity.createAttributes().m_22265_());
    }

    /**
     * Compares the tab key by reference against three tab constants. The checks are independent,
     * so each group of items appears in exactly one tab and all other tabs are ignored.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event)
    {
        if (event.getTabKey() == CreativeModeTabs.f_256731_)
        {
            event.accept(ModItems.TALLOW_MAN_SPAWN_EGG);
            event.accept(ModItems.MIRA_SPAWN_EGG);
            event.accept(ModItems.ALDOUS_SPAWN_EGG);
            event.accept(ModItems.GAUNT_SPAWN_EGG);
            event.accept(ModItems.EYESHINE_SPAWN_EGG);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256776_)
        {
            event.accept(ModItems.TALLOW_DRIP);
            event.accept(ModItems.BLOOD_PUDDLE);
            event.accept(ModItems.BLOOD_SMEAR);
            event.accept(ModItems.CANDLE_PILE);
            event.accept(ModItems.WAX_NOTE);
        }
        if (event.getTabKey() == CreativeModeTabs.f_256869_)
        {
            event.accept(ModItems.CHANDLER_CANDLE);
            event.accept(ModItems.WICK_DETECTOR);
            event.accept(ModItems.POLAROID_CAMERA);
            event.accept(ModItems.INSTANT_FILM);
        }
    }
}
