// Stand-in for Simple Voice Chat API 2.5: ServerPlayer.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface ServerPlayer {
    UUID getUuid();
}
