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

    /** Ticks before a player can pick it up. */
    public void m_32010_(int ticks) {
        pickupDelay = ticks;
    }

    /** Each tick: the pickup delay runs down, then a player touching the item picks up what fits. */
    @Override
    public void m_8119_() {
        // No age is kept, so unlike the game's item entity this one never despawns after 6000
        // ticks.
        super.m_8119_();
        if (pickupDelay > 0) {
            pickupDelay--;
            return;
        }
        if (m_9236_().f_46443_ || m_213877_() || item.m_41619_()) {
            return;
        }
        for (net.minecraft.world.entity.player.Player p : m_9236_().m_6443_(net.minecraft.world.entity.player.Player.class,
                m_20191_().m_82377_(1.0, 0.5, 1.0), p -> p.m_6084_())) {
            p.m_150109_().m_36054_(item);
            if (item.m_41619_()) {
                m_146870_();
                return;
            }
        }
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
        // Only the delay is saved; the game also stores the item, its age and health.
        tag.m_128405_("PickupDelay", pickupDelay);
    }
}
