/*
 * Drives one shared Host, started once in a temporary directory, with command lines and checks the
 * lines it prints back; standard error is captured only while it starts, for the plugin-load
 * checks. voice picks the [voice] line out of an output and VOICE splits it, and mimic summons the
 * goat mimic to read the played length. The host is static, so players, clips and haunt data carry
 * over between tests, and each test that joins a player ends with /leave. Clip lengths are checked
 * as ranges because the playback pitch varies.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.haunt.HauntManager;

import de.maxhenkel.voicechat.plugins.VoiceServer;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Simple Voice Chat: the plugin loads, hears Dev talk (in real time, 20 ms packets) and plays clips back. */
class VoiceChatTest {
    @TempDir
    static Path dir;
    static Host host;
    static String log;
    /**
     * Group 1 is the played length in seconds, groups 2 to 4 the source's x, y and z, and group 5
     * who hears it.
     */
    static final Pattern VOICE = Pattern.compile(
            "\\[voice] (\\d+\\.\\d+) s of audio .* from minecraft:overworld (\\S+) (\\S+) (\\S+) to (.*)");

    @BeforeAll
    static void start() {
        // stderr is swapped only around Host.start and restored in finally, so a failed start
        // still leaves later output on the real stream.
        PrintStream err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setErr(new PrintStream(bytes, true));
        try {
            host = Host.start(dir);
        } finally {
            System.setErr(err);
        }
        log = bytes.toString();
        // A speaker talks once so the codec is warm and the packets keep their 20 ms pace.
        run("/join Warm", "/as Warm speak 1000", "/leave Warm");
    }

    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    /** The [voice] line of the output, or null. */
    static Matcher voice(List<String> out) {
        // Only the first matching line counts; if none matches, any line still starting with
        // [voice] fails the test, so a voice line in another format cannot pass as no clip.
        for (String line : out) {
            Matcher m = VOICE.matcher(line);
            if (m.matches()) return m;
        }
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[voice]")), out.toString());
        return null;
    }

    /** Seconds of the mimicked clip the goatman's act plays, or -1 when it does not run. */
    static double mimic() {
        Matcher m = voice(host.run("/tallowman summon goat_mimic"));
        return m == null ? -1 : Double.parseDouble(m.group(1));
    }

    /** Dev's own 1 s clip, ended by a pause. */
    static void devsClip() {
        run("/speak 1000", "/wait 600");
    }

    static CompoundTag data() {
        return HauntManager.data(host.dev);
    }

    @Test
    void thePluginLoadsAndRegistersItsVolumeCategory() {
        assertTrue(log.contains("Simple Voice Chat found: they can hear you now."), log);
        assertTrue(log.contains("Registered volume category tallowman \"Seed 201\""), log);
    }

    @Test
    void mimicryPlaysDevsClipFromBehindHimToHimAlone() {
        assertEquals(-1, mimic(), "no clips yet");
        devsClip(); // the goatman plays it at 0.72-0.8 pitch
        List<String> out = host.run("/tallowman summon goat_mimic");
        Matcher m = voice(out);
        double s = Double.parseDouble(m.group(1));
        // A pitch of 0.72 to 0.8 stretches the 1 s clip to 1/0.8 = 1.25 through 1/0.72 ≈ 1.39 s,
        // and the bounds leave a little slack below.
        assertTrue(s >= 1.24 && s <= 1.39, m.group());
        // Dev faces +z, so behind means negative z: a source at z = -34.5 gives 0.5 - (-34.5) = 35
        // blocks, inside 29 to 41.
        double behind = 0.5 - Double.parseDouble(m.group(4)); // Dev at 0.5 64 0.5 looks south (+z)
        assertTrue(behind >= 29 && behind <= 41, m.group());
        assertEquals("Dev", m.group(5));
        assertTrue(out.contains("[advancement] tallowman:was_that_you"), out.toString());
    }

