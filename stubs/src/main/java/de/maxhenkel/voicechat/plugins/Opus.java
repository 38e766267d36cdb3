// Stand-in for Simple Voice Chat 2.5 (the mod): its Opus encoder and decoder, on the Concentus codec.
package de.maxhenkel.voicechat.plugins;

import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.opus.OpusEncoder;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusException;

import java.util.Arrays;

/** 48 kHz mono Opus, 20 ms (960 sample) frames, tuned for voice. */
public final class Opus {
    private static final int RATE = 48000;
    private static final int MAX_PACKET = 1276;

    private Opus() {}

    /**
     * Unlike the mod's encoder, offers no resetState, isClosed or close.
     */
    public static final class Encoder implements OpusEncoder {
        private final io.github.jaredmdobson.concentus.OpusEncoder codec;

        Encoder() {
            try {
                codec = new io.github.jaredmdobson.concentus.OpusEncoder(RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        /** One frame of 960 samples to an Opus packet. */
        public byte[] encode(short[] pcm) {
            byte[] out = new byte[MAX_PACKET];
            try {
                int n = codec.encode(pcm, 0, VoiceServer.FRAME, out, 0, out.length);
                return Arrays.copyOf(out, n);
            } catch (OpusException e) {
                throw new IllegalStateException("Opus encoding failed", e);
            }
        }
    }

    public static final class Decoder implements OpusDecoder {
        private final VoiceServer owner;
        private final io.github.jaredmdobson.concentus.OpusDecoder codec;
        private boolean closed;

        Decoder(VoiceServer owner) {
            this.owner = owner;
            try {
                codec = new io.github.jaredmdobson.concentus.OpusDecoder(RATE, 1);
            } catch (OpusException e) {
                throw new IllegalStateException(e);
            }
        }

        /** One packet to PCM; an empty packet is a lost one, concealed. */
        @Override
        public short[] decode(byte[] opus) {
            if (closed) throw new IllegalStateException("Decoder is closed");
            short[] out = new short[VoiceServer.FRAME];
            try {
                int n = opus == null || opus.length == 0
                        ? codec.decode(null, 0, 0, out, 0, VoiceServer.FRAME, false)
                        : codec.decode(opus, 0, opus.length, out, 0, VoiceServer.FRAME, false);
                return Arrays.copyOf(out, n);
            } catch (OpusException e) {
                throw new IllegalStateException("Opus decoding failed", e);
            }
        }

        @Override
        public void resetState() {
            codec.resetState();
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public void close() {
            closed = true;
            owner.openDecoders.remove(this);
        }
    }
}
