// Stand-in for Minecraft 1.20.1: ClientGamePacketListener.
package net.minecraft.network.protocol.game;

/**
 * Empty here; the game's listener declares a handler for each clientbound packet.
 */
public interface ClientGamePacketListener {
}
