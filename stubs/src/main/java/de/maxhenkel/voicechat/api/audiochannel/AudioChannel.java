// Stand-in for Simple Voice Chat API 2.5: AudioChannel.
package de.maxhenkel.voicechat.api.audiochannel;

import de.maxhenkel.voicechat.api.ServerPlayer;

import java.util.function.Predicate;

public interface AudioChannel {
    /** The volume category the audio plays under. */
    void setCategory(String category);

    /** Only players passing the filter hear the channel. */
    void setFilter(Predicate<ServerPlayer> filter);
}
