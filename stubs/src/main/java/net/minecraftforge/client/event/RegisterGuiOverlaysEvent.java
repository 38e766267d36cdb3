// Stand-in for Forge 47: RegisterGuiOverlaysEvent.
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
}
