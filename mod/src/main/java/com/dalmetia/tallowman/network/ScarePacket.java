/*
 * Carries a scare command from server to client as two integers, kind then data, in the same order
 * for writing and reading. The one-argument constructor sends data 0. On arrival the client passes
 * both values to ScareEffects.trigger.
 */
package com.dalmetia.tallowman.network;

import com.dalmetia.tallowman.client.ScareEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server → client: a kind id plus one integer of data, interpreted per-kind by {@link ScareEffects}. */
public record ScarePacket(int kind, int data) {

    /**
     * Values for the kind field; they travel as plain ints, so sender and receiver must agree on
     * every number.
     */
    public static final int JUMPSCARE = 0, FLICKER = 1, HUNT = 2, VISION_IN = 3, VISION_OUT = 4,
            LOOK_AT = 5, FAKE_SAVE = 6, FAKE_CRASH = 7, STAGE = 8, SUBLIMINAL = 9,
            GOAT_JUMPSCARE = 10,
            BLINK = 11,
            TITLE = 12;

    /** Constructor for packets that carry no data. */
    public ScarePacket(int kind) {
        this(kind, 0);
    }

    public static void encode(ScarePacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.kind);
        buf.m_130130_(msg.data);
    }

    public static ScarePacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the first read is kind and the second data,
        // matching encode.
        return new ScarePacket(buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(ScarePacket msg, Supplier<NetworkEvent.Context> ctx) {
        // The nested lambda means the client-only ScareEffects class is touched only on the
        // client; elsewhere the call is skipped.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ScareEffects.trigger(msg.kind(), msg.data()));
        ctx.get().setPacketHandled(true);
    }
}
