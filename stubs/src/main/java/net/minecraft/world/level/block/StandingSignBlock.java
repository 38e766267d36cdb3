// Stand-in for Minecraft 1.20.1: StandingSignBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** A sign on a post, turned to one of 16 rotations (default 0), with its sign block entity. */
public class StandingSignBlock extends net.minecraft.world.level.block.Block {
    /** rotation */
    public static final IntegerProperty f_56987_ = IntegerProperty.create("rotation", 0, 15);

    public StandingSignBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only rotation; Minecraft's standing sign also has a waterlogged property.
        builder.m_61104_(f_56987_);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}
