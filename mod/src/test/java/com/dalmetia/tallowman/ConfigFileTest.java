package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A config written before the start: values in range are taken, others fall back to their defaults. */
class ConfigFileTest {
    @TempDir
    Path dir;

    @Test
    void valuesComeFromTheFileWhenInRange() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The file must exist before Host.start reads it. 3 is in range and taken; 5000 is out of
        // range, so stage 3 keeps its default, which the output reports as 4 nights.
        Files.writeString(dir.resolve("config/tallowman-common.toml"),
                "[haunting]\nstage2Night = 3\nstage3Night = 5000\n");
        Host host = Host.start(dir);
        String two = host.run("/tallowman stage 2").get(0);
        assertTrue(two.contains("Nights survived: 3  |  Stage 2: Sightings"), two);
        String three = host.run("/tallowman stage 3").get(0);
        assertTrue(three.contains("Nights survived: 4  |  Stage 3: The Approach"), three);
    }
}
