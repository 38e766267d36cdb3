// Stand-in for Minecraft 1.20.1: BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Placing a block by hand: where it goes and the face of the block that was clicked. */
public class BlockPlaceContext {
    private final Level level;
    private final BlockPos pos;
    private final Direction face;

    /** pos: where the new block goes (next to the clicked block, on its clicked face). */
    public BlockPlaceContext(Level level, BlockPos pos, Direction face) {
        this.level = level;
        this.pos = pos;
        this.face = face;
    }

    public Level m_43725_() {
        return level;
    }

    public BlockPos m_8083_() {
        return pos;
    }

    public Direction m_43719_() {
        return face;
    }
}
