// Stand-in for Forge 47: ForgeSpawnEggItem.
package net.minecraftforge.common;

public class ForgeSpawnEggItem extends net.minecraft.world.item.Item {
}
