// Stand-in for Simple Voice Chat API 2.5: VoicechatServerApi.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.audiochannel.AudioChannel;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    /** The player's voice connection, or null when that player has none. */
    VoicechatConnection getConnectionOf(UUID playerUuid);

    LocationalAudioChannel createLocationalAudioChannel(UUID channelId, ServerLevel level, Position position);

    /** Plays 48 kHz mono PCM through the channel, encoding it with the encoder. */
    AudioPlayer createAudioPlayer(AudioChannel channel, OpusEncoder encoder, short[] audio);

    void registerVolumeCategory(VolumeCategory category);
}
