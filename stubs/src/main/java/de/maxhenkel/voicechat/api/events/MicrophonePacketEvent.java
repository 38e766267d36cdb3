// Stand-in for Simple Voice Chat API 2.5: MicrophonePacketEvent.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

/** A player's microphone packet reaching the server. */
public interface MicrophonePacketEvent {
    /** The sender, or null when no player sent it. */
    VoicechatConnection getSenderConnection();

    MicrophonePacket getPacket();

    VoicechatServerApi getVoicechat();
}
