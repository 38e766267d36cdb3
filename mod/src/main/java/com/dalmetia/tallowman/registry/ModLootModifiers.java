/*
 * Registers the codec for the journal page global loot modifier, so that modifier definitions can
 * name it by id.
 */
package com.dalmetia.tallowman.registry;

import com.dalmetia.tallowman.lore.JournalLootModifier;
import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModLootModifiers {

    /**
     * Forge's global loot modifier serializer registry keys codecs, not modifier instances.
     */
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> LOOT_MODIFIERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "tallowman");

    /**
     * Registered as tallowman:journal_pages, the id a modifier definition's type field must use.
     */
    public static final RegistryObject<Codec<? extends IGlobalLootModifier>> JOURNAL_PAGES =
            LOOT_MODIFIERS.register("journal_pages", JournalLootModifier.CODEC);

    /**
     * Static holder only; never instantiated.
     */
    private ModLootModifiers() {}
}
