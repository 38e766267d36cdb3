// Stand-in for Minecraft 1.20.1: DoorBlock.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A two-block door: facing, half and open (default north, lower, closed). */
public class DoorBlock extends net.minecraft.world.level.block.Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    /** open */
    public static final BooleanProperty f_52727_ = BooleanProperty.create("open");
    /** half */
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = EnumProperty.create("half", DoubleBlockHalf.class);

    private final boolean openByHand;

    /** The outline is a 3-pixel panel (its side is not tracked), so a door is never a sturdy face. */
    public DoorBlock(Properties properties, boolean openByHand) {
        super(properties.shape(0, 0, 0, 16, 16, 3));
        this.openByHand = openByHand;
        m_49959_(m_49966_().m_61124_(f_52727_, false).m_61124_(f_52730_, DoubleBlockHalf.LOWER));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's door also has hinge and powered properties.
        builder.m_61104_(FACING, f_52730_, f_52727_);
    }

    /** Opens or closes both halves, with the door's sound. */
    public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (!state.m_60713_(this) || state.m_61143_(f_52727_) == open) return;
        // No game event follows here; Minecraft's door also emits an open or close game event.
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60713_(this)) {
            level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
        }
        String kind = openByHand ? "wooden_door" : "iron_door";
        // heard by everyone near, the clicking player too (its client would play it itself)
        level.m_5594_(null, pos,
                SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + kind + (open ? ".open" : ".close"))),
                SoundSource.BLOCKS, 1.0f, 0.9f + level.f_46441_.m_188501_() * 0.1f);
    }

    /** A click opens or closes a door that opens by hand. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        if (!openByHand) return InteractionResult.PASS;
        m_153165_(player, level, state, pos, !state.m_61143_(f_52727_));
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }
}
