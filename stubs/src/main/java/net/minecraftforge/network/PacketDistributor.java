// Stand-in for Forge 47: PacketDistributor.
package net.minecraftforge.network;

public class PacketDistributor<T> {
}
