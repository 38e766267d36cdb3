/*
 * Defines a flat ground stain, half a pixel thick, that removes itself when its support goes away,
 * in the same way as TallowDripBlock. The survival check looks at the block directly below. The
 * neighbour-update hook reruns that check only when the changed neighbour is beneath, and swaps
 * the block for another state if support is gone.
 */
package com.dalmetia.tallowman.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin stain on the ground. Survives while the block beneath it has a sturdy
 * top face.
 */
public class FloorDecalBlock extends Block {

    /** Half a pixel thick, lying flat on the floor. */
    private static final VoxelShape SHAPE = Block.m_49796_(0, 0, 0, 16, 0.5, 16);

    public FloorDecalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        // Only the top face of the block below counts; the sides and the block above play no part.
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour,
                                  LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Updates from any other direction fall through to the default handling, so only a change
        // below can remove the decal.
        return dir == Direction.DOWN && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, dir, neighbour, level, pos, neighbourPos);
    }
}
