// Stand-in for Minecraft 1.20.1: BlockItem.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** An item that places its block. */
public class BlockItem extends net.minecraft.world.item.Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        block.setItem(this);
    }

    /**
     * place: the block's state for the context, if the spot is free and the state can survive there; then
     * Forge's place event (canceled: the old block comes back), and one item used up unless instabuild.
     */
    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) {
            return InteractionResult.FAIL;
        }
        Level level = context.m_43725_();
        BlockState state = block.m_5573_(context);
        if (state == null || !state.m_60710_(level, context.m_8083_()) || obstructed(level, state, context.m_8083_())) {
            return InteractionResult.FAIL;
        }
        BlockState old = level.m_8055_(context.m_8083_());
        if (!level.m_7731_(context.m_8083_(), state, 11)) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        if (player != null && MinecraftForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(level, context.m_8083_(), state, player))) {
            level.m_7731_(context.m_8083_(), old, 11);
            return InteractionResult.FAIL;
        }
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        // Unlike the game, no place sound plays and the block's setPlacedBy is never called.
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /** A living entity stands in the block's collision box. */
    private static boolean obstructed(Level level, BlockState state, BlockPos pos) {
        AABB box = state.m_60812_(level, pos).box();
        return box != null && !level.m_6443_(LivingEntity.class, new AABB(box.f_82288_ + pos.m_123341_(),
                box.f_82289_ + pos.m_123342_(), box.f_82290_ + pos.m_123343_(), box.f_82291_ + pos.m_123341_(),
                box.f_82292_ + pos.m_123342_(), box.f_82293_ + pos.m_123343_()), e -> true).isEmpty();
    }

    /** "block.<namespace>.<path>" */
    @Override
    public String descriptionId() {
        return "block." + String.valueOf(id()).replace(':', '.');
    }
}
