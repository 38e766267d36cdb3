// Stand-in for Simple Voice Chat API 2.5: OpusEncoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusEncoder {
}
