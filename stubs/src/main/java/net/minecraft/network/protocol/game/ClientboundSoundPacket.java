// Stand-in for Minecraft 1.20.1: ClientboundSoundPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSoundPacket implements net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> {
}
