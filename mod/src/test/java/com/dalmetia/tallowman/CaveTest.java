/*
 * Drives the Eyeshine through a game shared by every test. Each test starts in an empty cave
 * carved at y 40 to 44, with haunt data wiped and Dev in the middle facing south, then issues
 * /tallowman commands and ticks and checks the printed lines and the Eyeshine's state. summon()
 * removes every Eyeshine first, so eyes().get(0) after it is the one just made; tickUntil(),
 * lookAt() and approach() advance time, aim Dev and move him for the act under test. Advancements
 * stay earned across tests, so tests read done() first and expect the [advancement] line only when
 * it was not yet held.
 */
package com.dalmetia.tallowman;

import static com.dalmetia.tallowman.entity.EyeshineEntity.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.EyeshineEntity;
import com.dalmetia.tallowman.haunt.CaveEvents;
import com.dalmetia.tallowman.haunt.HauntManager;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Eyeshine in a cave dug below y 56 (floor y 40, stone ceiling at y 45): time underground, the events, its acts. */
class CaveTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerLevel world;
    /**
     * The exact single line every act on demand prints when it finds no dark place; tests compare
     * whole outputs to it.
     */
    static final String NO_SPOT = "[error] Nowhere for it here. It needs the dark: go underground, away from your torches.";

    @BeforeAll
    static void start() {
        host = Host.start(dir);
        world = host.server.m_129783_();
    }

    /** No haunt data, no one else about, the empty cave, Dev in its middle looking south. */
    @BeforeEach
    void reset() {
        // Loops over a copy and spares players, so only Dev is left.
        for (Entity e : new ArrayList<>(world.entityList())) if (!(e instanceof Player)) e.m_146870_();
        if (!host.dev.m_6084_()) run("/kill");
        // Back to full health, since the attack tests leave Dev hurt.
        host.dev.setHealth(20.0F);
        // Haunt state is cleared both in the persistent tallowman tag and in HauntManager's entry
        // for Dev's id, so cave seconds and stages start from nothing.
        host.dev.getPersistentData().m_128473_("tallowman");
        HauntManager.forget(host.dev.m_20148_());
        // Reopens the cave up to y 44; the stone ceiling at y 45 stays.
        run("/fill -20 40 -20 20 44 20 minecraft:air", "/gamemode survival", "/tp 0.5 40 0.5 0 0");
    }

    /** The printed lines, less the block changes of a /fill. */
    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        // Filters by the command that produced the output, so every line a /fill prints is
        // dropped, not only its block changes.
        for (String line : lines) for (String l : host.run(line)) if (!line.startsWith("/fill")) out.add(l);
        return out;
    }

    static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    static String status() {
        // The third status line is the Eyeshine one.
        return run("/tallowman status").get(2);
    }

    static int caveSeconds() {
        return HauntManager.data(host.dev).m_128451_("caveSeconds");
    }

    static List<EyeshineEntity> eyes() {
        // Searches a box grown by 128 blocks around Dev.
        return world.m_45976_(EyeshineEntity.class, host.dev.m_20191_().m_82400_(128));
    }

    static boolean done(String id) {
        var adv = host.server.m_129889_().m_136041_(new ResourceLocation("tallowman", id));
        return host.dev.m_8960_().m_135996_(adv).m_8193_();
    }

    static void sendAway() {
        for (EyeshineEntity e : eyes()) e.m_146870_();
    }

    /** Sends every Eyeshine away, then runs the act. */
    static List<String> summon(String kind) {
        sendAway();
        return run("/tallowman summon cave_" + kind);
    }

    /** Dev turns to look at the point. */
    static void lookAt(double x, double y, double z) {
        var eye = host.dev.m_146892_();
        // Yaw is atan2(-dx, dz), so a point straight south gives 0, matching the reset's facing,
        // and a point due east gives -90. Pitch is negative when the point is above the eyes.
        double dx = x - eye.f_82479_, dy = y - eye.f_82480_, dz = z - eye.f_82481_;
        // Dev's position is kept; only the two angles change.
        run("/tp " + host.dev.m_20185_() + " " + host.dev.m_20186_() + " " + host.dev.m_20189_() + " "
                + (float) Math.toDegrees(Math.atan2(-dx, dz)) + " " + (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
    }

    /** Dev steps up to {@code by} blocks from the Eyeshine, on its side toward the cave's middle. */
    static void approach(EyeshineEntity e, double by) {
        // (dx, dz) / d is the unit step from the Eyeshine toward the cave's middle at 0.5, 0.5, so
        // Dev lands `by` blocks from it on that side.
        double dx = 0.5 - e.m_20185_(), dz = 0.5 - e.m_20189_(), d = Math.hypot(dx, dz);
        run("/tp " + (e.m_20185_() + dx / d * by) + " 40 " + (e.m_20189_() + dz / d * by));
    }

    /** A wall 7.5 blocks ahead with one-block gaps at x -4, 0 and 4 (corners to peek round), a wall behind. */
    static void walls() {
        // A wall at z 8 from x -20 to 20, reopened at x -4, 0 and 4, and a second wall at z -6.
        run("/fill -20 40 8 20 44 8 minecraft:stone", "/fill -4 40 8 -4 44 8 minecraft:air", "/fill 0 40 8 0 44 8 minecraft:air",
                "/fill 4 40 8 4 44 8 minecraft:air", "/fill -20 40 -6 20 44 -6 minecraft:stone");
    }

    /** Ticks one by one until the Eyeshine is in the state or gone, at most max ticks. */
    static List<String> tickUntil(EyeshineEntity e, int state, int max) {
        List<String> out = new ArrayList<>();
        // Ends at the first of three things: max ticks, m_6084_() turning false, or the state
        // being reached.
        for (int i = 0; i < max && e.m_6084_() && e.getState() != state; i++) out.addAll(run("/tick 1"));
        return out;
    }

    @Test
    void minutesUndergroundCountAndCavestagePinsAndReleasesTheStage() {
        assertTrue(status().contains("Eyeshine (caves)  |  0 min underground  |  Stage 1: Watching  (auto)"), status());
        // 1200 ticks is one minute at 20 ticks a second.
        run("/tick 1200");
        assertTrue(status().contains("1 min underground  |  Stage 1: Watching  (auto)"), status());
        assertTrue(run("/tallowman cavestage 3").get(2).contains("1 min underground  |  Stage 3: Closer  (set by command)"));
        assertTrue(run("/tallowman cavestage 0").get(2).contains("Stage 0: Gone  (set by command)"));
        assertFalse(has(run("/tick 1200"), "[spawn] tallowman:eyeshine"), "nothing happens at stage 0");
        // Back on auto the count reads 2 minutes, because time underground kept counting while the
        // stage was pinned.
        assertTrue(run("/tallowman cavestage auto").get(2).contains("2 min underground  |  Stage 1: Watching  (auto)"));
        HauntManager.data(host.dev).m_128405_("caveSeconds", 8 * 60 - 1); // the default eyeshine.stage2Minutes
        // 479 seconds plus these 20 ticks, one second, make 480, eight minutes, which moves the
        // automatic stage to 2.
        assertTrue(has(run("/tick 20", "/tallowman status"), "8 min underground  |  Stage 2: Following  (auto)"));
        // cavestage 5 is refused.
        assertTrue(run("/tallowman cavestage 5").get(0).startsWith("[error]"));
    }

    @Test
    void undergroundIsEyesBelow56WithNoSkyLitIsNearATorchAndAboveGroundNothingComes() {
        // 100 ticks count as 5 seconds.
        run("/tick 100");
        assertEquals(5, caveSeconds(), "in the cave");
        // A room at x 100 to 104 with a shaft at x 102, z 102 cut from y 45 to 63, open to the
        // sky, which stops the count.
        run("/fill 100 40 100 104 44 104 minecraft:air", "/fill 102 45 102 102 63 102 minecraft:air", "/tp 102.5 40 102.5", "/tick 100");
        assertEquals(5, caveSeconds(), "under a shaft open to the sky");
        // Stone at y 50 closes the shaft, and the count resumes.
        run("/setblock 102 50 102 minecraft:stone", "/tick 100");
        assertEquals(10, caveSeconds(), "the shaft closed");
        // Standing at y 54 puts the eyes at 55.62, below 56, so the time counts; one block higher,
        // at 56.62, it does not.
        run("/fill 110 54 100 112 58 102 minecraft:air", "/tp 111.5 54 101.5", "/tick 100");
        assertEquals(15, caveSeconds(), "eyes at y 55.62");
        run("/setblock 111 54 101 minecraft:stone", "/tp 111.5 55 101.5", "/tick 100");
        assertEquals(15, caveSeconds(), "eyes at y 56.62");
        // A torch at x 123 lights x 121 but not x 127, which lies behind the stone at x 125.
        run("/fill 120 40 100 130 44 104 minecraft:air", "/fill 125 40 100 125 44 104 minecraft:stone", "/setblock 123 40 102 minecraft:torch");
        assertTrue(CaveEvents.isLit(world, new BlockPos(121, 40, 100)), "lit by the torch");
        assertFalse(CaveEvents.isLit(world, new BlockPos(127, 40, 102)), "dark behind the rock");
        run("/tp 0.5 64 0.5", "/tick 100");
        assertEquals(15, caveSeconds(), "above ground");
        assertEquals(List.of("[chat] Nowhere dark enough for it here. Go underground."), run("/tallowman caveevent"));
        // Every act is refused with NO_SPOT above ground.
        for (String kind : new String[]{"watch", "steps", "mining", "click", "snuff", "peek", "follow", "cling", "front", "chase"}) {
            assertEquals(List.of(NO_SPOT), summon(kind), kind);
        }
    }

    @Test
    void eventsRunByThemselvesFromTheOpeningWatch() {
        // 500 ticks is 25 seconds; by 600, thirty seconds, the opening watch appears.
        assertFalse(has(run("/tick 500"), "[spawn] tallowman:eyeshine"), "nothing in the first 25 s");
        assertTrue(has(run("/tick 100"), "[spawn] tallowman:eyeshine"), "the opening watch at 30 s");
        assertEquals(WATCH, eyes().get(0).getState());
        sendAway();
        run("/tallowman cavestage 4");
        // 2400 ticks, two minutes at stage 4, must bring at least a stone hit sound, a click or a
        // spawn.
        List<String> later = run("/tick 2400");
        assertTrue(has(later, "[sound] minecraft:block.stone.hit") || has(later, "[sound] tallowman:eyeshine_click")
                || has(later, "[spawn] tallowman:eyeshine"), later.toString());
    }

    @Test
    void caveeventDrawsFromTheStagePoolAndSparesACrowd() {
        assertTrue(run("/tallowman caveevent").contains("[chat] Something's watching."));
        List<Set<Integer>> seen = List.of(new HashSet<>(), new HashSet<>());
        // seen.get(stage / 4) puts stage 1 in index 0 and stage 4 in index 1.
        for (int stage : new int[]{1, 4}) {
            run("/tallowman cavestage " + stage);
            for (int i = 0; i < 60; i++) {
                sendAway();
                // Dev is put back in the middle facing south before each draw.
                run("/tallowman caveevent", "/tp 0.5 40 0.5 0 0");
                for (EyeshineEntity e : eyes()) seen.get(stage / 4).add(e.getState());
            }
        }
        assertEquals(Set.of(WATCH), seen.get(0), "stage 1 only watches");
        assertTrue(seen.get(1).contains(CLING) || seen.get(1).contains(FRONT) || seen.get(1).contains(CHASE), seen.toString());
        // With one Eyeshine already about, the 30 further events spawn no second one.
        summon("watch");
        for (int i = 0; i < 30; i++) run("/tallowman caveevent");
        assertEquals(1, eyes().size(), "with one about, only sounds and tampering");
    }

    @Test
    void eachActOnDemandNeedsTheDark() {
        walls();
        run("/setblock 12 40 -4 minecraft:torch", "/tallowman cavestage 4"); // behind, to the side
        String[] kinds = {"watch", "peek", "cling", "follow", "front", "chase"};
        // states[i] is the state expected after kinds[i].
        int[] states = {WATCH, PEEK, CLING, FOLLOW, FRONT, CHASE};
        for (int i = 0; i < kinds.length; i++) {
            assertTrue(has(summon(kinds[i]), "[spawn] tallowman:eyeshine"), kinds[i]);
            assertEquals(states[i], eyes().get(0).getState(), kinds[i]);
        }
        assertTrue(has(summon("mining"), "[sound] minecraft:block.stone.break"));
        assertTrue(has(summon("click"), "[sound] tallowman:eyeshine_click"));
        // Snuff turns the torch at 12, 40, -4 into air and then into a tallow drip.
        assertEquals(List.of("[block] 12 40 -4 minecraft:torch -> minecraft:air", "[block] 12 40 -4 minecraft:air -> tallowman:tallow_drip"),
                summon("snuff").subList(0, 2));
        assertEquals(List.of(NO_SPOT), summon("snuff"), "no light left to snuff");
        assertFalse(has(summon("steps"), "[error]"));
        List<String> steps = new ArrayList<>();
        // Dev walks eight blocks east, one block per 7 ticks, 56 ticks in all.
        for (int i = 0; i < 8; i++) steps.addAll(run("/tp " + (0.5 + i) + " 40 0.5 0 0", "/tick 7"));
        assertTrue(has(steps, "[sound] minecraft:block.stone.step"), "footsteps echo behind Dev as he walks");
        // in a cave lit by torches every six blocks only the face-to-face still comes
        run("/fill -20 40 8 20 44 8 minecraft:air", "/fill -20 40 -6 20 44 -6 minecraft:air", "/tp 0.5 40 0.5 0 0");
        // x and z each run -19, -13, -7, -1, 5, 11, 17, a grid of 49 torches six blocks apart.
        for (int x = -19; x <= 20; x += 6) for (int z = -19; z <= 20; z += 6) run("/setblock " + x + " 40 " + z + " minecraft:torch");
        for (String kind : new String[]{"watch", "peek", "follow", "cling", "chase"}) assertEquals(List.of(NO_SPOT), summon(kind), kind);
        assertTrue(has(summon("front"), "[spawn] tallowman:eyeshine"));
    }

    @Test
    void itWatchesFleesAndGivesUpOnceDevIsAboveGround() {
        boolean had = done("eyeshine_seen");
        summon("watch");
        EyeshineEntity w = eyes().get(0);
        // Dev aims two blocks above its feet.
        lookAt(w.m_20185_(), w.m_20186_() + 2.0, w.m_20189_());
        List<String> seen = run("/tick 40");
        assertTrue(done("eyeshine_seen") && (had || has(seen, "[advancement] tallowman:eyeshine_seen")), seen.toString());
        assertEquals(WATCH, w.getState(), "it holds its ground while watched");
        tickUntil(w, FLEE, 400);
        assertEquals(FLEE, w.getState(), "then runs");
        // 75 ticks after it starts fleeing, it is gone.
        assertTrue(has(run("/tick 75"), "[gone] tallowman:eyeshine #" + w.m_19879_()));

        run("/tp 0.5 40 0.5 0 0");
        summon("watch");
        // Five blocks away, inside the seven that make it flee at once.
        approach(w = eyes().get(0), 5);
        run("/tick 1");
        assertEquals(FLEE, w.getState(), "within seven blocks it runs at once");

        run("/tp 0.5 40 0.5 0 0");
        summon("watch");
        w = eyes().get(0);
        // 60 ticks above ground, 20 back below, then 100 above. The first 60 do not add to the
        // later stretch, or the Eyeshine would be gone before the 100 end; it goes within the next
        // 10 ticks.
        run("/tp 0.5 64 0.5", "/tick 60", "/tp 0.5 40 0.5 180 0", "/tick 20", "/tp 0.5 64 0.5", "/tick 100");
        assertTrue(w.m_6084_(), "back underground in time");
        assertTrue(has(run("/tick 10"), "[gone] tallowman:eyeshine #" + w.m_19879_()), "five seconds above ground");
    }

    @Test
    void itPeeksRoundACornerAndFollowsUnseen() {
        walls();
        run("/tallowman cavestage 2");
        summon("peek");
        EyeshineEntity p = eyes().get(0);
        run("/tick 40");
        assertTrue(p.m_6084_() && p.getState() == PEEK);
        // Rounds its x to the nearest gap at -4, 0 or 4 and adds 0.5 for the block's middle; an
        // Eyeshine at x -3.5 gives round(-0.875) = -1, so x -3.5.
        double gap = Math.round(p.m_20185_() / 4.0) * 4.0 + 0.5; // Dev steps into the gap beside it
        run("/tp " + gap + " 40 " + (p.m_20189_() - 2) + " 0 0", "/tick 1");
        assertFalse(p.m_6084_(), "gone when Dev comes close");

        // The follow act is summoned while the back wall still stands, and the wall is removed
        // afterwards.
        run("/tp 0.5 40 0.5 0 0", "/tallowman summon cave_follow", "/fill -20 40 -6 20 44 -6 minecraft:air");
        EyeshineEntity f = eyes().get(0);
        assertTrue(f.m_20270_(host.dev) > 12, "it comes from behind, out of sight");
        assertTrue(has(run("/tick 100"), "[sound] tallowman:eyeshine_skitter"));
        // After 100 ticks it has closed to between 8 and 9.5 blocks.
        assertTrue(f.m_20270_(host.dev) < 9.5 && f.m_20270_(host.dev) > 8, "it creeps up and waits: " + f.m_20270_(host.dev));
        lookAt(f.m_20185_(), f.m_20186_() + 2.0, f.m_20189_());
        // Watched for 55 ticks, it keeps following; by 65 ticks it flees.
        run("/tick 55");
        assertEquals(FOLLOW, f.getState(), "still while watched");
        run("/tick 10");
        assertEquals(FLEE, f.getState(), "watched three seconds, it runs");
    }

    @Test
    void itClingsToTheCeilingAndScreamsWhenSeen() {
        boolean had = done("dont_look_up");
        run("/tallowman cavestage 3");
        assertTrue(has(summon("cling"), "[sound] tallowman:eyeshine_breath"));
        EyeshineEntity c = eyes().get(0);
        run("/tick 100");
        // After 100 ticks it is still at y 45, the ceiling height.
        assertEquals(45.0, c.m_20186_(), "hanging from the ceiling, it does not fall");
        lookAt(c.m_20185_(), c.m_20186_() - 1.0, c.m_20189_());
        // After 8 ticks of being looked at comes the advancement; 9 more ticks bring the scream at
        // ceiling height, 6 more bring FLEE, and 10 more put it on the floor at y 40 or gone.
        List<String> out = run("/tick 8");
        assertTrue(done("dont_look_up") && (had || has(out, "[advancement] tallowman:dont_look_up")));
        assertTrue(has(run("/tick 9"), "[sound] tallowman:eyeshine_scream @ " + c.m_20185_() + " 45"));
        run("/tick 6");
        assertEquals(FLEE, c.getState(), "at stage 3 it drops and runs");
        run("/tick 10");
        assertTrue(c.m_20186_() == 40.0 || !c.m_6084_(), "down on the floor: " + c.m_20186_());
    }

    @Test
    void faceToFaceItMayAttackFromStageThree() {
        boolean hadScare = done("eyeshine_jumpscare");
        run("/tallowman cavestage 2");
        // Six face-to-face acts at stage 2: each scares with kind 11 within 3 blocks, breathes
        // within 4 ticks and leaves within 70 ticks without harm.
        for (int i = 0; i < 6; i++) {
            List<String> out = summon("front");
            assertTrue(has(out, "[packet] ScarePacket kind=11") && eyes().get(0).m_20270_(host.dev) <= 3.0, out.toString());
            assertTrue(has(run("/tick 4"), "[sound] tallowman:eyeshine_breath"));
            out = run("/tick 70");
            assertTrue(has(out, "[packet] ScarePacket kind=11") && has(out, "[gone]") && !has(out, "[damage] Dev"), out.toString());
        }
        assertTrue(done("face_to_face"));
        run("/tallowman cavestage 4");
        List<String> hit = List.of();
        // At stage 4, up to 30 tries, each at full health, until one attack lands.
        for (int i = 0; i < 30 && !has(hit, "[damage] Dev"); i++) {
            host.dev.setHealth(20.0F);
            hit = run("/tallowman summon cave_front", "/tick 70");
        }
        assertTrue(has(hit, "[damage] Dev 7.0 mob"), hit.toString());
        // The jumpscare packet carries kind 13 and data 1, 2 or 3.
        assertTrue(hit.stream().anyMatch(l -> l.matches("\\[packet] ScarePacket kind=13 data=[123]")), hit.toString());
        assertTrue(has(hit, "[effect] minecraft:darkness 0 100") && has(hit, "[effect] minecraft:slowness 1 40"));
        assertTrue(done("eyeshine_jumpscare") && (hadScare || has(hit, "[advancement] tallowman:eyeshine_jumpscare")));
    }

    @Test
    void itChasesAtStageFourAndDevCanKillIt() {
        run("/tallowman cavestage 4");
        assertTrue(has(summon("chase"), "[packet] ScarePacket kind=2"));
        EyeshineEntity c = eyes().get(0);
        // Up to 100 ticks for the chase to strike and turn to flight.
        List<String> out = tickUntil(c, FLEE, 100);
        assertTrue(has(out, "[sound] tallowman:eyeshine_skitter") && has(out, "[damage] Dev 7.0 mob"), out.toString());
        assertEquals(FLEE, c.getState(), "it strikes and runs");

        boolean had = done("killed_eyeshine");
        run("/tallowman cavestage 2");
        summon("front");
        EyeshineEntity f = eyes().get(0);
        // A plain /attack deals 1.0 damage to it.
        assertTrue(has(run("/attack"), "[damage] tallowman:eyeshine #" + f.m_19879_() + " 1.0 player"));
        assertTrue(f.getState() == FLEE || f.getState() == CHASE, "hit, it runs or gives chase");
        // Health set to 1, so the next hit kills it.
        f.setHealth(1.0F);
        run("/tick 10");
        approach(f, 2);
        lookAt(f.m_20185_(), f.m_20186_() + 1.0, f.m_20189_());
        out = run("/attack");
        assertTrue(has(out, "[sound] tallowman:eyeshine_scream") && (had || has(out, "[advancement] tallowman:killed_eyeshine")), out.toString());
        assertTrue(done("killed_eyeshine"));
    }

    @Test
    void eyescareSendsItsJumpscare() {
        // eyescare with no argument sends data 0, and 4 is refused.
        assertEquals("[packet] ScarePacket kind=13 data=2", run("/tallowman eyescare 2").get(0));
        assertEquals("[packet] ScarePacket kind=13 data=0", run("/tallowman eyescare").get(0));
        assertTrue(run("/tallowman eyescare 4").get(0).startsWith("[error]"));
    }
}
