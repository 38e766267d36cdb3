/*
 * Defines a low puddle that checks its footing and now and then gives off particles. The survival
 * check reads the block below, and the neighbour-update hook reruns it whenever the neighbour
 * below changes. The random hook at the end emits the particles.
 */
package com.dalmetia.tallowman.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin drip of melted tallow on the floor.
 *
 * It only survives while the block beneath it has a sturdy top face; otherwise
 * it turns into air.
 */
public class TallowDripBlock extends Block {

    /**
     * Covers pixels 2 to 14 on both horizontal axes and is one pixel tall, leaving a two-pixel
     * border on each side.
     */
    private static final VoxelShape SHAPE = Block.m_49796_(2, 0, 2, 14, 1, 14);

    public TallowDripBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        BlockPos below = pos.m_7495_();
        return level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour,
                                  LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Reacting only to the DOWN direction keeps updates from the sides or above from removing
        // the drip.
        if (dir == Direction.DOWN && !m_7898_(state, level, pos)) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, dir, neighbour, level, pos, neighbourPos);
    }

    /** Now and then a particle rises from somewhere on the drip. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // A one-in-six roll, so most calls emit nothing.
        if (random.m_188503_(6) == 0) {
            // The particle starts 0.3 into the block plus a random share of 0.4 on x and z, 0.1
            // above the floor, and drifts upward at 0.02.
            level.m_7106_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                    pos.m_123342_() + 0.1,
                    pos.m_123343_() + 0.3 + random.m_188500_() * 0.4,
                    0, 0.02, 0);
        }
    }
}
