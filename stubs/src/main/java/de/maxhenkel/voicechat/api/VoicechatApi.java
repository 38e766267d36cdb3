// Stand-in for Simple Voice Chat API 2.5: VoicechatApi.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

public interface VoicechatApi {
    OpusDecoder createDecoder();

    OpusEncoder createEncoder();

    /** Wraps a Minecraft ServerLevel. */
    ServerLevel fromServerLevel(Object serverLevel);

    Position createPosition(double x, double y, double z);

    VolumeCategory.Builder volumeCategoryBuilder();
}
