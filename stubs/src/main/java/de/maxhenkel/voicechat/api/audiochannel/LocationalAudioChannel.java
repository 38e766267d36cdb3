// Stand-in for Simple Voice Chat API 2.5: LocationalAudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

public interface LocationalAudioChannel {
}
