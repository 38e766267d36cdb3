/*
 * Starts its own host with both voice features switched off in its config and repeats the steps
 * that, with them on, earn speak_of_the_devil, raise voiceNoise and make the goat mimic play a
 * clip, asserting that none of that happens.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.haunt.HauntManager;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With voicechat.hearing and voicechat.mimicry off, talking near the goatman and stored clips do nothing. */
class VoiceOffTest {
    @TempDir
    Path dir;

    @Test
    void nothingHearsAndNothingTalksBack() throws Exception {
        // The config is written before Host.start, so the host starts with hearing and mimicry
        // off.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/tallowman-common.toml"), "[voicechat]\nhearing = false\nmimicry = false\n");
        Host host = Host.start(dir);
        List<String> out = new ArrayList<>();
        for (String line : List.of("/tallowman stage 3", "/time set night", "/tallowman summon gaunt", "/speak 1000 loud")) {
            out.addAll(host.run(line));
        }
        out.addAll(host.run("/wait 600"));
        out.addAll(host.run("/tick 1"));
        // The gaunt must exist, so the missing advancement comes from hearing being off, not from
        // there being no goatman.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[spawn] tallowman:gaunt")), out.toString());
        assertFalse(out.contains("[advancement] tallowman:speak_of_the_devil"), out.toString());
        assertEquals(0, HauntManager.data(host.dev).m_128451_("voiceNoise"));
        out = host.run("/tallowman summon goat_mimic");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[voice]")), out.toString());
    }
}
