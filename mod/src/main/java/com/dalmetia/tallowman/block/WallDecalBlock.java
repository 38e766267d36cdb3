/*
 * Defines a flat decal block that hangs on the side of another block and stores which way it faces
 * in FACING. m_5573_ takes FACING from the clicked horizontal face and keeps the state only if
 * m_7898_ accepts it. m_7417_ runs the same check again when the neighbour on the wall side
 * changes, and swaps the decal for the default state of Blocks.f_50016_ once the check fails.
 * m_5940_ maps FACING to one of four half-unit slabs.
 */
package com.dalmetia.tallowman.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A thin stain on a wall. FACING points away from the wall it hangs on; it
 * survives while that wall has a sturdy face.
 */
public class WallDecalBlock extends Block {

    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /** Half a pixel thick, flat against the wall behind it. */
    private static final VoxelShape SHAPE_NORTH = Block.m_49796_(0, 0, 15.5, 16, 16, 16);
    /**
     * The boxes use 0 to 16 units per block, and each takes the half unit on the wall side: a
     * NORTH decal, whose wall lies south, spans z 15.5 to 16, and a SOUTH one spans z 0 to 0.5,
     * while EAST and WEST mirror this on x.
     */
    private static final VoxelShape SHAPE_SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 0.5);
    private static final VoxelShape SHAPE_EAST = Block.m_49796_(0, 0, 0, 0.5, 16, 16);
    private static final VoxelShape SHAPE_WEST = Block.m_49796_(15.5, 0, 0, 16, 16, 16);

    public WallDecalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The starting state is FACING NORTH, and m_5573_ overwrites FACING on every state it
        // returns.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be registered here, or the states set in the constructor and in m_5573_
        // would have no such property to hold.
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.m_61143_(FACING)) {
            case SOUTH -> SHAPE_SOUTH;
            case EAST -> SHAPE_EAST;
            case WEST -> SHAPE_WEST;
            // Any value besides SOUTH, EAST and WEST, NORTH included, gets the north slab.
            default -> SHAPE_NORTH;
        };
    }

    @Override
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) {
        Direction facing = state.m_61143_(FACING);
        // The wall is the neighbour one step along facing.m_122424_(), the same side m_7417_
        // watches, and facing is passed as the face to test on it.
        BlockPos wall = pos.m_121945_(facing.m_122424_());
        return level.m_8055_(wall).m_60783_(level, wall, facing);
    }

    /** Hung on the clicked wall; nothing when clicking a floor or ceiling. */
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction face = context.m_43719_();
        if (!Direction.Plane.HORIZONTAL.test(face)) return null;
        // Example: clicking the south side of a block gives face SOUTH, so the decal faces south,
        // takes SHAPE_SOUTH at z 0 to 0.5 and has its wall one block north.
        BlockState state = m_49966_().m_61124_(FACING, face);
        // Running the survival check here refuses a face that would fail m_7898_, instead of
        // placing the decal and then dropping it.
        return m_7898_(state, context.m_43725_(), context.m_8083_()) ? state : null;
    }

    @Override
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour,
                                  LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
        // Only a change on the wall side can take away the support, so every other neighbour skips
        // the m_7898_ check and goes straight to the parent handling.
        return dir == state.m_61143_(FACING).m_122424_() && !m_7898_(state, level, pos)
                ? Blocks.f_50016_.m_49966_()
                : super.m_7417_(state, dir, neighbour, level, pos, neighbourPos);
    }
}
