package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModEntities;

import host.Host;
import host.Out;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dev's client on a first start with the default config: the warning, every scare kind, dread, music, renderers. */
class ClientTest {
    @TempDir
    static Path dir;
    static Host host;
    static List<String> started = new ArrayList<>();

    @BeforeAll
    static void start() {
        host = Host.start(dir);
        // The first frame, taken before any click, shows the warning screen.
        started.addAll(host.run("/frame"));
        started.addAll(host.run("/click I understand. Let me in."));
        started.addAll(host.run("/click Singleplayer"));
        // a quiet world: no haunting of its own gets between the scares under test
        host.run("/tallowman stage 0");
        host.run("/tallowman goatstage 0");
        host.run("/tallowman cavestage 0");
    }

    static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    static List<String> tickAndFrame(int ticks) {
        host.run("/tick " + ticks);
        // Only the frame's lines are returned; whatever the ticks print is dropped.
        return host.run("/frame");
    }

    /** Sends the packet as the server does; returns what the client printed on receiving it. */
    static List<String> send(int kind, int data) {
        List<String> out = new ArrayList<>();
        // Listening only around the send catches what the client prints on receipt, not what later
        // ticks print.
        Out.listen(out::add);
        try {
            TallowNetwork.send(host.dev, new ScarePacket(kind, data));
        } finally {
            // Always detached, so later output never lands in a list already returned.
            Out.listen(null);
        }
        return out;
    }

    static Entity spawn(EntityType<?> type, double x, double z) {
        Entity e = type.m_20615_(host.dev.m_9236_());
        // Yaw 180 faces north, so entities placed south of Dev face him.
        e.m_7678_(x, 64, z, 180, 0);
        host.dev.m_9236_().m_7967_(e);
        return e;
    }

    @Test
    void warningScreenComesFirstAndItsButtonWritesThePrefs() throws Exception {
        assertTrue(has(started, "[frame] text \"THE TALLOW MAN\""), started.toString());
        assertTrue(has(started, "[frame] text \"Play with reduced flashing\""), started.toString());
        // These are the last four lines: the button leads to the title screen, and Singleplayer
        // enters the world with no screen left open.
        assertEquals(List.of("[client] click \"I understand. Let me in.\"", "[client] screen TitleScreen",
                "[client] click \"Singleplayer\"", "[client] screen none"), started.subList(started.size() - 4, started.size()));
        String prefs = Files.readString(dir.resolve("config/tallowman-client.properties"));
        // Accepting without choosing reduced flashing writes it as false.
        assertTrue(prefs.contains("warningSeen=true") && prefs.contains("reduceFlashing=false"), prefs);
        // With no screen open, /click fails.
        assertEquals(List.of("[error] No screen is open"), host.run("/click Quit"));
    }

    @Test
    void faceJumpscareShowsWithScreamAndShakeThenRunsOut() {
        List<String> out = host.run("/tallowman scare 0");
        assertTrue(out.contains("[client] sound tallowman:scream"), out.toString());
        List<String> frame = tickAndFrame(1);
        assertTrue(has(frame, "[frame] blit tallowman:textures/gui/jumpscare.png"), frame.toString());
        assertTrue(has(frame, "[client] camera "), frame.toString());
        // Thirty ticks later the face and the shake are gone.
        frame = tickAndFrame(30);
        assertFalse(has(frame, "jumpscare.png") || has(frame, "[client] camera "), frame.toString());
    }

    @Test
    void portraitScaresPlayTheirAnimationScreamOnTheHitAndEnd() {
        // command, model, animations by variant, hit ticks, the sound on the hit
        Object[][] scares = {
                {"scare", "tallow_man", new String[]{"js_lunge", "js_snap", "js_rise", "js_reach", "js_glitch"}, new int[]{4, 9, 8, 13, 15}, "scream"},
                {"goatscare", "gaunt", new String[]{"gjs_lunge", "gjs_turn", "gjs_rise", "gjs_shake"}, new int[]{10, 14, 20, 15}, "gaunt_screech"},
                {"eyescare", "eyeshine", new String[]{"ejs_lunge", "ejs_drop", "ejs_stare"}, new int[]{6, 10, 16}, "eyeshine_scream"}};
        for (Object[] scare : scares) {
            String[] anims = (String[]) scare[2];
            // Variants count from 1, so v - 1 indexes the animation and hit-tick lists.
            for (int v = 1; v <= anims.length; v++) {
                assertFalse(has(host.run("/tallowman " + scare[0] + " " + v), "scream"));
                List<String> frame = host.run("/frame");
                assertTrue(has(frame, "[frame] portrait #"), frame.toString());
                assertTrue(has(frame, "/" + scare[1] + ".geo.json entity_") && has(frame, " main=animation." + scare[1] + "." + anims[v - 1]), frame.toString());
                assertTrue(has(frame, "layer eyes tallowman:textures/entity/" + scare[1] + "_glowmask.png"), frame.toString());
                int hit = ((int[]) scare[3])[v - 1];
                // It is silent for hit - 1 ticks and sounds exactly on the hit tick. For example,
                // eyescare 3 is quiet for 15 ticks and screams on the 16th.
                assertFalse(has(host.run("/tick " + (hit - 1)), "tallowman:" + scare[4]));
                assertTrue(host.run("/tick 1").contains("[client] sound tallowman:" + scare[4]));
                assertTrue(has(host.run("/frame"), "#5a8a0000")); // red bursts right after the hit
                // The portrait is gone within 24 ticks of the hit.
                assertFalse(has(tickAndFrame(24), "portrait"));
            }
        }
        host.run("/tallowman eyescare"); // no variant: one of the three
        assertTrue(has(host.run("/frame"), "main=animation.eyeshine.ejs_"));
        host.run("/tick 40");
        send(0, 6); // out of range on the client: the face instead of a portrait
        assertTrue(has(tickAndFrame(1), "jumpscare.png"));
        host.run("/tick 30");
    }

