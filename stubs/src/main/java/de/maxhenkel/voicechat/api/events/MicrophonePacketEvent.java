// Stand-in for Simple Voice Chat API 2.5: MicrophonePacketEvent.
package de.maxhenkel.voicechat.api.events;

public interface MicrophonePacketEvent {
}
