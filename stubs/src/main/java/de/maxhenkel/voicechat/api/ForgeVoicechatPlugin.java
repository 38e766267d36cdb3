// Stand-in for Simple Voice Chat API 2.5: ForgeVoicechatPlugin.
package de.maxhenkel.voicechat.api;

public @interface ForgeVoicechatPlugin {
}