    @Test
    void huntShowsRedFrameStingAndChaseMusicUntilTheWindowCloses() {
        List<String> out = send(ScarePacket.HUNT, 0);
        assertTrue(out.contains("[client] sound tallowman:stinger"), out.toString());
        out = host.run("/tick 1");
        assertTrue(out.contains("[client] music tallowman:music_chase"), out.toString());
        List<String> frame = host.run("/frame");
        assertTrue(has(frame, "[client] camera "), frame.toString());
        // Any alpha is accepted; only the colour is fixed.
        assertTrue(frame.stream().anyMatch(l -> l.matches("\\[frame] fill 0 0 427 71 #..5a0000")), frame.toString());
        assertFalse(has(tickAndFrame(70), "5a0000"));
        // The chase music stops when the hunt window closes, within 900 more ticks.
        out = host.run("/tick 900");
        assertTrue(out.contains("[client] stop tallowman:music_chase"), out.toString());
    }

    @Test
    void ambienceReplacesTheGameMusicInTheDarkWhileHaunted() {
        host.run("/tp 0.5 64 0.5 0 0");
        host.run("/tallowman stage 1");
        host.dev.m_9236_().m_7731_(new BlockPos(0, 70, 0), Blocks.STONE.m_49966_(), 3); // a roof: dark by day
        List<String> out = new ArrayList<>();
        // This waits up to 400 ticks, checking every 20.
        for (int i = 0; i < 20 && !out.contains("[client] music tallowman:music_ambient"); i++) {
            out.addAll(host.run("/tick 20"));
        }
        assertTrue(out.contains("[client] music tallowman:music_ambient"), out.toString());
        assertFalse(out.contains("[client] music minecraft:music.game"), out.toString());
        // The roof comes off and the stage goes back to 0, so later tests stay quiet.
        host.dev.m_9236_().m_7471_(new BlockPos(0, 70, 0), false);
        host.run("/tallowman stage 0");
    }

    @Test
    void fakeSaveAndFakeCrashPaintOverTheGameThenFade() {
        host.run("/tallowman fakesave");
        assertTrue(has(tickAndFrame(1), "[frame] text \"Saving world\""));
        assertFalse(has(tickAndFrame(80), "Saving"));
        host.run("/tallowman fakecrash");
        List<String> frame = tickAndFrame(1);
        assertTrue(has(frame, "\"---- Minecraft Crash Report ----\"") && has(frame, "\"    Player name: Dev\""), frame.toString());
        assertFalse(has(tickAndFrame(80), "Crash"));
    }

    @Test
    void theOtherKindsShowAsTriggerSays() {
        send(1, 0); // flicker
        List<String> frame = tickAndFrame(1);
        assertTrue(has(frame, "[frame] fill 0 0 427 240 #"), frame.toString());
        assertFalse(has(tickAndFrame(50), "fill 0 0 427 240"));
        send(3, 0); // vision in: black fading away
        assertTrue(has(tickAndFrame(1), "fill 0 0 427 240 #f6000000"));
        send(4, 0); // vision out
        host.run("/tick 30");
        // subliminal, from the ambush (jumpscares on): the face for two or three ticks
        assertTrue(has(host.run("/tallowman ambush subliminal"), "[packet] ScarePacket kind=9 data="));
        assertTrue(has(tickAndFrame(1), "[frame] blit tallowman:textures/gui/jumpscare.png"));
        assertFalse(has(tickAndFrame(3), "jumpscare.png"));
        send(11, 0); // blink
        assertTrue(has(tickAndFrame(1), "fill 0 0 427 240 #ff000000"));
        host.run("/tick 14");
        send(12, 37); // night 3, stage 2
        frame = tickAndFrame(60);
        assertTrue(has(frame, "\"NIGHT 3\"") && has(frame, "\"Something is walking the fields.\""), frame.toString());
        // The title card shows at 60 ticks and is gone 61 ticks later.
        assertFalse(has(tickAndFrame(61), "NIGHT"));
        // forced look: Dev is turned to face the entity
        Entity pig = spawn(ModEntities.DEAD_PIG.get(), 10.5, 0.5);
        host.run("/tp 0.5 64 0.5 0 0");
        send(5, pig.m_19879_());
        // The pig at x 10.5 is due east of Dev at x 0.5, which is yaw -90.
        assertEquals(List.of("[client] look forced to -90.0 6.3"), host.run("/tick 1"));
        assertEquals(-90.0, host.dev.m_146908_(), 1.0);
        host.run("/tick 40");
        pig.m_146870_();
    }

