// Stand-in for Simple Voice Chat API 2.5: VoicechatConnection.
package de.maxhenkel.voicechat.api;

public interface VoicechatConnection {
    boolean isConnected();

    boolean isDisabled();

    ServerPlayer getPlayer();
}
