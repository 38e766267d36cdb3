// Stand-in for Forge 47: ServerStoppingEvent.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

/** The server is stopping (fired on the Forge bus). */
public class ServerStoppingEvent extends Event {
}
