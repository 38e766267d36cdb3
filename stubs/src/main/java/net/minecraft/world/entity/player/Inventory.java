// Stand-in for Minecraft 1.20.1: Inventory.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots (0-8 the hotbar) and the offhand slot (container slot 36). */
public class Inventory {
    /**
     * Unlike the game, stacks merge only when both are untagged, and the selected slot and offhand
     * get no priority.
     */
    public final List<ItemStack> items = new ArrayList<>(36);
    public final List<ItemStack> offhand = new ArrayList<>(1);
    public int selected;
    private final Player player;

    public Inventory(Player player) {
        this.player = player;
        for (int i = 0; i < 36; i++) {
            items.add(ItemStack.f_41583_);
        }
        offhand.add(ItemStack.f_41583_);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    public int m_6643_() {
        return items.size() + offhand.size();
    }

    public ItemStack m_8020_(int slot) {
        return slot < items.size() ? items.get(slot) : offhand.get(slot - items.size());
    }

    /**
     * Tops up stacks of the same item (neither with a tag) first, then fills empty slots; false if
     * something is left over. The stack passed in keeps the leftover, as in the game.
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        ItemStack given = stack.copy();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < items.size() && !stack.m_41619_(); i++) {
                ItemStack slot = items.get(i);
                if (pass == 1 && slot.m_41619_()) {
                    items.set(i, stack.copy());
                    stack.setCount(0);
                } else if (pass == 0 && !slot.m_41619_() && slot.item() == stack.item()
                        && slot.m_41783_() == null && stack.m_41783_() == null) {
                    int move = Math.max(0, Math.min(stack.m_41613_(), slot.item().maxStackSize() - slot.m_41613_()));
                    slot.setCount(slot.m_41613_() + move);
                    stack.m_41774_(move);
                }
            }
        }
        if (stack.m_41613_() < given.m_41613_()) {
            m_6596_();
            given.setCount(given.m_41613_() - stack.m_41613_());
            player.itemLine(given);
        }
        return stack.m_41619_();
    }

    /** tick: each stack's item ticks, told its slot in its list and whether that index is the selected one. */
    public void m_36068_() {
        for (List<ItemStack> list : List.of(items, offhand)) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).m_41619_()) {
                    list.get(i).m_41666_(player.m_9236_(), player, i, selected == i);
                }
            }
        }
    }

    /**
     * Empty here; the game counts the change.
     */
    public void m_6596_() {
    }
}
