// Stand-in for Minecraft 1.20.1: Potions.
package net.minecraft.world.item.alchemy;

import java.util.List;

public class Potions {
    public static final Potion EMPTY = new Potion("minecraft:empty");
    /** water */
    public static final Potion f_43599_ = new Potion("minecraft:water");

    /**
     * Only these two; any other id gives EMPTY here.
     */
    private static final List<Potion> ALL = List.of(EMPTY, f_43599_);

    /** The potion with this id, or EMPTY. */
    public static Potion byId(String id) {
        String full = id.contains(":") ? id : "minecraft:" + id;
        return ALL.stream().filter(p -> p.id().equals(full)).findFirst().orElse(EMPTY);
    }
}
