// Stand-in for Minecraft 1.20.1: FriendlyByteBuf.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A growable byte buffer: writes append at the end, reads consume from the front. */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writeIndex;
    private int readIndex;

    public int readableBytes() {
        return writeIndex - readIndex;
    }

    private void writeByte(int b) {
        if (writeIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writeIndex++] = (byte) b;
    }

    private byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("read past the end of the buffer (" + writeIndex + " bytes)");
        }
        return data[readIndex++];
    }

    private byte[] readBytes(int n) {
        if (n < 0 || n > readableBytes()) {
            throw new IndexOutOfBoundsException("wanted " + n + " bytes, " + readableBytes() + " left");
        }
        byte[] out = Arrays.copyOfRange(data, readIndex, readIndex + n);
        readIndex += n;
        return out;
    }

    /** Writes the int 7 bits a byte, low bits first, the high bit set on every byte but the last. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf m_130087_(byte[] bytes) {
        m_130130_(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
        return this;
    }

    public byte[] m_130101_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength) {
            // IllegalStateException here; the game throws Netty's DecoderException.
            throw new IllegalStateException("ByteArray with size " + n + " is bigger than allowed " + maxLength);
        }
        return readBytes(n);
    }

    /** Writes the UTF-8 bytes with their length in front; at most maxLength characters. */
    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) {
            // IllegalStateException here; the game throws EncoderException and also rejects
            // encodings over three bytes per character.
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        return m_130087_(s.getBytes(StandardCharsets.UTF_8));
    }

    public String m_130136_(int maxLength) {
        // Allows up to four bytes per character, where the game's readUtf caps the length at three
        // bytes per character and throws Netty's DecoderException.
        String s = new String(m_130101_(maxLength * 4), StandardCharsets.UTF_8);
        if (s.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        }
        return s;
    }
}
