/*
 * Tells the holding player, by message, roughly where the nearest TallowManEntity is. Each call of
 * m_6883_ returns early when level.f_46443_ is set, the holder is not a Player, the stack is not
 * held, or level.m_46467_() is not a multiple of 10. Otherwise it finds the closest entity below
 * RANGE, turns its position into a bearing relative to the player's yaw, and picks wording and
 * colour from that bearing and the distance.
 */
package com.dalmetia.tallowman.item;

import com.dalmetia.tallowman.entity.TallowManEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class WickDetectorItem extends Item {

    /**
     * Serves as both the search box half-size and the starting distance in the loop, so nothing at
     * 64 or beyond is reported.
     */
    private static final double RANGE = 64.0D;

    public WickDetectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (level.f_46443_ || !(entity instanceof Player player)) return;
        // Acts only while selected, or when m_21206_() returns this very stack, compared by
        // reference.
        if (!selected && player.m_21206_() != stack) return;
        // Limits the search and the message to one in ten values of m_46467_().
        if (level.m_46467_() % 10L != 0L) return;

        TallowManEntity nearest = null;
        // Starting at RANGE lets the strict < drop any entity whose m_20270_ value is not below 64
        // and, on ties, keep the first one found.
        double best = RANGE;
        for (TallowManEntity man : level.m_45976_(TallowManEntity.class, player.m_20191_().m_82400_(RANGE))) {
            double d = man.m_20270_(player);
            if (d < best) { best = d; nearest = man; }
        }

        if (nearest == null) {
            player.m_5661_(Component.m_237113_("The flame is still.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }

        // 0 = dead ahead. Vanilla yaw: 0 faces +Z, -90 faces +X.
        double angleTo = Math.toDegrees(Math.atan2(nearest.m_20189_() - player.m_20189_(), nearest.m_20185_() - player.m_20185_())) - 90.0D;
        // Example: a target due +Z gives atan2(1, 0) = 90, minus 90 = 0, matching yaw 0; due +X
        // gives 0 - 90 = -90. The difference from the player's yaw is then wrapped by
        // Mth.m_14175_.
        double diff = Mth.m_14175_(angleTo - player.m_146908_());

        String where;
        // An absolute diff up to 45 is ahead and from 135 up is behind; otherwise a positive diff,
        // such as 90, reads as right and a negative one as left.
        if (Math.abs(diff) <= 45.0D) where = "ahead of you";
        else if (Math.abs(diff) >= 135.0D) where = "behind you";
        else where = diff > 0 ? "to your right" : "to your left";

        ChatFormatting color;
        String how;
        // Closer is redder: a distance of 5 gives dark red, 10 gives red, 30 gives gold.
        if (best < 8.0D) {
            color = ChatFormatting.DARK_RED;
            how = "The flame is pulled flat " + where + ".";
        } else if (best < 24.0D) {
            color = ChatFormatting.RED;
            how = "The flame leans hard " + where + ".";
        } else {
            color = ChatFormatting.GOLD;
            how = "The flame leans " + where + ".";
        }
        player.m_5661_(Component.m_237113_(how).m_130940_(color), true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Hold it. The flame leans toward him.").m_130940_(ChatFormatting.GRAY));
        // The 64 is literal text, not read from RANGE, so the two must be changed together by
        // hand.
        tooltip.add(Component.m_237113_("Works up to 64 blocks away.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
