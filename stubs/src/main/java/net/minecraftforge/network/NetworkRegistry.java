// Stand-in for Forge 47: NetworkRegistry.
package net.minecraftforge.network;

public class NetworkRegistry {
}
