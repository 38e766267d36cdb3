// Stand-in for Simple Voice Chat API 2.5: AudioPlayer.
package de.maxhenkel.voicechat.api.audiochannel;

public interface AudioPlayer {
    void startPlaying();
}
