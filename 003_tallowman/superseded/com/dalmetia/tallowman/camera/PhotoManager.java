/*
 * Turns a camera shot into a photo item on the server side. onShutter records the shutter tick for
 * each player in PENDING and makes nearby haunt entities in the flash cone react. receive accepts
 * the client's 128×128 grayscale pixels only if a shutter happened in the last 200 ticks. It then
 * builds the photo's NBT, gives or drops the item, and passes the subjects and flags on to
 * unlockFieldNotes. That method grants advancements and hands out each field-note page once per
 * player, using the persistent "photographed" list.
 */
package com.dalmetia.tallowman.camera;

import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.TallowAdvancements;
import com.dalmetia.tallowman.lore.Lore;
import com.dalmetia.tallowman.registry.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of a photograph: flash reactions at the shutter, the developed photo item,
 * and field-note unlocks for what was in the frame.
 */
public final class PhotoManager {

    private PhotoManager() {
    }

    public static final int SIZE = 128;

    /**
     * Each entry is removed by receive, so one shutter press can yield at most one photo; pressing
     * again before the pixels arrive overwrites the tick.
     */
    private static final Map<UUID, Long> PENDING = new HashMap<>(); // player -> shutter tick

    public static void onShutter(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        PENDING.put(player.getUUID(), level.getGameTime());

        // anything that saw the flash reacts
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1);
        var lit = level.getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(20), e -> e != player && e.isAlive());
        for (LivingEntity e : lit) {
            Vec3 to = e.getEyePosition().subtract(eye);
            double dist = to.length();
            // The dot product must be at least 0.86, a cone of about 30.7° around the look
            // direction, within 20 blocks; the 0.01 floor also keeps normalize away from a zero
            // vector.
            if (dist > 20 || dist < 0.01 || to.normalize().dot(look) < 0.86) {
                continue;
            }
            // Entities inside the cone but behind walls don't react to the flash.
            if (!player.hasLineOfSight(e)) {
                continue;
            }
            if (e instanceof TallowManEntity tm) {
                tm.flashed(player);
            } else if (e instanceof GauntEntity gaunt) {
                gaunt.flashed(player);
            } else if (e instanceof MiraEntity mira) {
                mira.flashed();
            } else if (e instanceof AldousEntity aldous) {
                aldous.flashed();
            }
        }
    }

    /** Called when the client's pixels and subject list arrive. */
    public static void receive(ServerPlayer player, byte[] pixels, List<String> subjectKeys, int flags) {
        // Removing before validating means a rejected packet still uses up the pending shutter.
        Long shot = PENDING.remove(player.getUUID());
        // 200 game ticks is ten seconds at the normal 20 ticks per second.
        if (shot == null || player.serverLevel().getGameTime() - shot > 200) {
            return; // no recent shutter, no photo
        }
        // Only an exact SIZE×SIZE buffer is accepted (16384 bytes), one grayscale byte per pixel.
        if (pixels.length != SIZE * SIZE) {
            return;
        }

        ItemStack photo = new ItemStack(ModItems.POLAROID_PHOTO.get());
        CompoundTag tag = photo.getOrCreateTag();
        tag.putByteArray("Pixels", pixels);
        tag.putString("PhotoId", UUID.randomUUID().toString());
        tag.putLong("Taken", player.serverLevel().getGameTime());
        // Day number counts from 1: a day time of 30000 gives 1 + 1 = day 2.
        tag.putLong("Day", 1 + player.serverLevel().getDayTime() / 24000);
        tag.putString("By", player.getGameProfile().getName());
        tag.putInt("Flags", flags);
        ListTag list = new ListTag();
        int count = 0;
        for (String s : subjectKeys) {
            // count is checked before incrementing, so the first eight keys are stored and the
            // ninth triggers the break.
            if (count++ >= 8) {
                break; // the frame only holds so much
            }
            // Each stored key is cut to at most 64 characters.
            list.add(StringTag.valueOf(s.length() > 64 ? s.substring(0, 64) : s));
        }
        tag.put("Subjects", list);

        // If the inventory is full, the photo drops at the player's eye height less 0.3, with a
        // short pickup delay.
        if (!player.getInventory().add(photo)) {
            ItemEntity drop = new ItemEntity(player.level(), player.getX(), player.getEyeY() - 0.3, player.getZ(), photo);
            drop.setPickUpDelay(10);
            player.level().addFreshEntity(drop);
        }

        unlockFieldNotes(player, subjectKeys, flags);
    }

    private static void unlockFieldNotes(ServerPlayer player, List<String> subjects, int flags) {
        CompoundTag data = HauntManager.data(player);
        // Type 8 is the NBT string tag type, so the list holds plain subject keys.
        ListTag seen = data.getList("photographed", 8);
        List<String> keys = new ArrayList<>(subjects);
        // flag bit 2: a phantom was in the frame
        if ((flags & PolaroidPhotoItem.FLAG_PHANTOM) != 0) {
            keys.add("phantom");
        }
        if (subjects.contains("tallowman:gaunt")) {
            TallowAdvancements.grant(player, "say_cheese");
        }
        if ((flags & PolaroidPhotoItem.FLAG_PHANTOM) != 0) {
            TallowAdvancements.grant(player, "not_there");
        }
        // Keys without a field-note entry are skipped, and a key already in seen is skipped.
        // Because seen grows inside the loop, a key repeated in the same list is only rewarded
        // once.
        for (String key : keys) {
            if (!Lore.FIELD_NOTES.containsKey(key)) {
                continue;
            }
            boolean already = false;
            for (int i = 0; i < seen.size(); i++) {
                if (seen.getString(i).equals(key)) {
                    already = true;
                }
            }
            if (already) {
                continue;
            }
            seen.add(StringTag.valueOf(key));
            ItemStack notes = Lore.fieldNote(key);
            if (!player.getInventory().add(notes)) {
                player.drop(notes, false);
            }
            player.sendSystemMessage(
                    Component.literal("A page of field notes is tucked behind the photo.")
                            .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
        // Writing the list back stores it even when getList had to create a new empty one because
        // the tag was absent.
        data.put("photographed", seen);
    }

    /** Whether a subject is one of the named haunt entities. */
    public static boolean isNotable(Entity e) {
        // CameraClient sorts subjects with this, putting these four types ahead of any other
        // entity in the subject list.
        return e instanceof TallowManEntity || e instanceof GauntEntity
                || e instanceof MiraEntity || e instanceof AldousEntity;
    }
}
