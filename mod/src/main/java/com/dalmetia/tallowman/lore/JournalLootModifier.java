/*
 * Appends extra loot when the loot table being rolled is in a configured list. Forge's
 * LootModifier checks the base conditions before calling doApply. doApply then checks the queried
 * table id against tables and rolls against chance. On success it adds one book from
 * Lore.randomLoreBook and makes a separate roll that may add a camera or some film. CODEC decodes
 * the conditions plus "chance" and "tables" into an instance, and codec() hands that same memoized
 * codec back to Forge.
 */
package com.dalmetia.tallowman.lore;

import com.dalmetia.tallowman.registry.ModItems;
import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a random lore book to the configured loot tables, gated by a chance.
 * A second roll may also add a camera or some film.
 */
public class JournalLootModifier extends LootModifier {

    /**
     * Memoized, so the codec is built once on first use and shared by every instance. The field
     * order (conditions, "chance", "tables") matches the constructor's parameter order that apply
     * relies on.
     */
    public static final Supplier<Codec<JournalLootModifier>> CODEC =
        Suppliers.memoize(() -> RecordCodecBuilder.create(inst -> codecStart(inst)
            .and(Codec.FLOAT.fieldOf("chance").forGetter(m -> m.chance))
            .and(ResourceLocation.f_135803_.listOf().fieldOf("tables").forGetter(m -> m.tables))
            .apply(inst, JournalLootModifier::new)));

    private final float chance;
    private final List<ResourceLocation> tables;

    public JournalLootModifier(LootItemCondition[] conditions, float chance, List<ResourceLocation> tables) {
        super(conditions);
        this.chance = chance;
        this.tables = tables;
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The table check runs first, so no randomness is consumed for unlisted tables. With
        // chance 0.25, the book is added only when the rolled value is below 0.25.
        if (tables.contains(context.getQueriedLootTableId())
                && context.m_230907_().m_188501_() < chance) {
            generatedLoot.add(Lore.randomLoreBook(context.m_230907_()));
            // a second roll: rarely a camera, sometimes a few films
            float r = context.m_230907_().m_188501_();
            if (r < 0.06f) {
                generatedLoot.add(new ItemStack(ModItems.POLAROID_CAMERA.get()));
            } else if (r < 0.30f) {
                // The film count is 2 plus the result of m_188503_(4), which is a third draw from
                // the same random source.
                generatedLoot.add(new ItemStack(ModItems.INSTANT_FILM.get(), 2 + context.m_230907_().m_188503_(4)));
            }
        }
        // Returns the list it was given, with any additions made in place.
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
