// Stand-in for Simple Voice Chat API 2.5: PlayerDisconnectedEvent.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

public interface PlayerDisconnectedEvent {
    UUID getPlayerUuid();
}
