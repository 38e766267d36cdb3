// Stand-in for Forge 47: ServerChatEvent.
package net.minecraftforge.event;

public class ServerChatEvent extends net.minecraftforge.eventbus.api.Event {
}
