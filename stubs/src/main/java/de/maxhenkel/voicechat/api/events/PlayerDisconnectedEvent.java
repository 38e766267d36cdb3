// Stand-in for Simple Voice Chat API 2.5: PlayerDisconnectedEvent.
package de.maxhenkel.voicechat.api.events;

public interface PlayerDisconnectedEvent {
}
