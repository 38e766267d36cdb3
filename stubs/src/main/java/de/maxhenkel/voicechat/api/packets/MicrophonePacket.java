// Stand-in for Simple Voice Chat API 2.5: MicrophonePacket.
package de.maxhenkel.voicechat.api.packets;

public interface MicrophonePacket {
    byte[] getOpusEncodedData();

    boolean isWhispering();
}
