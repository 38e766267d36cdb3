// Stand-in for Minecraft 1.20.1: ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world. */
public class ItemEntity extends Entity {
    private static final EntityType<ItemEntity> TYPE = new EntityType<>("minecraft:item", (type, level) -> null,
            MobCategory.MISC, new EntityDimensions(0.25F, 0.25F), false);

    private final ItemStack item;
    private int pickupDelay;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(TYPE, level);
        this.item = item;
        m_6034_(x, y, z);
    }

    public ItemStack getItem() {
        return item;
    }

    /** Ticks before a player can pick it up. */
    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        pickupDelay = tag.m_128451_("PickupDelay");
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("PickupDelay", pickupDelay);
    }
}
