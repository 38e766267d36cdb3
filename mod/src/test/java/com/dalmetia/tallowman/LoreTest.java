/*
 * Checks the lore books and the journal loot, decals and the candle pile placed by hand, the wick
 * detector, and Mira and Aldous, all through one Host started once in a temporary directory. There
 * is no reset before each test; each one clears the inventory or the mobs it depends on with
 * clearInventory or clearMobs. Most checks compare or count output lines such as "[item] +1 …",
 * "[block] x y z old -> new", "[actionbar] …" or "[gone] … #id". The loot modifier test instead
 * decodes JournalLootModifier from JSON and applies it directly to a LootContext.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.lore.JournalLootModifier;
import com.google.gson.JsonParser;

import host.Host;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The lore books, the journal loot, the blocks placed by hand, the wick detector, Mira and Aldous. */
class LoreTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        // Started once; state left by one test can reach the next.
        host = Host.start(dir);
    }

    static long count(List<String> out, String part) {
        // Counts the lines that contain the part anywhere.
        return out.stream().filter(l -> l.contains(part)).count();
    }

    static void clearInventory() {
        // Only the main items list is emptied; the offhand is untouched.
        host.dev.m_150109_().items.replaceAll(s -> ItemStack.f_41583_);
    }

    // --- lore ---

    @Test
    void loreGivesEachDocumentAndJournalOnePage() {
        clearInventory();
        // Each row is the lore kind, its number of pages, and the title prefix each page must
        // carry.
        String[][] kinds = {{"journal", "24", "Journal of Aldous Wren"}, {"mira", "6", "Mira's Diary"},
                {"hale", "6", "Field Notebook"}, {"log", "4", "server_log_201.txt"}, {"rules", "1", "RULES FOR SEED 201"}};
        for (String[] k : kinds) {
            clearInventory();
            List<String> out = host.run("/tallowman lore " + k[0]);
            // One item line per page, so for the journal 24 lines must start its title.
            assertEquals(Long.parseLong(k[1]), count(out, "[item] +1 minecraft:written_book \"" + k[2]), out.toString());
        }
        clearInventory();
        // One page alone, with its number and the total in the title.
        assertEquals(List.of("[item] +1 minecraft:written_book \"Journal of Aldous Wren (7/24)\""),
                host.run("/tallowman journal 7"));
        // Page numbers run from 1 to 24; 0 and 25 are refused.
        assertTrue(host.run("/tallowman journal 0").get(0).startsWith("[error]"));
        assertTrue(host.run("/tallowman journal 25").get(0).startsWith("[error]"));
        // After the clear, slot 0 holds page 7, since the refused calls gave nothing.
        ItemStack page = host.dev.m_150109_().items.get(0);
        assertEquals("Aldous Wren", page.m_41783_().m_128461_("author"));
    }

    @Test
    void withAFullInventoryTheRestDropAtDevsFeet() {
        Inventory inv = host.dev.m_150109_();
        // Every slot is filled with a full stack of 64 Items.f_42500_.
        for (int i = 0; i < inv.items.size(); i++) inv.items.set(i, new ItemStack(Items.f_42500_, 64));
        // Only slots 30 and 31 are left free.
        inv.items.set(30, ItemStack.f_41583_);
        inv.items.set(31, ItemStack.f_41583_);
        int before = host.dev.m_9236_().entityList().size();
        host.run("/tallowman lore mira");
        // The diary has 6 pages: 2 fit into the free slots and 4 fall as item entities, raising
        // the count by 4.
        assertEquals(before + 4, host.dev.m_9236_().entityList().size());
        // Pages fill the free slots in order, so slot 31 holds page 2.
        assertTrue(inv.items.get(31).m_41783_().m_128461_("title").startsWith("Mira's Diary (2/6)"));
        clearInventory();
    }

    // --- journal loot ---

    @Test
    void lootOfAListedTableSometimesAddsABookAndAnUnlistedOneNever() {
        clearInventory();
        int books = 0;
        for (int i = 0; i < 200; i++) {
            books += count(host.run("/loot minecraft:chests/simple_dungeon"), "minecraft:written_book");
        }
        // At a 0.25 chance about 50 of 200 rolls are expected; the wide bounds absorb chance.
        assertTrue(books > 20 && books < 90, "books in 200 rolls at 0.25: " + books);
        for (int i = 0; i < 100; i++) {
            clearInventory();
            List<String> out = host.run("/loot minecraft:entities/zombie");
            // The zombie table isn't listed, so the output is only its rotten flesh and the give
            // line.
            assertEquals(List.of("[item] +1 minecraft:rotten_flesh \"Rotten Flesh\"", "[chat] Gave 1 stack(s) to Dev"), out);
        }
        // A name given without a namespace is reported under minecraft.
        assertEquals(List.of("[error] Unknown loot table: minecraft:chests/nowhere"), host.run("/loot chests/nowhere"));
    }

    @Test
    void theModifierFollowsItsChanceAndTableFilter() {
        ResourceLocation dungeon = new ResourceLocation("minecraft:chests/simple_dungeon");
        var always = JournalLootModifier.CODEC.get().decode(JsonParser.parseString(
                "{\"conditions\":[],\"chance\":1.0,\"tables\":[\"minecraft:chests/simple_dungeon\"]}"));
        var never = JournalLootModifier.CODEC.get().decode(JsonParser.parseString(
                "{\"conditions\":[],\"chance\":0.0,\"tables\":[\"minecraft:chests/simple_dungeon\"]}"));
        // Seed 7 makes the rolls repeat from run to run.
        RandomSource rng = RandomSource.create(7);
        for (int i = 0; i < 50; i++) {
            // A chance of 1.0 on the listed table always adds the book, as the first item of an
            // empty list.
            List<ItemStack> got = always.apply(new ObjectArrayList<>(), new LootContext(dungeon, rng));
            assertTrue(got.get(0).m_150930_(Items.f_42615_), got.toString());
            assertEquals(0, never.apply(new ObjectArrayList<>(), new LootContext(dungeon, rng)).size());
            assertEquals(0, always.apply(new ObjectArrayList<>(),
                    new LootContext(new ResourceLocation("minecraft:chests/spawn_bonus_chest"), rng)).size());
        }
    }

    // --- blocks placed by hand ---

    /** Gives one item into the emptied hotbar's first slot, turns Dev to (yaw, pitch) at x 0.5 z 0.5, and uses it. */
    static List<String> placeWith(String item, double x, float pitch) {
        // The yaw is always 0, facing south; only x and the pitch vary.
        clearInventory();
        host.run("/select 0");
        host.run("/give " + item);
        // Pitch 90 looks straight down at Dev's own floor block; smaller pitches reach further
        // south.
        host.run("/tp " + x + " 64 0.5 0 " + pitch);
        return host.run("/use");
    }

    @Test
    void decalsAndThePileArePlacedByHandAndDecalsDropWhenTheirSupportGoes() {
        // From x 0.5 looking down, the drip goes on the block where Dev stands, 0 64 0.
        assertEquals(List.of("[block] 0 64 0 minecraft:air -> tallowman:tallow_drip"), placeWith("tallowman:tallow_drip", 0.5, 90));
        assertEquals(List.of("[block] 2 64 0 minecraft:air -> tallowman:blood_puddle"), placeWith("tallowman:blood_puddle", 2.5, 90));
        assertTrue(host.dev.m_150109_().items.get(0).m_41619_(), "the item is used up");
        // Two stacked stone blocks give the wall that the smear and the note attach to.
        host.run("/setblock 6 64 3 stone");
        host.run("/setblock 6 65 3 stone");
        // Pitch 30 hits the lower stone's north face, so the smear goes at 6 64 2 facing north.
        assertEquals(List.of("[block] 6 64 2 minecraft:air -> tallowman:blood_smear[facing=north]"), placeWith("tallowman:blood_smear", 6.5, 30));
        // Looking level hits the upper stone, one block higher.
        assertEquals(List.of("[block] 6 65 2 minecraft:air -> tallowman:wax_note[facing=north]"), placeWith("tallowman:wax_note", 6.5, 0));
        // a wall decal against the floor, or a floor decal on a decal, is refused and kept
        assertEquals(List.of(), placeWith("tallowman:blood_smear", 8.5, 90));
        // The drip from above is still at 0 64 0, so a second one is refused and the item stays in
        // the hand.
        assertEquals(List.of(), placeWith("tallowman:tallow_drip", 0.5, 90));
        assertEquals(1, host.dev.m_150109_().items.get(0).m_41613_());
        // the pile (which collides) is not placed where Dev stands; in front of him it gives light 10
        assertEquals(List.of(), placeWith("tallowman:candle_pile", 10.5, 90));
        // Pitch 60 reaches one block ahead, to z 1.
        assertEquals(List.of("[block] 10 64 1 minecraft:air -> tallowman:candle_pile"), placeWith("tallowman:candle_pile", 10.5, 60));
        var level = host.dev.m_9236_();
        assertEquals(10, level.m_45517_(LightLayer.BLOCK, new BlockPos(10, 64, 1)));
        // (11, 65, 1) is two steps from the pile, so block light falls from 10 to 8.
        assertEquals(8, level.m_45517_(LightLayer.BLOCK, new BlockPos(11, 65, 1)));
        // support: only the block a decal rests on counts
        List<String> side = host.run("/setblock 1 63 0 air");
        // Removing the block beside the drip's support changes only that block; the drip stays.
        assertEquals(1, count(side, "[block]"), side.toString());
        List<String> under = host.run("/setblock 0 63 0 air");
        assertTrue(under.contains("[block] 0 64 0 tallowman:tallow_drip -> minecraft:air"), under.toString());
        assertTrue(host.run("/setblock 6 64 3 air").contains("[block] 6 64 2 tallowman:blood_smear[facing=north] -> minecraft:air"));
    }

    // --- the wick detector ---

    static String detector(List<String> out) {
        // Takes the last flame line in the output; with none, the whole output goes into the
        // failure text.
        return out.stream().filter(l -> l.startsWith("[actionbar] The flame")).reduce((a, b) -> b).orElse("none: " + out);
    }

    @Test
    void theDetectorShowsHowAndWhereTheNearestOneLeans() {
        clearInventory();
        host.run("/select 0");
        host.run("/give tallowman:wick_detector");
        // Yaw 0 faces south, toward +z.
        host.run("/tp 0.5 64 0.5 0 0");
        assertEquals("[actionbar] The flame is still.", detector(host.run("/tick 10")));
        var level = host.dev.m_284548_();
        // a still one 30 blocks south (ahead), then nearer ones; 64 blocks away or more it is not felt
        var far = TallowManEntity.spawnFor(level, host.dev,
                TallowManEntity.Mode.VISION, new Vec3(0.5, 64, 30.5));
        assertEquals("[actionbar] The flame leans ahead of you.", detector(host.run("/tick 10")));
        host.run("/tp 0.5 64 0.5 180 0");
        assertEquals("[actionbar] The flame leans behind you.", detector(host.run("/tick 10")));
        // Yaw 90 faces west, which puts the south on Dev's left.
        host.run("/tp 0.5 64 0.5 90 0");
        assertEquals("[actionbar] The flame leans to your left.", detector(host.run("/tick 10")));
        // Yaw -90 faces east, which puts the south on Dev's right.
        host.run("/tp 0.5 64 0.5 -90 0");
        assertEquals("[actionbar] The flame leans to your right.", detector(host.run("/tick 10")));
        // 64.1 blocks away, just past the 64 at which it is felt.
        far.m_6021_(0.5, 64, 64.6);
        assertEquals("[actionbar] The flame is still.", detector(host.run("/tick 10")));
        // Dev still faces east; 20 blocks south it pulls harder.
        far.m_6021_(0.5, 64, 20.5);
        assertEquals("[actionbar] The flame leans hard to your right.", detector(host.run("/tick 10")));
        // 6 blocks east, straight ahead of the east-facing Dev and nearer than the far one, so
        // this one is reported.
        var near = TallowManEntity.spawnFor(level, host.dev,
                TallowManEntity.Mode.VISION, new Vec3(6.5, 64, 0.5));
        assertEquals("[actionbar] The flame is pulled flat ahead of you.", detector(host.run("/tick 10")));
        // in the offhand it works too; held in neither hand it says nothing
        Inventory inv = host.dev.m_150109_();
        // The detector moves to the offhand and the hotbar slot is emptied.
        inv.offhand.set(0, inv.items.get(0));
        inv.items.set(0, ItemStack.f_41583_);
        // Slot 4 is empty, so the detector is held only in the offhand.
        host.run("/select 4");
        assertEquals("[actionbar] The flame is pulled flat ahead of you.", detector(host.run("/tick 10")));
        // Slot 2 isn't selected, so the detector is now held in neither hand.
        inv.items.set(2, inv.offhand.get(0));
        inv.offhand.set(0, ItemStack.f_41583_);
        assertEquals(0, count(host.run("/tick 10"), "[actionbar]"));
        far.m_146870_();
        near.m_146870_();
        clearInventory();
    }

    // --- Mira and Aldous ---

    @SuppressWarnings("unchecked")
    static <T extends Entity> T summoned(String what, Class<T> type) {
        host.run("/tallowman summon " + what);
        // Takes the last entity of that type in the list, the one the summon just added; the cast
        // is sound because of the isInstance filter.
        return (T) host.dev.m_9236_().entityList().stream().filter(type::isInstance).reduce((a, b) -> b).orElseThrow();
    }

    /** Puts Dev {@code away} blocks from the entity, on the line from it to him, facing it. */
    static void faceFrom(Entity e, double away) {
        Vec3 at = e.m_20182_(), dev = host.dev.m_20182_();
        // dx and dz point from the entity toward Dev, and len is their horizontal length.
        double dx = dev.f_82479_ - at.f_82479_, dz = dev.f_82481_ - at.f_82481_, len = Math.sqrt(dx * dx + dz * dz);
        // Facing the entity means facing (-dx, -dz). For Dev 10 blocks north of it, dz is -10, and
        // atan2(10, 0) is 90, which minus 90 gives yaw 0, south.
        float yaw = (float) Math.toDegrees(Math.atan2(-dz, -dx)) - 90f;
        // Dev is put away blocks from the entity on the same line, pitched 10 degrees down.
        host.run("/tp " + (at.f_82479_ + dx / len * away) + " 64 " + (at.f_82481_ + dz / len * away) + " " + yaw + " 10");
    }

    static void clearMobs() {
        // Iterates over a copy because m_146870_ is called inside the loop; Player instances are
        // kept.
        for (Entity e : List.copyOf(host.dev.m_9236_().entityList())) {
            if (!(e instanceof Player)) e.m_146870_();
        }
        host.run("/tp 0.5 64 0.5 0 0");
        host.run("/weather clear");
        host.run("/time set day");
    }

    @Test
    void miraBeckonsRunsAndAfterThreeLuresSpringsTheTrap() {
        clearMobs();
        MiraEntity mira = summoned("mira", MiraEntity.class);
        double d = mira.m_20270_(host.dev);
        // She appears 8 to 12.8 blocks away, with a little slack at both ends.
        assertTrue(d >= 7.9 && d <= 12.8, "distance " + d);
        Vec3 start = mira.m_20182_();
        host.run("/tick 40");
        assertEquals(start, mira.m_20182_(), "she stands and beckons");
        List<String> all = new ArrayList<>();
        for (int lure = 0; lure < 3; lure++) {
            // At 5 blocks, Dev comes close enough to set her off.
            faceFrom(mira, 5);
            List<String> out = host.run("/tick 1");
            // Each lure is 140 ticks: 1 at 5 blocks, then 139 at 30 blocks.
            faceFrom(mira, 30); // back out of reach while she runs: one approach, one lure
            out.addAll(host.run("/tick 139"));
            all.addAll(out);
            assertTrue(count(out, "[sound] tallowman:giggle") >= 1, out.toString());
        }
        assertEquals(1, count(all, "[chat] you followed me"), all.toString());
        // After three lures the trap springs exactly once: one message and one tallow man.
        assertEquals(1, count(all, "[spawn] tallowman:tallow_man"), all.toString());
        // She is gone already, or goes within 40 more ticks.
        assertTrue(mira.m_213877_() || count(host.run("/tick 40"), "[gone] tallowman:mira") == 1);
        clearMobs();
    }

    @Test
    void miraMeltsWhenHitFlashedInWaterOrRainAndAfterNinetySeconds() {
        clearMobs();
        MiraEntity hit = summoned("mira", MiraEntity.class);
        faceFrom(hit, 2);
        host.run("/attack");
        List<String> out = host.run("/tick 40");
        assertTrue(out.contains("[gone] tallowman:mira #" + hit.m_19879_()), out.toString());
        // Melting leaves exactly one drip.
        assertTrue(count(out, "-> tallowman:tallow_drip") == 1, "she leaves a drop of wax: " + out);
        clearMobs();
        MiraEntity flashed = summoned("mira", MiraEntity.class);
        // Calls flashed() directly, with no attack.
        flashed.flashed();
        assertTrue(host.run("/tick 40").contains("[gone] tallowman:mira #" + flashed.m_19879_()));
        MiraEntity wet = summoned("mira", MiraEntity.class);
        BlockPos feet = wet.m_20183_();
        // Water fills the block at her feet.
        host.run("/setblock " + feet.m_123341_() + " " + feet.m_123342_() + " " + feet.m_123343_() + " minecraft:water");
        assertTrue(host.run("/tick 40").contains("[gone] tallowman:mira #" + wet.m_19879_()));
        // The water is removed so it doesn't touch later summons.
        host.run("/setblock " + feet.m_123341_() + " " + feet.m_123342_() + " " + feet.m_123343_() + " minecraft:air");
        clearMobs();
        MiraEntity rained = summoned("mira", MiraEntity.class);
        host.run("/weather rain");
        assertTrue(host.run("/tick 40").contains("[gone] tallowman:mira #" + rained.m_19879_()));
        clearMobs();
        MiraEntity waiting = summoned("mira", MiraEntity.class);
        // 1790 ticks is 89.5 seconds.
        host.run("/tick 1790");
        assertTrue(!waiting.m_213877_(), "still there at 89.5 s");
        // 60 more ticks reach 92.5 seconds, past the 90.
        assertTrue(host.run("/tick 60").contains("[gone] tallowman:mira #" + waiting.m_19879_()));
        clearMobs();
    }

    @Test
    void aldousComesOnlyUnwatchedGivesOneCandleAndLeaves() {
        clearMobs();
        // Time 14000 is night.
        host.run("/time set 14000");
        AldousEntity aldous = summoned("aldous", AldousEntity.class);
        double d = aldous.m_20270_(host.dev);
        assertTrue(d >= 7.9 && d <= 12.8, "distance " + d);
        // The same distance as now, so Dev only turns to face him.
        faceFrom(aldous, d);
        host.run("/tick 60");
        // Within 0.01 of where he stood over 60 ticks.
        assertEquals(d, aldous.m_20270_(host.dev), 0.01, "watched, he stands");
        Vec3 dev = host.dev.m_20182_();
        // The same spot, with the yaw turned 180 degrees, looking away.
        host.run("/tp " + dev.f_82479_ + " 64 " + dev.f_82481_ + " " + (host.dev.m_146908_() + 180f) + " 0");
        host.run("/tick 60");
        // In 60 unwatched ticks he closes more than 2 blocks.
        assertTrue(aldous.m_20270_(host.dev) < d - 2, "unwatched, he comes: " + aldous.m_20270_(host.dev));
        clearInventory();
        faceFrom(aldous, 2);
        List<String> first = host.run("/use");
        assertEquals(1, count(first, "[item] +1 tallowman:chandler_candle"), first.toString());
        assertEquals(1, count(first, "[chat] <Aldous_Wren> "), first.toString());
        // A second use gets only the refusal line in chat.
        assertEquals(List.of("[chat] <Aldous_Wren> One per soul."), host.run("/use").stream().filter(l -> l.startsWith("[chat]")).toList());
        // ten seconds after the candle he leaves
        assertTrue(host.run("/tick 220").contains("[gone] tallowman:aldous #" + aldous.m_19879_()));
        clearMobs();
    }

    @Test
    void aldousHitSaysRudeAndAddsANightAndLeavesAfterTwoMinutesOrByDay() {
        clearMobs();
        host.run("/time set 14000");
        AldousEntity hit = summoned("aldous", AldousEntity.class);
        // The night count before the hit, which it should raise by one.
        int nights = HauntManager.nights(host.dev);
        faceFrom(hit, 2);
        List<String> out = host.run("/attack");
        assertTrue(out.contains("[chat] <Aldous_Wren> ...rude."), out.toString());
        assertEquals(nights + 1, HauntManager.nights(host.dev));
        assertTrue(hit.m_213877_());
        AldousEntity old = summoned("aldous", AldousEntity.class);
        host.run("/tp 0.5 64 0.5 0 0");
        // 2390 ticks is 119.5 seconds, short of two minutes.
        host.run("/tick 2390");
        assertTrue(!old.m_213877_(), "still there before two minutes");
        // 20 more ticks reach 120.5 seconds.
        assertTrue(host.run("/tick 20").contains("[gone] tallowman:aldous #" + old.m_19879_()));
        AldousEntity byDay = summoned("aldous", AldousEntity.class);
        host.run("/time set day");
        // Within 2 ticks of daytime he is gone.
        assertTrue(host.run("/tick 2").contains("[gone] tallowman:aldous #" + byDay.m_19879_()));
        clearMobs();
    }
}
