// Stand-in for Forge 47: IGlobalLootModifier.
package net.minecraftforge.common.loot;

public interface IGlobalLootModifier {
}