    @Test
    void anotherPlayersClipsAreUsedAndOnlyDevHearsThem() {
        devsClip();
        run("/join Alex", "/as Alex speak 2000", "/wait 600");
        Matcher m = voice(host.run("/tallowman summon goat_mimic"));
        double s = Double.parseDouble(m.group(1));
        // The same pitch range makes a 2 s clip last 2.5 to about 2.78 s, which no 1 s clip can
        // reach.
        assertTrue(s >= 2.48 && s <= 2.78, "Alex's 2 s clip, not Dev's 1 s: " + m.group());
        assertEquals("Dev", m.group(5), "Alex stands beside Dev, within reach, but the filter keeps him out");
        run("/leave Alex");
    }

    @Test
    void aPlayerWhoLeavesIsForgottenAndTheirDecoderClosed() {
        devsClip();
        // Taking the decoders open before Zed joins away from those open after leaves exactly the
        // one made for his voice.
        List<?> before = VoiceServer.get().openDecoders();
        run("/join Zed", "/as Zed speak 3000", "/wait 600");
        List<Object> zeds = new ArrayList<>(VoiceServer.get().openDecoders());
        zeds.removeAll(before);
        assertEquals(1, zeds.size());
        // Zed's 3 s clip plays for at least 3/0.8 = 3.75 s, so a result over 3.7 means his clip
        // was picked.
        assertTrue(mimic() > 3.7);
        run("/leave Zed");
        assertFalse(VoiceServer.get().openDecoders().contains(zeds.get(0)));
        double s = mimic();
        assertTrue(s >= 1.24 && s <= 1.39, "Dev's own clip again: " + s);
    }

    @Test
    void clipsEndAtAPauseAndAreKeptFrom0_4To5Seconds() {
        // 19 frames are too short; 20 frames are kept once a pause ends them.
        devsClip();
        // At 20 ms a frame, 380 ms and 400 ms are the 19- and 20-frame cases.
        run("/join Cleo", "/as Cleo speak 380", "/wait 600");
        double own = mimic();
        assertTrue(own >= 1.24 && own <= 1.39, "Cleo has no clip, Dev's is played: " + own);
        run("/as Cleo speak 400", "/wait 600");
        double min = mimic();
        // A 0.4 s clip at a pitch of 0.72 to 0.8 plays for 0.5 to about 0.556 s.
        assertTrue(min >= 0.48 && min <= 0.56, "the 0.4 s clip: " + min);
        // Without a pause two utterances are one clip.
        run("/leave Cleo", "/join Cleo", "/as Cleo speak 1000", "/as Cleo speak 1000", "/wait 600");
        double joined = mimic();
        assertTrue(joined >= 2.48 && joined <= 2.78, "one 2 s clip: " + joined);
        // A clip ends at 5 s even without a pause (the 251st frame ends it).
        run("/leave Cleo", "/join Cleo", "/as Cleo speak 5020", "/wait 600");
        double max = mimic();
        // A 5 s clip plays for 6.25 to about 6.94 s, while the full 5.02 s could reach 6.97 s at
        // the slowest pitch and fail the upper bound.
        assertTrue(max >= 6.24 && max <= 6.95, "the 5 s clip: " + max);
        run("/leave Cleo");
    }

    @Test
    void aGoatmanHearsTalkWithin28BlocksAndShoutsWithin48() {
        run("/time set day");
        assertTrue(run("/tallowman summon gaunt").stream().anyMatch(l -> l.startsWith("[spawn] tallowman:gaunt")));
        var goat = host.dev.m_9236_().entityList().stream()
                .filter(e -> e.getType().toString().equals("tallowman:gaunt")).findFirst().orElseThrow();
        // Dev is set at the gaunt's x and 35 blocks off in z: past the 28-block reach for talk,
        // but within 48 for a shout.
        host.dev.m_6021_(goat.m_20185_(), 64, goat.m_20189_() - 35);
        // The tick lets the server thread handle the quiet talk, so a missing advancement means it
        // was not heard, not merely that it was not processed yet.
        List<String> out = run("/wait 800", "/speak 400", "/tick 1");
        assertFalse(out.contains("[advancement] tallowman:speak_of_the_devil"), out.toString());
        out = run("/wait 800", "/speak 400 loud");
        assertFalse(out.contains("[advancement] tallowman:speak_of_the_devil"), "not before the server tick");
        out = host.run("/tick 1");
        assertTrue(out.contains("[advancement] tallowman:speak_of_the_devil"), out.toString());
        host.dev.m_6021_(500.5, 64, 0.5); // away from the goatman for the rest
    }

