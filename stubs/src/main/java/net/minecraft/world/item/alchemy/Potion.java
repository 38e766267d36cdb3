// Stand-in for Minecraft 1.20.1: Potion.
package net.minecraft.world.item.alchemy;

/** A potion kind, known by its id. */
public class Potion {
    /**
     * Only an id; the game's potion carries effects.
     */
    private final String id;

    Potion(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}
