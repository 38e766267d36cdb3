/*
 * Starts a server in a fresh temporary folder and checks what commands print: the three status
 * lines, the stage command setting the night count and rejecting a value over 4, and the item
 * lists of three creative tabs. All tests share one host, and the stage test changes the night
 * count, so the status test checks only the start of each line.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.CreativeModeTabs;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The first start in a new folder, then the status and stage commands as Dev types them. */
class StartTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir);
    }

    @Test
    void statusShowsTheThreeGauges() {
        List<String> out = host.run("/tallowman status");
        // One line for each of the three gauges.
        assertEquals(3, out.size(), out.toString());
        assertTrue(out.get(0).startsWith("[chat] Tallow Man (night)  |  Nights survived: "), out.get(0));
        assertTrue(out.get(1).startsWith("[chat] Goatman (day)  |  Day 1  |  Stage "), out.get(1));
        assertTrue(out.get(2).startsWith("[chat] Eyeshine (caves)  |  0 min underground  |  Stage "), out.get(2));
    }

    @Test
    void stageSetsTheNightsAndRefusesOutOfRange() {
        // Stage 3 puts the night count at 4.
        String night = host.run("/tallowman stage 3").get(0);
        assertTrue(night.contains("Nights survived: 4  |  Stage 3: The Approach"), night);
        // The stage argument is capped at 4, and the error text comes from the command's integer
        // argument.
        assertEquals(List.of("[error] Integer must not be more than 4, found 9"), host.run("/tallowman stage 9"));
    }

    @Test
    void theCreativeTabsReceiveTheModsItems() {
        // The whole list is compared as a string, so the items' order matters.
        assertEquals("[tallowman:tallow_man_spawn_egg, tallowman:mira_spawn_egg, tallowman:aldous_spawn_egg, "
                        + "tallowman:gaunt_spawn_egg, tallowman:eyeshine_spawn_egg]",
                CreativeModeTabs.contents(CreativeModeTabs.f_256731_).toString());
        // Only the number of items in this tab is checked.
        assertEquals(5, CreativeModeTabs.contents(CreativeModeTabs.f_256776_).size());
        assertEquals("[tallowman:chandler_candle, tallowman:wick_detector, tallowman:polaroid_camera, "
                        + "tallowman:instant_film]",
                CreativeModeTabs.contents(CreativeModeTabs.f_256869_).toString());
    }
}
