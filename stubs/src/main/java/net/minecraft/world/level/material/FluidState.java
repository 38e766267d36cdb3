// Stand-in for Minecraft 1.20.1: FluidState.
package net.minecraft.world.level.material;

/** The fluid at a position. The stand-in world holds no fluids, so every position has EMPTY. */
public class FluidState {
    public static final FluidState EMPTY = new FluidState(true);

    private final boolean empty;

    private FluidState(boolean empty) {
        this.empty = empty;
    }

    public boolean m_76178_() {
        return empty;
    }
}
