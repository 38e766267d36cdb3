/*
 * Starts its own game with a config file that turns jumpscares off. It then checks that a stage 4
 * face-to-face attack still hurts Dev for 7.0, and that it sends no jumpscare packet of kind 13
 * but plays the Eyeshine scream instead.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cave with jumpscares off in the config. */
class CaveConfigTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() throws Exception {
        // The config is written before Host.start so the game reads it at start-up.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/tallowman-common.toml"), "[haunting]\njumpscares = false\n");
        host = Host.start(dir);
        // Carves the cave at y 40 to 44, where Dev is placed.
        host.run("/fill -20 40 -20 20 44 20 minecraft:air");
        host.run("/tp 0.5 40 0.5 0 0");
    }

    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    @Test
    void withoutJumpscaresItsAttackScreams() {
        run("/tallowman cavestage 4", "/tp 0.5 40 0.5 0 0");
        List<String> hit = List.of();
        // Up to 30 tries, each summoning the face-to-face act and waiting 70 ticks, until a line
        // shows Dev taking damage.
        for (int i = 0; i < 30 && !hit.stream().anyMatch(l -> l.startsWith("[damage] Dev")); i++) {
            // Health is restored before each try so earlier hits cannot kill Dev.
            host.dev.setHealth(20.0F);
            hit = run("/tallowman summon cave_front", "/tick 70");
        }
        assertTrue(hit.contains("[damage] Dev 7.0 mob"), hit.toString());
        assertFalse(hit.stream().anyMatch(l -> l.contains("ScarePacket kind=13")), hit.toString());
        assertTrue(hit.stream().anyMatch(l -> l.startsWith("[sound] tallowman:eyeshine_scream")), hit.toString());
    }
}
