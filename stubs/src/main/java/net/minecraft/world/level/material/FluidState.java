// Stand-in for Minecraft 1.20.1: FluidState.
package net.minecraft.world.level.material;

/** The fluid at a position: WATER in a water block, else EMPTY. */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(true);
    /** Water, the fluid of a minecraft:water block. */
    public static final FluidState WATER = new FluidState(false);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean m_76178_() {
        return empty;
    }
}
