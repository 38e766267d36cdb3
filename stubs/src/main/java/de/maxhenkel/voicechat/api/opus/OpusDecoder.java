// Stand-in for Simple Voice Chat API 2.5: OpusDecoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
}
