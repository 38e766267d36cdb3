/*
 * Runs one server that is clicked past two start prompts, with all three hauntings set to stage 0,
 * and puts each test at midnight in survival at the spawn. The tests cover spawn eggs, the return
 * from The Dark, the animation and head look printed by /frame, and block particles. Here has
 * matches whole lines against regular expressions, so patterns escape the brackets and use .*
 * around the part they check.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.TallowManEntity;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's eggs, its return from The Dark, walk and head look on /frame, and its blocks' particles near Dev. */
class StandInGapsTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir);
        // Both clicks run before the stage commands; setting the three stages to 0 keeps all three
        // hauntings at their lowest stage.
        run("/click I understand. Let me in.", "/click Singleplayer",
                "/tallowman stage 0", "/tallowman goatstage 0", "/tallowman cavestage 0");
    }

    /** Each scene: midnight, Dev in survival at the spawn looking south. */
    @BeforeEach
    void scene() {
        run("/time set midnight", "/gamemode survival", "/tp 0.5 64 0.5 0 0");
    }

    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(host.run(line));
        return out;
    }

    static boolean has(List<String> out, String regex) {
        // String.matches needs the whole line to fit, unlike a substring search.
        return out.stream().anyMatch(l -> l.matches(regex));
    }

    @Test
    void anEggPutsItsCreatureOnTheBlockFaceAndIsUsedUpInSurvival() {
        run("/give tallowman:tallow_man_spawn_egg 2");
        // Pitch 60 looks down at the ground just south, so the creature stands on top of it at 0.5
        // 64 1.5.
        List<String> out = run("/tp 0.5 64 0.5 0 60", "/use"); // the grass south of Dev
        assertTrue(has(out, "\\[spawn\\] tallowman:tallow_man #\\d+ @ 0.5 64 1.5"), out.toString());
        // Two eggs minus one used in survival leaves 1; in creative the count must stay at 1.
        assertEquals(1, host.dev.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
        // Yaw 90 faces west, so this spawn lands at -0.5 64 0.5.
        out = run("/gamemode creative", "/tp 0.5 64 0.5 90 60", "/use"); // the grass west of Dev
        assertTrue(has(out, "\\[spawn\\] tallowman:tallow_man #\\d+ @ -0.5 64 0.5"), out.toString());
        assertEquals(1, host.dev.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
    }

    @Test
    void backFromTheDarkTheHauntingTellsTheClientTheStageAgain() {
        run("/tick 20"); // the stage is told once
        List<String> out = run("/tallowman vision");
        assertTrue(has(out, "\\[teleport\\] Dev tallowman:the_dark .*"), out.toString());
        // Single ticks, at most 440, stopping on the tick that brings the player back, so out
        // holds only that tick's lines.
        for (int i = 0; i < 440 && !has(out, "\\[teleport\\] Dev minecraft:overworld .*"); i++) out = run("/tick 1");
        assertTrue(has(out, "\\[teleport\\] Dev minecraft:overworld .*"), out.toString());
        // The next 20 ticks are added to that tick's lines.
        out.addAll(run("/tick 20")); // within a second of coming back
        assertTrue(has(out, "\\[packet\\] ScarePacket kind=8 data=0"), out.toString());
    }

    @Test
    void aHuntingTallowManDrawsHisWalk() {
        run("/tallowman summon hunt");
        Entity man = host.dev.m_9236_().entityList().stream().filter(e -> e instanceof TallowManEntity).findFirst().orElseThrow();
        // Yaw from atan2(-dx, dz), with yaw 0 facing +z, turns the player toward him.
        double yaw = Math.toDegrees(Math.atan2(-(man.m_20185_() - 0.5), man.m_20189_() - 0.5));
        // One tick lets the hunt move before the frame is drawn.
        List<String> out = run("/tp 0.5 64 0.5 " + yaw + " 0", "/tick 1", "/frame");
        assertTrue(has(out, "\\[frame\\] entity #" + man.m_19879_() + " .* main=animation.tallow_man.walk .*"), out.toString());
    }

    @Test
    void theTallowManLooksUpAtDevOnAPillar() {
        // The player stands on stone at y 66, looking down at 30 degrees; he stands 8 blocks south
        // on the ground, so the head look is taken from below the player.
        List<String> out = run("/setblock 0 66 0 minecraft:stone", "/tp 0.5 67 0.5 0 30",
                "/summon tallowman:tallow_man 0.5 64 8.5", "/tick 10", "/frame");
        assertTrue(has(out, "\\[frame\\] entity #\\d+ .* main=animation.tallow_man.stare .* head_look=-13.4,0.0 .*"), out.toString());
    }

    @Test
    void theCandlePileFlamesAndTheDripDripsNearDev() {
        // The stone is placed at 0 66 0, directly above the drip's block, before the drip is set,
        // and 100 ticks give the particles time to show.
        List<String> out = run("/setblock 1 64 0 tallowman:candle_pile", "/setblock 0 66 0 minecraft:stone",
                "/setblock 0 65 0 tallowman:tallow_drip", "/tick 100");
        assertTrue(has(out, "\\[particle\\] minecraft:small_flame @ 1\\.\\d+ 64\\.\\d+ 0\\.\\d+"), out.toString());
        // The smoke must appear at y 65.1, within the drip's block.
        assertTrue(has(out, "\\[particle\\] minecraft:smoke @ 0\\.\\d+ 65\\.1 0\\.\\d+"), out.toString());
    }
}
