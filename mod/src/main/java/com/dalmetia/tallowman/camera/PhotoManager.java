package com.dalmetia.tallowman.camera;

import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.EyeshineEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.registry.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Server side of the polaroid camera: the shutter flash, and turning the pixels
 * a client sends back into a photo item.
 */
public final class PhotoManager
{
    /** player -> shutter tick, so a delivered photo can be matched to its exposure. */
    private static final Map<UUID, Long> PENDING = new HashMap<>();

    /** The photo edge; the image payload is SIZE*SIZE bytes. */
    public static final int SIZE = 128;

    /** Handles a shutter press. */
    public static void onShutter(ServerPlayer player)
    {
        ServerLevel level = player.m_284548_();
        // Stores the same clock that receive() compares against.
        PENDING.put(player.m_20148_(), level.m_46467_());

        // The flash: anything within 20 blocks, in front of the lens and in the
        // player's line of sight, gets flashed.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82400_(20.0), x -> x != player && x.m_6084_()))
        {
            Vec3 to = e.m_146892_().m_82546_(eye);
            double dist = to.m_82553_();
            // A dot of 0.86 is a cone of about 31 degrees, tighter than the client's subject
            // check. The distance floor avoids normalizing a zero vector.
            if (dist > 20.0 || dist < 0.01 || to.m_82541_().m_82526_(look) < 0.86)
            {
                continue;
            }
            if (!player.m_142582_(e))
            {
                continue; // lit through walls is a guess, not a sighting
            }
            // Each entity gets at most one flashed call. Entities outside this chain are skipped.
            if (e instanceof TallowManEntity tm)
            {
                tm.flashed(player);
            }
            else if (e instanceof GauntEntity gaunt)
            {
                gaunt.flashed(player);
            }
            else if (e instanceof MiraEntity mira)
            {
                mira.flashed();
            }
            else if (e instanceof AldousEntity aldous)
            {
                aldous.flashed();
            }
            else if (e instanceof EyeshineEntity eyeshine)
            {
                eyeshine.flashed(player);
            }
        }
    }

    /** Called when the client's pixel payload arrives: the photo becomes an item. */
    public static void receive(ServerPlayer player, byte[] pixels, List<String> subjects, int flags)
    {
        // Removed before any check, so one press yields at most one photo. A payload with the
        // wrong size still uses up the press.
        Long shot = PENDING.remove(player.m_20148_());
        if (shot == null || player.m_284548_().m_46467_() - shot > 200L)
        {
            return; // no shutter press that produced this, don't trust the client
        }
        if (pixels.length != SIZE * SIZE)
        {
            return;
        }
        ItemStack photo = new ItemStack(ModItems.POLAROID_PHOTO.get());
        CompoundTag tag = photo.m_41784_();
        tag.m_128382_("Pixels", pixels);
        // A fresh id per photo. The client caches textures by this key.
        tag.m_128359_("PhotoId", java.util.UUID.randomUUID().toString());
        tag.m_128356_("Taken", player.m_284548_().m_46467_());
        // A value of 30000 gives day 2. Day one starts at 0.
        tag.m_128356_("Day", player.m_284548_().m_46468_() / 24000L + 1L);
        tag.m_128359_("By", player.m_36316_().getName());
        tag.m_128405_("Flags", flags);
        ListTag list = new ListTag();
        int count = 0;
        for (String s : subjects)
        {
            // At most 8 subjects are stored, each cut to 64 characters.
            if (count++ >= 8)
            {
                break; // a polaroid sees what it sees
            }
            list.add(StringTag.m_129297_(s.length() > 64 ? s.substring(0, 64) : s));
        }
        tag.m_128365_("Subjects", list);
        // If the inventory has no room, the photo is spawned as an item entity at the player.
        if (!player.m_150109_().m_36054_(photo))
        {
            net.minecraft.world.entity.item.ItemEntity drop = new net.minecraft.world.entity.item.ItemEntity(
                    player.m_9236_(), player.m_20185_(), player.m_20188_() - 0.3, player.m_20189_(), photo);
            drop.m_32010_(10);
            player.m_9236_().m_7967_(drop);
        }
        // Field notes use the full subject list as received, not the trimmed copy stored on the
        // photo.
        unlockFieldNotes(player, subjects, flags);
    }

    /**
     * Each subject photographed for the first time that has field notes gives the
     * player a page of them; photographing the gaunt or a phantom grants advancements.
     */
    private static void unlockFieldNotes(ServerPlayer player, List<String> subjects, int flags)
    {
        CompoundTag data = com.dalmetia.tallowman.haunt.HauntManager.data(player);
        // 8 is the NBT string tag type.
        net.minecraft.nbt.ListTag seen = data.m_128437_("photographed", 8);
        List<String> keys = new java.util.ArrayList<>(subjects);
        if ((flags & PolaroidPhotoItem.FLAG_PHANTOM) != 0)
        {
            // A pseudo-key, so a phantom shot unlocks its own page if Lore lists one.
            keys.add("phantom");
        }
        if (subjects.contains("tallowman:gaunt"))
        {
            com.dalmetia.tallowman.haunt.TallowAdvancements.grant(player, "say_cheese");
        }
        if ((flags & PolaroidPhotoItem.FLAG_PHANTOM) != 0)
        {
            com.dalmetia.tallowman.haunt.TallowAdvancements.grant(player, "not_there");
        }
        for (String key : keys)
        {
            if (!com.dalmetia.tallowman.lore.Lore.FIELD_NOTES.containsKey(key))
            {
                continue;
            }
            boolean already = false;
            for (int i = 0; i < seen.size(); i++)
            {
                if (seen.m_128778_(i).equals(key))
                {
                    already = true;
                }
            }
            if (already)
            {
                continue;
            }
            // Recorded before the page is given, so a key repeated in one photo yields only one
            // page.
            seen.add(StringTag.m_129297_(key));
            ItemStack notes = com.dalmetia.tallowman.lore.Lore.fieldNote(key);
            if (!player.m_150109_().m_36054_(notes))
            {
                player.m_36176_(notes, false);
            }
            player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                            "A page of field notes is tucked behind the photo.")
                    .m_130944_(net.minecraft.ChatFormatting.GRAY, net.minecraft.ChatFormatting.ITALIC));
        }
        // Written back in case the list read above was not already stored in data.
        data.m_128365_("photographed", seen);
    }

    /** Whether the entity is one of the mod's creatures. */
    public static boolean isNotable(Entity e)
    {
        return e instanceof TallowManEntity || e instanceof GauntEntity
                || e instanceof MiraEntity || e instanceof AldousEntity
                || e instanceof EyeshineEntity;
    }

    private PhotoManager()
    {
    }
}
