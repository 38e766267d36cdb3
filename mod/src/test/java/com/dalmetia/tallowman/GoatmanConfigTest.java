package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertFalse;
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

/** With goatman stage days 3, 5, 9 and world tampering off: his stages rise on those days, and he takes nothing. */
class GoatmanConfigTest {
    @TempDir
    Path dir;

    @Test
    void stageDaysFromTheConfigAndNoTamperingActs() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/tallowman-common.toml"),
                "[haunting]\nworldTampering = false\n[goatman]\nstage2Day = 3\nstage3Day = 5\nstage4Day = 9\n");
        Host host = Host.start(dir);
        host.run("/tallowman goatstage 0"); // quiet while the days pass
        int[] stage = {0, 1, 1, 2, 2, 3, 3, 3, 3, 4};
        for (int day = 1; day <= 9; day++) {
            if (day > 1) host.run("/time add 24000");
            host.run("/tick 20");
            host.run("/tallowman goatstage auto");
            String status = host.run("/tallowman status").get(1);
            assertTrue(status.endsWith("Day " + day + "  |  Stage " + stage[day] + ": "
                    + new String[] {"", "Watching", "Closer", "Hungry", "Hunting"}[stage[day]] + "  (auto)"), status);
            host.run("/tallowman goatstage 0");
        }
        // at stage 4, with a cow off behind Dev: a hundred events, never a carcass left alone, never the cow
        host.run("/tallowman goatstage 4");
        host.run("/summon cow 0.5 64 -30.5");
        for (int i = 0; i < 100; i++) {
            List<String> out = host.run("/tallowman goatevent");
            boolean gaunt = out.stream().anyMatch(l -> l.startsWith("[spawn] tallowman:gaunt"));
            assertFalse(!gaunt && out.stream().anyMatch(l -> l.startsWith("[spawn] tallowman:dead_pig")), "a GIFT: " + out);
            assertFalse(out.stream().anyMatch(l -> l.startsWith("[gone] minecraft:cow")), out.toString());
            for (Entity e : new ArrayList<>(host.dev.m_9236_().entityList())) {
                if (e instanceof GauntEntity || e instanceof DeadPigEntity) e.m_146870_();
            }
        }
    }
}
