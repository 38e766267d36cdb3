// Stand-in for Forge 47: ViewportEvent.
package net.minecraftforge.client.event;

public class ViewportEvent extends net.minecraftforge.eventbus.api.Event {
}
