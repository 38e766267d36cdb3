// Stand-in for Simple Voice Chat API 2.5: LocationalAudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

/** Audio heard from a point in a level, up to a distance. */
public interface LocationalAudioChannel extends AudioChannel {
    void setDistance(float distance);
}
