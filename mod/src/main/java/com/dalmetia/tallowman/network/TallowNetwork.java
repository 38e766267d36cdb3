/*
 * Owns the mod's one network channel, "tallowman:main". Its scare packet goes from server to
 * client, and its photo packet from client to server. register must run before any packet is sent,
 * and send targets a single player.
 */
package com.dalmetia.tallowman.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class TallowNetwork {

    private static final String VERSION = "2";

    /**
     * Both acceptance checks demand the exact string "2", so a peer reporting any other version
     * for this channel is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("tallowman", "main"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    public static void register() {
        // Ids 0 and 1 identify each message on the wire and must stay unique within the channel.
        CHANNEL.messageBuilder(ScarePacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(ScarePacket::encode)
                .decoder(ScarePacket::decode)
                .consumerMainThread(ScarePacket::handle)
                .add();
        // Serverbound upload: a captured photo.
        CHANNEL.messageBuilder(PhotoPacket.class, 1, NetworkDirection.PLAY_TO_SERVER)
                .encoder(PhotoPacket::encode)
                .decoder(PhotoPacket::decode)
                .consumerMainThread(PhotoPacket::handle)
                .add();
    }

    public static void send(ServerPlayer player, ScarePacket packet) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    private TallowNetwork() {}
}
