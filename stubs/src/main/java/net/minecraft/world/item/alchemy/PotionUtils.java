// Stand-in for Minecraft 1.20.1: PotionUtils.
package net.minecraft.world.item.alchemy;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class PotionUtils {
    /** The potion named by the stack's "Potion" tag, or EMPTY. */
    public static Potion m_43579_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? Potions.EMPTY : Potions.byId(tag.m_128461_("Potion"));
    }
}
