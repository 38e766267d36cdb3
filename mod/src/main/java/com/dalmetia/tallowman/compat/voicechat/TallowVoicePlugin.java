package com.dalmetia.tallowman.compat.voicechat;

import com.dalmetia.tallowman.TallowMan;
import com.dalmetia.tallowman.compat.VoiceBridge;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.audiochannel.AudioPlayer;
import de.maxhenkel.voicechat.api.audiochannel.LocationalAudioChannel;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.PlayerDisconnectedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.opus.OpusDecoder;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Simple Voice Chat integration. Two things:
 *
 *  - HEARING: they listen. Talking (or shouting) near him or the goatman makes them react.
 *  - MIMICRY: he talks back. The last six clips of speech per player are kept in
 *    memory only, never written to disk, and one is played to the haunted player from
 *    somewhere they can't see. Only that player hears it.
 *
 * A "clip" is a run of packets containing speech, ended by a short pause, between
 * 0.4s and 5s long. Only the most recent ones survive.
 */
@ForgeVoicechatPlugin
public class TallowVoicePlugin implements VoicechatPlugin, VoiceBridge.Voice {

    /**
     * Registered as a volume category when the server starts, and set on every mimic channel.
     */
    public static final String CATEGORY = "tallowman";

    private static final int FRAME = 960;                 // 20ms of mono audio
    private static final long CLIP_GAP_MS = 450;          // a pause this long ends a clip
    private static final int MIN_FRAMES = 20;             // ignore mic clicks / coughs
    private static final int MAX_FRAMES = 250;            // ~5s max per clip
    private static final int CLIPS_KEPT = 6;              // per speaker
    private static final double TALK_DB = -42.0;         // below this it's silence
    private static final double SHOUT_DB = -16.0;

    @Nullable
    private volatile VoicechatServerApi server;
    private final Map<UUID, Speaker> speakers = new ConcurrentHashMap<>();

    private static final class Speaker {
        OpusDecoder decoder;
        long lastPacket;
        List<byte[]> current = new ArrayList<>();
        boolean currentHasSpeech;
        final Deque<List<byte[]>> clips = new ArrayDeque<>();
        long lastNotified;
        boolean loudSinceNotify;
    }

    @Override
    public String getPluginId() {
        return "tallowman";
    }