    @Test
    void dreadBringsHeartbeatAndVignetteWithATallowManClose() {
        host.run("/tp 0.5 64 0.5 0 0");
        // at his bedside post he stands still by day; behind Dev, unseen
        Entity man = TallowManEntity.spawnFor(host.dev.m_284548_(), host.dev, TallowManEntity.Mode.BEDSIDE, new Vec3(0.5, 64, -5.5));
        List<String> out = new ArrayList<>();
        boolean vignette = false;
        for (int i = 0; i < 40 && !man.m_213877_(); i++) {
            out.addAll(host.run("/tick 1"));
            vignette |= host.run("/frame").stream().anyMatch(l -> l.matches("\\[frame] fill 0 0 427 \\d+ #..3a0000"));
        }
        assertTrue(out.contains("[client] sound tallowman:heartbeat_close"), out.toString());
        assertTrue(vignette);
        man.m_146870_();
        // The dread gets 40 ticks to fade before 40 more ticks are checked for silence.
        host.run("/tick 40");
        assertFalse(has(host.run("/tick 40"), "heartbeat_close"));
    }

    @Test
    void theClientHasOnlyTheEntitiesTheServerSendsDev() {
        host.run("/join Bob");
        ServerPlayer bob = host.server.m_6846_().players().stream().filter(p -> p != host.dev).findFirst().orElseThrow();
        host.run("/tp 0.5 64 0.5 0 0");
        // Both are spawned near Dev, but only the one made for Dev may appear in his frame.
        Entity his = TallowManEntity.spawnFor(host.dev.m_284548_(), bob, TallowManEntity.Mode.BEDSIDE, new Vec3(-1.5, 64, 6.5));
        Entity mine = TallowManEntity.spawnFor(host.dev.m_284548_(), host.dev, TallowManEntity.Mode.BEDSIDE, new Vec3(2.5, 64, 6.5));
        List<String> frame = host.run("/frame");
        assertTrue(has(frame, "[frame] entity #" + mine.m_19879_() + " "), frame.toString());
        assertFalse(has(frame, "[frame] entity #" + his.m_19879_() + " "), frame.toString());
        his.m_146870_();
        mine.m_146870_();
        host.run("/leave Bob");
    }

    @Test
    void everyModEntityInViewRendersWithModelTextureGlowAndAnimation() {
        host.run("/tp 0.5 64 0.5 0 0");
        String[] names = {"tallow_man", "mira", "aldous", "gaunt", "eyeshine", "dead_pig"};
        EntityType<?>[] types = {ModEntities.TALLOW_MAN.get(), ModEntities.MIRA.get(), ModEntities.ALDOUS.get(),
                ModEntities.GAUNT.get(), ModEntities.EYESHINE.get(), ModEntities.DEAD_PIG.get()};
        List<Entity> spawned = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // They stand in a row from x -2.5 to 2.5, eight blocks south, facing Dev.
            spawned.add(spawn(types[i], i - 2.5, 8.5));
        }
        List<String> frame = host.run("/frame");
        for (int i = 0; i < names.length; i++) {
            String n = names[i];
            int id = spawned.get(i).m_19879_();
            String line = frame.stream().filter(l -> l.startsWith("[frame] entity #" + id + " tallowman:geo/entity/" + n + ".geo.json"))
                    .findFirst().orElse("");
            assertTrue(line.contains(" tallowman:textures/entity/" + n + ".png main=animation." + n + "."), frame.toString());
            // Every model except dead_pig draws a fully opaque glow layer.
            assertEquals(!n.equals("dead_pig"), frame.contains("[frame] entity #" + id + " layer eyes tallowman:textures/entity/"
                    + n + "_glowmask.png alpha=1.00"), n);
            if (spawned.get(i) instanceof GauntEntity g) { // gore shows while bloody or eating
                // The gore mouth is drawn only while it is bloody or in state 5 or 6. The carcass
                // is hidden unless it has a kill and its state is 1 or below.
                boolean wet = g.isBloody() || g.getState() == 5 || g.getState() == 6;
                assertTrue(line.contains("entity_translucent") && line.contains("gore_mouth") != wet, line);
                assertEquals(!g.hasKill() || g.getState() > 1, line.contains("hidden=carcass"), line);
            }
        }
        // behind Dev: not in view, not drawn
        host.run("/tp 0.5 64 0.5 180 0");
        // Facing north, none of them is in view, so there is no entity line at all.
        assertFalse(has(host.run("/frame"), "[frame] entity #"));
        spawned.forEach(Entity::m_146870_);
    }
}
