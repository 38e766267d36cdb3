/*
 * Drives one shared Host through commands and ticks to check the goatman by day. It covers his
 * stage by days and the override, the events each stage runs and the act it opens with, every
 * summon and act on demand, and his state changes from eating to staring, lunging, biting, fleeing
 * and vanishing. It also covers the dead pig, the goatscare packet and the goatevent pool. The
 * Host is started once for the whole class, so world, Dev and haunt data carry from test to test,
 * and scene() resets them before each. Most checks look for substrings in the output lines the
 * Host returns, such as "[spawn] …", "[sound] …" or "[packet] ScarePacket kind=… data=…". With the
 * OrderAnnotation orderer, the @Order(1) and @Order(2) tests run first and the unannotated ones
 * after them.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.DeadPigEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.haunt.HauntManager;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The goatman by day: his stage, events, acts and summons, his behaviour, the dead pig, the scare. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GoatmanTest {
    /**
     * One temporary directory for the whole class, handed to Host.start as its home.
     */
    @TempDir
    static Path dir;
    /**
     * The single Host; every helper reaches the player through host.dev.
     */
    static Host host;

    @BeforeAll
    static void start() {
        // Runs once before any test, which is why each test depends on scene() and not on a fresh
        // world.
        host = Host.start(dir);
    }

    /** Each scene: morning, Dev at the spawn looking south, empty-handed, nothing about (no blood), the haunting off. */
    @BeforeEach
    void scene() {
        if (host.dev.m_21224_()) run("/kill");
        // The loop runs over a copy because m_146870_ is called inside it; Player instances are
        // skipped so Dev stays.
        for (Entity e : new ArrayList<>(host.dev.m_9236_().entityList())) if (!(e instanceof Player)) e.m_146870_();
        // Time 1000 is morning and the teleport to yaw 0 faces south. Stage 0 with goatstage auto
        // turns the haunting off and drops any override. The fill clears a 97 by 97 layer at y 64,
        // from -48 to 48, of trees, stone, blood or drips left by earlier tests.
        run("/gamemode survival", "/weather clear", "/time set 1000", "/tp 0.5 64 0.5 0 0", "/sprint off",
                "/tallowman stage 0", "/tallowman goatstage auto", "/fill -48 64 -48 48 64 48 minecraft:air");
        // Health goes back to 20 because a bite deals 6.0.
        host.dev.setHealth(20);
        // Every main inventory slot is set to ItemStack.f_41583_, so porkchops or leads don't
        // carry into the next test.
        host.dev.m_150109_().items.replaceAll(s -> ItemStack.f_41583_);
    }

    /** Runs the lines; the output of the last. */
    static List<String> run(String... lines) {
        // With no lines given, the empty list is returned.
        List<String> out = List.of();
        // Each line's output replaces the previous one, so only the last command is checked.
        for (String l : lines) out = host.run(l);
        return out;
    }

    static List<String> tick(int n) {
        // The Host collects everything said during those n ticks into one list.
        return host.run("/tick " + n);
    }

    static boolean has(List<String> out, String part) {
        // Matching is by substring on any line, so a part may be only the start of a line.
        return out.stream().anyMatch(l -> l.contains(part));
    }

    static void assertHas(List<String> out, String... parts) {
        // The failure message names the missing part and shows the whole output.
        for (String part : parts) assertTrue(has(out, part), part + " in " + out);
    }

    static List<GauntEntity> gaunts() {
        List<GauntEntity> list = new ArrayList<>();
        // Keeps only GauntEntity instances whose m_213877_() is false.
        for (Entity e : host.dev.m_9236_().entityList()) if (e instanceof GauntEntity g && !g.m_213877_()) list.add(g);
        return list;
    }

    /** The one goatman out. */
    static GauntEntity gaunt(List<String> out) {
        // Fails when none or more than one is out; the message shows the command output that
        // should have put him out.
        assertEquals(1, gaunts().size(), out.toString());
        return gaunts().get(0);
    }

    static DeadPigEntity pig(List<String> out) {
        // Returns the first live DeadPigEntity; with none, an AssertionError carries the output.
        for (Entity e : host.dev.m_9236_().entityList()) if (e instanceof DeadPigEntity p && !p.m_213877_()) return p;
        throw new AssertionError(out.toString());
    }

    static void clearGoat() {
        for (Entity e : new ArrayList<>(host.dev.m_9236_().entityList())) {
            // Only goatmen and dead pigs are removed; cows, pigs and the like stay for livestock
            // checks.
            if (e instanceof GauntEntity || e instanceof DeadPigEntity) e.m_146870_();
        }
    }

    /** Dev, standing at (x, z), looks at the point h above the entity's feet. */
    static void lookAt(double x, double z, Entity e, double h) {
        // 65.62 is Dev's eye height when standing at y 64, using the player's 1.62-block eye. The
        // yaw follows the game's convention that yaw 0 faces +z. For an entity at (0.5, y, 20.5)
        // seen from (0.5, 0.5), dx is 0 and dz is 20, so the yaw is 0 and Dev looks south.
        double dx = e.m_20185_() - x, dz = e.m_20189_() - z, dy = e.m_20186_() + h - 65.62;
        run("/tp " + x + " 64 " + z + " " + Math.toDegrees(Math.atan2(-dx, dz)) + " "
                + -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }

    /** Dev steps to d blocks from the entity, on the spawn's side, facing it. */
    static void standBefore(Entity e, double d) {
        // The unit vector from the entity toward the spawn at (0.5, 0.5). For an entity at z -19.5
        // and d 4, dz is 20 and len is 20, so Dev stands at (0.5, -15.5).
        double dx = 0.5 - e.m_20185_(), dz = 0.5 - e.m_20189_(), len = Math.sqrt(dx * dx + dz * dz);
        // Dev aims 1.2 above the feet, at the body.
        lookAt(e.m_20185_() + dx / len * d, e.m_20189_() + dz / len * d, e, 1.2);
    }

    static void turnAround() {
        // Dev keeps his place and adds 180 to the yaw with pitch 0, so he faces away and no longer
        // watches what was ahead.
        run("/tp " + host.dev.m_20185_() + " 64 " + host.dev.m_20189_() + " " + (host.dev.m_146908_() + 180) + " 0");
    }

    static String status() {
        // The status text is the second output line; tests check its ending.
        return run("/tallowman status").get(1);
    }

    @Test
    @Order(1)
    void stageRisesByDaysAndTheOverrideHoldsUntilAuto() {
        run("/tallowman stage 1");
        // The kind 12 packet's data is day times 10 plus stage, so day 1 at stage 1 sends 11.
        assertTrue(has(tick(20), "ScarePacket kind=12 data=11"), "the first morning: day 1, stage 1");
        clearGoat();
        assertTrue(status().endsWith("Goatman (day)  |  Day 1  |  Stage 1: Watching  (auto)"), status());
        // Indexed by day: for example, day 5 gives stage 3 and expects data 53.
        int[] stage = {0, 1, 2, 2, 3, 3, 4, 4}; // by the default stage2Day 2, stage3Day 4, stage4Day 6
        for (int day = 2; day <= 7; day++) {
            // One full day is 24000 ticks, and the following 20 ticks let the new morning's packet
            // go out.
            run("/time add 24000");
            List<String> out = tick(20);
            clearGoat();
            assertTrue(has(out, "ScarePacket kind=12 data=" + (day * 10 + stage[day])), out.toString());
            assertTrue(status().contains("Day " + day + "  |  Stage " + stage[day] + ": "), status());
        }
        // The override changes the stage but keeps the day count, and is reported as set by
        // command.
        assertTrue(run("/tallowman goatstage 2").get(1).endsWith("Day 7  |  Stage 2: Closer  (set by command)"));
        assertTrue(run("/tallowman goatstage 0").get(1).endsWith("Stage 0: Gone  (set by command)"));
        // With haunting off, days give no stage, yet the override is still what status shows.
        run("/tallowman stage 0"); // the haunting off: no stage by days, but an override still holds
        assertTrue(status().endsWith("Stage 0: Gone  (set by command)"), status());
        // Going back to auto while haunting is off yields stage 0.
        assertTrue(run("/tallowman goatstage auto").get(1).endsWith("Stage 0: Gone  (auto)"));
        run("/tallowman stage 1");
        // Once haunting is back on, day 7 again yields stage 4 by days.
        assertTrue(status().endsWith("Day 7  |  Stage 4: Hunting  (auto)"), status());
    }

    /** Seconds pass until a goatman is out (at most 150: a lull after a jumpscare holds him off). */
    static List<String> untilGaunt() {
        List<String> out = new ArrayList<>();
        // The loop stops as soon as one goatman is out; otherwise it runs for 150 rounds of 20
        // ticks. All the output is kept.
        for (int i = 0; i < 150 && gaunts().isEmpty(); i++) out.addAll(tick(20));
        return out;
    }

    @Test
    void byDayAboveGroundEventsRunByThemselvesEachStageOpeningWithItsAct() {
        run("/tallowman stage 1");
        run("/tallowman goatstage 2"); // opens with PEEK, FEED, WATCH in turn: with no trees, the feeding
        List<String> out = untilGaunt();
        assertHas(out, "[spawn] tallowman:dead_pig");
        assertEquals(GauntEntity.SIT_EAT, gaunt(out).getState());
        // The haunt data's goatIntroStage reads 2 once stage 2's opening act has run.
        assertEquals(2, HauntManager.data(host.dev).m_128451_("goatIntroStage"));
        clearGoat();
        run("/time set 1000", "/tallowman goatstage 3"); // (a lull may have held him long) BLINK: 5.5 blocks ahead
        out = untilGaunt();
        assertHas(out, "ScarePacket kind=11");
        // A tolerance of 0.8 around 5.5 blocks.
        assertEquals(5.5, gaunt(out).m_20270_(host.dev), 0.8);
        clearGoat();
        run("/time set 1000", "/tallowman goatstage 4"); // opens with CHASE
        out = untilGaunt();
        assertHas(out, "ScarePacket kind=2", "[sound] tallowman:gaunt_screech");
        assertEquals(GauntEntity.CHASE, gaunt(out).getState());
        clearGoat();
        run("/time set 1000");
        out = new ArrayList<>(); // once the cooldown has run, the next comes by itself
        // At most 40 rounds of 100 ticks, 200 seconds, ending at the first tallowman spawn or goat
        // scream.
        for (int i = 0; i < 40 && !has(out, "[spawn] tallowman:") && !has(out, "[sound] minecraft:entity.goat.screaming"); i++) out.addAll(tick(100));
        assertTrue(has(out, "[spawn] tallowman:") || has(out, "[sound] minecraft:entity.goat.screaming"), out.toString());
        // none underground, nor at night
        for (String where : List.of("/tp 0.5 40 0.5", "/time set 18000")) {
            clearGoat();
            // Each case starts back at the day spawn with stage 4 and a two-block air pocket at y
            // 40 to 41, and only then moves Dev underground or sets the night.
            run("/tp 0.5 64 0.5", "/time set 1000", "/tallowman goatstage 4", "/fill 0 40 0 0 41 0 minecraft:air", where);
            // 3000 ticks is 150 seconds with nothing allowed to appear.
            out = tick(3000);
            assertTrue(gaunts().isEmpty() && !has(out, "[sound] minecraft:entity.goat.screaming") && !has(out, "kind=11"), where + out);
        }
    }

    /** Runs the act up to {@code tries} times until it shows; the output of the last run. */
    static List<String> act(String kind, int tries) {
        List<String> out = List.of();
        // Stops at the first non-empty output; an empty output means the act found nowhere to run.
        for (int i = 0; i < tries && out.isEmpty(); i++) {
            clearGoat();
            out = run("/tallowman summon goat_" + kind);
        }
        return out;
    }

    @Test
    void eachActRunsOnDemandWhereTheSceneAllowsIt() {
        for (String kind : List.of("feed", "watch", "pace", "stalk", "blink", "chase", "cross")) {
            // These acts need only open dry ground, so one try each is enough.
            assertTrue(has(act(kind, 1), "[spawn] tallowman:gaunt"), kind);
        }
        assertTrue(has(act("feed", 1), "[spawn] tallowman:dead_pig"));
        // A bleat is only a sound: the first line is the goat scream.
        assertTrue(act("bleat", 1).get(0).startsWith("[sound] minecraft:entity.goat.screaming.ambient"));
        List<String> out = act("gift", 1);
        assertHas(out, "[spawn] tallowman:dead_pig", "-> tallowman:blood_puddle", "[sound] tallowman:gaunt_chew");
        // The gift leaves the pig, blood and chewing, but no goatman.
        assertTrue(gaunts().isEmpty());
        // what the scene lacks, the act can't do: no trees, no high ground, no animals, no voice clips
        for (String kind : List.of("peek", "roof", "livestock", "mimic")) assertEquals(List.of(), act(kind, 1), kind);
        // Turns the 121 by 121 layer at y 63, under Dev's feet, into water.
        run("/fill -60 63 -60 60 63 60 minecraft:water"); // nor anything on a lake: no dry footing
        for (String kind : List.of("feed", "watch", "cross", "pace", "blink")) assertEquals(List.of(), act(kind, 1), kind);
        run("/fill -60 63 -60 60 63 60 minecraft:grass_block");
        for (int x = -9; x <= 9; x += 3) {
            // A grid of 4-high oak log columns every 3 blocks, x from -9 to 9 and z from 13 to 22,
            // ahead of Dev to the south.
            for (int z = 13; z <= 22; z += 3) run("/fill " + x + " 64 " + z + " " + x + " 67 " + z + " minecraft:oak_log");
        }
        assertEquals(GauntEntity.PEEK, gaunt(act("peek", 20)).getState(), "trees in view: behind a trunk");
        // Removes the trees and raises a stone block at y 64 to 67, whose top surface at y 68 is
        // the high ground.
        run("/fill -9 64 13 9 67 22 minecraft:air", "/fill -3 64 12 3 67 16 minecraft:stone");
        assertEquals(68.0, gaunt(act("roof", 5)).m_20186_(), 1e-9, "up on the high ground");
        run("/fill -3 64 12 3 67 16 minecraft:air", "/summon cow 0.5 64 -20.5");
        out = act("livestock", 1);
        assertHas(out, "[gone] minecraft:cow", "[spawn] tallowman:gaunt");
    }

    @Test
    void pacingNeedsDevSprinting() {
        run("/sprint on");
        // With Dev sprinting, a summoned pacer is put out directly.
        GauntEntity g = gaunt(run("/tallowman summon goat_pace"));
        tick(40);
        assertEquals(GauntEntity.PACE, g.getState(), "alongside Dev while Dev sprints");
        run("/sprint off");
        // 27 ticks after sprinting stops, he has changed to STARE.
        tick(27);
        assertEquals(GauntEntity.STARE, g.getState(), "stopped: he stares");
        clearGoat(); // by itself, from stage 2, a pacing one comes to a sprinting Dev
        run("/tallowman stage 1", "/tallowman goatstage 2", "/sprint on");
        boolean pacing = false;
        // Up to 600 seconds; any goatman that isn't pacing is removed, so later events can bring a
        // pacer.
        for (int i = 0; i < 600 && !pacing; i++) {
            tick(20);
            for (GauntEntity o : gaunts()) {
                if (o.getState() == GauntEntity.PACE) pacing = true;
                else o.m_146870_();
            }
        }
        assertTrue(pacing);
    }

    @Test
    void summonsPutHimAtTheirDistances() {
        for (int i = 0; i < 5; i++) {
            clearGoat();
            // Both are declared on one line; g is summoned first, and s only after g has been
            // cleared.
            GauntEntity g = gaunt(run("/tallowman summon gaunt")), s;
            clearGoat();
            s = gaunt(run("/tallowman summon gaunt_stalk"));
            // A plain summon eats at 13.5 to 23 blocks; a stalker stands at 13.5 to 21.
            assertTrue(g.getState() == GauntEntity.EAT && g.m_20270_(host.dev) >= 13.5 && g.m_20270_(host.dev) <= 23);
            assertTrue(s.getState() == GauntEntity.STALK && s.m_20270_(host.dev) >= 13.5 && s.m_20270_(host.dev) <= 21);
            // z below 0.5 is north of the spawn, behind a Dev facing south.
            assertTrue(s.m_20189_() < 0.5, "from behind Dev, who looks south");
        }
    }

    @Test
    void livestockTakesOnlyAnUnwatchedPlainFarmAnimalAwayFromDev() {
        // kept: a named one, a baby, a leashed one, one in view, one close behind
        run("/summon sheep 10.5 64 -20.5 {CustomName:\"Bessie\"}", "/summon pig -10.5 64 -20.5 {Age:-24000}",
                "/summon cow 0.5 64 -2.5", "/give minecraft:lead", "/tp 0.5 64 0.5 180 30", "/use");
        // The emptied slot shows the lead was used on the cow.
        assertTrue(host.dev.m_150109_().getSelected().m_41619_(), "the lead is on the cow");
        host.dev.m_9236_().entityList().stream().filter(e -> e.getType().toString().equals("minecraft:cow"))
                .forEach(e -> e.m_6021_(20.5, 64, -20.5)); // and Dev leads it off
        // The chicken stands 25 blocks ahead in view and the cow 11 blocks behind, too close; with
        // the named sheep, the baby pig and the leashed cow, none can be taken.
        run("/tp 0.5 64 0.5 0 0", "/summon chicken 0.5 64 25.5", "/summon cow 0.5 64 -10.5");
        assertEquals(List.of(), run("/tallowman summon gaunt_livestock"));
        // a plain cow off behind: it goes, blood and drops where it stood, a goatman eating there
        run("/summon cow 0.5 64 -30.5");
        List<String> out = run("/tallowman summon gaunt_livestock");
        // The cow stood at z -30.5, so its block is z -31, where the blood goes.
        assertHas(out, "[block] 0 64 -31 minecraft:air -> tallowman:blood_puddle", "[spawn] minecraft:item");
        assertTrue(out.get(0).startsWith("[gone] minecraft:cow"), out.toString());
        GauntEntity g = gaunt(out);
        // He eats exactly where the cow stood.
        assertTrue(g.getState() == GauntEntity.EAT && g.m_20189_() == -30.5);
        assertEquals(List.of(), run("/tallowman summon gaunt_livestock"));
        clearGoat(); // a pig becomes the feeding scene
        run("/summon pig -20.5 64 -20.5");
        out = run("/tallowman summon gaunt_livestock");
        assertHas(out, "[gone] minecraft:pig", "[spawn] tallowman:dead_pig");
        assertEquals(GauntEntity.SIT_EAT, gaunt(out).getState());
    }

    @Test
    @Order(2) // the first to meet his stare and his bite: the advancements are granted once
    void heEatsStaresThenLungesBitesScaresStealsAndFlees() {
        // The porkchops land in slot 0, which the theft test reads later.
        GauntEntity g = gaunt(run("/tallowman goatstage 4", "/give minecraft:porkchop 10", "/tallowman summon gaunt"));
        tick(30);
        assertEquals(GauntEntity.EAT, g.getState(), "eating, far off");
        // Four blocks away is within the 12 at which he looks up.
        standBefore(g, 4);
        List<String> out = tick(1);
        assertEquals(GauntEntity.STARE, g.getState(), "within 12 blocks he looks up");
        assertHas(out, "[advancement] tallowman:saw_goatman");
        // Up to 60 more ticks, one at a time, for the kind 10 jumpscare.
        for (int i = 0; i < 60 && !has(out, "ScarePacket kind=10"); i++) out.addAll(tick(1));
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[packet\\] ScarePacket kind=10 data=[1-4]")), out.toString());
        assertHas(out, "[damage] Dev 6.0", "[advancement] tallowman:goat_jumpscare");
        assertHas(out, "[chat] it took your raw porkchop");
        int left = host.dev.m_150109_().m_8020_(0).m_41613_();
        // From 10 porkchops, 1 to 3 taken leaves 7 to 9.
        assertTrue(left >= 7 && left <= 9, "1 to 3 taken: " + left);
        assertEquals(GauntEntity.FLEE, g.getState());
        turnAround();
        out = new ArrayList<>();
        // Up to 200 ticks, in steps of 10, for him to go once Dev has turned away.
        for (int i = 0; i < 20 && !g.m_213877_(); i++) out.addAll(tick(10));
        assertTrue(has(out, "[gone] tallowman:gaunt #" + g.m_19879_()), "out of sight, he is gone");
    }

    @Test
    void theLungeChanceRisesWithTheStage() {
        // Indexed by stage itself; only slots 1 and 4 are used.
        int[] lunges = new int[5];
        for (int stage : new int[] {1, 4}) {
            run("/tallowman goatstage " + stage);
            for (int i = 0; i < 16; i++) {
                clearGoat();
                GauntEntity g = gaunt(run("/tallowman summon gaunt"));
                standBefore(g, 8); // close enough to look up, too far to lunge at once
                tick(1);
                assertEquals(GauntEntity.STARE, g.getState());
                // At most 110 ticks waiting while he stares.
                for (int t = 0; t < 110 && g.getState() == GauntEntity.STARE; t++) tick(1);
                assertTrue(g.getState() == GauntEntity.LUNGE || g.getState() == GauntEntity.FLEE, "" + g.getState());
                if (g.getState() == GauntEntity.LUNGE) lunges[stage]++;
                // Back to the spawn so the next goatman is summoned in the same place.
                run("/tp 0.5 64 0.5 0 0");
            }
        }
        // 15% at stage 1, 70% at stage 4, of 16 each
        assertTrue(lunges[1] <= 8 && lunges[4] >= 6 && lunges[4] > lunges[1], lunges[1] + " vs " + lunges[4]);
    }

    @Test
    void hitHeLungesBackOrFleesAndKilledGrantsTheAdvancement() {
        boolean lunged = false, fled = false;
        // Up to 30 tries, until both outcomes have been seen.
        for (int i = 0; i < 30 && !(lunged && fled); i++) {
            clearGoat();
            GauntEntity g = gaunt(run("/tallowman summon gaunt_stalk"));
            standBefore(g, 2.5);
            List<String> out = run("/attack");
            // A hit makes him screech and sets the flash count to 30.
            assertTrue(has(out, "[sound] tallowman:gaunt_screech") && g.getFlashed() == 30, out.toString());
            assertTrue(g.getState() == GauntEntity.LUNGE || g.getState() == GauntEntity.FLEE, "" + g.getState());
            lunged |= g.getState() == GauntEntity.LUNGE;
            fled |= g.getState() == GauntEntity.FLEE;
            run("/tp 0.5 64 0.5 0 0");
        }
        assertTrue(lunged && fled);
        clearGoat();
        GauntEntity g = gaunt(run("/tallowman summon gaunt"));
        // Health 1, so a single attack kills him.
        g.setHealth(1);
        standBefore(g, 2.5);
        assertTrue(has(run("/attack"), "[advancement] tallowman:killed_goatman"));
        assertFalse(g.m_6084_());
    }

    @Test
    void atNightHeVanishesOnceUnwatchedAndAtTheCarcassHeTurnsHisHead() {
        GauntEntity g = gaunt(run("/tallowman summon gaunt"));
        // Dev at the spawn looks at him before night falls.
        lookAt(0.5, 0.5, g, 1.2);
        // Time 14000 is night.
        run("/time set 14000");
        assertFalse(has(tick(5), "[gone]"), "watched, he stays");
        turnAround();
        // One tick after Dev turns away, he is gone.
        assertTrue(has(tick(1), "[gone] tallowman:gaunt #" + g.m_19879_()));
        run("/time set 1000", "/tp 0.5 64 0.5 0 0", "/summon pig 0.5 64 -25.5");
        g = gaunt(run("/tallowman summon gaunt_livestock"));
        tick(5);
        assertEquals(GauntEntity.SIT_EAT, g.getState());
        // Ten blocks away, the sitting one looks up.
        standBefore(g, 10);
        List<String> out = tick(1);
        assertEquals(GauntEntity.SIT_STARE, g.getState());
        assertHas(out, "[advancement] tallowman:head_turn");
    }

    @Test
    void theDeadPigFallsBleedsBreaksIntoDropsAndDespawns() {
        // Summoned at y 70, six blocks above the ground.
        DeadPigEntity pig = pig(run("/summon tallowman:dead_pig 0.5 70 3.5"));
        tick(40);
        assertTrue(pig.m_20186_() == 64.0 && pig.m_20096_(), "it falls to the ground");
        // Dev stands at (0.5, 1.5), two blocks north of the pig, and aims 0.3 above its feet.
        lookAt(0.5, 1.5, pig, 0.3);
        List<String> out = run("/attack");
        assertHas(out, "[advancement] tallowman:leftovers", "[gone] tallowman:dead_pig");
        long drops = out.stream().filter(l -> l.startsWith("[spawn] minecraft:item")).count();
        // The broken pig yields 2 or 3 item drops.
        assertTrue(drops >= 2 && drops <= 3, out.toString());
        out = run("/tallowman summon goat_gift");
        assertTrue(has(out, "-> tallowman:blood_puddle"), "it bleeds into the ground around it");
        pig = pig(out);
        // Eight minutes is 9600 ticks; at 9599 the gift pig is still there.
        assertFalse(has(tick(8 * 60 * 20 - 1), "[gone] tallowman:dead_pig"));
        // Two more ticks reach 9601, past the eight minutes.
        assertTrue(has(tick(2), "[gone] tallowman:dead_pig #" + pig.m_19879_()), "after eight minutes");
        pig = pig(run("/summon tallowman:dead_pig 0.5 64 3.5"));
        // 200 blocks off, no one is near it.
        run("/tp 200.5 64 0.5");
        // 30 seconds is 600 ticks, plus 2 to pass the limit.
        assertTrue(has(tick(30 * 20 + 2), "[gone] tallowman:dead_pig #" + pig.m_19879_()), "30 s with no one near");
    }

    @Test
    void goatScareSendsKindTenWithItsVariant() {
        for (int v = 1; v <= 4; v++) assertTrue(has(run("/tallowman goatscare " + v), "[packet] ScarePacket kind=10 data=" + v));
        // With no variant given, the data is any of 1 to 4.
        assertTrue(run("/tallowman goatscare").get(0).matches("\\[packet\\] ScarePacket kind=10 data=[1-4]"));
        // 5 is outside the variants and gives an error line.
        assertTrue(run("/tallowman goatscare 5").get(0).startsWith("[error]"));
    }

    /** What one /tallowman goatevent ("Something's out there.") did: the state of the goatman it put out, GIFT or BLEAT. */
    static String goatEvent() {
        List<String> out = run("/tallowman goatevent");
        assertHas(out, "[chat] Something's out there.");
        // A single goatman yields "state" plus his state number. Otherwise the dead pig means GIFT
        // and a goat scream means BLEAT, and any other result is the raw output, which then shows
        // in a failed set check.
        String what = gaunts().size() == 1 ? "state" + gaunts().get(0).getState()
                : has(out, "[spawn] tallowman:dead_pig") ? "GIFT" : has(out, "goat.screaming") ? "BLEAT" : out.toString();
        // Clearing keeps the next call from being blocked by one already out.
        clearGoat();
        return what;
    }

    @Test
    void goatEventRunsOneFromThePoolOfTheStageOrSaysThereIsNowhere() {
        Set<String> seen = new TreeSet<>();
        run("/tallowman goatstage 1"); // feeding, watching, bleating, nothing more
        for (int i = 0; i < 40; i++) seen.add(goatEvent());
        // After 40 runs, exactly these three outcomes and no others have been seen.
        assertEquals(Set.of("BLEAT", "state" + GauntEntity.SIT_EAT, "state" + GauntEntity.WATCH), seen);
        seen.clear();
        // The cow 30 blocks behind gives livestock a plain animal to take.
        run("/tallowman goatstage 4", "/summon cow 0.5 64 -30.5"); // adds the gift, livestock, crossing, stalk, chase
        for (int i = 0; i < 100; i++) seen.add(goatEvent());
        // Over 100 runs, these four states and the gift must each appear.
        for (int s : new int[] {GauntEntity.EAT, GauntEntity.CHASE, GauntEntity.STALK, GauntEntity.CROSS}) assertTrue(seen.contains("state" + s), seen.toString());
        assertTrue(seen.contains("GIFT"), seen.toString());
        GauntEntity g = gaunt(run("/tallowman summon gaunt")); // with one out, no other comes
        // 20 calls, and none puts out a second goatman while g lives.
        for (int i = 0; i < 20; i++) assertFalse(has(run("/tallowman goatevent"), "[spawn] tallowman:gaunt"));
        assertTrue(g.m_6084_());
        clearGoat(); // boxed in deep in stone: at most a distant bleat, else nowhere for him
        // Dev sits in the two-block pocket at y 40, walled by the stone below the cleared layer.
        run("/fill 0 40 0 0 41 0 minecraft:air", "/tp 0.5 40 0.5");
        boolean nowhere = false;
        for (int i = 0; i < 40 && !nowhere; i++) {
            List<String> out = run("/tallowman goatevent");
            nowhere = has(out, "[chat] Nowhere for him to be here. Try somewhere open.");
            // Each run is either the nowhere message or a scream, and never a spawn.
            assertTrue((nowhere || has(out, "goat.screaming")) && !has(out, "[spawn]"), out.toString());
        }
        assertTrue(nowhere);
    }
}
