package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.block.WallDecalBlock;
import com.dalmetia.tallowman.entity.AldousEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.MiraEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.lore.Lore;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModBlocks;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractCandleBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.RotationSegment;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The day/night haunt. Each player carries a progression stage driven by elapsed nights;
 * nights run weighted scare events that escalate with the stage, and late stages add hunts
 * where the Tallow Man spawns and chases. Dying to him sets the player back to stage 3.
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HauntManager {
    /**
     * All haunt state lives in this subtag of the player's persistent data.
     */
    private static final String KEY = "tallowman";

    private enum Event {
        FOOTSTEPS, SNUFF, WHISPER, DOOR, SIGHTING, SIGN, FAKE_JOIN, STALK, FLICKER, HUNT, MIRA, ALDOUS,
        NOTE, BLOOD_TRAIL, ECHO, SELF_CHAT, VISION, BLACKOUT, HOME_VISIT, FAKE_DEATH, FAKE_SCREEN,
        KNOCK, DRAG, LAUGH, SURPRISE, GAUNT, LIVESTOCK
    }

    /** Chat text of the voiced whisper lines, by sound index. */
    private static final String[] VOICED_TEXT = {
            "your light... is so warm",
            "i counted your torches. one more.",
            "don't... turn... around.",
            "i can see your flame from here"
    };

    /**
     * The index must match VOICED_TEXT. Indices 0–2 have cases, and 3 or anything past it falls to
     * the default, so a new line in VOICED_TEXT needs its own case here.
     */
    private static SoundEvent voicedLine(int i) {
        return switch (i) {
            case 0 -> ModSounds.WHISPER_WARM.get();
            case 1 -> ModSounds.WHISPER_TORCHES.get();
            case 2 -> ModSounds.WHISPER_TURN.get();
            default -> ModSounds.WHISPER_FLAME.get();
        };
    }

    /** playerId → {ticksLeft, lastX, lastZ, wasMoving}. */
    private static final Map<UUID, double[]> ECHOES = new HashMap<>();

    // -- persistent data -----------------------------------------------------

    public static CompoundTag data(Player player) {
        // Creates the subtag on first use. Writes to the returned tag are stored with the player.
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(KEY)) root.m_128365_(KEY, new CompoundTag());
        return root.m_128469_(KEY);
    }

    public static int nights(Player player) {
        return data(player).m_128451_("nights");
    }

    /** Current stage 1–4 derived from elapsed nights, or 0 if the haunt is switched off. */
    public static int stage(Player player) {
        CompoundTag d = data(player);
        // The "off" flag wins over any night count.
        if (d.m_128471_("off")) return 0;
        int n = d.m_128451_("nights");
        // Checked from the highest threshold down, so a count past several thresholds gets the
        // highest stage.
        if (n >= TallowConfig.STAGE_4_NIGHT.get()) return 4;
        if (n >= TallowConfig.STAGE_3_NIGHT.get()) return 3;
        if (n >= TallowConfig.STAGE_2_NIGHT.get()) return 2;
        return 1;
    }

    /** Set a player's stage directly. */
    public static void setStage(Player player, int stage) {
        // Stage 1 stores 1 night, and stage 0 stores 0 with "off" set. Anything above 4 is treated
        // as 4.
        int nights = switch (stage) {
            case 0 -> 0;
            case 1 -> 1;
            case 2 -> TallowConfig.STAGE_2_NIGHT.get();
            case 3 -> TallowConfig.STAGE_3_NIGHT.get();
            default -> TallowConfig.STAGE_4_NIGHT.get();
        };
        CompoundTag d = data(player);
        d.m_128379_("off", stage == 0);
        d.m_128405_("nights", nights);
        // Short cooldowns make events resume within seconds of a change. An intro is queued only
        // for a stage above 0.
        d.m_128405_("goatCooldown", 3);
        d.m_128405_("cooldown", 3);
        d.m_128405_("huntCooldown", 10);
        if (stage > 0) d.m_128405_("intro", stage);
    }

    /** Add (or subtract) nights of progression. */
    public static void addNights(Player player, int amount) {
        int before = stage(player);
        CompoundTag d = data(player);
        // The count never drops below 1. A note is queued only when the stage rises to 2 or more.
        // Unlike the nightly count, no intro is queued here.
        d.m_128405_("nights", Math.max(1, d.m_128451_("nights") + amount));
        int after = stage(player);
        if (after > before && after >= 2) d.m_128405_("pendingNote", after);
    }

    /**
     * The Tallow Man killed the player: set progression to stage 3 and quiet the haunt for a while.
     */
    public static void onKilledByHim(ServerPlayer player) {
        CompoundTag d = data(player);
        d.m_128405_("nights", TallowConfig.STAGE_3_NIGHT.get());
        // Both values are seconds, since they count down on the once-a-second pass.
        d.m_128405_("cooldown", 120);       // a quiet stretch before he finds you again
        d.m_128405_("huntCooldown", 400);
        // Drops any note still queued from a stage-up.
        d.m_128405_("pendingNote", 0);
        d.m_128379_("diedToHim", true); // message on respawn
    }

    /** You killed one of his manifestations: progression resets and the haunt goes quiet for a while. */
    public static void onTallowManKilled(ServerPlayer player) {
        CompoundTag d = data(player);
        // Resets to 1 night with 600 seconds of quiet. The hunt cooldown is left as it was.
        d.m_128405_("nights", 1);
        d.m_128405_("cooldown", 600);
        TallowAdvancements.grant(player, "killed_tallowman");
        player.m_213846_(Component.m_237113_("The wax is cooling. For now.")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Carries the haunt subtag onto the new player entity so progression survives death. Only
        // this subtag is carried.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(KEY)) event.getEntity().getPersistentData().m_128365_(KEY, old.m_128469_(KEY).m_6426_());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag d = data(player);
        // Cleared before the message, so the message shows on one respawn only.
        if (d.m_128471_("diedToHim")) {
            d.m_128379_("diedToHim", false);
            player.m_213846_(Component.m_237113_("he lit a candle where you fell. go and see.")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            TallowNetwork.send(player, new ScarePacket(ScarePacket.FLICKER));
        }
    }

    // -- the night clock -----------------------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // These run every tick, ahead of the once-a-second gate and the spectator, creative and
        // dimension checks.
        tickEcho(player);
        tickBlackout(player);
        if (player.f_19797_ % 20 != 0) return;   // evaluate once a second
        if (player.m_5833_() || !player.m_6084_()) return;
        if (player.m_7500_() && TallowConfig.SKIP_CREATIVE.get()) return;
        if (VisionManager.isInVision(player)) return; // the vision owns this player's screen
        // Everything below applies to the overworld only.
        ServerLevel level = player.m_284548_();
        if (level.m_46472_() != Level.f_46428_) return;

        CompoundTag d = data(player);
        long time = level.m_46468_();
        long day = time / 24000L;
        long timeOfDay = time % 24000L;
        // Uses the same window as isNight.
        boolean night = timeOfDay >= 13000L && timeOfDay < 23000L;

        // Each new night counts toward progression, once per night.
        if (night && d.m_128454_("lastNight") != day + 1) {
            int before = stage(player);
            d.m_128356_("lastNight", day + 1);
            d.m_128405_("nights", d.m_128451_("nights") + 1);
            d.m_128379_("fakeJoinDone", false);
            d.m_128379_("aldousDone", false);
            // The first hunt comes 20–79 seconds in.
            d.m_128405_("huntCooldown", 20 + player.m_217043_().m_188503_(60)); // first hunt lands soon
            int after = stage(player);
            if (after > before && after >= 2) d.m_128405_("pendingNote", after);
            // An intro is queued only on a stage-up, and a note only when reaching stage 2 or
            // more.
            if (after > before) d.m_128405_("intro", after); // the new stage's intro events
        }

        // Morning: count the day, grant "First Night" after the first one, and notify the client.
        if (!night && timeOfDay < 12000L && d.m_128454_("lastDay") != day + 1) {
            // A lastDay of 0 marks the first morning ever seen, which grants no advancement.
            boolean first = d.m_128454_("lastDay") == 0;
            d.m_128356_("lastDay", day + 1);
            d.m_128405_("days", d.m_128451_("days") + 1);
            if (!first && d.m_128451_("nights") > 0) TallowAdvancements.grant(player, "first_night");
            // The title code is days × 10 + stage, so day 3 at stage 2 sends 32. It is skipped
            // when off, so the ones digit is always 1–4.
            if (!d.m_128471_("off"))
                TallowNetwork.send(player, new ScarePacket(ScarePacket.TITLE, d.m_128451_("days") * 10 + stage(player)));
        }
        // Dusk notice, once per evening.
        if (night && d.m_128454_("lastDusk") != day + 1) {
            d.m_128356_("lastDusk", day + 1);
            // The dusk code is nights × 10 + 5 + stage, so night 3 at stage 2 sends 37. Its ones
            // digit is 6–9, which keeps it apart from morning codes. This runs after the night
            // count above, so it shows the new count.
            if (!d.m_128471_("off"))
                TallowNetwork.send(player, new ScarePacket(ScarePacket.TITLE, Math.max(1, d.m_128451_("nights")) * 10 + 5 + stage(player)));
        }

        // Mark how far you've gotten (advancements).
        int stNow = stage(player);
        // bestStage only rises, so each advancement is checked once per new best.
        if (stNow > d.m_128451_("bestStage")) {
            d.m_128405_("bestStage", stNow);
            if (stNow >= 1) TallowAdvancements.grant(player, "root");
            if (stNow >= 4) TallowAdvancements.grant(player, "stage_4");
        }

        // The morning after a stage-up drops that stage's lore note.
        int note = d.m_128451_("pendingNote");
        // The note drops in the first 6000 ticks of morning. The index is clamped to the array.
        if (note > 0 && !night && timeOfDay < 6000L) {
            d.m_128405_("pendingNote", 0);
            dropNote(player, Lore.STAGE_NOTES[Mth.m_14045_(note, 0, Lore.STAGE_NOTES.length - 1)]);
        }

        // Fake-out screen: a few seconds later he really appears in front of the player.
        int fake = d.m_128451_("fakeSpawn");
        // Counts in seconds. The 3 stored by FAKE_SCREEN spawns him on the third pass.
        if (fake > 0) {
            d.m_128405_("fakeSpawn", fake - 1);
            if (fake == 1) spawnInFront(level, player);
        }
        // Fake join: a while later the fake player "leaves".
        int left = d.m_128451_("fakeLeave");
        if (left > 0) {
            d.m_128405_("fakeLeave", left - 1);
            if (left == 1) player.m_213846_(
                    Component.m_237110_("multiplayer.player.left", new Object[]{"Aldous_Wren"}).m_130940_(ChatFormatting.YELLOW));
        }

        // Sync the stage to the client (also resent every 10 seconds).
        int stage = stage(player);
        // Sent when the stage changes, and every 200 ticks. 200 is a multiple of 20, so the resend
        // lands on this pass. Storing stage + 1 means stage 0 is still sent once.
        if (d.m_128451_("syncedStage") != stage + 1 || player.f_19797_ % 200 == 0) {
            d.m_128405_("syncedStage", stage + 1);
            TallowNetwork.send(player, new ScarePacket(ScarePacket.STAGE, stage));
        }
        if (stage == 0) return; // switched off

        RandomSource random = player.m_217043_();
        double freq = TallowConfig.EVENT_FREQUENCY.get();
        // A frequency of 0 or less stops all events, though the stage sync above still runs. It is
        // not clamped here, so a tiny positive value makes very long gaps.
        if (freq <= 0) return;

        // Daytime: Gaunt events and, from stage 2, slower daytime events.
        if (!night) {
            // GauntEvents.tick keeps its own cooldown. From stage 2, daytime events come every
            // 180–359 seconds divided by frequency, without the difficulty multiplier.
            GauntEvents.tick(level, player, stage, random);
            int dayCd = d.m_128451_("dayCooldown");
            if (dayCd > 0) d.m_128405_("dayCooldown", dayCd - 1);
            else if (stage >= 2) {
                runDaytimeEvent(level, player, stage, random);
                d.m_128405_("dayCooldown", (int) ((180 + random.m_188503_(180)) / freq));
            }
            return;
        }

        // A pending stage intro runs first.
        int intro = d.m_128451_("intro");
        // An intro that ran nothing stays pending and is retried on the next pass.
        if (intro > 0 && runIntro(level, player, intro, random)) {
            d.m_128405_("intro", 0);
            d.m_128405_("cooldown", (int) (20 / freq));
            return;
        }

        // Hunt roll (stage 4, or stage 3 when the difficulty allows early hunts): occasionally HE comes for you properly.
        boolean hunts = stage >= 4 || (stage >= 3 && TallowConfig.DIFFICULTY.get().earlyHunts);
        // night is always true here, since daytime returned above.
        if (hunts && night) {
            int hc = d.m_128451_("huntCooldown");
            // The hunt cooldown counts down only at night. When a hunt can't start (he is here
            // already, the player is in water or rain, or there is no spot), it stays 0. The
            // normal events below then run, and the hunt is retried next second.
            if (hc > 0) {
                d.m_128405_("huntCooldown", hc - 1);
            } else if (!hasActiveTallowMan(level, player) && !isSheltered(level, player)
                    && run(Event.HUNT, level, player, random)) {
                // Sets 150–239 seconds until the next hunt. The 30-second regular cooldown stops
                // another event from following at once.
                d.m_128405_("huntCooldown", 150 + random.m_188503_(90));   // ~2.5–4 min until the next one
                d.m_128405_("cooldown", 30);
                return;
            }
        }

        int cooldown = d.m_128451_("cooldown");
        if (cooldown > 0) { d.m_128405_("cooldown", cooldown - 1); return; }

        // Seconds until the next event per stage: {base, random extra}, scaled by difficulty and frequency.
        int[][] gap = {{0, 0}, {35, 35}, {25, 30}, {15, 25}, {12, 18}};
        // Stage 0 returned earlier, so row 0 of gap is never read. At stage 4, a draw of 12 + 5
        // with multiplier 1.5 and frequency 1 gives 25 seconds.
        if (runEvent(level, player, stage, random)) {
            double mult = TallowConfig.DIFFICULTY.get().gapMultiplier;
            d.m_128405_("cooldown", (int) ((gap[stage][0] + random.m_188503_(gap[stage][1])) * mult / freq));
        } else {
            d.m_128405_("cooldown", 5); // nothing found right now; try again shortly
        }
    }

    /** True between tick 13000 and 23000 of the day. */
    public static boolean isNight(ServerLevel level) {
        long t = level.m_46468_() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    /** Night, or the player standing in the dark away from the sky. */
    public static boolean isDarkFor(ServerLevel level, Player player) {
        long t = level.m_46468_() % 24000L;
        // Night alone makes this true. The light check below only matters by day.
        if (t >= 13000L && t < 23000L) return true;
        return isInTheDark(level, player);
    }

    /** No sky above the player's eyes and a light level of 7 or less. */
    private static boolean isInTheDark(ServerLevel level, Player player) {
        BlockPos pos = BlockPos.m_274446_(player.m_146892_());
        return !level.m_45527_(pos) && level.m_46803_(pos) <= 7;
    }

    /** In water or in the rain: no hunt starts then. */
    private static boolean isSheltered(ServerLevel level, Player player) {
        return player.m_20069_() || level.m_46758_(player.m_20183_());
    }

    /** Intro events for a newly reached stage; true if any ran. */
    private static boolean runIntro(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        return switch (stage) {
            // The non-short-circuit | runs both events, and the intro counts if either ran.
            case 1 -> run(Event.SNUFF, level, player, random) | run(Event.FOOTSTEPS, level, player, random);
            // Stages 2 and 3 stop at the first event that runs.
            case 2 -> run(Event.SIGHTING, level, player, random) || run(Event.NOTE, level, player, random);
            case 3 -> run(Event.STALK, level, player, random) || run(Event.MIRA, level, player, random);
            // stage 4: the lights go out, and then the hunt
            default -> {
                // The blackout always runs first, then the hunt. Either one completes the intro.
                boolean blackedOut = run(Event.BLACKOUT, level, player, random);
                yield run(Event.HUNT, level, player, random) || blackedOut;
            }
        };
    }

    /**
     * Daytime events, only with world tampering on: a home visit from stage 3, otherwise a
     * blood trail or a note.
     */
    private static void runDaytimeEvent(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        // Without world tampering nothing runs here, yet the caller still resets the day cooldown.
        if (stage >= 3 && TallowConfig.WORLD_TAMPERING.get() && run(Event.HOME_VISIT, level, player, random)) return;
        if (TallowConfig.WORLD_TAMPERING.get() && random.m_188499_() && run(Event.BLOOD_TRAIL, level, player, random)) return;
        if (TallowConfig.WORLD_TAMPERING.get()) {
            run(Event.NOTE, level, player, random);
        }
    }

    // -- events --------------------------------------------------------------

    /**
     * Run one randomly-weighted event appropriate to the player's current stage. Heavier events
     * dominate in later stages. World-changing events need {@link TallowConfig#WORLD_TAMPERING},
     * chat events need {@link TallowConfig#FAKE_CHAT}.
     */
    public static boolean runEvent(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        CompoundTag d = data(player);
        boolean tamper = TallowConfig.WORLD_TAMPERING.get();
        boolean chat = TallowConfig.FAKE_CHAT.get();
        // Rain is checked at the feet and two blocks up.
        boolean raining = level.m_46758_(player.m_20183_()) || level.m_46758_(player.m_20183_().m_6630_(2));
        boolean active = hasActiveTallowMan(level, player);
        boolean night = level.m_46468_() % 24000 >= 13000 && level.m_46468_() % 24000 < 23000;

        List<Event> pool = new ArrayList<>();
        // Whispers can run when either voiced whispers or fake chat is on.
        boolean voiced = TallowConfig.VOICED_WHISPERS.get();
        add(pool, Event.FOOTSTEPS, 3);
        if (tamper) add(pool, Event.SNUFF, 4);
        add(pool, Event.KNOCK, 2);
        if (voiced || chat) add(pool, Event.WHISPER, stage == 1 ? 2 : 3);
        if (stage >= 2) {
            add(pool, Event.DRAG, 2);
            add(pool, Event.SURPRISE, stage >= 3 ? 3 : 2);
            if (tamper) add(pool, Event.NOTE, 2);
            add(pool, Event.ECHO, 2);
            // Offered only at night, once per night, and only if neither companion is already
            // near.
            if (night && !raining && !d.m_128471_("aldousDone") && !hasActive(level, player))
                add(pool, Event.ALDOUS, stage == 2 ? 2 : 1);
            if (tamper) add(pool, Event.DOOR, 2);
            if (!active && !raining) add(pool, Event.SIGHTING, stage == 2 ? 4 : 2);
        }
        if (stage >= 3) {
            if (tamper) add(pool, Event.SIGN, 2);
            if (chat && !d.m_128471_("fakeJoinDone")) add(pool, Event.FAKE_JOIN, 1);
            if (!active && !raining) add(pool, Event.STALK, stage == 3 ? 4 : 2);
            add(pool, Event.FLICKER, 1);
            if (tamper) add(pool, Event.BLOOD_TRAIL, 2);
            if (chat) add(pool, Event.SELF_CHAT, 1);
            add(pool, Event.VISION, 1);
            if (!raining && !hasActive(level, player)) add(pool, Event.MIRA, stage == 3 ? 3 : 2);
        }
        // Heavier events from stage 3 on; the blackout weighs more at stage 4.
        if (stage >= 3) {
            if (tamper) add(pool, Event.BLACKOUT, stage == 4 ? 3 : 1);
            if (tamper) add(pool, Event.HOME_VISIT, 1);
            if (chat) add(pool, Event.FAKE_DEATH, 1);
            add(pool, Event.LAUGH, 1);
            if (!active) add(pool, Event.FAKE_SCREEN, 1);
        }

        // Up to four picks; an event that can't run right now is dropped from the pool.
        for (int i = 0; i < 4 && !pool.isEmpty(); i++) {
            // Each copy has an equal chance. A failed event is removed with all its copies, with
            // four tries at most.
            Event e = pool.get(random.m_188503_(pool.size()));
            if (run(e, level, player, random)) return true;
            pool.removeIf(x -> x == e);
        }
        return false;
    }

    /** Add an event to the weighted pool; the weight is how many copies go in. */
    private static void add(List<Event> pool, Event e, int weight) {
        for (int i = 0; i < weight; i++) pool.add(e);
    }

    /** Execute one event. Returns true if something was placed/sent/spawned. */
    private static boolean run(Event event, ServerLevel level, ServerPlayer player, RandomSource random) {
        // d is the live tag, so flags stored here persist.
        CompoundTag d = data(player);
        switch (event) {
            case FOOTSTEPS -> {
                Vec3 behind = behind(player, 5 + random.m_188500_() * 3);
                playTo(player, ModSounds.FOOTSTEPS.get(), behind, 1.0f, 0.9f + random.m_188501_() * 0.2f);
                return true;
            }
            case SNUFF -> {
                return snuffLightOutOfView(level, player, 16);
            }
            case WHISPER -> {
                boolean voiced = TallowConfig.VOICED_WHISPERS.get();
                boolean chat = TallowConfig.FAKE_CHAT.get();
                if (!voiced && !chat) return false;
                // Usually a voiced line (echoed in chat when chat is on), otherwise a chat whisper.
                if (voiced && (!chat || random.m_188503_(4) != 0)) {
                    int i = random.m_188503_(VOICED_TEXT.length);
                    playTo(player, voicedLine(i), behind(player, 0.8), 1.0f, 1.0f);
                    if (chat) player.m_213846_(Component.m_237113_(VOICED_TEXT[i])
                            .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                } else {
                    String line = random.m_188503_(2) == 0
                            ? personalWhisper(player, random)
                            : Lore.WHISPERS[random.m_188503_(Lore.WHISPERS.length)];
                    player.m_213846_(Component.m_237113_(line).m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                    playTo(player, ModSounds.BREATH.get(), behind(player, 1.0), 0.9f, 0.9f);
                }
                return true;
            }
            case KNOCK -> {
                // Prefers a door more than 3 blocks away. With none, the knock comes from 6–10
                // blocks behind, so this event never fails.
                BlockPos door = nearbyDoor(level, player, 14);
                Vec3 at = door != null ? Vec3.m_82512_(door) : behind(player, 6 + random.m_188500_() * 4);
                playTo(player, ModSounds.KNOCK.get(), at, 1.0f, 0.85f + random.m_188501_() * 0.15f);
                return true;
            }
            case DRAG -> {
                // Indoors the sound comes from above; outdoors from far behind.
                boolean inside = !level.m_45527_(player.m_20183_().m_7494_());
                Vec3 at = inside
                        ? player.m_20182_().m_82520_(random.m_188500_() * 6 - 3, 4, random.m_188500_() * 6 - 3)
                        : behind(player, 10 + random.m_188500_() * 4);
                playTo(player, ModSounds.DRAG.get(), at, 1.0f, 0.8f + random.m_188501_() * 0.2f);
                return true;
            }
            case SURPRISE -> {
                // Kinds are picked with equal weight, and a failed pick is not retried here.
                List<AmbushManager.Kind> kinds = new ArrayList<>(
                        List.of(AmbushManager.Kind.SUBLIMINAL, AmbushManager.Kind.PEEK));
                // Ambushes only while he isn't already here.
                if (!hasActiveTallowMan(level, player)) {
                    kinds.add(AmbushManager.Kind.AMBUSH);
                    if (stage(player) >= 3) kinds.add(AmbushManager.Kind.BEHIND);
                }
                AmbushManager.Kind k = kinds.get(random.m_188503_(kinds.size()));
                return AmbushManager.run(k, level, player, random);
            }
            case DOOR -> {
                return toggleNearbyDoor(level, player, 12);
            }
            case SIGHTING -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 22, 38, false, dims(level));
                if (spot == null) return false;
                return TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.SIGHTING, spot) != null;
            }
            case SIGN -> {
                return placeSign(level, player, random);
            }
            case LAUGH -> {
                playTo(player, ModSounds.LAUGH.get(), behind(player, 3 + random.m_188500_() * 3), 1.0f, 0.9f);
                return true;
            }
            case FAKE_JOIN -> {
                player.m_213846_(Component.m_237110_("multiplayer.player.joined", new Object[]{"Aldous_Wren"}).m_130940_(ChatFormatting.YELLOW));
                // Set once per night and reset at nightfall.
                d.m_128379_("fakeJoinDone", true);
                d.m_128405_("fakeLeave", 40 + random.m_188503_(60));  // he "leaves" 40–99 seconds later
                return true;
            }
            case STALK -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 14, 22, true, dims(level));
                if (spot == null) return false;
                return TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.STALK, spot) != null;
            }
            case FLICKER -> {
                TallowNetwork.send(player, new ScarePacket(ScarePacket.FLICKER));
                return true;
            }
            case VISION -> {
                return VisionManager.start(player);
            }
            case FAKE_DEATH -> {
                // The first name appears twice, so it comes up two times in three.
                String[] who = {"Aldous_Wren", "Mira", "Aldous_Wren"};
                player.m_213846_(Component.m_237113_(who[random.m_188503_(who.length)] + " was melted down by The Tallow Man")
                        .m_130940_(ChatFormatting.WHITE));
                return true;
            }
            case BLACKOUT -> {
                return startBlackout(level, player);
            }
            case HOME_VISIT -> {
                return homeVisit(level, player, random);
            }
            case FAKE_SCREEN -> {
                TallowNetwork.send(player, new ScarePacket(random.m_188499_() ? ScarePacket.FAKE_SAVE : ScarePacket.FAKE_CRASH));
                d.m_128405_("fakeSpawn", 3); // a few seconds later it's real
                return true;
            }
            case ECHO -> {
                // Echo the player's own footsteps behind them for 500 ticks.
                ECHOES.put(player.m_20148_(), new double[]{500, player.m_20185_(), player.m_20189_(), 0});
                return true;
            }
            case NOTE -> {
                return placeNote(level, player, random);
            }
            case BLOOD_TRAIL -> {
                return bloodTrail(level, player, random);
            }
            case SELF_CHAT -> {
                String line = Lore.SELF_LINES[random.m_188503_(Lore.SELF_LINES.length)];
                player.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + line));
                return true;
            }
            case GAUNT -> {
                boolean stalk = stage(player) >= 3 && random.m_188503_(3) == 0;
                Vec3 spot = stalk
                        ? TallowManEntity.findSpot(level, player, 16, 24, true, ModEntities.GAUNT.get().m_20680_())
                        : TallowManEntity.findSpot(level, player, 22, 36, false, ModEntities.GAUNT.get().m_20680_());
                if (spot == null) return false;
                if (GauntEntity.spawnFor(level, player, spot, stalk ? GauntEntity.STALK : GauntEntity.EAT) == null) return false;
                if (!stalk) playTo(player, ModSounds.GAUNT_CHEW.get(), spot, 1.4f, 0.9f);
                return true;
            }
            case LIVESTOCK -> {
                GauntEntity g = GauntEntity.killLivestock(level, player);
                if (g == null) return false;
                playTo(player, ModSounds.GAUNT_SCREECH.get(), g.m_20182_(), 0.7f, 0.6f);
                return true;
            }
            case MIRA -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 10, 16, false, ModEntities.MIRA.get().m_20680_());
                return spot != null && MiraEntity.spawnFor(level, player, spot) != null;
            }
            case ALDOUS -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 14, 22, false, ModEntities.ALDOUS.get().m_20680_());
                if (spot == null) return false;
                if (AldousEntity.spawnFor(level, player, spot) == null) return false;
                d.m_128379_("aldousDone", true); // once per night
                return true;
            }
            case HUNT -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 18, 26, true, dims(level));
                if (spot == null) return false;
                if (TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.HUNT, spot) == null) return false;
                TallowNetwork.send(player, new ScarePacket(ScarePacket.HUNT));
                playTo(player, ModSounds.LAUGH.get(), spot, 1.0f, 0.85f); // and he laughs as he comes
                player.m_213846_(Component.m_237113_("ready or not").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
                return true;
            }
        }
        return false;
    }

    private static EntityDimensions dims(ServerLevel level) {
        return ModEntities.TALLOW_MAN.get().m_20680_();
    }

    /** True if a Mira or Aldous targeting this player is within 128 blocks. */
    public static boolean hasActive(ServerLevel level, Player player) {
        // Searches a box grown 128 blocks around the player and filters by target id, so entities
        // haunting other players don't count.
        return !level.m_6443_(MiraEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty()
                || !level.m_6443_(AldousEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    /** True if a Gaunt targeting this player is within 128 blocks. */
    public static boolean hasGaunt(ServerLevel level, Player player) {
        return !level.m_6443_(GauntEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    /** True if a Tallow Man targeting this player is within 128 blocks. */
    public static boolean hasActiveTallowMan(ServerLevel level, Player player) {
        return !level.m_6443_(TallowManEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    // -- waking up -----------------------------------------------------------

    /** From stage 3, waking up can bring a visit: either "visionDelay" is set, or he stands by the bed. */
    @SubscribeEvent
    public static void onWakeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!TallowConfig.BEDSIDE_VISITS.get() || stage(player) < 3) return;
        ServerLevel level = player.m_284548_();
        // Half of all wakeups do nothing. The rest split evenly, so each outcome has a 1 in 4
        // chance.
        if (hasActiveTallowMan(level, player) || player.m_217043_().m_188501_() > 0.5f) return;
        if (player.m_217043_().m_188499_()) {
            // Only the delay is stored here. This method does not start the vision.
            data(player).m_128405_("visionDelay", 30);
            return;
        }
        Vec3 spot = TallowManEntity.findSpot(level, player, 2, 4, false, dims(level));
        if (spot != null) TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.BEDSIDE, spot);
    }

    // -- object manipulation -------------------------------------------------

    /** Blow out a random light the player isn't looking at. */
    private static boolean snuffLightOutOfView(ServerLevel level, ServerPlayer player, int radius) {
        BlockPos center = player.m_20183_();
        List<BlockPos> lights = new ArrayList<>();
        // Scans a 33×13×33 box. The iterator reuses one mutable position, so each one is copied
        // before being stored.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
            BlockState state = level.m_8055_(pos);
            if (isSnuffable(state) && !TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos))) {
                lights.add(pos.m_7949_());
            }
        }
        if (lights.isEmpty()) return false;
        BlockPos pos = lights.get(player.m_217043_().m_188503_(lights.size()));
        BlockState state = level.m_8055_(pos);
        return snuff(level, pos, state);
    }

    /** Snuff every snuffable light near a center, regardless of who's looking. */
    public static void snuffLightsNear(ServerLevel level, BlockPos center, int radius) {
        // Covers 3 below to 4 above. Each position is copied before use because the iterator
        // reuses it.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -3, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(pos);
            if (isSnuffable(state)) snuff(level, pos.m_7949_(), state);
        }
    }

    private static boolean isSnuffable(BlockState state) {
        Block b = state.m_60734_();
        // Torches, lanterns and jack-o'-lanterns always count.
        if (b == Blocks.f_50081_ || b == Blocks.f_50082_ || b == Blocks.f_50139_
                || b == Blocks.f_50140_ || b == Blocks.f_50681_ || b == Blocks.f_50682_
                || b == Blocks.f_50144_) return true;
        // Any lit candle (vanilla or modded) or campfire.
        return (b instanceof AbstractCandleBlock || b instanceof CampfireBlock)
                && state.m_61138_(BlockStateProperties.f_61443_) && state.m_61143_(BlockStateProperties.f_61443_);
    }

    /** Put a light out: a jack-o'-lantern turns into a carved pumpkin, lit blocks are unlit, anything else is removed. */
    private static boolean snuff(ServerLevel level, BlockPos pos, BlockState state) {
        Block b = state.m_60734_();
        // Facing is carried over, so the pumpkin keeps its direction.
        if (b == Blocks.f_50144_) {
            // A lit jack-o'-lantern goes dark — carved out, not broken.
            level.m_7731_(pos, Blocks.f_50143_.m_49966_().m_61124_(CarvedPumpkinBlock.f_51367_, state.m_61143_(CarvedPumpkinBlock.f_51367_)), 3);
        } else if (state.m_61138_(BlockStateProperties.f_61443_)) {
            // Flag 3 updates neighbours and sends the change to clients.
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, false), 3);
        } else {
            level.m_7471_(pos, false);
            // A tallow drip is left behind: walk down (at most four blocks) to a sturdy floor.
            BlockPos drip = pos;
            // Walks down to just above the first sturdy floor. If the block right under the light
            // is sturdy, the drip goes where the light was. The drip is placed only in air where
            // it can survive, so it may be skipped.
            for (int i = 0; i < 4; i++) {
                BlockPos below = drip.m_7495_();
                if (level.m_8055_(below).m_60783_(level, below, Direction.UP)) break;
                drip = below;
            }
            BlockState wax = ModBlocks.TALLOW_DRIP.get().m_49966_();
            if (level.m_8055_(drip).m_60795_() && wax.m_60710_(level, drip)) {
                level.m_7731_(drip, wax, 3);
            }
        }
        level.m_8767_(ParticleTypes.f_123762_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5, 8, 0.1, 0.1, 0.1, 0.01);
        level.m_5594_(null, pos, ModSounds.SNUFF.get(), SoundSource.BLOCKS, 0.8f, 0.9f + level.f_46441_.m_188501_() * 0.2f);
        return true;
    }

    /** A random door (lower half) more than 3 blocks away, or null. */
    private static BlockPos nearbyDoor(ServerLevel level, ServerPlayer player, int radius) {
        BlockPos center = player.m_20183_();
        List<BlockPos> doors = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(pos);
            // Only lower halves count, so each door is found once. A squared distance over 9 means
            // more than 3 blocks away.
            if (state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                    && pos.m_123331_(center) > 9) doors.add(pos.m_7949_());
        }
        return doors.isEmpty() ? null : doors.get(player.m_217043_().m_188503_(doors.size()));
    }

    /** Open or close a nearby door, like a wind gust or a passer-by. Returns true on success. */
    private static boolean toggleNearbyDoor(ServerLevel level, ServerPlayer player, int radius) {
        BlockPos center = player.m_20183_();
        List<BlockPos> doors = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(pos);
            // A squared distance over 4 means more than 2 blocks away.
            if (state.m_60734_() instanceof DoorBlock && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                    && pos.m_123331_(center) > 4) doors.add(pos.m_7949_());
        }
        if (doors.isEmpty()) return false;
        BlockPos pos = doors.get(player.m_217043_().m_188503_(doors.size()));
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof DoorBlock door) {
            // Sets the opposite of the door's current open state.
            door.m_153165_(null, level, state, pos, !state.m_61143_(DoorBlock.f_52727_));
            return true;
        }
        return false;
    }

    // -- persistent scare objects --------------------------------------------

    /** Place a glowing sign behind the player, turned toward them. */
    private static boolean placeSign(ServerLevel level, ServerPlayer player, RandomSource random) {
        // Makes 16 tries. Each picks a point 3–7 blocks behind, jittered by up to ±2 blocks in x
        // and z.
        for (int attempt = 0; attempt < 16; attempt++) {
            // A spot behind/beside them, off their line of sight.
            Vec3 spot = behind(player, 3 + random.m_188500_() * 4);
            spot = spot.m_82520_((random.m_188500_() - 0.5) * 4, 0, (random.m_188500_() - 0.5) * 4);
            // Scans from 2 above down to 3 below, so the highest fitting spot wins. It needs two
            // free blocks over a sturdy floor.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos pos = BlockPos.m_274561_(spot.f_82479_, player.m_20186_() + dy, spot.f_82481_);
                if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                        && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                    // Gives the yaw from the player to the sign. A sign due +Z gives atan2 90
                    // minus 90, which is yaw 0. The added 180 turns the sign to face back toward
                    // the player.
                    float yawToSign = (float) (Mth.m_14136_(pos.m_123343_() + 0.5 - player.m_20189_(),
                            pos.m_123341_() + 0.5 - player.m_20185_()) * (180F / (float) Math.PI)) - 90F;
                    BlockState state = Blocks.f_50153_.m_49966_()
                            .m_61124_(StandingSignBlock.f_56987_, RotationSegment.m_246374_(yawToSign + 180F));
                    level.m_7731_(pos, state, 3);
                    if (level.m_7702_(pos) instanceof SignBlockEntity sign) {
                        // One sign in three is about the player; the rest are lore.
                        String[] lines = random.m_188503_(3) == 0
                                ? personalSign(player, random)
                                : Lore.SIGNS[random.m_188503_(Lore.SIGNS.length)];
                        SignText text = new SignText();
                        // The line array needs at least four entries, and both sources give four.
                        for (int i = 0; i < 4; i++) {
                            text = text.m_276913_(i, Component.m_237113_(lines[i]));
                        }
                        text = text.m_276901_(DyeColor.ORANGE).m_277132_(true);
                        sign.m_276956_(text, true);
                        sign.m_277031_(true);
                        sign.m_6596_();
                        // The block update lets clients receive the new text.
                        level.m_7260_(pos, state, state, 3);
                    }
                    // Returns true once the sign block is set, even if no block entity took the
                    // text.
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The player read a note: a whisper, then an answer that depends on the time of day and the stage.
     */
    public static void onNoteRead(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource r = player.m_217043_();
        // The stage is at least 1, so a switched-off player still gets a stage-1 answer. The
        // whisper plays in any dimension, and the rest is overworld only.
        int stage = Math.max(1, stage(player));
        playTo(player, ModSounds.WHISPER.get(), behind(player, 1.0), 0.9f, 0.8f);
        if (level.m_46472_() != Level.f_46428_) return;
        // By day only the Gaunt answers; otherwise a distant sound.
        float roll = r.m_188501_();
        if (!isNight(level)) {
            if (!hasGaunt(level, player)) {
                // At stage 3 and up, half the rolls try a blink and the rest a watch. If a gaunt
                // is near or the run fails, a distant bleat plays instead.
                GauntEvents.Kind k = (stage >= 3 && roll < 0.5f) ? GauntEvents.Kind.BLINK : GauntEvents.Kind.WATCH;
                if (GauntEvents.run(k, level, player, r)) return;
            }
            playTo(player, SoundEvents.f_144171_, behind(player, 18), 0.8f, 0.5f);
            return;
        }
        if (stage >= 3 && roll < 0.40f && VisionManager.start(player)) return;
        if (stage >= 3 && roll < 0.75f && !hasActiveTallowMan(level, player)) {
            Vec3 spot = TallowManEntity.findSpot(level, player, 6, 10, true, dims(level));
            if (spot != null) {
                TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.STALK, spot);
                return;
            }
        }
        if (stage >= 2 && !hasActive(level, player)) {
            Vec3 spot = TallowManEntity.findSpot(level, player, 10, 14, false, ModEntities.MIRA.get().m_20680_());
            if (spot != null && MiraEntity.spawnFor(level, player, spot) != null) return;
        }
        playTo(player, ModSounds.FOOTSTEPS.get(), behind(player, 4), 1.0f, 0.9f);
    }

    /** Press a wax note against a nearby wall, out of the player's view. */
    public static boolean placeNote(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockState note = ModBlocks.WAX_NOTE.get().m_49966_();
        for (int attempt = 0; attempt < 40; attempt++) {
            // Searches a 17×3×17 area from the player's level up to 2 above.
            BlockPos pos = player.m_20183_().m_7918_(r.m_188503_(17) - 8, r.m_188503_(3), r.m_188503_(17) - 8);
            // Only air at least 3 blocks away (squared ≥ 9) and out of view.
            if (!level.m_8055_(pos).m_60795_() || pos.m_123331_(player.m_20183_()) < 9) continue;
            if (TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos))) continue;
            // The first horizontal facing where the note can survive wins.
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockState s = note.m_61124_(WallDecalBlock.FACING, dir);
                if (s.m_60710_(level, pos)) { level.m_7731_(pos, s, 3); return true; }
            }
        }
        return false;
    }

    /** A trail of blood puddles leading off in a random direction, sometimes ending in a wax note. */
    private static boolean bloodTrail(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockState blood = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        double angle = r.m_188500_() * Math.PI * 2;
        double dx = Math.cos(angle), dz = Math.sin(angle);
        int placed = 0;
        BlockPos last = null;
        // Steps run from 2 to 17 blocks, spaced 1 or 2 apart, each jittered ±0.5. Each step takes
        // the highest air spot, 2 above to 3 below, where a puddle survives.
        for (int i = 2; i < 18; i += 1 + r.m_188503_(2)) {
            double x = player.m_20185_() + dx * i + (r.m_188500_() - 0.5);
            double z = player.m_20189_() + dz * i + (r.m_188500_() - 0.5);
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos pos = BlockPos.m_274561_(x, player.m_20186_() + dy, z);
                if (level.m_8055_(pos).m_60795_() && blood.m_60710_(level, pos)) {
                    level.m_7731_(pos, blood, 3);
                    placed++;
                    last = pos;
                    break;
                }
            }
        }
        // Half the time a note goes on the block above the last puddle, if that block is air and a
        // facing fits.
        if (last != null && r.m_188499_()) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos up = last.m_7494_();
                BlockState s = ModBlocks.WAX_NOTE.get().m_49966_().m_61124_(WallDecalBlock.FACING, dir);
                if (level.m_8055_(up).m_60795_() && s.m_60710_(level, up)) { level.m_7731_(up, s, 3); break; }
            }
        }
        // Needs three puddles to count. Fewer puddles stay in the world, but the event reports
        // failure.
        return placed >= 3;
    }

    /** A whisper using the player's name, and their bed position when they have one. */
    private static String personalWhisper(ServerPlayer player, RandomSource r) {
        String name = player.m_36316_().getName();
        BlockPos bed = player.m_8961_();
        // With no bed position, only the bed-less lines are used.
        String[] lines = bed != null ? new String[]{
                name.toLowerCase() + "... " + name.toLowerCase() + "...",
                "i know where you sleep, " + name.toLowerCase(),
                bed.m_123341_() + " " + bed.m_123342_() + " " + bed.m_123343_(),
                "your bed is so warm, " + name.toLowerCase(),
        } : new String[]{
                name.toLowerCase() + "... " + name.toLowerCase() + "...",
                "you don't even have a bed, " + name.toLowerCase() + ". where do you sleep?",
                "i'll find where you sleep",
        };
        return lines[r.m_188503_(lines.length)];
    }

    /** Sign lines naming the player, or giving their bed coordinates. */
    private static String[] personalSign(ServerPlayer player, RandomSource r) {
        String name = player.m_36316_().getName().toUpperCase();
        // The name is kept to 15 characters.
        if (name.length() > 15) name = name.substring(0, 15);
        BlockPos bed = player.m_8961_();
        if (bed != null && r.m_188499_()) {
            // The coordinates split across two sign lines: "x y", then "z".
            return new String[]{"I WAS AT", bed.m_123341_() + " " + bed.m_123342_(), bed.m_123343_() + "", "WHILE YOU SLEPT"};
        }
        return new String[]{"", name, "I SEE YOU", ""};
    }

    /** Spawn him 2.5 blocks in front of the player, or close by if that spot is blocked. */
    private static void spawnInFront(ServerLevel level, ServerPlayer player) {
        if (hasActiveTallowMan(level, player)) return;
        Vec3 look = player.m_20252_(1.0F);
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // When the gaze is near vertical, the flattened look falls back to +Z.
        if (flat.m_82556_() < 0.01) flat = new Vec3(0, 0, 1);
        Vec3 spot = player.m_20182_().m_82549_(flat.m_82541_().m_82490_(2.5));
        AABB box = dims(level).m_20393_(spot);
        // If the 2.5-block spot collides, the 2–4 block ring search is used. If that also fails,
        // nothing spawns.
        if (!level.m_45772_(box)) {
            Vec3 alt = TallowManEntity.findSpot(level, player, 2, 4, false, dims(level));
            if (alt == null) return;
            spot = alt;
        }
        TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.BEDSIDE, spot);
    }

    // -- blackouts and home visits -------------------------------------------

    private static final Map<UUID, List<BlockPos>> BLACKOUTS = new HashMap<>();

    /** Queue every light within 20 blocks to go out one by one; needs at least two. */
    private static boolean startBlackout(ServerLevel level, ServerPlayer player) {
        // The queue is held in memory only. A new blackout replaces any queue still running.
        BlockPos c = player.m_20183_();
        List<BlockPos> lights = new ArrayList<>();
        // Scans a 41×17×41 box.
        for (BlockPos pos : BlockPos.m_121940_(c.m_7918_(-20, -8, -20), c.m_7918_(20, 8, 20))) {
            if (isSnuffable(level.m_8055_(pos))) lights.add(pos.m_7949_());
        }
        if (lights.size() < 2) return false;
        // Farthest first; nearest last.
        lights.sort((a, b) -> Double.compare(b.m_123331_(c), a.m_123331_(c)));
        BLACKOUTS.put(player.m_20148_(), lights);
        playTo(player, ModSounds.BREATH.get(), behind(player, 2), 0.8f, 0.7f);
        return true;
    }

    /** Put out one queued light every 3 ticks; a flicker once the queue is empty. */
    private static void tickBlackout(ServerPlayer player) {
        List<BlockPos> queue = BLACKOUTS.get(player.m_20148_());
        if (queue == null) return;
        // The flicker is sent on the tick after the last light goes out, and the entry is removed.
        if (queue.isEmpty()) {
            BLACKOUTS.remove(player.m_20148_());
            TallowNetwork.send(player, new ScarePacket(ScarePacket.FLICKER));
            return;
        }
        // One light goes out every 3 ticks, so 20 lights take 60 ticks.
        if (player.f_19797_ % 3 != 0) return;
        BlockPos pos = queue.remove(0);
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        // Re-checked, since the block may have changed after it was queued.
        if (isSnuffable(state)) snuff(level, pos, state);
    }

    /** While the player is far from their bed, once a day: lights out, blood, candles and a note at the bed. */
    private static boolean homeVisit(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockPos bed = player.m_8961_();
        if (bed == null || player.m_8963_() != Level.f_46428_) return false;
        // 1600 is 40 squared.
        if (bed.m_123331_(player.m_20183_()) < 1600) return false; // only while at least 40 blocks away
        CompoundTag d = data(player);
        // Stores the raw day index. An unset value reads 0, so on world day 0 this check already
        // matches.
        if (d.m_128454_("lastHomeVisit") == level.m_46468_() / 24000L) return false; // once per day
        // Marked before anything is placed, so a visit that places nothing still uses up the day.
        d.m_128356_("lastHomeVisit", level.m_46468_() / 24000L);
        BlockState blood = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        BlockState smear = ModBlocks.BLOOD_SMEAR.get().m_49966_();
        // Puts out all lights within 6 blocks sideways and from 2 below to 3 above the bed.
        for (BlockPos pos : BlockPos.m_121940_(bed.m_7918_(-6, -2, -6), bed.m_7918_(6, 3, 6))) {
            BlockState state = level.m_8055_(pos);
            if (isSnuffable(state)) snuff(level, pos.m_7949_(), state);
        }
        int placed = 0;
        // Up to 40 tries for at most 14 marks in a 9×3×9 box. One try in three aims for a wall
        // smear, and places nothing if no facing fits.
        for (int i = 0; i < 40 && placed < 14; i++) {
            BlockPos pos = bed.m_7918_(r.m_188503_(9) - 4, r.m_188503_(3) - 1, r.m_188503_(9) - 4);
            if (!level.m_8055_(pos).m_60795_()) continue;
            if (r.m_188503_(3) == 0) { // a smear on the wall
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockState s = smear.m_61124_(WallDecalBlock.FACING, dir);
                    if (s.m_60710_(level, pos)) { level.m_7731_(pos, s, 3); placed++; break; }
                }
            } else if (blood.m_60710_(level, pos)) {
                level.m_7731_(pos, blood, 3);
                placed++;
            }
        }
        // The candle pile goes on the first side with air over a sturdy floor.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            BlockPos side = bed.m_121945_(dir);
            BlockState pile = ModBlocks.CANDLE_PILE.get().m_49966_();
            if (level.m_8055_(side).m_60795_() && level.m_8055_(side.m_7495_()).m_60783_(level, side.m_7495_(), Direction.UP)) { level.m_7731_(side, pile, 3); break; }
        }
        // A note on the bed.
        ItemEntity item = new ItemEntity(level,
                bed.m_123341_() + 0.5, bed.m_123342_() + 1, bed.m_123343_() + 0.5,
                Lore.note("I waited for you, " + player.m_36316_().getName() + ".\n\nYour bed was still warm."));
        level.m_7967_(item);
        player.m_213846_(Component.m_237113_("you weren't home").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // Only the blood count decides the result. The lights, candles, note and chat message
        // happen either way.
        return placed > 0;
    }

    // -- the echo: footfalls following yours ---------------------------------

    /**
     * Play the block's step sound 3.5 blocks behind the player while they walk, plus one more
     * step after they stop. Ends when the time runs out or the player is a spectator.
     */
    private static void tickEcho(ServerPlayer player) {
        double[] e = ECHOES.get(player.m_20148_());
        if (e == null) return;
        // e[0] counts ticks.
        if (--e[0] <= 0 || player.m_5833_()) { ECHOES.remove(player.m_20148_()); return; }
        if (player.f_19797_ % 7 != 0) return; // ~0.35s to a pace
        // Horizontal distance since the last pace. More than 0.35 in 7 ticks counts as walking.
        double moved = Math.hypot(player.m_20185_() - e[1], player.m_20189_() - e[2]);
        e[1] = player.m_20185_();
        e[2] = player.m_20189_();
        boolean moving = moved > 0.35;
        // e[3] is 1 after a moving pace, so one more step plays on the first still pace.
        if (moving || e[3] > 0) {
            Vec3 at = behind(player, 3.5);
            // Uses the step sound of the block under the echo point, at 0.6 volume and 0.85 pitch.
            BlockState under = player.m_9236_().m_8055_(
                    BlockPos.m_274561_(at.f_82479_, player.m_20186_() - 0.5, at.f_82481_));
            SoundType st = under.m_60827_();
            playTo(player, st.m_56776_(), at, st.m_56773_() * 0.6f, st.m_56774_() * 0.85f);
        }
        e[3] = moving ? 1 : 0;
    }

    // -- helpers -------------------------------------------------------------

    /** A point the given distance directly behind the player's facing, half a block above their feet. */
    public static Vec3 behind(Player player, double distance) {
        // Facing is (-sin yaw, cos yaw), so behind is (+sin, -cos). Yaw 0 faces +Z, so behind(p,
        // 5) is 5 blocks toward -Z.
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(player.m_20185_() + Math.sin(yaw) * distance, player.m_20186_() + 0.5,
                player.m_20189_() - Math.cos(yaw) * distance);
    }

    public static void playTo(ServerPlayer player, SoundEvent sound, Vec3 pos, float volume, float pitch) {
        // Sent to this player's connection only, so nobody else hears it. The HOSTILE category
        // ties its loudness to that volume setting.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                Holder.m_205709_(sound), SoundSource.HOSTILE,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, volume, pitch, player.m_217043_().m_188505_()));
    }

    private static void dropNote(ServerPlayer player, String text) {
        // Empty text drops nothing.
        if (text.isEmpty()) return;
        ItemStack note = Lore.note(text);
        ItemEntity item = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), note);
        // Zero velocity lands the note at the feet instead of letting it fly off.
        item.m_20256_(Vec3.f_82478_);
        item.m_32010_(10);
        player.m_9236_().m_7967_(item);
        playTo(player, ModSounds.WHISPER.get(), behind(player, 1.0), 0.6f, 0.8f);
    }

    private HauntManager() {}
}
