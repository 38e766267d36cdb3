// Stand-in for Minecraft 1.20.1: Packet.
package net.minecraft.network.protocol;

/**
 * The game's Packet declares write and handle; this stub declares neither.
 */
public interface Packet<T> {
}
