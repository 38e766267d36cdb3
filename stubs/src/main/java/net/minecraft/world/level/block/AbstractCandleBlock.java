// Stand-in for Minecraft 1.20.1: AbstractCandleBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A candle: lit or not (default unlit). */
public abstract class AbstractCandleBlock extends net.minecraft.world.level.block.Block {
    protected AbstractCandleBlock(Properties properties) {
        super(properties);
        m_49959_(m_49966_().m_61124_(BlockStateProperties.f_61443_, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only lit is defined here, while the game's candle also has a candle count and a
        // waterlogged property.
        builder.m_61104_(BlockStateProperties.f_61443_);
    }
}
