// Stand-in for Simple Voice Chat API 2.5: OpusDecoder.
package de.maxhenkel.voicechat.api.opus;

public interface OpusDecoder {
    /** One Opus frame to 48 kHz mono PCM. */
    short[] decode(byte[] opus);

    void resetState();

    boolean isClosed();

    void close();
}
