// Stand-in for Simple Voice Chat API 2.5: VoicechatServerStartedEvent.
package de.maxhenkel.voicechat.api.events;

public interface VoicechatServerStartedEvent {
}
