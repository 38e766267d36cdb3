// Stand-in for Minecraft 1.20.1: ClientboundAddEntityPacket.
package net.minecraft.network.protocol.game;

public class ClientboundAddEntityPacket implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
