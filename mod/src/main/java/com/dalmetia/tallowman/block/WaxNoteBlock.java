/*
 * Turns a wall note into a one-shot reading. On the server, using the note picks a random entry
 * from Lore.WALL_NOTES and shows it as two chat lines. It then plays the paper sound, removes the
 * block and bursts particles where it stood. Finally it passes the reading server player to
 * HauntManager.onNoteRead. The client side returns at once without touching the block.
 */
package com.dalmetia.tallowman.block;

import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.lore.Lore;
import com.dalmetia.tallowman.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A wall note sealed with wax. Reading it shows a random note text, removes the
 * note and lets the haunt manager know it was read.
 */
public class WaxNoteBlock extends WallDecalBlock {

    public WaxNoteBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                 InteractionHand hand, BlockHitResult hit) {
        // The client only reports success, and the server does all the work.
        if (level.f_46443_) return InteractionResult.SUCCESS;

        // The index comes from the level's own random source, bounded by the array length.
        String text = Lore.WALL_NOTES[level.f_46441_.m_188503_(Lore.WALL_NOTES.length)];
        player.m_213846_(Component.m_237113_("The note is sealed with warm wax. It reads:")
                .m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237113_("\"" + text + "\"")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));

        level.m_5594_(null, pos, ModSounds.PAPER.get(), SoundSource.BLOCKS, 1.0f, 0.9f);
        // Because the block is removed first, the note is already gone by the time onNoteRead
        // runs.
        level.m_7471_(pos, false);

        if (level instanceof ServerLevel server) {
            // The bursts are 15 and 6 particles, spread 0.2 blocks around the block centre.
            server.m_8767_(ParticleTypes.f_123762_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 15, 0.2, 0.2, 0.2, 0.01);
            server.m_8767_(ParticleTypes.f_175834_,
                    pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 6, 0.2, 0.2, 0.2, 0.01);
        }

        if (player instanceof ServerPlayer sp) {
            HauntManager.onNoteRead(sp);
        }
        return InteractionResult.CONSUME;
    }
}
