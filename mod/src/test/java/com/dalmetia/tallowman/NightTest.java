/*
 * Runs the night haunting with the default config on one shared server and drives it with commands
 * whose printed lines are matched by substring: packets, sounds, chat, items, advancements and
 * block changes written as "pos old -> new". reset clears non-player entities, the haunt data and
 * a field around the origin before every test, so no test depends on what ran before it. until
 * repeats a command until a predicate accepts everything gathered so far, and calls home after
 * each run so the player is back in the overworld. The other helpers read the status line, the
 * Tallow Men nearby and advancement progress.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.Rules;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The night haunting with the default config: the clock, the events, the rules, the notes, sleep and death. */
class NightTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerLevel world;

    @BeforeAll
    static void start() {
        host = Host.start(dir);
        // The overworld is cached once; home compares the player's level against it.
        world = host.server.m_129783_();
        // The first 20 ticks run before any test, so the start-up lines have already passed.
        run("/tick 20");
    }

    /** Each job starts clean: no haunt data, no one about, an empty field, Dev alive at the origin. */
    @BeforeEach
    void reset() {
        // Loops over a copy so the world's list can change while each non-player entity is
        // cleared.
        for (Entity e : new ArrayList<>(world.entityList())) {
            if (!(e instanceof Player)) e.m_146870_();
        }
        if (!host.dev.m_6084_()) run("/kill");
        // home runs before the data is dropped, so a test that ended inside a vision is back in
        // the overworld first.
        home();
        host.dev.getPersistentData().m_128473_("tallowman");
        // Both the tag stored on the player and the manager's entry for the player's id are
        // cleared, so the next read starts from fresh haunt data.
        HauntManager.forget(host.dev.m_20148_());
        // Survival at time 1000 keeps setup out of the night, and the fill removes anything
        // earlier tests built within -12..12.
        run("/fill -12 64 -12 12 68 12 minecraft:air", "/gamemode survival", "/time set 1000", "/tp 0.5 64 0.5 0 0");
    }

    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    static boolean has(List<String> out, String part) {
        // Substring match, so a part such as "8 torches" is found anywhere in a line.
        return out.stream().anyMatch(l -> l.contains(part));
    }

    /** Runs the line until done with what it printed, at most max times. */
    static List<String> until(String line, int max, Predicate<List<String>> done) {
        List<String> all = new ArrayList<>();
        // The predicate is tested before each run, so the output gathers across runs, a wanted
        // line from any run counts, and max caps the number of runs.
        for (int i = 0; i < max && !done.test(all); i++) {
            all.addAll(run(line));
            home();
        }
        return all;
    }

    /** Back from a vision (from stage 3 on) to the overworld, where nights count. */
    static void home() {
        // Only when the player is in another level is the player moved to 0.5 64 0.5 in the
        // overworld.
        if (host.dev.m_9236_() != world) host.dev.m_8999_(world, 0.5, 64, 0.5, 0, 0);
        // The "vision" entry is also dropped even when no move was needed.
        HauntManager.data(host.dev).m_128473_("vision");
    }

    /** A stone room (inside -5..5, 64..66) with a door in the south wall, 6 blocks in front of Dev. */
    static void room() {
        run("/fill -6 64 -6 6 67 6 minecraft:stone", "/fill -5 64 -5 5 66 5 minecraft:air",
                "/setblock 0 64 6 minecraft:oak_door[half=lower]", "/setblock 0 65 6 minecraft:oak_door[half=upper]");
    }

    static String status() {
        // The first line printed is the Tallow Man gauge, which holds the nights and the stage.
        return run("/tallowman status").get(0);
    }

    static List<TallowManEntity> tallowMen() {
        // Lists every TallowManEntity that the world finds in a box built around the player.
        return world.m_45976_(TallowManEntity.class, host.dev.m_20191_().m_82400_(128));
    }

    static boolean done(String id) {
        // The id is looked up under the tallowman namespace, so done("stage_4") checks
        // tallowman:stage_4.
        var adv = host.server.m_129889_().m_136041_(new net.minecraft.resources.ResourceLocation("tallowman", id));
        return host.dev.m_8960_().m_135996_(adv).m_8193_();
    }

    @Test
    void nightsAndDaysAreCountedByTheClockWithTitleCardsAndTheRulesBook() {
        run("/tick 20");
        // 12990 plus 40 ticks crosses 13000, the dusk that counts as night 1.
        List<String> dusk = run("/time set 12990", "/tick 40");
        assertTrue(dusk.contains("[packet] ScarePacket kind=12 data=16")); // night 1, stage 1
        assertTrue(status().contains("Nights survived: 1  |  Stage 1: Whispers"));
        // 25000 is 1000 ticks into day 1, the morning after the first night, which the status
        // shows as Day 2.
        List<String> dawn = run("/time set 25000", "/tick 40");
        List.of("[packet] ScarePacket kind=12 data=2", "[chat] Something was nailed to your door in the night. The nails are wax.",
                "[item] +1 minecraft:written_book \"RULES FOR SEED 201\"", "[advancement] tallowman:first_night",
                "[advancement] tallowman:the_rules").forEach(w -> assertTrue(has(dawn, w), w)); // day 2, the rules book
        assertTrue(run("/tallowman status").get(1).contains("Day 2"));
        // 26000 is later on that same morning, so a second nailing would be a repeat.
        assertFalse(has(run("/time set 26000", "/tick 40"), "nailed"), "the rules come once");
    }

    @Test
    void theStageRisesAtTheConfiguredNightsWithItsOpeningAndAdvancements() {
        // Indexed by night number, with slot 0 unused: stage 1 on night 1, stage 2 on nights 2 and
        // 3, stage 3 on nights 4 and 5, stage 4 on night 6.
        String[] expected = {"", "Stage 1", "Stage 2", "Stage 2", "Stage 3", "Stage 3", "Stage 4"};
        List<String> all = new ArrayList<>();
        for (int night = 1; night <= 6; night++) {
            // Night n starts at (n - 1) * 24000 + 13000; for example, night 3 gives 61000.
            List<String> out = run("/time set " + ((night - 1) * 24000L + 13000), "/tick 40");
            all.addAll(out);
            assertTrue(status().contains("Nights survived: " + night + "  |  " + expected[night]), night + ": " + status());
            if (night == 2) { // the stage 2 opening: a sighting or a note
                assertTrue(has(out, "[spawn] tallowman:tallow_man") || has(out, "tallowman:wax_note"), out.toString());
                // Jumps to 49000, the morning after night 2, to collect the note's book; the next
                // night, at 61000, is still ahead of it.
                List<String> morning = run("/time set " + (2 * 24000L + 1000), "/tick 40");
                assertTrue(has(morning, "[item] +1 minecraft:written_book \"A Note in Wax\""), morning.toString());
            }
            // Men and any vision are cleared, so nothing from one night carries into the next.
            for (TallowManEntity t : tallowMen()) t.m_146870_();
            home();
        }
        assertTrue(done("stage_4"));
        assertTrue(has(all, "[chat] ready or not"), "the stage 4 opening is the hunt");
    }

    @Test
    void nightEventsAtStageOneSnuffKnockWhisperAndStepBehind() {
        // Inside the room the player faces south, so the torch at z -4 and the candle are behind
        // the player, the torch at z 4 is in view, and the door is in the south wall.
        room();
        run("/setblock 0 64 -4 minecraft:torch", "/setblock 0 64 4 minecraft:torch",
                "/setblock -3 64 -4 minecraft:candle[lit=true]", "/time set 13000");
        List<String> want = List.of("0 64 -4 minecraft:torch -> minecraft:air", "0 64 -4 minecraft:air -> tallowman:tallow_drip",
                "-3 64 -4 minecraft:candle[lit=true] -> minecraft:candle[lit=false]", "[sound] tallowman:knock @ 0.5 64.5 6.5",
                "[sound] tallowman:whisper", "[sound] tallowman:footsteps", "[chat] Something happened.");
        // The event command runs up to 300 times, until every wanted line has been seen at least
        // once.
        List<String> out = until("/tallowman event", 300, o -> want.stream().allMatch(w -> has(o, w)));
        want.forEach(w -> assertTrue(has(out, w), w));
        assertFalse(has(out, "0 64 4 minecraft:torch ->"), "the torch in view is never touched");
        Matcher steps = Pattern.compile("\\[sound] tallowman:footsteps @ \\S+ \\S+ (\\S+)").matcher(String.join("\n", out));
        assertTrue(steps.find());
        double z = Double.parseDouble(steps.group(1));
        // The player is at z 0.5 facing south, so 5 to 8 blocks behind is z -4.5 to -7.5, and the
        // bounds leave some slack on each side.
        assertTrue(z <= -4.4 && z >= -8.6, "footsteps 5-8 blocks behind Dev: " + z);
    }

    @Test
    void atStageThreeASignABlackoutAndTheHomeVisit() {
        // The bed is placed and slept in 60 blocks east, then the player goes back to the origin,
        // away from that bed.
        run("/setblock 60 64 0 minecraft:red_bed", "/tp 60.5 64 1.5", "/sleep", "/tp 0.5 64 0.5 0 0");
        room();
        run("/tallowman stage 3", "/time set 37000"); // on day 0 he never visits: "once a day" counts from day 0
        List<String> want = List.of("minecraft:air -> minecraft:oak_sign", "sign front:", "[chat] you weren't home",
                "-> tallowman:candle_pile", "[sound] tallowman:breath @ 0.5 64.5 -1.5"); // the last: a blackout begins
        List<String> out = until("/tallowman event", 600, o -> {
            // Each check puts both lanterns back and resets where the player stands and looks, so
            // there are lights to put out and the view stays the same.
            run("/setblock 4 64 -4 minecraft:lantern", "/setblock -4 64 -4 minecraft:lantern", "/tp 0.5 64 0.5 0 0");
            return want.stream().allMatch(w -> has(o, w));
        });
        want.forEach(w -> assertTrue(has(out, w), w));
        // Once the breath sound has been heard, 60 more ticks must carry the scare packet.
        List<String> dark = run("/tick 60");
        assertTrue(has(dark, "[packet] ScarePacket kind=1"), dark.toString());
        // The lantern at 4 64 -4 must have become a tallow drip.
        assertEquals("tallowman:tallow_drip", world.m_8055_(new net.minecraft.core.BlockPos(4, 64, -4)).toString(), "lights out");
    }

    @Test
    void eventsWaitOutTheirCooldownAndHoldOffInTheLullAfterAHunt() {
        run("/time set 13000");
        // Any sound from the mod counts as an event.
        Predicate<String> event = l -> l.startsWith("[sound] tallowman:");
        // The windows add up: 100, then 600, then 800 ticks, so the second event must land between
        // tick 700 and tick 1500 of the night.
        assertTrue(run("/tick 100").stream().anyMatch(event), "the first event of the night comes at once");
        assertFalse(run("/tick 600").stream().anyMatch(event), "then at least 35 quiet seconds at stage 1");
        assertTrue(run("/tick 800").stream().anyMatch(event), "and at most 70");
        // The haunt tag is cleared so that stage 4 starts from fresh data.
        host.dev.getPersistentData().m_128473_("tallowman");
        // 37000 is the next night, where stage 4 begins with the hunt.
        List<String> hunt = run("/tallowman stage 4", "/time set 37000", "/tick 60");
        assertTrue(has(hunt, "[chat] ready or not"), hunt.toString());
        for (TallowManEntity t : tallowMen()) t.m_146870_();
        // The men are removed first, so a quiet stretch of 1150 ticks shows the lull rather than a
        // man who is still around.
        List<String> lull = run("/tick 1150");
        assertFalse(lull.stream().anyMatch(event.or(l -> l.contains("ready or not"))), lull.toString());
    }

    @Test
    void theDoorRuleOnlyAfterAKnockAtNight() {
        // The door stands 12 blocks south and the knock comes by day; the player then stands 2.5
        // blocks in front of the door, facing it.
        run("/tick 20", "/setblock 0 64 12 minecraft:oak_door[half=lower]", "/setblock 0 65 12 minecraft:oak_door[half=upper]",
                "/tallowman stage 2", "/tallowman knock", "/tp 0.5 64 9.5 0 0");
        // Use, wait 10 ticks, use again: the door must open like a plain door.
        List<String> byDay = run("/use", "/tick 10", "/use");
        assertTrue(has(byDay, "half=lower,open=true") && !has(byDay, "who_is_there"), "opens; a knock by day is no rule");
        // After the night starts, any men spawned are cleared, so only the one the door rule
        // brings is checked.
        run("/tp 0.5 64 0.5 0 0", "/time set 13000", "/tick 40");
        for (TallowManEntity t : tallowMen()) t.m_146870_();
        run("/tallowman knock", "/tp 0.5 64 9.5 0 0");
        List<String> out = run("/use", "/tick 10");
        assertTrue(has(out, "[advancement] tallowman:who_is_there"), out.toString());
        // The door is at z 12, so "just past" means z between 12 and 14.5 and within a block of
        // its centre, x 0.5.
        assertTrue(tallowMen().stream().anyMatch(t -> t.m_20189_() > 12 && t.m_20189_() < 14.5
                && Math.abs(t.m_20185_() - 0.5) < 1), "he is just past the door");
    }

    @Test
    void theNameRuleAnswersAChatInTheWindowOnly() {
        run("/tick 20");
        assertTrue(has(run("/tallowman callname"), "ev"));
        // 610 ticks is just past 600, which is 30 s at 20 ticks a second.
        List<String> late = run("/tick 610", "hello?", "/tick 80");
        assertFalse(has(late, "found you.") || has(late, "there you are."), "after 30 s the call is over");
        // A new call, with only 20 ticks before the chat line, keeps the answer inside the window.
        run("/tallowman callname", "/tick 20");
        List<String> out = run("who's there?", "/tick 80");
        assertTrue(has(out, "[chat] found you.") || has(out, "[chat] there you are."), out.toString());
        assertTrue(has(out, "[advancement] tallowman:you_answered"));
    }

    @Test
    void torchesDevPlacesAreCountedAndWhispered() {
        run("/give minecraft:torch 8");
        for (int i = 0; i < 8; i++) {
            // Pitch 90 looks straight down, so each torch lands on the ground at the player's
            // feet; for example, i = 3 gives 3 64 0.
            assertTrue(has(run("/tp " + (i + 0.5) + " 64 0.5 0 90", "/use"), "[block] " + i + " 64 0 minecraft:air -> minecraft:torch"));
        }
        assertEquals(8, Rules.torchesPlaced(host.dev));
        run("/tp 0.5 64 0.5 0 0", "/time set 13000");
        // The count is accepted in any of three wordings.
        Predicate<List<String>> counted = o -> has(o, "8 torches") || has(o, "8 lights") || has(o, "torch. 9.");
        assertTrue(counted.test(until("/tallowman event", 4000, counted)), "the count is whispered");
    }

    @Test
    void aWaxNoteIsReadAndGone() {
        room();
        List<String> placed = run("/tallowman note");
        // Captures the note's block position and the direction it faces.
        Matcher m = Pattern.compile("\\[block] (-?\\d+) (-?\\d+) (-?\\d+) minecraft:air -> tallowman:wax_note\\[facing=(\\w+)]")
                .matcher(String.join("\n", placed));
        assertTrue(m.find(), placed.toString());
        int x = Integer.parseInt(m.group(1)), y = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
        int dx = switch (m.group(4)) { case "east" -> 1; case "west" -> -1; default -> 0; };
        int dz = switch (m.group(4)) { case "south" -> 1; case "north" -> -1; default -> 0; };
        // The player stands two blocks out along the note's facing; for example, facing east gives
        // sx = x + 2.5.
        double sx = x + 0.5 + dx * 2, sz = z + 0.5 + dz * 2;
        // 65.62 is eye height, 1.62 above feet at 64, so (ex, ey, ez) runs from the eye to the
        // centre of the note.
        double ex = x + 0.5 - sx, ey = y + 0.5 - 65.62, ez = z + 0.5 - sz;
        // Yaw 0 faces +z; for a note facing east, ex = -2 and ez = 0, which gives 90, facing west
        // toward the note.
        float yaw = (float) Math.toDegrees(Math.atan2(-ex, ez));
        // A note below eye level gives a negative ey and so a positive pitch, looking down; for y
        // 64, ey = -1.12.
        float pitch = (float) -Math.toDegrees(Math.atan2(ey, Math.hypot(ex, ez)));
        List<String> read = run("/tp " + sx + " 64 " + sz + " " + yaw + " " + pitch, "/use");
        assertTrue(has(read, "[chat] The note is sealed with warm wax. It reads:"), read.toString());
        assertTrue(has(read, x + " " + y + " " + z + " tallowman:wax_note[facing=" + m.group(4) + "] -> minecraft:air"));
        assertTrue(has(read, "[sound] tallowman:whisper"), "its aftermath");
    }

    @Test
    void fakeScreensThenHeStandsInFront() {
        // The same checks run for both screens, expecting kind 6 for fakesave and kind 7 for
        // fakecrash.
        for (String kind : new String[] {"fakesave", "fakecrash"}) {
            List<String> out = run("/tallowman " + kind);
            assertTrue(has(out, "[packet] ScarePacket kind=" + (kind.equals("fakesave") ? 6 : 7)), out.toString());
            // He must not appear in the first 30 ticks, but must appear within the next 40.
            assertFalse(has(run("/tick 30"), "[spawn] tallowman:tallow_man"), "not at once");
            Matcher m = Pattern.compile("\\[spawn] tallowman:tallow_man #\\d+ @ (\\S+) (\\S+) (\\S+)")
                    .matcher(String.join("\n", run("/tick 40")));
            assertTrue(m.find(), "about 3 s later");
            double x = Double.parseDouble(m.group(1)), z = Double.parseDouble(m.group(3));
            // The player faces south, so "in front" means z more than a block past 0.5, within 4
            // blocks.
            assertTrue(z > 1.5 && Math.hypot(x - 0.5, z - 0.5) < 4, "in front of Dev: " + x + " " + z);
            // Cleared between the two screens, so the second spawn line is a new one.
            for (TallowManEntity t : tallowMen()) t.m_146870_();
        }
    }

    @Test
    void sleepCountsTheNightAndHeMayBeAtTheBedside() {
        // reset cleared every block within -12..12, so no bed is left.
        assertEquals(List.of("[error] There is no bed here"), run("/sleep"));
        run("/setblock 1 64 0 minecraft:red_bed");
        // At time 1000 the bed sets the respawn point but refuses sleep.
        assertEquals(List.of("[chat] Respawn point set", "[actionbar] You can sleep only at night"), run("/sleep"));
        run("/tallowman stage 2");
        int nights = HauntManager.nights(host.dev);
        boolean visited = false;
        // Tries up to 19 nights, each at day * 24000 + 13000, and stops at the first bedside
        // visit.
        for (int day = 1; day < 20 && !visited; day++) {
            run("/time set " + (day * 24000L + 13000));
            for (Entity e : new ArrayList<>(world.entityList())) {
                if (!(e instanceof Player)) e.m_146870_(); // he, or a goatman nearby, would keep Dev awake
            }
            home();
            // Like the "vision" entry in home, "visionDelay" is removed before each sleep.
            HauntManager.data(host.dev).m_128473_("visionDelay");
            run("/sleep");
            assertEquals(++nights, HauntManager.nights(host.dev), "the night slept through counts");
            // The sleep must end on a morning, a whole multiple of 24000.
            assertTrue(world.m_46468_() % 24000 == 0, "morning");
            HauntManager.addNights(host.dev, -1); // stay at stage 2
            // Lowered together with the count, so the next ++nights expects the same value again.
            nights--;
            // A visit counts only if a man in BEDSIDE mode is present after the sleep.
            visited = tallowMen().stream().anyMatch(t -> t.getMode() == TallowManEntity.Mode.BEDSIDE);
        }
        assertTrue(visited, "a bedside visit in the dark room");
    }

    @Test
    void afterDeathByHimTheCandleMessageAndTheHauntingSurvive() {
        ServerPlayer before = host.dev;
        run("/tallowman stage 4", "/time set 13000", "/tick 20");
        // Runs 200-tick stretches, at most 40 of them (8000 ticks), until the player's death line
        // appears.
        List<String> out = until("/tick 200", 40, o -> has(o, "[death] Dev"));
        assertTrue(has(out, "[damage] Dev 1000.0 melted"), "he got Dev");
        // The /kill here brings the respawn, after which host.dev must be a new player object.
        List<String> respawn = run("/kill");
        assertNotSame(before, host.dev);
        assertTrue(has(respawn, "[chat] he lit a candle where you fell. go and see."), respawn.toString());
        // After the respawn the status must read 4 nights and stage 3.
        assertTrue(status().contains("Nights survived: 4  |  Stage 3"), "the haunt data came through the respawn");
        // A second /kill now prints a plain death, not the melted one.
        assertTrue(run("/kill").contains("[death] Dev died"));
    }
}
