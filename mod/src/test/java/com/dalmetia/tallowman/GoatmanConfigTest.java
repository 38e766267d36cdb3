package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.DeadPigEntity;
import com.dalmetia.tallowman.entity.GauntEntity;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With world tampering off the goatman takes nothing. */
class GoatmanConfigTest {
    @TempDir
    Path dir;

    @Test
    void noTamperingActs() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // The file is written before the start so the setting is read with tampering off.
        Files.writeString(dir.resolve("config/tallowman-common.toml"),
                "[haunting]\nworldTampering = false\n");
        Host host = Host.start(dir);
        // at stage 4, with a cow off behind Dev: a hundred events, never a carcass left alone, never the cow
        host.run("/tallowman goatstage 4");
        host.run("/summon cow 0.5 64 -30.5");
        int came = 0;
        for (int i = 0; i < 100; i++) {
            List<String> out = host.run("/tallowman goatevent");
            boolean gaunt = out.stream().anyMatch(l -> l.startsWith("[spawn] tallowman:gaunt"));
            if (gaunt) came++;
            // A dead pig without a goatman is the gift, a tampering act, so it must never appear
            // alone.
            assertFalse(!gaunt && out.stream().anyMatch(l -> l.startsWith("[spawn] tallowman:dead_pig")), "a GIFT: " + out);
            // The cow behind Dev is the livestock act's prey. Taking it would be tampering.
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[gone] minecraft:cow")), out.toString());
            // A copy, because removing entities while iterating the live list would disturb it.
            for (Entity e : new ArrayList<>(host.dev.m_9236_().entityList())) {
                if (e instanceof GauntEntity || e instanceof DeadPigEntity) e.m_146870_();
            }
        }
        // Events still put a goatman out; only the tampering ones are held back.
        assertTrue(came > 0, "he came, and took nothing");
    }
}
