// Stand-in for Minecraft 1.20.1: ItemCooldowns.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** A player's item cooldowns: each item's end tick, counted by tick(). */
public class ItemCooldowns {
    private final Map<Item, Integer> ends = new HashMap<>();
    private int tickCount;

    public void m_41524_(Item item, int ticks) {
        ends.put(item, tickCount + ticks);
    }

    public boolean isOnCooldown(Item item) {
        return ends.getOrDefault(item, 0) > tickCount;
    }

    /** One game tick: expired cooldowns are dropped. */
    public void tick() {
        tickCount++;
        ends.values().removeIf(end -> end <= tickCount);
    }
}
