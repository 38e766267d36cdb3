/*
 * Declares six entity types through a Forge deferred register. Five are MONSTER and the dead pig
 * is MISC. Each builder gets a float pair, which the tallow man's doc comment shows is width then
 * height. It also gets the value 10 and a type id string built from the same "tallowman" path it
 * is registered under. Only the tallow man and Aldous also call m_20719_.
 */
package com.dalmetia.tallowman.registry;

import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.DeadPigEntity;
import com.dalmetia.tallowman.entity.EyeshineEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    /**
     * Every supplier here runs at registration time, so the RegistryObject fields and the spawn
     * eggs in ModItems must not resolve them earlier.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "tallowman");

    /** Sized over three blocks tall; visibly larger than the player. */
    public static final RegistryObject<EntityType<TallowManEntity>> TALLOW_MAN = ENTITIES.register("tallow_man",
            () -> EntityType.Builder.<TallowManEntity>m_20704_(TallowManEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 3.2f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("tallowman", "tallow_man").toString()));

    /**
     * Mira is 0.5 by 1.4, the smallest of the monster types here.
     */
    public static final RegistryObject<EntityType<MiraEntity>> MIRA = ENTITIES.register("mira",
            () -> EntityType.Builder.<MiraEntity>m_20704_(MiraEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.5f, 1.4f)
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("tallowman", "mira").toString()));

    /**
     * Aldous, at 0.6 by 2.3, shares m_20719_ with the tallow man; Mira, Gaunt, Eyeshine and Dead
     * Pig leave it out.
     */
    public static final RegistryObject<EntityType<AldousEntity>> ALDOUS = ENTITIES.register("aldous",
            () -> EntityType.Builder.<AldousEntity>m_20704_(AldousEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 2.3f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("tallowman", "aldous").toString()));

    /**
     * Gaunt, at 0.8 by 2.6, is the widest of the monsters.
     */
    public static final RegistryObject<EntityType<GauntEntity>> GAUNT = ENTITIES.register("gaunt",
            () -> EntityType.Builder.<GauntEntity>m_20704_(GauntEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8f, 2.6f)
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("tallowman", "gaunt").toString()));

    /**
     * Eyeshine is 0.7 by 1.9.
     */
    public static final RegistryObject<EntityType<EyeshineEntity>> EYESHINE = ENTITIES.register("eyeshine",
            () -> EntityType.Builder.<EyeshineEntity>m_20704_(EyeshineEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 1.9f)
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("tallowman", "eyeshine").toString()));

    /** Dead Pig — a prop, registered under {@code MobCategory.MISC} rather than as a monster. */
    public static final RegistryObject<EntityType<DeadPigEntity>> DEAD_PIG = ENTITIES.register("dead_pig",
            () -> EntityType.Builder.<DeadPigEntity>m_20704_(DeadPigEntity::new, MobCategory.MISC)
                    .m_20699_(1.2f, 0.6f)
                    .m_20702_(10)
                    .m_20712_(new ResourceLocation("tallowman", "dead_pig").toString()));

    /**
     * Static holder only; never instantiated.
     */
    private ModEntities() {}
}
