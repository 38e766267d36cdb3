/*
 * Takes a photo when used, but only with film unless the player's abilities flag f_35937_ is set.
 * Without film it refuses with a 10-count cooldown, and the server side also sends a gray "Out of
 * film." message and an empty-click sound. With film, both sides set the 50-count cooldown: the
 * client starts CameraClient.beginCapture, and the server spends one film, plays the shutter and
 * hands off to PhotoManager.onShutter. findFilm supplies the stack for both the film check and the
 * spend.
 */
package com.dalmetia.tallowman.camera;

import com.dalmetia.tallowman.registry.ModItems;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

public class PolaroidCameraItem extends Item {
    /**
     * Cooldown after a shot, much longer than the 10 applied on a refused attempt.
     */
    public static final int COOLDOWN = 50;

    public PolaroidCameraItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack camera = player.m_21120_(hand);
        // The film check runs on both sides, so client and server take the same early exit and
        // neither side begins a capture.
        if (!player.m_150110_().f_35937_ && findFilm(player).m_41619_()) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237113_("Out of film.").m_130940_(ChatFormatting.GRAY), true);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        ModSounds.CAMERA_EMPTY.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
            }
            player.m_36335_().m_41524_(this, 10);
            return InteractionResultHolder.m_19100_(camera);
        }
        player.m_36335_().m_41524_(this, COOLDOWN);
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> CameraClient::beginCapture);
        } else if (player instanceof ServerPlayer sp) {
            // Checked again because this same flag is what lets the film check pass when the
            // player has no film.
            if (!sp.m_150110_().f_35937_) {
                findFilm(sp).m_41774_(1);
            }
            level.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), ModSounds.CAMERA_SHUTTER.get(),
                    SoundSource.PLAYERS, 1.0f, 0.95f + level.f_46441_.m_188501_() * 0.1f);
            PhotoManager.onShutter(sp);
        }
        return InteractionResultHolder.m_19092_(camera, level.f_46443_);
    }

    /**
     * Prefers the offhand, then scans inventory slots in index order. Returns the first film stack
     * found, or the empty stack when there is none.
     */
    private static ItemStack findFilm(Player player) {
        ItemStack off = player.m_21206_();
        if (off.m_150930_(ModItems.INSTANT_FILM.get())) {
            return off;
        }
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(ModItems.INSTANT_FILM.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Uses Instant Film.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("The flash buys you a few seconds.")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("The film sees what you don't.")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
