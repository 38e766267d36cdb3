package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;

import host.Host;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A start with the warning seen and reduced flashing chosen, and jumpscares, dread and haunted music off. */
class ClientSwitchesTest {
    @TempDir
    static Path dir;
    static Host host;
    static String startScreen;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before Host.start, so the very first start already uses these settings.
        Files.writeString(dir.resolve("config/tallowman-common.toml"),
                "[haunting]\njumpscares = false\ndread = false\nhauntedMusic = false\n");
        // The client settings live in their own properties file, apart from the common config.
        Files.writeString(dir.resolve("config/tallowman-client.properties"), "warningSeen=true\nreduceFlashing=true\n");
        host = Host.start(dir);
        // Taken before any click, while the first screen is still open.
        startScreen = Minecraft.getInstance().screen.getClass().getSimpleName();
        host.run("/click Singleplayer");
        // The Tallow Man is at stage 1 so his ambushes and ambience can run, and the goat and cave
        // haunts are held at 0.
        host.run("/tallowman stage 1");
        host.run("/tallowman goatstage 0");
        host.run("/tallowman cavestage 0");
    }

    static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    @Test
    void aSeenWarningGoesStraightToTheTitleScreen() {
        assertEquals("TitleScreen", startScreen);
    }

    @Test
    void reducedFlashingDropsTheRedBurstsAndCalmsTheTremor() {
        host.run("/tallowman scare 1");
        host.run("/tick 4"); // the hit
        Pattern portrait = Pattern.compile("\\[frame] portrait #\\d+ (\\d+) ");
        for (int i = 0; i < 10; i++) {
            List<String> frame = host.run("/frame");
            // 8a0000 is the colour of the red bursts, and no frame may contain it.
            assertFalse(has(frame, "8a0000"), frame.toString());
            Matcher m = portrait.matcher(frame.stream().filter(l -> l.startsWith("[frame] portrait")).findFirst().orElse(""));
            assertTrue(m.find(), frame.toString());
            // The portrait's number stays within 5 of 213 in every one of the ten frames.
            assertTrue(Math.abs(Integer.parseInt(m.group(1)) - 213) <= 5, frame.toString());
        }
        // This lets the scare run out before the next test.
        host.run("/tick 30");
    }

    @Test
    void dreadOffKeepsTheHeartbeatAndVignetteAway() {
        host.run("/time set night");
        host.run("/tp 0.5 64 0.5 180 0"); // facing him
        Entity man = TallowManEntity.spawnFor(host.dev.m_284548_(), host.dev, TallowManEntity.Mode.BEDSIDE, new Vec3(0.5, 64, -5.5));
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            out.addAll(host.run("/tick 1"));
            out.addAll(host.run("/frame"));
        }
        assertTrue(has(out, "[frame] entity #" + man.m_19879_() + " "), "he is there and drawn: " + out);
        // 3a0000 is the vignette colour, the same one ClientTest's dread test matches.
        assertFalse(has(out, "heartbeat_close") || has(out, "3a0000"), out.toString());
        man.m_146870_();
    }

    @Test
    void hauntedMusicOffLeavesTheGameMusicAlone() {
        host.run("/time set night"); // dark, at stage 1: the ambience would replace it
        List<String> out = host.run("/tick 120");
        // The listener captures only what the client prints on receiving the packet; tick output
        // is added separately.
        Out.listen(out::add);
        try {
            TallowNetwork.send(host.dev, new ScarePacket(ScarePacket.HUNT));
        } finally {
            Out.listen(null);
        }
        out.addAll(host.run("/tick 60"));
        host.run("/time set day");
        assertTrue(out.contains("[client] music minecraft:music.game"), out.toString());
        assertTrue(out.contains("[client] sound tallowman:stinger"), out.toString());
        assertFalse(has(out, "music_chase") || has(out, "music_ambient") || has(out, "stop minecraft:music.game"), out.toString());
    }

    @Test
    void jumpscaresOffSendsNoFullScreenScare() {
        assertEquals(List.of("[error] Nowhere for him to stand. Try somewhere more open."),
                host.run("/tallowman ambush subliminal"), "the subliminal face is a full-screen scare: it does not run");
        host.run("/time set night");
        List<String> out = host.run("/tallowman ambush behind");
        out.addAll(host.run("/tick 120"));
        assertTrue(has(out, "ScarePacket kind=5") && has(out, "[sound] tallowman:scream"), "the turn, then his scream: " + out);
        // Kind 0 is the full-screen face.
        assertFalse(has(out, "ScarePacket kind=0"), out.toString());
    }
}
