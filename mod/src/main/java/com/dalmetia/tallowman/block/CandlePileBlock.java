package com.dalmetia.tallowman.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A pile of candles with several burning wicks.
 */
public class CandlePileBlock extends Block {

    private static final VoxelShape SHAPE = Block.m_49796_(3, 0, 3, 13, 13, 13);

    /** Flame positions of the wicks (x, y, z in pixels). */
    private static final double[][] FLAMES = {
            {5, 11, 5}, {8, 14, 6}, {10.2, 8.8, 5}, {6, 8, 10}, {10, 12, 10}
    };

    public CandlePileBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /** A flame at one random wick, sometimes with a second particle rising above it. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Picks a random row of FLAMES, so adding a wick only needs a new row. Dividing by 16
        // turns pixels into block units: {10.2, 8.8, 5} sits at 0.6375, 0.55, 0.3125 from the
        // block corner.
        double[] p = FLAMES[random.m_188503_(FLAMES.length)];
        double x = pos.m_123341_() + p[0] / 16.0;
        double y = pos.m_123342_() + p[1] / 16.0;
        double z = pos.m_123343_() + p[2] / 16.0;
        level.m_7106_(ParticleTypes.f_175834_, x, y, z, 0, 0, 0);
        if (random.m_188503_(4) == 0) {
            // The second particle starts 0.1 above the flame and drifts up at 0.01.
            level.m_7106_(ParticleTypes.f_123762_, x, y + 0.1, z, 0, 0.01, 0);
        }
    }
}
