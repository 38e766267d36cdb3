// Stand-in for Simple Voice Chat API 2.5: VoicechatPlugin.
package de.maxhenkel.voicechat.api;

public interface VoicechatPlugin {
}
