// Stand-in for Minecraft 1.20.1: SplashPotionItem.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;

/** A splash potion: used, it is thrown from the eyes; its "Potion" tag says which (water, or none). */
public class SplashPotionItem extends Item {
    public SplashPotionItem(Properties properties) {
        super(properties);
    }

    /** A splash water bottle. */
    public ItemStack water() {
        ItemStack stack = new ItemStack(this);
        CompoundTag tag = stack.m_41784_();
        tag.m_128359_("Potion", Potions.f_43599_.id());
        return stack;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Plays no throw sound and awards no use stat, both of which Minecraft's splash potion
        // does.
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            ThrownPotion potion = new ThrownPotion(level, player);
            potion.setItem(stack.copy());
            potion.m_37251_(player, player.m_146909_(), player.m_146908_(), -20.0F, 0.5F, 1.0F);
            level.m_7967_(potion);
        }
        if (!player.m_7500_()) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // Literal text, where Minecraft names each potion kind by translation.
        return Component.m_237113_(PotionUtils.m_43579_(stack) == Potions.f_43599_ ? "Splash Water Bottle" : "Splash Potion");
    }
}
