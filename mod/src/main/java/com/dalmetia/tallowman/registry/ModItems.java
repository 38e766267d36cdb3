/*
 * Declares the mod's items through a Forge deferred register. These are five spawn eggs, five
 * BlockItems for the blocks in ModBlocks, and tools plus film for the candle, detector and camera
 * features. Forge registers blocks before items, so the BlockItem suppliers may safely call
 * ModBlocks.X.get(). Spawn eggs take the entity RegistryObject itself rather than its value, so
 * the entity type is looked up lazily. Stack limits set here are 16 for the candle and film and 1
 * for the detector, camera and photo.
 */
package com.dalmetia.tallowman.registry;

import com.dalmetia.tallowman.camera.PolaroidCameraItem;
import com.dalmetia.tallowman.camera.PolaroidPhotoItem;
import com.dalmetia.tallowman.item.ChandlerCandleItem;
import com.dalmetia.tallowman.item.WickDetectorItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    /**
     * The "tallowman" namespace makes each name here an id such as tallowman:tallow_drip. The
     * BlockItems use the same paths as their blocks, so each block and its item share an id.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "tallowman");

    /**
     * ForgeSpawnEggItem takes two color ints for the egg, plus the entity supplier, which is
     * resolved only when the egg is used.
     */
    public static final RegistryObject<Item> TALLOW_MAN_SPAWN_EGG = ITEMS.register("tallow_man_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.TALLOW_MAN, 0xD6CCB2, 0xFF7A1A, new Item.Properties()));

    /** Placeable drip decal. */
    public static final RegistryObject<Item> TALLOW_DRIP = ITEMS.register("tallow_drip",
            () -> new BlockItem(ModBlocks.TALLOW_DRIP.get(), new Item.Properties()));

    /**
     * Same pattern as the tallow man egg, pointing at the Mira entity type.
     */
    public static final RegistryObject<Item> MIRA_SPAWN_EGG = ITEMS.register("mira_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.MIRA, 0xC8B6B0, 0x2A201E, new Item.Properties()));

    /**
     * Egg for Aldous; like the others, it fails to resolve if ModEntities.ALDOUS is not
     * registered.
     */
    public static final RegistryObject<Item> ALDOUS_SPAWN_EGG = ITEMS.register("aldous_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.ALDOUS, 0x5C4A3C, 0xCEC2A6, new Item.Properties()));

    /** The chandler's candle; stacks to 16. */
    public static final RegistryObject<Item> CHANDLER_CANDLE = ITEMS.register("chandler_candle",
            () -> new ChandlerCandleItem(new Item.Properties().m_41487_(16)));

    /** Blood puddle decal item. */
    public static final RegistryObject<Item> BLOOD_PUDDLE = ITEMS.register("blood_puddle",
            () -> new BlockItem(ModBlocks.BLOOD_PUDDLE.get(), new Item.Properties()));

    /** Blood smear decal item. */
    public static final RegistryObject<Item> BLOOD_SMEAR = ITEMS.register("blood_smear",
            () -> new BlockItem(ModBlocks.BLOOD_SMEAR.get(), new Item.Properties()));

    /** Candle pile item. */
    public static final RegistryObject<Item> CANDLE_PILE = ITEMS.register("candle_pile",
            () -> new BlockItem(ModBlocks.CANDLE_PILE.get(), new Item.Properties()));

    /** Wax note item. */
    public static final RegistryObject<Item> WAX_NOTE = ITEMS.register("wax_note",
            () -> new BlockItem(ModBlocks.WAX_NOTE.get(), new Item.Properties()));

    /** The wick detector; does not stack. */
    public static final RegistryObject<Item> WICK_DETECTOR = ITEMS.register("wick_detector",
            () -> new WickDetectorItem(new Item.Properties().m_41487_(1)));

    /**
     * Gaunt egg, bound lazily to ModEntities.GAUNT.
     */
    public static final RegistryObject<Item> GAUNT_SPAWN_EGG = ITEMS.register("gaunt_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.GAUNT, 0xC9C2B0, 0x3E3630, new Item.Properties()));

    /**
     * Eyeshine egg, bound lazily to ModEntities.EYESHINE.
     */
    public static final RegistryObject<Item> EYESHINE_SPAWN_EGG = ITEMS.register("eyeshine_spawn_egg",
            () -> new ForgeSpawnEggItem(ModEntities.EYESHINE, 0x1A1A1E, 0xE8E2B0, new Item.Properties()));

    /* ---- Polaroid camera (see com.dalmetia.tallowman.camera.PolaroidCameraItem) ---- */

    public static final RegistryObject<Item> POLAROID_CAMERA = ITEMS.register("polaroid_camera",
            () -> new PolaroidCameraItem(new Item.Properties().m_41487_(1)));

    /** Instant film. */
    public static final RegistryObject<Item> INSTANT_FILM = ITEMS.register("instant_film",
            () -> new Item(new Item.Properties().m_41487_(16)));

    /**
     * Stack size 1, like the camera, so no two photos stack together.
     */
    public static final RegistryObject<Item> POLAROID_PHOTO = ITEMS.register("polaroid_photo",
            () -> new PolaroidPhotoItem(new Item.Properties().m_41487_(1)));

    /**
     * Static holder only; never instantiated.
     */
    private ModItems() {}
}
