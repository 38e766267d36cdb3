// Stand-in for Minecraft 1.20.1: FriendlyByteBuf.
package net.minecraft.network;

public class FriendlyByteBuf {
}
