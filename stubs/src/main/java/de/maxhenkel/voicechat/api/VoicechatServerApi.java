// Stand-in for Simple Voice Chat API 2.5: VoicechatServerApi.
package de.maxhenkel.voicechat.api;

public interface VoicechatServerApi extends de.maxhenkel.voicechat.api.VoicechatApi {
}
