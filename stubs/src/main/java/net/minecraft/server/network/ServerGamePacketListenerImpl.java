// Stand-in for Minecraft 1.20.1: ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import java.util.function.BiConsumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection; packets sent on it go to the client through the host's hook. */
public class ServerGamePacketListenerImpl {
    /** Set by the host: delivers a packet to the player's client. Without it packets are dropped, as with no client. */
    public static BiConsumer<ServerPlayer, Packet<?>> toClient;

    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Sends a packet; a sound sent to the player is one it hears: "[sound] id @ x y z". */
    public void m_9829_(Packet<?> packet) {
        if (packet instanceof net.minecraft.network.protocol.game.ClientboundSoundPacket s && s.sound() != null) {
            player.tell("[sound]", s.sound().getLocation() + " @ "
                    + net.minecraft.world.level.Level.coords(new net.minecraft.world.phys.Vec3(s.x(), s.y(), s.z())));
        }
        if (toClient != null) {
            toClient.accept(player, packet);
        }
    }
}