    @Test
    void talkAtNightBuildsUpOncePer0_75sAndBringsHimSooner() {
        run("/tallowman stage 3", "/time set night", "/wait 800", "/speak 20", "/tick 1");
        // The counters are set after that tick, so the counts below start from 0 noise and a
        // cooldown of 10.
        data().m_128405_("voiceNoise", 0);
        data().m_128405_("cooldown", 10);
        run("/wait 800", "/speak 2000");
        assertEquals(0, data().m_128451_("voiceNoise"), "heard on the server thread, at its next tick");
        run("/tick 1");
        // With 20 ms frames, the 0.75 s spacing first allows a second nudge at frame 38, which is
        // 0.76 s, and a third at 1.52 s, still within the 2 s.
        assertEquals(3, data().m_128451_("voiceNoise"), "talk: +1 at 0, 0.76 and 1.52 s");
        run("/wait 800", "/speak 1000 loud", "/tick 1");
        // From 3, the shout's +3 at 0 s and at 0.76 s gives 6 and then 9, which passes 8 and
        // resets the count to 0.
        assertEquals(0, data().m_128451_("voiceNoise"), "shouts: +3 twice reach 8 and start over");
        int cooldown = data().m_128451_("cooldown");
        assertTrue(cooldown >= 2 && cooldown <= 4, "his visit comes sooner: " + cooldown);
    }

    @Test
    void whisperingIsTalkButNeverAShout() {
        run("/tallowman stage 3", "/time set night", "/tick 1");
        data().m_128405_("voiceNoise", 0);
        // Shouting until 1 s, then whispering: the whisper's nudge still carries the shout's loudness.
        run("/wait 800", "/speak 1000 loud", "/speak 1000 whisper", "/tick 1");
        // From 0: +3 at 0 s and +3 at 0.76 s come during the shout, then the nudge at 1.52 s falls
        // in the whisper and adds 1, for 7.
        assertEquals(7, data().m_128451_("voiceNoise"), "+3, +3, then +1 for the whisper");
    }

    @Test
    void theNightsMimicEventPlaysAClipBehindDev() {
        devsClip();
        run("/tallowman stage 3", "/time set night");
        Matcher m = null;
        // The event is rolled, so up to 60 tries are made, and the loop stops at the first voice
        // line.
        for (int i = 0; i < 60 && m == null; i++) {
            for (String line : host.run("/tallowman event")) {
                // Group 1 is the source's x, group 2 its z and group 3 the listeners; y is skipped
                // because only horizontal distance is checked.
                Matcher v = Pattern.compile("\\[voice] .* from \\S+ (\\S+) \\S+ (\\S+) to (.*)").matcher(line);
                if (v.matches()) m = v;
            }
        }
        assertTrue(m != null, "MIMIC is rolled at stage 3 with clips stored");
        assertEquals("Dev", m.group(3));
        double dx = Double.parseDouble(m.group(1)) - host.dev.m_20185_();
        double dz = Double.parseDouble(m.group(2)) - host.dev.m_20189_();
        double d = Math.sqrt(dx * dx + dz * dz);
        assertTrue(d >= 13.9 && d <= 26.1, "14 to 26 blocks behind: " + m.group());
    }

    @Test
    void aPlayerWithVoiceChatOffIsNeitherHeardNorMimicked() {
        devsClip();
        assertTrue(mimic() > 0, "voice on: a clip is played to Dev");
        run("/voice off");
        assertEquals(-1, mimic(), "voice off: nothing is played to Dev");
        run("/voice on", "/join Vic", "/as Vic voice off", "/as Vic speak 3000", "/wait 600");
        double s = mimic();
        assertTrue(s > 0 && s < 3, "Vic's talk is not heard: one of Dev's clips is played: " + s);
        run("/as Vic voice on", "/as Vic speak 3000", "/wait 600");
        s = mimic();
        assertTrue(s > 3.7, "with voice on the same talk is heard: Vic's 3 s clip is played: " + s);
        run("/leave Vic");
    }
}
