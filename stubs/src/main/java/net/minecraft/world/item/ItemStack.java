// Stand-in for Minecraft 1.20.1: ItemStack.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/** A count of one item, with an optional NBT tag. */
public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    /** A block stands for the item that places it. */
    public ItemStack(ItemLike item, int count) {
        this.item = item instanceof Block b ? b.item() : (Item) item;
        this.count = count;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    public Item item() {
        return m_41619_() ? null : item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public int getCount() {
        return m_41613_();
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        count -= amount;
    }

    public boolean m_150930_(Item other) {
        return item() == other;
    }

    public boolean is(Item other) {
        return m_150930_(other);
    }

    public boolean m_41614_() {
        return item() != null && item.edible();
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getTag() {
        return m_41783_();
    }

    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public Component m_41786_() {
        // Ignores any custom name in the tag, which Minecraft shows first, and gives a literal
        // "Air" where Minecraft translates air's name.
        return m_41619_() ? Component.m_237113_("Air") : item.m_7626_(this);
    }

    /** inventoryTick */
    public void m_41666_(net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity, int slot,
                         boolean selected) {
        if (!m_41619_()) item.m_6883_(this, level, entity, slot, selected);
    }

    public ItemStack copy() {
        // An empty stack is copied as a new stack, where Minecraft returns the shared empty stack.
        ItemStack c = new ItemStack(item, count);
        c.tag = tag == null ? null : tag.m_6426_();
        return c;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + (m_41619_() ? "minecraft:air" : item);
    }
}
