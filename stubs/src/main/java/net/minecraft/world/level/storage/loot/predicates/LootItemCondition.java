// Stand-in for Minecraft 1.20.1: LootItemCondition.
package net.minecraft.world.level.storage.loot.predicates;

/** A condition on a loot roll. */
public interface LootItemCondition extends java.util.function.Predicate<net.minecraft.world.level.storage.loot.LootContext> {
}
