/*
 * Starts one server in a temporary folder whose config sets the event frequency to zero, skips
 * creative players, and turns off fake chat and bedside visits, on level seed 201. The tests check
 * through commands that the night clock still counts while none of those features shows. All tests
 * share the one host and the lines printed by its first 20 ticks, which start captures once, so
 * they act on the same world.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A world on seed 201 with the night's switches off: no events, creative left alone, no fake chat, no bedside visits. */
class NightSwitchesTest {
    @TempDir
    static Path dir;
    static Host host;
    static List<String> first;

    @BeforeAll
    static void start() throws Exception {
        // The config and server properties are written before Host.start, which reads them from
        // the folder.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/tallowman-common.toml"), "[haunting]\neventFrequency = 0.0\n"
                + "skipCreative = true\nfakeChat = false\nbedsideVisits = false\n");
        Files.writeString(dir.resolve("server.properties"), "level-seed=201\n");
        host = Host.start(dir);
        // Kept for the seed test, because the stage-two jump is printed only in these first ticks
        // after start.
        first = host.run("/tick 20");
    }

    /**
     * Sends each line to the host in turn and joins everything it printed, in order.
     */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    @Test
    void seed201JumpsToStageTwoOnce() {
        assertTrue(first.contains("[chat] you found it.") && first.contains("[advancement] tallowman:found_it"), first.toString());
        // Seed 201 must lift the night count to at least 2 at once, with no night having passed.
        assertTrue(HauntManager.nights(host.dev) >= 2);
        // Another 100 ticks must not repeat the message, so the jump happens only once.
        assertFalse(run("/tick 100").contains("[chat] you found it."));
    }

    @Test
    void creativeIsLeftAloneAndNoEventsRun() {
        int nights = HauntManager.nights(host.dev);
        // The clock is set 10 ticks short of 13000 and run 40 ticks, so the player crosses a dusk
        // while in creative.
        run("/gamemode creative", "/time set 12990", "/tick 40");
        assertEquals(nights, HauntManager.nights(host.dev), "the night passes him by");
        // Going by the status line that StartTest checks, stage 3 puts the count at 4, and 37000
        // is 13000 ticks into day 1, so this night should count as the fifth.
        run("/gamemode survival", "/tallowman stage 3", "/time set 37000");
        List<String> night = run("/tick 1200");
        assertEquals(5, HauntManager.nights(host.dev), "counted again in survival");
        assertTrue(night.contains("[packet] ScarePacket kind=12 data=58"), "the title card still comes");
        // With an event frequency of zero, the whole 1200-tick night may show no mod sound, no mod
        // spawn and no block turning into a mod block.
        assertFalse(night.stream().anyMatch(l -> l.startsWith("[sound] tallowman:") || l.startsWith("[spawn] tallowman:")
                || l.contains("-> tallowman:")), night.toString());
    }

    @Test
    void noNameCallWithoutFakeChatAndNoBedsideVisit() {
        // With fake chat off, the name call prints nothing at all.
        assertEquals(List.of(), run("/tallowman callname"));
        // The chat line is typed inside the call's window, so an answer would come here if fake
        // chat were on.
        assertFalse(run("/tick 20", "anyone?", "/tick 80").stream().anyMatch(l -> l.contains("found you.") || l.contains("there you are.")));
        run("/setblock 1 64 0 minecraft:red_bed", "/tallowman stage 3");
        // Ten nights, days 2 to 11, each set 13000 ticks into its day; for example, day 2 gives
        // 61000.
        for (int day = 2; day < 12; day++) {
            run("/time set " + (day * 24000L + 13000), "/sleep");
            // After each sleep, the search around the player must find no TallowManEntity.
            assertTrue(host.server.m_129783_().m_45976_(TallowManEntity.class, host.dev.m_20191_().m_82400_(64)).isEmpty());
        }
    }
}
