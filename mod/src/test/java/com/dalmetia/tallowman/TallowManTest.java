/*
 * Drives the Tallow Man's modes one at a time on one server kept at midnight: each test summons
 * him by command, moves and turns the player with /tp, ticks the world, and then reads the printed
 * lines and the entity's own state. scene runs before every test; it returns the player from any
 * vision, removes every Tallow Man, and resets the mode, weather, time, position and health.
 * lookAt, stepUpTo and turnAway aim the player, so both the watched and the unwatched cases can be
 * driven.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.VisionManager;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Tallow Man: his summons, the jumpscare, hitting him, the ambushes and the vision, on one night. */
class TallowManTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir);
    }

    /** Each scene starts at midnight, clear, with Dev alive at the spawn looking south and no Tallow Man about. */
    @BeforeEach
    void scene() {
        if (host.dev.m_21224_()) host.run("/kill");
        // Returning first means the later /tp and the checks act in the overworld.
        if (VisionManager.isInVision(host.dev)) VisionManager.returnHome(host.dev);
        clearMen();
        host.run("/gamemode survival");
        host.run("/weather clear");
        host.run("/time set 18000");
        host.run("/tp 0.5 64 0.5 0 0");
        // Health is set back to 20, so every test starts from the same health.
        host.dev.setHealth(20);
    }

    static void clearMen() {
        // Loops over a copy so the level's list can change while each Tallow Man is cleared.
        for (Entity e : new ArrayList<>(host.dev.m_9236_().entityList())) {
            if (e instanceof TallowManEntity) e.m_146870_();
        }
    }

    static String xyz(net.minecraft.core.BlockPos p) {
        return p.m_123341_() + " " + p.m_123342_() + " " + p.m_123343_();
    }

    static TallowManEntity man() {
        for (Entity e : host.dev.m_9236_().entityList()) {
            // Returns the first Tallow Man in the player's level that passes the check, or null if
            // there is none.
            if (e instanceof TallowManEntity m && !m.m_213877_()) return m;
        }
        return null;
    }

    static List<String> tick(int n) {
        return host.run("/tick " + n);
    }

    /** Dev, standing at (x, z), turns to look at the point 2 blocks above the entity's feet. */
    static void lookAt(double x, double z, Entity e) {
        // The eye sits at 64 + 1.62; for a man 10 blocks due south on the ground, yaw is 0 and
        // pitch is about -2.2, looking slightly up.
        double dx = e.m_20185_() - x, dz = e.m_20189_() - z, dy = e.m_20186_() + 2 - (64 + 1.62);
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        double pitch = -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        host.run("/tp " + x + " 64 " + z + " " + yaw + " " + pitch);
    }

    /** Dev stands d blocks west of the entity, looking east at it. */
    static void stepUpTo(Entity e, double d) {
        // Yaw -90 faces +x, toward him.
        host.run("/tp " + (e.m_20185_() - d) + " 64 " + e.m_20189_() + " -90 0");
    }

    static void turnAway() {
        // Adds 180 to the current yaw while also moving the player back to the origin.
        host.run("/tp 0.5 64 0.5 " + (host.dev.m_146908_() + 180) + " 0");
    }

    static boolean gone(List<String> out, Entity e) {
        // Matches the [gone] line that carries his entity id.
        return has(out, "[gone] tallowman:tallow_man #" + e.m_19879_());
    }

    static boolean has(List<String> out, String part) {
        return out.stream().anyMatch(l -> l.contains(part));
    }

    static TallowManEntity summon(String mode) {
        List<String> out = host.run("/tallowman summon " + mode);
        TallowManEntity m = man();
        assertNotNull(m, out.toString());
        // Both the entity and its own spawn line must exist.
        assertTrue(has(out, "[spawn] tallowman:tallow_man #" + m.m_19879_()), out.toString());
        return m;
    }

    @Test
    void sightingLeavesWhenWatchedOrApproached() {
        TallowManEntity m = summon("sighting");
        double d = m.m_20270_(host.dev);
        // The sighting appears between 21 and 37 blocks away.
        assertTrue(d >= 21 && d <= 37, "distance " + d);
        lookAt(0.5, 0.5, m);
        assertTrue(m.isWatchedBy(host.dev));
        assertFalse(has(tick(30), "[gone]"), "not yet: watched 1.5 s");
        // Two more ticks, 32 in all while watched, must see him leave.
        assertTrue(gone(tick(2), m));

        m = summon("sighting");
        // Ten blocks east of him is well inside the 12-block approach distance.
        host.run("/tp " + (m.m_20185_() + 10) + " 64 " + m.m_20189_() + " 0 0");
        assertTrue(gone(tick(1), m), "within 12 blocks");
    }

    @Test
    void stalkFreezesWhileWatchedAndWalksOtherwise() {
        TallowManEntity m = summon("stalk");
        assertFalse(m.isWatchedBy(host.dev), "he comes from behind");
        double d0 = m.m_20270_(host.dev);
        tick(5);
        // Five ticks must bring him more than a block closer.
        assertTrue(m.m_20270_(host.dev) < d0 - 1.0, "he walks closer");
        lookAt(0.5, 0.5, m);
        Vec3 at = m.m_20182_();
        tick(10);
        // After 10 watched ticks he must be frozen at exactly the same position.
        assertTrue(m.isFrozen() && m.m_20182_().equals(at));
        turnAway();
        List<String> out = new ArrayList<>();
        // Ticks in steps of 5, at most 100 ticks, until his [gone] line appears.
        for (int i = 0; i < 20 && !gone(out, m); i++) out.addAll(tick(5));
        // caught up: a vision (to The Dark) or the jumpscare
        assertTrue(has(out, "[teleport] Dev tallowman:the_dark") || has(out, "ScarePacket kind=0"), out.toString());
        // After a vision, 440 ticks pass before the next test.
        if (has(out, "the_dark")) tick(440);
    }

    @Test
    void huntChasesHitsAndMeltsDev() {
        List<String> out = new ArrayList<>(host.run("/tallowman summon hunt"));
        assertTrue(has(out, "ScarePacket kind=2"), out.toString());
        // Ticks in steps of 10, at most 600 ticks, stopping early once the check on the player
        // holds.
        for (int i = 0; i < 60 && !host.dev.m_21224_(); i++) out.addAll(tick(10));
        assertTrue(has(out, "ScarePacket kind=0"), "the scream within 4 blocks");
        assertTrue(has(out, "[damage] Dev 8.0 mob") || has(out, "ScarePacket kind=5"), "a hit for 8 or the grab");
        assertTrue(has(out, "[death] Dev was melted down by Tallow Man"), out.toString());
        // At least one block must have turned into a candle pile.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[block]") && l.endsWith("-> tallowman:candle_pile")));
    }

    @Test
    void bedsideJumpscaresOnceWatched() {
        TallowManEntity m = summon("bedside");
        // The bedside summon stands within 4.5 blocks.
        assertTrue(m.m_20270_(host.dev) <= 4.5);
        lookAt(0.5, 0.5, m);
        turnAway();
        // Seen once and then turned away from, he must stay for 20 ticks.
        assertFalse(has(tick(20), "[gone]"), "unwatched he only stands");
        lookAt(0.5, 0.5, m);
        // Twelve ticks of being watched must be enough for the jumpscare.
        List<String> out = tick(12);
        // the jumpscare: kind 0 with its variant, blindness, darkness, the advancement
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[packet\\] ScarePacket kind=0 data=[0-5]")), out.toString());
        assertTrue(has(out, "[effect] minecraft:blindness 0 30"));
        assertTrue(gone(out, m));
        assertTrue(host.dev.m_21023_(MobEffects.f_216964_));
    }

    @Test
    void copyMirrorsDevsSteps() {
        TallowManEntity m = summon("copy");
        tick(3);
        // His position after 3 ticks is the baseline for the mirror.
        double x = m.m_20185_(), z = m.m_20189_();
        // Dev steps away from him, half a block at a time
        double dx = host.dev.m_20185_() - x, dz = host.dev.m_20189_() - z, len = Math.sqrt(dx * dx + dz * dz);
        for (int i = 1; i <= 4; i++) {
            host.run("/tp " + (0.5 + dx / len * 0.5 * i) + " 64 " + (0.5 + dz / len * 0.5 * i));
            tick(1);
        }
        // He must have moved the same 2 blocks in the same direction, to within 1e-6.
        assertEquals(x + dx / len * 2, m.m_20185_(), 1e-6);
        assertEquals(z + dz / len * 2, m.m_20189_(), 1e-6);
    }

    @Test
    void windowKnocksThenLeaves() {
        TallowManEntity m = summon("window");
        // The knock must come within 12 ticks.
        assertTrue(has(tick(12), "[sound] tallowman:knock"));
        lookAt(0.5, 0.5, m);
        tick(5);
        turnAway();
        // Watched for 5 ticks, then he leaves on the first tick after the player turns away.
        assertTrue(gone(tick(1), m), "seen, then looked away from");
    }

    @Test
    void visionModeStandsStill() {
        TallowManEntity m = summon("vision");
        Vec3 at = m.m_20182_();
        // A hundred ticks must pass without him leaving.
        assertFalse(has(tick(100), "[gone]"));
        assertTrue(m.isFrozen() && m.m_20182_().equals(at));
    }

    @Test
    void heLeavesByDayInRainInWaterAndFarAway() {
        TallowManEntity m = summon("stalk");
        host.run("/time set day");
        assertTrue(gone(tick(1), m), "by day");
        host.run("/time set 18000");
        m = summon("stalk");
        host.run("/weather rain");
        assertTrue(gone(tick(1), m), "in the rain");
        host.run("/weather clear");
        m = summon("window");
        // Water replaces the block at his feet.
        host.run("/setblock " + xyz(m.m_20183_()) + " minecraft:water");
        assertTrue(gone(tick(1), m), "in water");
        m = summon("vision");
        // At 200 blocks east the player is well past the 128-block limit.
        host.run("/tp 200.5 64 0.5");
        assertTrue(gone(tick(1), m), "beyond 128 blocks");
    }

    @Test
    void boxedInStoneThereIsNoRoom() {
        // Stone fills -7..7 up to y 74, leaving only a 1 x 2 air gap at the origin for the player;
        // the finally block clears it back to air for the other tests.
        host.run("/fill -7 64 -7 7 74 7 minecraft:stone");
        host.run("/fill 0 64 0 0 65 0 minecraft:air");
        try {
            assertEquals(List.of("[error] No room for him here."), host.run("/tallowman summon bedside"));
            assertEquals(List.of("[error] Nowhere for him to stand. Try somewhere more open."),
                    host.run("/tallowman ambush behind"));
        } finally {
            host.run("/fill -7 64 -7 7 74 7 minecraft:air");
        }
    }

    @Test
    void hittingHimOutsideTheHuntMakesHimVanish() {
        TallowManEntity m = summon("vision");
        stepUpTo(m, 2);
        // Outside the hunt, a hit removes him and prints no damage line.
        List<String> out = host.run("/attack");
        assertTrue(gone(out, m), out.toString());
        assertFalse(has(out, "[damage]"));
    }

    @Test
    void killedInTheHuntHeDropsHisNoteAndResetsTheNights() {
        // Stage 3 sets the nights above 1, so the reset afterwards can be seen.
        host.run("/tallowman stage 3");
        TallowManEntity m = summon("hunt");
        stepUpTo(m, 2);
        float before = m.m_21223_();
        List<String> out = host.run("/attack");
        // 1 from a bare hand, times 0.4 in the hunt, less his armor of 4
        assertTrue(has(out, "[damage] tallowman:tallow_man #" + m.m_19879_() + " 0.33"), out.toString());
        // 0.4 times (1 - 3.8 / 25) = 0.3392, where 3.8 is the armor of 4 less 0.4 / 2, which is
        // the game's armor reduction when there is no toughness.
        assertEquals(before - 0.3392, m.m_21223_(), 1e-3);
        assertTrue(host.run("/attack").isEmpty(), "no second hit while he is still reeling");
        m.setHealth(0.2F);
        // After the second /attack printed nothing, 11 ticks pass before the next hit.
        tick(11);
        stepUpTo(m, 2); // a hit may have sent him behind Dev
        out = host.run("/attack");
        assertTrue(m.m_21224_() && has(out, "[spawn] minecraft:item"), "dead, his note dropped: " + out);
        assertTrue(has(out, "[advancement] tallowman:killed_tallowman"), out.toString());
        // The kill puts the night count back at 1.
        assertEquals(1, HauntManager.data(host.dev).m_128451_("nights"));
    }

    @Test
    void splashWaterDrivesHimOffAndFireHealsHim() {
        TallowManEntity m = summon("vision");
        m.setHealth(50);
        host.run("/setblock " + xyz(m.m_20183_()) + " minecraft:fire");
        tick(3);
        // 50 plus 1 for each of 3 ticks gives 53.
        assertEquals(53, m.m_21223_(), 1e-6, "healed by 1 each tick in the fire");
        stepUpTo(m, 3);
        host.dev.m_150109_().items.set(host.dev.m_150109_().selected, Items.SPLASH_POTION.water());
        // Using the splash water from 3 blocks west throws it at him, which shows as a potion
        // spawn.
        List<String> out = new ArrayList<>(host.run("/use"));
        assertTrue(has(out, "[spawn] minecraft:potion"), out.toString());
        out.addAll(tick(20));
        assertTrue(has(out, "[sound] tallowman:hiss"), out.toString());
        assertTrue(gone(out, m), out.toString());
    }

    @Test
    void behindWaitsForTheTurnOrForcesIt() {
        List<String> out = host.run("/tallowman ambush behind");
        TallowManEntity m = man();
        assertNotNull(m, out.toString());
        assertTrue(m.m_20270_(host.dev) < 2.0, "right behind Dev");
        out.addAll(tick(120));
        // The positions in the output give the order: the forced turn must come before the scare.
        int turn = indexOf(out, "ScarePacket kind=5"), scare = indexOf(out, "ScarePacket kind=0");
        assertTrue(turn >= 0 && scare > turn, "the forced turn, then the scare: " + out);
        assertTrue(gone(out, m));

        host.run("/tp 0.5 64 0.5 0 0");
        host.run("/tallowman ambush behind");
        m = man();
        tick(5);
        // This time the player looks at him within 5 ticks, so the scare comes with no forced
        // turn.
        lookAt(0.5, 0.5, m);
        out = tick(1);
        assertTrue(has(out, "ScarePacket kind=0") && !has(out, "ScarePacket kind=5"), "turned around: " + out);
    }

    static int indexOf(List<String> out, String part) {
        // Index of the first line containing part, or -1.
        for (int i = 0; i < out.size(); i++) if (out.get(i).contains(part)) return i;
        return -1;
    }

    @Test
    void theOtherAmbushesAndTheThief() {
        assertTrue(has(host.run("/tallowman ambush ambush"), "[spawn] tallowman:tallow_man"));
        host.run("/tp 0.5 64 0.5 0 0");
        clearMen();
        assertTrue(has(host.run("/tallowman ambush peek"), "[spawn] tallowman:tallow_man"));
        assertTrue(has(host.run("/tallowman ambush subliminal"), "ScarePacket kind=9"));
        assertTrue(has(host.run("/tallowman ambush distant"), "[sound] tallowman:scream"));
        host.run("/give minecraft:torch 9");
        host.run("/give minecraft:lantern 3");
        // With 9 torches and 3 lanterns, integer halving leaves 4 torches (5 taken) and 1 lantern.
        int torches = count(Items.f_42000_), lanterns = count(Items.f_42778_);
        List<String> out = host.run("/tallowman ambush thief");
        assertTrue(has(out, "[chat] i counted your torches. one more."), out.toString());
        assertEquals(torches / 2, count(Items.f_42000_), "half taken, rounded up");
        assertEquals(lanterns / 2, count(Items.f_42778_));
        // The thief runs up to 10 more times, until neither torches nor lanterns are left.
        for (int i = 0; i < 10 && count(Items.f_42000_) + count(Items.f_42778_) > 0; i++) host.run("/tallowman ambush thief");
        // With nothing left to take, he prints the same error as in the boxed-in test.
        assertEquals(List.of("[error] Nowhere for him to stand. Try somewhere more open."),
                host.run("/tallowman ambush thief"), "no torches left to take");
    }

    static int count(net.minecraft.world.item.Item item) {
        int n = 0;
        // Adds up the stack sizes of every inventory slot that holds the item.
        for (int i = 0; i < host.dev.m_150109_().m_6643_(); i++) {
            if (host.dev.m_150109_().m_8020_(i).m_150930_(item)) n += host.dev.m_150109_().m_8020_(i).m_41613_();
        }
        return n;
    }

    @Test
    void fromStageTwoTheAmbushTimerRunsThemOnDarkNights() {
        host.run("/tallowman stage 2");
        List<String> fired = null;
        // Up to 1500 steps of 20 ticks; every 100 steps (2000 ticks) the clock goes back to 18000
        // so the night never ends.
        for (int s = 0; s < 1500 && fired == null; s++) {
            if (s % 100 == 0) host.run("/time set 18000");
            clearMen();
            // The timer is read before the step; when it reads 1, that step's 20 ticks are the
            // ones expected to fire.
            boolean due = HauntManager.data(host.dev).m_128451_("ambushTimer") == 1;
            List<String> out = tick(20);
            if (due) fired = out;
        }
        assertNotNull(fired, "the timer came due");
        assertTrue(has(fired, "[spawn] tallowman:tallow_man") || has(fired, "ScarePacket kind=9")
                || has(fired, "[sound] tallowman:scream"), fired.toString());
    }

    @Test
    void theVisionTakesDevToTheDarkAndBringsHimBack() {
        // A start point off the origin lets the return check for that exact spot.
        host.run("/tp 5.5 64 7.5 0 0");
        List<String> out = host.run("/tallowman vision");
        assertTrue(has(out, "[teleport] Dev tallowman:the_dark"), out.toString());
        assertTrue(host.dev.m_21023_(MobEffects.f_19597_), "slowed");
        assertTrue(has(out, "[packet] ScarePacket kind=3"));
        TallowManEntity m = man();
        // He must stand 16 blocks further along z than the player.
        assertEquals(16.0, m.m_20189_() - host.dev.m_20189_(), 1e-9, "at the far end");
        tick(1);
        assertTrue(m.isFrozen());
        // in The Dark nothing breaks, nothing hurts him, and one who logs in there is sent back
        host.run("/tp " + host.dev.m_20185_() + " " + host.dev.m_20186_() + " " + host.dev.m_20189_() + " 0 90");
        assertFalse(has(host.run("/attack"), "[block]"));
        // Fire is set in the player's own block, and 2 ticks must bring no damage.
        host.run("/setblock " + xyz(host.dev.m_20183_()) + " minecraft:fire");
        out = tick(2);
        assertFalse(has(out, "[damage] Dev"), out.toString());
        // A player who joins while this vision is active must be sent to the overworld.
        assertTrue(has(host.run("/join Bob"), "[teleport] Bob minecraft:overworld"));
        host.run("/leave Bob");
        // Up to 450 more ticks in steps of 10, until the player is back.
        for (int i = 0; i < 45 && !has(out, "[teleport] Dev minecraft:overworld"); i++) out.addAll(tick(10));
        int back = indexOf(out, "[teleport] Dev minecraft:overworld 5.5 64 7.5");
        // The kind 4 packet must come before the return to 5.5 64 7.5.
        assertTrue(back > 0 && indexOf(out, "ScarePacket kind=4") < back && indexOf(out, "ScarePacket kind=4") >= 0,
                out.toString());
        assertTrue(host.dev.m_21023_(MobEffects.f_216964_), "darkness on arrival");
        assertFalse(host.dev.m_21023_(MobEffects.f_19597_), "the slowness is lifted");
    }

    @Test
    void onlyHisTargetSeesHim() {
        TallowManEntity mine = summon("vision");
        lookAt(0.5, 0.5, mine);
        // For his own target, he shows up in /frame.
        assertTrue(has(host.run("/frame"), "[frame] entity #" + mine.m_19879_() + " "));
        mine.m_146870_();
        host.run("/join Eve");
        try {
            // Summoned for the other player, he must not show up in this player's frame even when
            // looked at.
            host.run("/as Eve /tallowman summon vision");
            TallowManEntity hers = man();
            assertNotNull(hers);
            lookAt(0.5, 0.5, hers);
            assertFalse(has(host.run("/frame"), "[frame] entity #" + hers.m_19879_() + " "), "personal haunting");
        } finally {
            host.run("/leave Eve");
        }
    }

    @Test
    void summonedByTheGameCommandHeStalksTheNearestPlayer() {
        List<String> out = host.run("/summon tallowman:tallow_man 8.5 64 -12.5");
        TallowManEntity m = man();
        assertNotNull(m, out.toString());
        assertTrue(has(out, "[spawn] tallowman:tallow_man #" + m.m_19879_() + " @ 8.5 64 -12.5"), out.toString());
        assertTrue(has(out, "[chat] Summoned new Tallow Man"), out.toString());
        tick(1);
        // After one tick he is in STALK mode and targets the only player present.
        assertEquals(TallowManEntity.Mode.STALK, m.getMode());
        assertEquals(host.dev.m_20148_(), m.getTargetId());
        // An unknown id gives the command's own error and spawns nothing.
        assertEquals(List.of("[error] Unknown entity 'minecraft:nothing'"), host.run("/summon minecraft:nothing 0 64 0"));
    }
}
