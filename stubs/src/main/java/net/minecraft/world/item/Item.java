// Stand-in for Minecraft 1.20.1: Item.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item implements net.minecraft.world.level.ItemLike {
    private final int maxStackSize;
    private final boolean edible;
    private ResourceLocation id;
    /** The English name of a vanilla item; mod items are named by their translation key. */
    String name;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.edible = properties.edible;
    }

    /** Right-click in the air; nothing happens by default. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Passes for every item, food included; Minecraft's Item.use starts eating an edible item
        // that the player can eat.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** Each tick while in an inventory; nothing by default. */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public Component m_7626_(ItemStack stack) {
        // A vanilla item gets its literal English name here, where Minecraft always gives a
        // translatable name from the description id.
        return name != null ? Component.m_237113_(name) : Component.m_237115_(descriptionId());
    }

    /** "item.<namespace>.<path>" */
    public String descriptionId() {
        return "item." + String.valueOf(id).replace(':', '.');
    }

    public int maxStackSize() {
        return maxStackSize;
    }

    public boolean edible() {
        return edible;
    }

    public ResourceLocation id() {
        return id;
    }

    public void setId(ResourceLocation id) {
        this.id = id;
        Items.index(this);
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }

    public static class Properties {
        int maxStackSize = 64;
        boolean edible;

        public Properties m_41487_(int max) {
            maxStackSize = max;
            return this;
        }

        /** Makes the item food. */
        public Properties food() {
            edible = true;
            return this;
        }
    }
}
