package com.dalmetia.tallowman.network;

import com.dalmetia.tallowman.camera.PhotoManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: a photo's pixel data, the subjects seen in it and the
 * shot flags, handed to {@link PhotoManager}.
 */
public record PhotoPacket(byte[] pixels, List<String> subjects, int flags) {

    public static void encode(PhotoPacket msg, FriendlyByteBuf buf) {
        buf.m_130087_(msg.pixels);
        // Encode writes the count capped at 16 and then exactly that many strings. This keeps
        // decode's loop in step with the buffer.
        buf.m_130130_(Math.min(msg.subjects.size(), 16));
        for (String s : msg.subjects.subList(0, Math.min(msg.subjects.size(), 16))) buf.m_130072_(s, 64);
        buf.m_130130_(msg.flags);
    }

    public static PhotoPacket decode(FriendlyByteBuf buf) {
        // Caps bound how much a client can make the server read and allocate.
        byte[] px = buf.m_130101_(16384);
        int n = Math.min(buf.m_130242_(), 16);
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < n; i++) subjects.add(buf.m_130136_(64));
        // Flags come last, matching encode's write order. Reordering either side would misread the
        // other.
        return new PhotoPacket(px, subjects, buf.m_130242_());
    }

    public static void handle(PhotoPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // A packet with no sending player is dropped, but it is still marked handled.
        if (player != null) PhotoManager.receive(player, msg.pixels, msg.subjects, msg.flags);
        ctx.get().setPacketHandled(true);
    }
}
