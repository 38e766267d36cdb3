// Stand-in for Minecraft 1.20.1: LootContext.
package net.minecraft.world.level.storage.loot;

public class LootContext {
}