    @Override
    public void initialize(VoicechatApi api) {
        VoiceBridge.install(this);
        TallowMan.LOGGER.info("Simple Voice Chat found: they can hear you now.");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, this::onServerStarted);
        registration.registerEvent(MicrophonePacketEvent.class, this::onMicrophone);
        registration.registerEvent(PlayerDisconnectedEvent.class, e -> forget(e.getPlayerUuid()));
    }

    private void onServerStarted(VoicechatServerStartedEvent event) {
        server = event.getVoicechat();
        try {
            server.registerVolumeCategory(server.volumeCategoryBuilder()
                    .setId(CATEGORY)
                    .setName("Seed 201")
                    .setDescription("Voices that aren't your friends'")
                    .build());
        } catch (Throwable ignored) {
            // The volume category is optional; playback works without it.
        }
    }

    /**
     * The speaker's stored clips are dropped along with its decoder.
     */
    private void forget(UUID id) {
        Speaker s = speakers.remove(id);
        if (s != null && s.decoder != null && !s.decoder.isClosed()) s.decoder.close();
    }

    /**
     * Speaker fields are plain fields. Holding this lock stops onMicrophone, canMimic and pick
     * from changing them at the same time.
     */
    private synchronized void onMicrophone(MicrophonePacketEvent event) {
        VoicechatConnection sender = event.getSenderConnection();
        if (sender == null) return; // not sent by a player
        // Fills in server if onServerStarted has not set it yet.
        if (server == null) server = event.getVoicechat();

        UUID id = sender.getPlayer().getUuid();
        byte[] opus = event.getPacket().getOpusEncodedData();
        if (opus == null || opus.length == 0) return;
        boolean whispering = event.getPacket().isWhispering();

        Speaker s = speakers.computeIfAbsent(id, k -> new Speaker());
        long now = System.currentTimeMillis();

        // Each speaker gets a decoder on its first packet, and a new one if the old one was
        // closed.
        if (s.decoder == null || s.decoder.isClosed()) s.decoder = event.getVoicechat().createDecoder();

        // A gap ends the clip and resets the decoder so the next clip starts clean.
        if (now - s.lastPacket > CLIP_GAP_MS) {
            finishClip(s);
            s.decoder.resetState();
        }
        s.lastPacket = now;

        short[] pcm = s.decoder.decode(opus);
        double db = level(pcm);
        boolean talking = db > TALK_DB;
        if (talking) s.currentHasSpeech = true;

        // A clip holds at most MAX_FRAMES packets, 250 x 20ms = 5s. When it is full, the stored
        // packets become a clip and this packet is not added.
        if (s.current.size() < MAX_FRAMES) {
            // A copy, so the stored clip does not depend on the event's array.
            s.current.add(opus.clone());
        } else {
            finishClip(s); // too long: keep what we have, start fresh
        }

        // Only actual speech goes on to the haunt.
        if (!talking) return;
        // A shout is remembered until the next nudge. One that lands inside the 750ms throttle
        // still reaches the haunt as loud.
        if (!whispering && db > SHOUT_DB) s.loudSinceNotify = true;

        if (now - s.lastNotified < 750) return; // throttle: one nudge per 0.75s
        s.lastNotified = now;
        boolean loud = s.loudSinceNotify;
        s.loudSinceNotify = false;

        MinecraftServer mc = ServerLifecycleHooks.getCurrentServer();
        if (mc == null) return;
        // Entities live on the server thread; voice events arrive on SVC's audio thread.
        mc.execute(() -> {
            ServerPlayer p = mc.m_6846_().m_11259_(id);
            if (p != null) VoiceBridge.onSpoke(p, loud && !whispering);
        });
    }

    /**
     * A clip is kept only if it has at least MIN_FRAMES packets (0.4s) and at least one of them
     * crossed TALK_DB. Past CLIPS_KEPT the oldest clip is dropped. Either way a new list starts,
     * so a stored clip is never written to again.
     */
    private static void finishClip(Speaker s) {
        if (s.currentHasSpeech && s.current.size() >= MIN_FRAMES) {
            synchronized (s.clips) {
                s.clips.addLast(s.current);
                while (s.clips.size() > CLIPS_KEPT) s.clips.removeFirst();
            }
        }
        s.current = new ArrayList<>();
        s.currentHasSpeech = false;
    }

    /**
     * Loudness in dB relative to full scale, from the RMS of the samples. Null, empty or all-zero
     * input reads as -100. An RMS of about 260 gives -42 dB (TALK_DB), and about 5190 gives -16 dB
     * (SHOUT_DB).
     */
    private static double level(short[] pcm) {
        if (pcm == null || pcm.length == 0) return -100;
        double sum = 0;
        for (short v : pcm) sum += (double) v * v;
        double rms = Math.sqrt(sum / pcm.length);
        return rms <= 0 ? -100 : 20 * Math.log10(rms / 32768.0);
    }

    // ---- VoiceBridge.Voice ----

    @Override
    public synchronized boolean canMimic(ServerPlayer listener) {
        if (server == null) return false;
        VoicechatConnection c = server.getConnectionOf(listener.m_20148_());
        if (c == null || !c.isConnected() || c.isDisabled()) return false;
        for (Speaker s : speakers.values()) {
            synchronized (s.clips) {
                // Without this, a speaker who has gone quiet would keep their last clip in
                // current, where it cannot be picked.
                if (System.currentTimeMillis() - s.lastPacket > CLIP_GAP_MS) finishClip(s); // a pause ended the last one
                if (!s.clips.isEmpty()) return true;
            }
        }
        return false;
    }

    @Override
    public boolean mimic(ServerPlayer listener, Vec3 pos, boolean fromOthers, float pitch) {
        VoicechatServerApi api = server;
        if (api == null) return false;
        VoicechatConnection c = api.getConnectionOf(listener.m_20148_());
        if (c == null || !c.isConnected() || c.isDisabled()) return false;

        // Nothing adds to a clip once finishClip has stored it, so the list can be decoded here
        // without holding the lock.
        List<byte[]> clip = pick(listener.m_20148_(), fromOthers);
        if (clip == null) return false;

        // Decode with a throwaway decoder so we never touch anyone's live stream state.
        short[] pcm;
        OpusDecoder dec = api.createDecoder();
        try {
            List<short[]> frames = new ArrayList<>(clip.size());
            int total = 0;
            for (byte[] f : clip) {
                short[] decoded = dec.decode(f);
                if (decoded == null) continue;
                frames.add(decoded);
                total += decoded.length;
            }
            pcm = new short[total];
            int offset = 0;
            for (short[] f : frames) {
                System.arraycopy(f, 0, pcm, offset, f.length);
                offset += f.length;
            }
        } finally {
            dec.close();
        }
        // Less than ten frames of decoded audio (9600 samples, 0.2s) is not played.
        if (pcm.length < FRAME * 10) return false;

        pcm = warp(pcm, pitch);

        UUID channelId = UUID.randomUUID();
        LocationalAudioChannel channel = api.createLocationalAudioChannel(channelId,
                api.fromServerLevel(listener.m_284548_()),
                api.createPosition(pos.f_82479_, pos.f_82480_, pos.f_82481_));
        if (channel == null) return false;
        channel.setCategory(CATEGORY);
        channel.setDistance(40f);
        UUID who = listener.m_20148_();
        channel.setFilter(p -> p.getUuid().equals(who)); // only the listener hears it

        // Every playback gets its own encoder and a channel with a random id.
        AudioPlayer player = api.createAudioPlayer(channel, api.createEncoder(), pcm);
        player.startPlaying(); // plays the clip once
        return true;
    }

    /**
     * With fromOthers, other speakers' clips are used if there are any. Otherwise the listener's
     * own clips come first and other speakers' clips are the fallback. Returns null only when
     * nobody has a clip.
     */
    private synchronized @Nullable List<byte[]> pick(UUID listener, boolean fromOthers) {
        List<List<byte[]>> mine = new ArrayList<>();
        List<List<byte[]>> theirs = new ArrayList<>();
        for (Map.Entry<UUID, Speaker> e : speakers.entrySet()) {
            Speaker s = e.getValue();
            synchronized (s.clips) {
                if (System.currentTimeMillis() - s.lastPacket > CLIP_GAP_MS) finishClip(s); // a pause ended the last one
                (e.getKey().equals(listener) ? mine : theirs).addAll(s.clips);
            }
        }
        // Different mouth when asked: pull from everyone else if anyone else has clips.
        List<List<byte[]>> from = fromOthers && !theirs.isEmpty() ? theirs : (!mine.isEmpty() ? mine : theirs);
        if (from.isEmpty()) return null;
        return from.get(ThreadLocalRandom.current().nextInt(from.size()));
    }

    /**
     * Resample by pitch (clamped to 0.5-1.5): below 1 is lower and slower. A slow
     * 3 Hz wobble on top makes it sound like a warped tape.
     */
    private static short[] warp(short[] in, float pitch) {
        // Example: 48000 samples at pitch 0.75 gives 64000 samples, cut to 63360 so the output is
        // a whole number of 960-sample frames. The output is never shorter than one frame.
        double rate = Math.max(0.5, Math.min(1.5, pitch));
        int n = (int) (in.length / rate);
        n -= n % FRAME;
        short[] out = new short[Math.max(FRAME, n)];
        double pos = 0;
        // 4800 samples at each end. On outputs shorter than 9600 samples the fade-in and fade-out
        // overlap.
        int fade = FRAME * 5; // 0.1s in and out
        for (int i = 0; i < out.length; i++) {
            int index = (int) pos;
            // Stops when interpolation would read past the end of the input. Any output samples
            // left over stay zero, which is silence.
            if (index >= in.length - 1) break;
            double t = pos - index;
            double v = in[index] * (1 - t) + in[index + 1] * t;
            // Fast fades at the clip ends, no click.
            if (i < fade) v *= i / (double) fade;
            if (out.length - i < fade) v *= (out.length - i) / (double) fade;
            // Boosted by 1.15 and clamped to the 16-bit range, so loud peaks flatten instead of
            // wrapping around.
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v * 1.15));
            // Wow and flutter.
            double wobble = 1.0 + 0.025 * Math.sin(2 * Math.PI * 3 * i / 48000.0);
            // At 48 kHz the wobble changes the read rate by up to 2.5% either way, three times a
            // second.
            pos += rate * wobble;
        }
        return out;
    }
}
