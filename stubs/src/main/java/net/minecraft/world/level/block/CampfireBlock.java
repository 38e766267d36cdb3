// Stand-in for Minecraft 1.20.1: CampfireBlock.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** A campfire: lit (default) or not, and facing (default north). */
public class CampfireBlock extends net.minecraft.world.level.block.Block {
    public CampfireBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft also has signal_fire and waterlogged.
        builder.m_61104_(BlockStateProperties.f_61443_, BlockStateProperties.f_61374_);
    }
}
