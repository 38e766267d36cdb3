// Stand-in for Minecraft 1.20.1: CarvedPumpkinBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A carved pumpkin or jack o'lantern, facing a horizontal direction (default north). */
public class CarvedPumpkinBlock extends net.minecraft.world.level.block.Block {
    /** facing */
    public static final DirectionProperty f_51367_ = BlockStateProperties.f_61374_;

    public CarvedPumpkinBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_51367_);
    }
}
