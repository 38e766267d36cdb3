// Stand-in for Simple Voice Chat 2.5 (the mod): its locational audio channel and audio player.
package de.maxhenkel.voicechat.plugins;

import de.maxhenkel.voicechat.api.ServerPlayer;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Predicate;

import host.Out;
import net.minecraft.world.phys.Vec3;

final class Audio {
    private Audio() {}

    /** Audio heard from a point of a level by the connected players within its distance that pass its filter. */
    static final class Locational implements LocationalAudioChannel {
        final UUID id;
        final VoiceServer.Level level;
        final VoiceServer.Pos pos;
        float distance = 48;
        String category;
        Predicate<ServerPlayer> filter = p -> true;

        Locational(UUID id, VoiceServer.Level level, VoiceServer.Pos pos) {
            this.id = id;
            this.level = level;
            this.pos = pos;
        }

        @Override
        public void setCategory(String category) {
            this.category = category;
        }

        @Override
        public void setFilter(Predicate<ServerPlayer> filter) {
            this.filter = filter;
        }

        @Override
        public void setDistance(float distance) {
            this.distance = distance;
        }

        /** The players that hear this channel now. */
        List<net.minecraft.server.level.ServerPlayer> listeners(VoiceServer voice) {
            List<net.minecraft.server.level.ServerPlayer> out = new ArrayList<>();
            Vec3 at = new Vec3(pos.x(), pos.y(), pos.z());
            for (net.minecraft.server.level.ServerPlayer p : voice.server.m_6846_().players()) {
                VoicechatConnection c = voice.getConnectionOf(p.m_20148_());
                if (p.m_9236_() != level.mc() || c == null || !c.isConnected() || c.isDisabled()) continue;
                if (p.m_20182_().m_82557_(at) > (double) distance * distance) continue;
                if (filter.test(new VoiceServer.Player(p))) out.add(p);
            }
            return out;
        }
    }

    /** Plays PCM once through a channel: 20 ms frames, each Opus-encoded and sent to the channel's listeners. */
    static final class Player implements AudioPlayer {
        private final VoiceServer voice;
        private final Locational channel;
        private final Opus.Encoder encoder;
        private final short[] audio;
        private boolean started;

        Player(VoiceServer voice, Locational channel, Opus.Encoder encoder, short[] audio) {
            this.voice = voice;
            this.channel = channel;
            this.encoder = encoder;
            this.audio = audio;
        }

        /**
         * Encodes every frame at once and only prints a summary through Out, sending no audio to
         * the listeners; the mod's player instead sends one frame every 20 ms on its own thread.
         */
        @Override
        public void startPlaying() {
            if (started) return;
            started = true;
            int frames = 0;
            int bytes = 0;
            for (int off = 0; off < audio.length; off += VoiceServer.FRAME) {
                bytes += encoder.encode(Arrays.copyOfRange(audio, off, off + VoiceServer.FRAME)).length;
                frames++;
            }
            double sum = 0;
            for (short v : audio) sum += (double) v * v;
            double rms = audio.length == 0 ? 0 : Math.sqrt(sum / audio.length);
            List<String> to = new ArrayList<>();
            for (net.minecraft.server.level.ServerPlayer p : channel.listeners(voice)) to.add(p.describe());
            Out.println(String.format(Locale.ROOT, "[voice] %.2f s of audio (%d Opus frames, %d bytes, %s dB)"
                            + " in category %s from %s %s to %s",
                    audio.length / 48000.0, frames, bytes, rms <= 0 ? "-inf" : Math.round(20 * Math.log10(rms / 32768.0)),
                    channel.category, channel.level.mc().m_46472_().m_135782_(),
                    net.minecraft.world.level.Level.coords(new Vec3(channel.pos.x(), channel.pos.y(), channel.pos.z())),
                    to.isEmpty() ? "no one" : String.join(", ", to)));
        }
    }
}
