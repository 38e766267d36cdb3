// Stand-in for Forge 47: NetworkEvent.
package net.minecraftforge.network;

public class NetworkEvent extends net.minecraftforge.eventbus.api.Event {
}
