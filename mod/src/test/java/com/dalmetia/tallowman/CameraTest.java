/*
 * Exercises the polaroid camera end to end against one game, started once through Host in a
 * temporary directory. Each test issues chat-style commands and checks the tagged lines each
 * command prints, such as [sound], [packet], [item] and [frame]. Start-up pins all three haunt
 * stages at 0, and reset puts Dev back in the same spot, inventory and world state before every
 * test, because all tests share the game. Shots go through shoot(), which is a /use followed by
 * the two frames the client needs, and again() waits 51 ticks first so the cooldown never blocks a
 * shot. film(), photo() and mean() read the results back from the inventory.
 */
package com.dalmetia.tallowman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmetia.tallowman.camera.CameraClient;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.network.PhotoPacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModItems;

import host.Host;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The polaroid camera: the shutter and its flash, the captured photo and its upload, the photo itself, the HUD. */
class CameraTest {
    /**
     * Static, so the one directory outlives each test; JUnit fills it in before start() runs.
     */
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(dir);
        // The two clicks press buttons by their text to get into a world before the stage commands
        // run.
        host.run("/click I understand. Let me in.");
        host.run("/click Singleplayer");
        host.run("/tallowman stage 0");
        host.run("/tallowman goatstage 0");
        host.run("/tallowman cavestage 0");
    }

    /** Each test: Dev in survival at the start looking south, empty-handed, no creatures, no cooldown, nothing photographed. */
    @BeforeEach
    void reset() {
        // Closes any screen a failed test may have left open, such as the photo card, so later
        // commands and frames see the game view.
        if (Minecraft.getInstance().screen != null) Minecraft.getInstance().setScreen(null);
        host.run("/frame"); // a capture left waiting is taken now
        // A capture spans two frames, so this second frame makes sure its photo has gone out
        // before the world is reset.
        host.run("/frame");
        host.run("/gamemode survival");
        host.run("/sneak off");
        host.run("/tp 0.5 64 0.5 0 0");
        // Clears a box 41 by 41 blocks and five blocks tall around the start, removing the stone
        // walls and boxes the tests build.
        host.run("/fill -20 64 -20 20 68 20 minecraft:air");
        // Loops over a copy because the loop removes entities from the list it reads.
        for (Entity e : new ArrayList<>(host.dev.m_9236_().entityList())) {
            if (e != host.dev) e.m_146870_();
        }
        host.dev.m_150109_().items.replaceAll(s -> ItemStack.f_41583_);
        host.dev.m_150109_().offhand.set(0, ItemStack.f_41583_);
        host.run("/select 0");
        // 60 ticks is more than the 51 that again() waits, so no shot from the previous test can
        // leave the camera still cooling down.
        host.run("/tick 60");
        HauntManager.data(host.dev).m_128473_("photographed"); // each test's first photo of a kind is a first
    }

    static boolean has(List<String> out, String part) {
        // Matches by substring in any line, so a fragment such as flags=0 or a sound id is enough.
        return out.stream().anyMatch(l -> l.contains(part));
    }

    static long count(List<String> out, String part) {
        return out.stream().filter(l -> l.contains(part)).count();
    }

    static int film() {
        int n = 0;
        // Counts film stacks in the main inventory, then adds the stack from m_21206_, the slot
        // the offhand test fills.
        for (ItemStack s : host.dev.m_150109_().items) if (s.is(ModItems.INSTANT_FILM.get())) n += s.getCount();
        return n + (host.dev.m_21206_().is(ModItems.INSTANT_FILM.get()) ? host.dev.m_21206_().getCount() : 0);
    }

    /** The nth photo in the inventory, null if there are fewer. */
    static ItemStack photo(int nth) {
        int n = 0;
        // nth counts from 1 over the main inventory slots in order, so photo(2) is the second
        // photo; the offhand is not included.
        for (ItemStack s : host.dev.m_150109_().items) if (s.is(ModItems.POLAROID_PHOTO.get()) && ++n == nth) return s;
        return null;
    }

    /** /use and the two frames the client needs to capture. */
    static List<String> shoot() {
        // The three outputs are joined, so one list holds the shutter sound, the PhotoPacket and
        // the new item.
        List<String> out = new ArrayList<>(host.run("/use"));
        out.addAll(host.run("/frame"));
        out.addAll(host.run("/frame"));
        return out;
    }

    /** Waits out the camera's cooldown, then shoots. */
    static List<String> again() {
        host.run("/tick 51");
        return shoot();
    }

    static void camera(int film) {
        host.run("/give tallowman:polaroid_camera");
        // camera(0) gives the camera alone, for creative tests where no film is spent.
        if (film > 0) host.run("/give tallowman:instant_film " + film);
    }

    @Test
    void aPhotoIsCapturedUploadedAndGivenWithFieldNotesTheFirstTime() {
        camera(2);
        // Dev looks south from z 0.5, so the pig stands 5.5 blocks straight ahead.
        host.run("/summon minecraft:pig 0.5 64 6");
        List<String> use = host.run("/use");
        assertTrue(has(use, "[sound] tallowman:camera_shutter"), use.toString());
        assertEquals(1, film(), "one film used");
        List<String> first = host.run("/frame");
        assertFalse(has(first, "[packet] PhotoPacket"), "the frame with the phantom (if any) finishes first");
        List<String> second = host.run("/frame");
        // The second frame carries the picture: 16384 bytes, the pig as the only subject and flags
        // 0 for a lit scene. The same byte count is then found on the photo's Pixels tag.
        assertTrue(has(second, "[packet] PhotoPacket pixels=byte[16384] subjects=[minecraft:pig] flags=0"), second.toString());
        assertTrue(has(second, "[item] +1 tallowman:polaroid_photo \"Photo of Pig\""), second.toString());
        assertEquals(16384, photo(1).getTag().getByteArray("Pixels").length);

        // Waits out the cooldown before each further shot.
        host.run("/tick 51");
        host.run("/summon tallowman:mira 2 64 10");
        List<String> mira = shoot();
        assertTrue(has(mira, "[item] +1 minecraft:written_book \"Field Notes: Mira\""), mira.toString());
        assertEquals(0, film());
        host.run("/tick 51");
        host.run("/summon tallowman:mira -2 64 10");
        // The Mira shot spent the last film, so one more is given, or the third shot would find
        // none.
        host.run("/give tallowman:instant_film 1");
        List<String> again = shoot();
        assertTrue(has(again, "subjects=[tallowman:mira"), again.toString());
        assertFalse(has(again, "Field Notes"), "only the first photo of a kind gives its notes");
    }

    @Test
    void thePictureIsReadFromTheFrameAndFlaggedNightInTheDark() {
        // Creative spends no film, so this test needs none.
        camera(0);
        host.run("/gamemode creative");
        assertTrue(has(shoot(), "flags=0"));
        // Fills a 3 by 3 by 3 stone box around Dev, then empties the two blocks at x 0, z 0 that
        // Dev occupies, which seals him in the dark.
        host.run("/fill -1 64 -1 1 66 1 minecraft:stone");
        host.run("/fill 0 64 0 0 65 0 minecraft:air");
        assertTrue(has(again(), "flags=1"), "shut in, in the dark");
        // The open daylight photo must average above 150 and the sealed one below 40.
        assertTrue(mean(photo(2)) < 40 && mean(photo(1)) > 150,
                mean(photo(1)) + " then " + mean(photo(2)));
    }

    static double mean(ItemStack photo) {
        double sum = 0;
        // Each byte is read as 0 to 255 through & 0xFF, so bright values above 127 do not count as
        // negative; an all-0xFF picture has a mean of 255.
        for (byte b : photo.getTag().getByteArray("Pixels")) sum += b & 0xFF;
        return sum / 16384;
    }

    @Test
    void noFilmMeansNoShotExceptInCreativeWhichUsesNone() {
        camera(0);
        List<String> empty = shoot();
        assertTrue(has(empty, "[actionbar] Out of film."), empty.toString());
        assertTrue(has(empty, "[sound] tallowman:camera_empty"));
        assertFalse(has(empty, "camera_shutter") || has(empty, "PhotoPacket"), empty.toString());

        host.run("/gamemode creative");
        List<String> creative = again();
        assertTrue(has(creative, "[item] +1 tallowman:polaroid_photo"), creative.toString());
        host.run("/give tallowman:instant_film 2");
        again();
        assertEquals(2, film(), "creative uses no film");

        host.run("/gamemode survival");
        host.dev.m_150109_().offhand.set(0, new ItemStack(ModItems.INSTANT_FILM.get(), 1));
        again();
        assertTrue(host.dev.m_21206_().m_41619_(), "the film in the offhand goes first");
        assertEquals(2, film());
    }

    @Test
    void theServerTakesOnlyAWholePictureWithin200TicksOfItsOwnShutter() {
        camera(0);
        host.run("/gamemode creative");
        host.run("/tick 51");
        host.run("/use");
        // The photo arrives exactly 200 ticks after its own shutter, and that tick is still
        // accepted.
        host.run("/tick 200");
        host.run("/frame");
        assertTrue(has(host.run("/frame"), "[item] +1 tallowman:polaroid_photo"), "200 ticks late is in time");

        host.run("/use");
        // One tick more, 201 ticks, and the packet is still sent, but no photo is given.
        host.run("/tick 201");
        host.run("/frame");
        List<String> late = host.run("/frame");
        assertTrue(has(late, "[packet] PhotoPacket"));
        assertFalse(has(late, "[item]"), "201 ticks late is refused");

        host.run("/tick 51");
        // A packet sent with no /use before it answers no shutter, so photo(2) stays null.
        TallowNetwork.CHANNEL.sendToServer(new PhotoPacket(new byte[16384], List.of(), 0));
        assertNull(photo(2), "no shutter, no photo");

        host.run("/use");
        // This 16383-byte packet reaches the server before the client's own capture and spends the
        // shutter, so the real packet two frames later gives nothing either.
        TallowNetwork.CHANNEL.sendToServer(new PhotoPacket(new byte[16383], List.of(), 0));
        host.run("/frame");
        List<String> after = host.run("/frame");
        assertTrue(has(after, "[packet] PhotoPacket"));
        assertFalse(has(after, "[item]"), "a short picture spends the shutter it answered");
        assertNull(photo(2));

        host.run("/tick 51");
        host.run("/use");
        // One byte over, 16385, already fails inside sendToServer with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> TallowNetwork.CHANNEL.sendToServer(
                new PhotoPacket(new byte[16385], List.of(), 0)), "an oversized picture is not even read");
    }

    @Test
    void theFlashReachesEachCreatureInFrontAndItReactsInItsOwnWay() {
        camera(1);
        // Distances from Dev at 0.5, 64, 0.5 are 7.5 for the Tallow Man, about 9.8 for Mira, about
        // 12.0 for the Gaunt and 14.5 for Eyeshine, which is the order the subjects list must
        // keep.
        host.run("/summon tallowman:tallow_man 0.5 64 8");
        host.run("/summon tallowman:mira 3 64 10");
        host.run("/summon tallowman:gaunt -3 64 12");
        host.run("/summon tallowman:eyeshine 0.5 64 15");
        List<String> out = shoot();
        assertTrue(has(out, "[advancement] tallowman:flash_tallowman"), out.toString());
        assertTrue(has(out, "[sound] tallowman:hiss @ 0.5 64 8"), "the Tallow Man hisses, stunned");
        assertTrue(has(out, "[sound] tallowman:hiss @ 3 64 10"), "Mira melts");
        assertTrue(has(out, "[sound] tallowman:gaunt_screech"), "the goatman flinches");
        assertTrue(has(out, "[sound] tallowman:eyeshine_scream"), "Eyeshine flinches");
        assertTrue(has(out, "main=animation.gaunt.flinch") && has(out, "main=animation.eyeshine.flinch"), out.toString());
        assertTrue(has(out, "subjects=[tallowman:tallow_man, tallowman:mira, tallowman:gaunt, tallowman:eyeshine]"), out.toString());
        assertTrue(has(out, "[advancement] tallowman:say_cheese"), "the goatman in a photo");
    }

    @Test
    void theFlashSparesWhatIsOffAxisTooFarOrBehindAWall() {
        camera(0);
        host.run("/gamemode creative");
        double r = 10;
        // Both of these Mira sit 10 blocks away, one 25 degrees off the line of sight and one 38
        // degrees off on the other side. The third stands 21 blocks straight ahead, so exactly one
        // giggle means the flash reached the 25-degree one only.
        host.run(String.format("/summon tallowman:mira %.3f 64 %.3f", 0.5 + r * Math.sin(Math.toRadians(25)), 0.5 + r * Math.cos(Math.toRadians(25))));
        host.run(String.format("/summon tallowman:mira %.3f 64 %.3f", 0.5 - r * Math.sin(Math.toRadians(38)), 0.5 + r * Math.cos(Math.toRadians(38))));
        host.run("/summon tallowman:mira 0.5 64 21.5");
        List<String> out = shoot();
        assertEquals(1, count(out, "[sound] tallowman:giggle"), out.toString());
        // Example: the first Mira's x is 0.5 + 10 × sin 25° ≈ 4.726, which trim turns into 4.73
        // for the sound's position.
        assertTrue(has(out, String.format("[sound] tallowman:giggle @ %s 64", trim(0.5 + r * Math.sin(Math.toRadians(25))))), out.toString());
        // facing a creature behind a wall: the camera cannot see through stone
        host.run("/tick 51");
        // A stone wall at z -6 stands between Dev, moved to z -3 and turned to face north, and a
        // Mira at z -9.
        host.run("/fill 5 64 -6 7 68 -6 minecraft:stone");
        host.run("/tp 6 64 -3 180 0");
        host.run("/summon tallowman:mira 6 64 -9");
        List<String> wall = shoot();
        assertFalse(has(wall, "[sound] tallowman:giggle"), wall.toString());
        assertTrue(has(wall, "subjects=[]"), "nor does the picture record it");
    }

    static String trim(double v) {
        // Rounds to two decimals and prints with Double.toString, so 4.726 gives "4.73" and a
        // whole 3 gives "3.0".
        return Double.toString(Math.round(v * 100.0) / 100.0);
    }

    @Test
    void subjectsAreTheLivingInFrameCreaturesFirstThenByDistance() {
        camera(0);
        host.run("/gamemode creative");
        // Only the pig and the far Eyeshine should count. One cow is behind Dev, the other at x 14
        // is about 75 degrees off to the side, and the sheep at z 11 is hidden by the stone filled
        // in at z 8.
        host.run("/summon minecraft:pig 0.5 64 4");
        host.run("/summon minecraft:cow 0.5 64 -5");
        host.run("/summon minecraft:cow 14 64 4");
        host.run("/summon tallowman:eyeshine 6 64 30");
        host.run("/fill -2 64 8 0 68 8 minecraft:stone");
        host.run("/summon minecraft:sheep -0.5 64 11");
        List<String> out = shoot();
        // Eyeshine, about 30 blocks off, comes before the pig 3.5 blocks off because creatures are
        // listed first, and the photo is named after it.
        assertTrue(has(out, "subjects=[tallowman:eyeshine, minecraft:pig] "), out.toString());
        assertFalse(has(out, "[sound] tallowman:eyeshine_scream"), "30 blocks is beyond the flash, not the lens");
        assertTrue(has(out, "[item] +1 tallowman:polaroid_photo \"Photo of Eyeshine\""), out.toString());
    }

    @Test
    void atStageFourTheFilmMayCatchATallowManWhoIsNotThere() {
        camera(0);
        host.run("/gamemode creative");
        List<String> quiet = new ArrayList<>();
        // Eight shots at stage 0 must show no flags=2.
        for (int i = 0; i < 8; i++) quiet.addAll(again());
        assertFalse(has(quiet, "flags=2"), "no phantom below stage 3");

        host.run("/tallowman stage 4");
        host.run("/tick 200");
        List<String> trap = null;
        // Up to 40 shots until one carries flags=2. At a one-in-three chance, all 40 missing has a
        // probability of (2/3)^40, about 1 in 10 million.
        for (int i = 0; i < 40 && trap == null; i++) {
            List<String> out = again();
            if (has(out, "flags=2")) trap = out;
        }
        assertNotNull(trap, "a phantom within 40 shots at 1 in 3");
        assertTrue(has(trap, "tallowman:geo/entity/tallow_man.geo.json"), "drawn into the captured frame");
        assertFalse(has(trap, "[spawn]"), "but never in the world");
        assertTrue(host.dev.m_9236_().entityList().stream().noneMatch(e -> e instanceof TallowManEntity));
        assertTrue(has(trap, "[advancement] tallowman:not_there"), trap.toString());
        assertTrue(has(trap, "\"Field Notes: The Extra Figure\""), trap.toString());
        // The stage is set back to 0, since the game is shared with the other tests.
        host.run("/tallowman stage 0");
        host.run("/tick 200");
    }

    @Test
    void aPhotoDevelopsOverThirtySecondsAndOpensOnItsCard() {
        camera(1);
        host.run("/summon minecraft:pig 0.5 64 6");
        shoot();
        ItemStack photo = photo(1);
        Minecraft mc = Minecraft.getInstance();
        // A fresh photo reports 0% on its second tooltip line.
        assertEquals("Still developing... 0%", tooltip(photo).get(1));
        // Selects the slot holding the photo, found by its index in the inventory list, so that
        // /use opens its card.
        host.run("/select " + host.dev.m_150109_().items.indexOf(photo));
        assertTrue(has(host.run("/use"), "[client] screen PhotoScreen"));
        List<String> wet = host.run("/frame");
        assertTrue(has(wet, "[frame] blit minecraft:dynamic/tallowman_photo_"), wet.toString());
        // The wet card is still covered by the #ff3a3d34 fill and the developing label.
        assertTrue(has(wet, "#ff3a3d34") && has(wet, "\"developing...\""), "still covered");
        host.run("/tick 300");
        // 300 ticks give 50%, so the full 600 ticks, thirty seconds at 20 ticks a second, develop
        // the photo.
        assertEquals("Still developing... 50%", tooltip(photo).get(1));
        host.run("/tick 300");
        List<String> dry = host.run("/frame");
        assertFalse(has(dry, "3a3d34") || has(dry, "developing"), dry.toString());
        assertTrue(has(dry, "[frame] text \"Pig\""), dry.toString());
        // Once developed, the tooltip shows the day and the photographer, then one line per
        // subject.
        assertEquals(List.of("Day 1, Dev", "- Pig"), tooltip(photo));
        mc.setScreen(null);
    }

    static List<String> tooltip(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        // Asks the photo's item for its tooltip lines, with the client level and a null last
        // argument, and returns them as plain strings.
        stack.item().m_7373_(stack, Minecraft.getInstance().f_91073_, lines, null);
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void photoTexturesAreCachedAndTheOldestReleasedPast48() {
        List<ResourceLocation> ids = new ArrayList<>();
        ItemStack first = null;
        // 49 photos, each with its own PhotoId, which is one more than the 48 textures the cache
        // keeps.
        for (int i = 0; i < 49; i++) {
            ItemStack s = new ItemStack(ModItems.POLAROID_PHOTO.get());
            s.m_41784_().m_128382_("Pixels", new byte[16384]);
            s.m_41784_().m_128359_("PhotoId", UUID.randomUUID().toString());
            if (first == null) first = s;
            ids.add(CameraClient.texture(s));
            // A second lookup of the same photo must return the same location rather than a new
            // texture.
            assertEquals(ids.get(i), CameraClient.texture(s), "cached by photo id");
        }
        assertFalse(Minecraft.getInstance().getTextureManager().exists(ids.get(0)), "the oldest is released");
        assertTrue(Minecraft.getInstance().getTextureManager().exists(ids.get(48)));
        // The evicted photo gets a fresh location when asked for again, not its old one.
        assertNotEquals(ids.get(0), CameraClient.texture(first), "and made anew when needed again");
    }

    @Test
    void sneakingWithTheCameraShowsTheViewfinderAndFilmCount() {
        camera(2);
        host.run("/sneak on");
        List<String> hud = host.run("/frame");
        // The viewfinder is drawn as ten fill calls.
        assertEquals(10, count(hud, "[frame] fill"), hud.toString());
        assertTrue(has(hud, "[frame] text \"FILM 2\"") && has(hud, "#ddffffff"), hud.toString());
        // camera(2) put the camera in slot 0 and the film in slot 1, so clearing slot 1 leaves no
        // film.
        host.dev.m_150109_().items.set(1, ItemStack.f_41583_);
        assertTrue(has(host.run("/frame"), "\"FILM 0\" 107 218 #ddff5555"), "no film: in red");
        host.run("/sneak off");
        assertFalse(has(host.run("/frame"), "FILM"));
    }
}
