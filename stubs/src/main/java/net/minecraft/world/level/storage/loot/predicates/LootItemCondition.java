// Stand-in for Minecraft 1.20.1: LootItemCondition.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
