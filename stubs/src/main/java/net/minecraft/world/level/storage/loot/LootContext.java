// Stand-in for Minecraft 1.20.1: LootContext.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** One roll of a loot table: which table, and the random source it rolls with. */
public class LootContext {
    private final ResourceLocation tableId;
    private final RandomSource random;

    public LootContext(ResourceLocation tableId, RandomSource random) {
        this.tableId = tableId;
        this.random = random;
    }

    public RandomSource m_230907_() {
        return random;
    }

    /** Forge: the id of the table being rolled. */
    public ResourceLocation getQueriedLootTableId() {
        return tableId;
    }
}
