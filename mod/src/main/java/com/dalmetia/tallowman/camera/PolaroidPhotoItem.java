/*
 * Stores a captured photo on an item stack's tag and derives what players see from it: development
 * progress, flag bits, subject ids and their names. developed compares the level time m_46467_
 * with the Taken time over DEVELOP_TICKS. The tooltip and PhotoScreen both show subject text only
 * once that value reaches 1. Using the item on the client opens the photo through
 * CameraClient.openPhoto. The displayed name names the first subject once the photo has pixel
 * data.
 */
package com.dalmetia.tallowman.camera;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

public class PolaroidPhotoItem extends Item {
    public static final String TAG_PIXELS = "Pixels";
    public static final String TAG_ID = "PhotoId";
    public static final String TAG_TAKEN = "Taken";
    public static final String TAG_DAY = "Day";
    public static final String TAG_BY = "By";
    public static final String TAG_FLAGS = "Flags";
    public static final String TAG_SUBJECTS = "Subjects";

    /**
     * Distinct bits packed into the single Flags int and tested by masking, as in flags(stack) &
     * FLAG_PHANTOM.
     */
    public static final int FLAG_NIGHT = 1;
    public static final int FLAG_PHANTOM = 2;
    public static final int FLAG_DARK_ROOM = 4;

    public static final int DEVELOP_TICKS = 600;

    public PolaroidPhotoItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CameraClient.openPhoto(stack));
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /**
     * Returns progress in 0..1: the age since Taken divided by DEVELOP_TICKS, capped at 1, so 300
     * counts after the shot gives 0.5. A missing tag or level, or a Taken time ahead of the
     * level's, counts as fully developed, so such photos never stay covered.
     */
    public static float developed(ItemStack stack, @Nullable Level level) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || level == null) {
            return 1.0f;
        }
        long age = level.m_46467_() - tag.m_128454_(TAG_TAKEN);
        if (age < 0) {
            return 1.0f;
        }
        return Math.min(1.0f, age / (float) DEVELOP_TICKS);
    }

    public static int flags(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Returns 0 when there is no tag, so every flag test fails.
        return tag == null ? 0 : tag.m_128451_(TAG_FLAGS);
    }

    /**
     * Returns a new list each call, empty when the stack has no tag.
     */
    public static List<String> subjects(ItemStack stack) {
        List<String> out = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return out;
        }
        // 8 is the NBT string tag type
        ListTag list = tag.m_128437_(TAG_SUBJECTS, 8);
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    /**
     * Resolves a subject key to the entity type's display name when it parses to a registered id.
     * Any other key is shown verbatim as literal text.
     */
    public static Component subjectName(String key) {
        ResourceLocation id = ResourceLocation.m_135820_(key);
        if (id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            if (type != null) {
                return type.m_20676_();
            }
        }
        return Component.m_237113_(key);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        // Photos without pixel data show as blank and skip every other line.
        if (tag == null || !tag.m_128441_(TAG_PIXELS)) {
            tooltip.add(Component.m_237113_("Blank.").m_130940_(ChatFormatting.GRAY));
            return;
        }
        float dev = developed(stack, level);
        tooltip.add(Component.m_237113_("Day " + tag.m_128454_(TAG_DAY) + ", " + tag.m_128461_(TAG_BY))
                .m_130940_(ChatFormatting.GRAY));
        if (dev < 1.0f) {
            // The percent is truncated, so 0.999 shows 99% rather than 100%.
            tooltip.add(Component.m_237113_("Still developing... " + (int) (dev * 100) + "%")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
            return;
        }
        List<String> subjects = subjects(stack);
        for (String subject : subjects) {
            tooltip.add(Component.m_237113_("- ").m_7220_(subjectName(subject)).m_130940_(ChatFormatting.DARK_GRAY));
        }
        // The phantom line comes after the named subjects and, like them, appears only once
        // development completes.
        if ((flags(stack) & FLAG_PHANTOM) != 0) {
            tooltip.add(Component.m_237113_("- ???").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        List<String> subjects = subjects(stack);
        CompoundTag tag = stack.m_41783_();
        // The subject-specific name needs both pixel data and at least one subject. Otherwise the
        // default item name is used.
        if (tag != null && tag.m_128441_(TAG_PIXELS) && !subjects.isEmpty()) {
            return Component.m_237110_("item.tallowman.polaroid_photo.of", subjectName(subjects.get(0)));
        }
        return super.m_7626_(stack);
    }
}
