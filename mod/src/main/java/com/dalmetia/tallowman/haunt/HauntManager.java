/*
 * Runs a per-player haunting on the server. A player tick handler does most of its work once every
 * 20 ticks. It counts nights and days into a compound inside the player's persistent data, derives
 * two stage values from those counts, and then runs cave, daytime, hunt or weighted night events,
 * each gated by per-second countdown fields. Two in-memory maps hold short effects (footstep
 * echoes and queued blackouts); these advance every tick and are cleared on logout or dimension
 * change. Events act through sounds sent to one player, chat lines, block changes near the player
 * or their bed, and spawned entities. A major event starts a lull that holds routine events off
 * for one to two minutes.
 */
package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.block.WallDecalBlock;
import com.dalmetia.tallowman.compat.VoiceBridge;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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
import net.minecraft.world.level.LightLayer;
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
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerWakeUpEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The orchestrator. Every second, each player in the overworld has their
 * nights and days counted, and random events unfold around them according
 * to their stage; from the later stages on, he hunts.
 *
 * <p>Sounds from {@link #playTo} are sent only to the one player they're about.
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HauntManager {

    /**
     * Name of the sub-compound in the player's persistent data that holds every counter and flag
     * read here; onClone copies the entry under this same key, so both must agree.
     */
    private static final String KEY = "tallowman";

    /**
     * Echo state per player as four slots: ticks left, last sampled X, last sampled Z, and 1 if
     * the player was moving at the last sample. It lives only in memory, so an echo ends on logout
     * or dimension change.
     */
    private static final Map<UUID, double[]> ECHOES = new HashMap<>();
    /**
     * Last stage sent to each client, stored as stage + 1 so that a missing entry is told apart
     * from stage 0. Entries are removed on logout and on dimension change, which forces a resend.
     */
    private static final Map<UUID, Integer> SYNCED_STAGE = new HashMap<>();

    private HauntManager() {
    }

    /** Forget all runtime state for a player (called on logout). */
    public static void forget(UUID id) {
        // Only the in-memory maps are dropped; the ledger stays in the player's persistent data.
        ECHOES.remove(id);
        BLACKOUTS.remove(id);
        SYNCED_STAGE.remove(id);
    }

    /** The player's ledger of him, created on demand. */
    public static CompoundTag data(Player player) {
        // Creates the sub-compound on first use so callers can read and write without null checks.
        // The returned compound is the one held in the player data, so writes to it are kept.
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(KEY)) {
            root.m_128365_(KEY, new CompoundTag());
        }
        return root.m_128469_(KEY);
    }

    public static int nights(Player player) {
        // Raw count; a ledger that has never counted a night reads 0.
        return data(player).m_128451_("nights");
    }

    /** The Tallow Man's stage, derived from the nights counted; 0 when switched off. */
    public static int stage(Player player) {
        CompoundTag d = data(player);
        // The off flag wins over the count, so a switched-off player keeps their nights but reads
        // as stage 0.
        if (d.m_128471_("off")) {
            return 0;
        }
        int n = d.m_128451_("nights");
        // Thresholds are checked from the highest down and the first one met wins. With thresholds
        // of 3, 6 and 10, a count of 7 gives stage 3. Anything below the stage-2 threshold,
        // including 0, gives stage 1.
        if (n >= TallowConfig.STAGE_4_NIGHT.get()) {
            return 4;
        }
        if (n >= TallowConfig.STAGE_3_NIGHT.get()) {
            return 3;
        }
        if (n >= TallowConfig.STAGE_2_NIGHT.get()) {
            return 2;
        }
        return 1;
    }

    /** The Gaunt's stage: an explicit override wins, else derived from days on the server. */
    public static int goatStage(Player player) {
        CompoundTag d = data(player);
        // The override is checked before the off flag, so a pinned stage applies even while the
        // haunting is off. It is clamped to 0..4 on read as well as on write.
        if (d.m_128441_("goatStage")) {
            return Mth.m_14045_(d.m_128451_("goatStage"), 0, 4);
        }
        if (d.m_128471_("off")) {
            return 0;
        }
        // A day count of 0 is treated as 1, so a fresh player compares as day one against the day
        // thresholds.
        int days = Math.max(1, d.m_128451_("days"));
        if (days >= TallowConfig.GOAT_STAGE_4_DAY.get()) {
            return 4;
        }
        if (days >= TallowConfig.GOAT_STAGE_3_DAY.get()) {
            return 3;
        }
        if (days >= TallowConfig.GOAT_STAGE_2_DAY.get()) {
            return 2;
        }
        return 1;
    }

    /** True when the Gaunt's stage has been pinned by an override. */
    public static boolean goatStageLocked(Player player) {
        // Only the presence of the key matters; a pinned value of 0 still counts as locked.
        return data(player).m_128441_("goatStage");
    }

    /** Force the Gaunt's stage directly (debugging/admin). Negative clears the override. */
    public static void setGoatStage(Player player, int stage) {
        CompoundTag d = data(player);
        // Negative input removes the key and hands control back to the day-derived stage. Other
        // values are clamped, so 9 stores 4.
        if (stage < 0) {
            d.m_128473_("goatStage");
        } else {
            d.m_128405_("goatStage", Mth.m_14045_(stage, 0, 4));
        }
        // Fire the reveal that belongs to the new stage next quiet moment.
        int now = goatStage(player);
        // Read back through goatStage so the clamped or day-derived value is used. A new stage of
        // 3 stores 2, and a stage of 0 stores 0 because of the floor.
        d.m_128405_("goatIntroStage", Math.max(0, now - 1));
        // goatIntroWait and goatCooldown are countdowns that this class sets but does not read.
        d.m_128405_("goatIntroWait", 3);
        d.m_128405_("goatCooldown", 8);
    }

    /** Force a stage directly (debugging/admin). */
    public static void setStage(Player player, int stage) {
        // Maps a stage to the lowest night count that stage() turns back into it; stage 1 uses one
        // night. Every value other than 0 to 3, negatives included, falls through to the stage-4
        // threshold.
        int nights = switch (stage) {
            case 0 -> 0;
            case 1 -> 1;
            case 2 -> TallowConfig.STAGE_2_NIGHT.get();
            case 3 -> TallowConfig.STAGE_3_NIGHT.get();
            default -> TallowConfig.STAGE_4_NIGHT.get();
        };
        CompoundTag d = data(player);
        // Stage 0 sets the off flag and zeroes the count. Any other stage clears the flag, so this
        // is also how the haunting is switched back on.
        d.m_128379_("off", stage == 0);
        d.m_128405_("nights", nights);
        d.m_128405_("goatCooldown", 3);
        // Short countdowns, in seconds because the tick handler decrements them once a second, so
        // a forced stage shows effects soon.
        d.m_128405_("cooldown", 3);
        d.m_128405_("huntCooldown", 10);
        if (stage > 0) {
            // Queues the intro for the forced stage; the night branch of the tick handler runs it
            // before ordinary events.
            d.m_128405_("intro", stage);
        }
    }

    /** Used by the directive items. */
    public static void addNights(Player player, int amount) {
        int before = stage(player);
        CompoundTag d = data(player);
        // The count never drops below 1. A negative amount can lower the stage but can never reach
        // the unset count of 0.
        d.m_128405_("nights", Math.max(1, d.m_128451_("nights") + amount));
        int after = stage(player);
        // A note is only earned for rising into stage 2 or higher, while the intro is queued for
        // any rise.
        if (after > before && after >= 2) {
            d.m_128405_("pendingNote", after);
        }
        if (after > before) {
            d.m_128405_("intro", after);
        }
    }

    public static void onKilledByHim(ServerPlayer player) {
        CompoundTag d = data(player);
        // Back to stage 3, with a long wait before the next hunt.
        d.m_128405_("nights", TallowConfig.STAGE_3_NIGHT.get());
        // Routine night events wait 120 counted seconds. The next hunt waits 400 seconds, counted
        // only on hunt nights. Clearing pendingNote stops a stage note from dropping after this
        // death.
        d.m_128405_("cooldown", 120);
        d.m_128405_("huntCooldown", 400);
        d.m_128405_("pendingNote", 0);
        // Read and cleared by onRespawn.
        d.m_128379_("diedToHim", true);
    }

    public static void onTallowManKilled(ServerPlayer player) {
        CompoundTag d = data(player);
        // Killed, but not gone. Back to the first night.
        d.m_128405_("nights", 1);
        // Routine night events hold off for 600 counted seconds.
        d.m_128405_("cooldown", 600);
        TallowAdvancements.grant(player, "killed_tallowman");
        player.m_213846_(Component.m_237113_("The wax is cooling. For now.")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    // ===========================================================================
    //  Lifecycle
    // ===========================================================================

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // The old entity's ledger is copied as a deep copy onto the new one, so counters survive
        // death and the two entities never share one compound.
        CompoundTag old = event.getOriginal().getPersistentData();
        if (old.m_128441_(KEY)) {
            event.getEntity().getPersistentData()
                    .m_128365_(KEY, old.m_128469_(KEY).m_6426_());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The ledger itself is saved with the player; only runtime maps are cleared.
        forget(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Echoes and blackouts belonged to the old room.
        ECHOES.remove(event.getEntity().m_20148_());
        BLACKOUTS.remove(event.getEntity().m_20148_());
        // Dropping the synced stage forces a fresh STAGE packet on the next overworld tick.
        SYNCED_STAGE.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Only the server-side player is acted on.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CompoundTag d = data(player);
        // The flag is cleared at once, so the message and flicker happen only on the first respawn
        // after a death to him.
        if (d.m_128471_("diedToHim")) {
            d.m_128379_("diedToHim", false);
            player.m_213846_(Component.m_237113_("he lit a candle where you fell. go and see.")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            TallowNetwork.send(player, new ScarePacket(ScarePacket.FLICKER));
        }
    }

    // ===========================================================================
    //  The timer
    // ===========================================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per server tick, end phase only. Echoes and blackouts advance every tick.
        // Everything after the modulo check runs once every 20 ticks, so all countdown fields
        // below count seconds.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) {
            return;
        }
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }
        tickEcho(player);
        tickBlackout(player);
        // Uses the player's own tick count, so players whose counts differ do this work on
        // different ticks.
        if (player.f_19797_ % 20 != 0) {
            return;
        }
        // Spectators and dead players are skipped; so are creative players when configured, and
        // anyone inside a vision.
        if (player.m_5833_() || !player.m_6084_()) {
            return;
        }
        if (player.m_7500_() && TallowConfig.SKIP_CREATIVE.get()) {
            return;
        }
        if (VisionManager.isInVision(player)) {
            return;
        }
        // Only the overworld counts nights and days. In any other dimension the whole timer pauses
        // and no counts advance.
        ServerLevel overworld = player.m_284548_();
        if (overworld.m_46472_() != Level.f_46428_) {
            return;
        }

        CompoundTag d = data(player);
        // Day number and time of day from the level's day time. For example, 37500 gives day 1 and
        // time 13500, which falls in the 13000 to 22999 night window.
        long day = overworld.m_46468_() / 24000L;
        long time = overworld.m_46468_() % 24000L;
        boolean night = time >= 13000L && time < 23000L;

        // lastNight stores the day number plus one, so its default of 0 never matches and the
        // first night is always counted. The whole night window lies inside one day number, so
        // each night is counted exactly once.
        if (night && d.m_128454_("lastNight") != day + 1) {
            int before = stage(player);
            d.m_128356_("lastNight", day + 1);
            d.m_128405_("nights", d.m_128451_("nights") + 1);
            // Once-per-night flags are reset so those events can return on the new night.
            d.m_128379_("fakeJoinDone", false);
            d.m_128379_("aldousDone", false);
            // A short grace period before the first hunt of the night.
            d.m_128405_("huntCooldown", 20 + player.m_217043_().m_188503_(60));
            int after = stage(player);
            if (after > before && after >= 2) {
                d.m_128405_("pendingNote", after);
            }
            if (after > before) {
                d.m_128405_("intro", after);
            }
        }

        // A day is counted only while the time is below 12000, once per day number, using the same
        // plus-one key scheme as lastNight.
        if (!night && time < 12000L && d.m_128454_("lastDay") != day + 1) {
            // A lastDay of 0 marks the very first counted day, which never grants first_night.
            boolean first = d.m_128454_("lastDay") == 0L;
            d.m_128356_("lastDay", day + 1);
            d.m_128405_("days", d.m_128451_("days") + 1);
            if (!first && d.m_128451_("nights") > 0) {
                TallowAdvancements.grant(player, "first_night");
            }
            // Tell the client a new day has begun, with the day count and the Gaunt's stage.
            if (!d.m_128471_("off")) {
                // Day count and Gaunt stage share one integer as days * 10 + stage. Day 3 at Gaunt
                // stage 2 sends 32.
                TallowNetwork.send(player,
                        new ScarePacket(ScarePacket.TITLE, d.m_128451_("days") * 10 + goatStage(player)));
            }
        }
        // Once per night, tell the client dusk has come, with the night count and stage.
        if (night && d.m_128454_("lastDusk") != day + 1) {
            d.m_128356_("lastDusk", day + 1);
            if (!d.m_128471_("off")) {
                // Encoded as nights * 10 + 5 + stage, so the last digit is 5 to 9 for stages 0 to
                // 4 and differs from the day title's 0 to 4. Night 4 at stage 2 sends 47. A count
                // below 1 is sent as 1.
                TallowNetwork.send(player,
                        new ScarePacket(ScarePacket.TITLE, Math.max(1, d.m_128451_("nights")) * 10 + 5 + stage(player)));
            }
        }

        // Milestones for the advancement tree.
        int st = stage(player);
        // bestStage only rises, so these grants run only when a new best stage is reached.
        if (st > d.m_128451_("bestStage")) {
            d.m_128405_("bestStage", st);
            if (st >= 1) {
                TallowAdvancements.grant(player, "root");
            }
            if (st >= 4) {
                TallowAdvancements.grant(player, "stage_4");
            }
        }

        // A world on seed 201 jumps straight to at least stage 2.
        if (overworld.m_7328_() == 201L && !d.m_128471_("foundSeed") && !d.m_128471_("off")) {
            // foundSeed makes this a one-time jump. The count is only raised, never lowered, when
            // the player is already past the stage-2 threshold.
            d.m_128379_("foundSeed", true);
            if (d.m_128451_("nights") < TallowConfig.STAGE_2_NIGHT.get()) {
                d.m_128405_("nights", TallowConfig.STAGE_2_NIGHT.get());
            }
            player.m_213846_(Component.m_237113_("you found it.")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
            playTo(player, ModSounds.WHISPER.get(), behind(player, 1.0), 1f, 0.7f);
            TallowAdvancements.grant(player, "found_it");
        }

        // The morning rules only run while the haunting is on.
        if (!d.m_128471_("off")) {
            Rules.tickMorning(player, d, night, time);
        }

        // A note earned by a stage change is dropped the next morning.
        int note = d.m_128451_("pendingNote");
        // Dropped only while the time is below 6000, then cleared. The stage is clamped to a valid
        // index into Lore.STAGE_NOTES; an empty entry drops nothing because dropNote returns
        // early.
        if (note > 0 && !night && time < 6000L) {
            d.m_128405_("pendingNote", 0);
            dropNote(player, Lore.STAGE_NOTES[Mth.m_14045_(note, 0, Lore.STAGE_NOTES.length - 1)]);
        }

        // After a fake screen, he appears in front of the player.
        int fake = d.m_128451_("fakeSpawn");
        // Counts down once a second, and the spawn happens on the tick that reads 1. FAKE_SCREEN
        // stores 3, so he appears on the third following second.
        if (fake > 0) {
            d.m_128405_("fakeSpawn", fake - 1);
            if (fake == 1) {
                spawnInFront(overworld, player);
            }
        }
        // The fake player leaves again after a while.
        int left = d.m_128451_("fakeLeave");
        // Same countdown pattern for the leave message that FAKE_JOIN schedules 40 to 99 seconds
        // out.
        if (left > 0) {
            d.m_128405_("fakeLeave", left - 1);
            if (left == 1) {
                player.m_213846_(Component.m_237110_("multiplayer.player.left", "Aldous_Wren")
                        .m_130940_(ChatFormatting.YELLOW));
            }
        }

        // Keep the client's tension and atmosphere tuned to the current stage,
        // re-sending occasionally so it self-corrects if a packet was missed.
        int stage = stage(player);
        Integer synced = SYNCED_STAGE.get(player.m_20148_());
        // Sent when nothing was sent yet, when the stage changed, or when the tick count is a
        // multiple of 200. This code only runs on multiples of 20, so the periodic resend comes
        // every 10 seconds.
        if (synced == null || synced != stage + 1 || player.f_19797_ % 200 == 0) {
            SYNCED_STAGE.put(player.m_20148_(), stage + 1); // stored +1 so 0 = never synced
            TallowNetwork.send(player, new ScarePacket(ScarePacket.STAGE, stage));
        }

        RandomSource random = player.m_217043_();
        // A frequency of 0 or less turns off all random events. Counting, titles, notes and stage
        // sync above keep running.
        double freq = TallowConfig.EVENT_FREQUENCY.get();
        if (freq <= 0) {
            return;
        }

        // Underground, the cave events take over, day or night.
        boolean underground = CaveEvents.isUnderground(overworld, player);

        // Underground, the cave logic runs at any time of day and nothing below it runs, neither
        // the Gaunt nor the Tallow Man.
        if (underground) {
            CaveEvents.tick(overworld, player, CaveEvents.caveStage(player), random);
            return; // the caverns are their own place; he doesn't follow down
        }

        if (!night) {
            // By day the Gaunt runs on its own stage.
            int goat = goatStage(player);
            // The Gaunt runs before the stage-0 and lull checks, so it still acts by day while his
            // stage is 0 or a lull is on.
            if (goat > 0 && !underground) {
                GauntEvents.tick(overworld, player, goat, random);
            }
            if (stage == 0 || inLull(player)) {
                return;
            }
            // dayCooldown counts seconds, and traces are only rolled from stage 2. The next gap is
            // 180 to 359 seconds divided by the frequency; at frequency 2 that is 90 to 179.
            int dayCd = d.m_128451_("dayCooldown");
            if (dayCd > 0) {
                d.m_128405_("dayCooldown", dayCd - 1);
            } else if (stage >= 2) {
                runDaytimeEvent(overworld, player, stage, random);
                d.m_128405_("dayCooldown", (int) ((180 + random.m_188503_(180)) / freq));
            }
            return;
        }

        // The Tallow Man owns the dark.
        if (stage == 0 || inLull(player)) {
            return;
        }

        // A pending stage intro runs before anything else.
        int intro = d.m_128451_("intro");
        // A queued intro runs only when no Tallow Man targets this player. It is cleared only when
        // runIntro reports success; otherwise it stays queued and is retried next second. After
        // success the routine cooldown is 20 seconds divided by the frequency.
        if (intro > 0 && !hasActiveTallowMan(overworld, player)
                && runIntro(overworld, player, intro, random)) {
            d.m_128405_("intro", 0);
            d.m_128405_("cooldown", (int) (20 / freq));
            return;
        }

        // He doesn't wait his turn. On hunt nights, he comes.
        boolean hunts = stage >= 4 || (stage >= 3
                && TallowConfig.DIFFICULTY.get().earlyHunts);
        // Hunts begin at stage 4, or at stage 3 when the difficulty allows early hunts.
        if (hunts && night) {
            int hc = d.m_128451_("huntCooldown");
            // Decremented every second of a hunt night. At 0, a hunt is tried only if he is not
            // already out for this player and the player is not sheltered. A failed try leaves the
            // countdown at 0, so it retries next second while routine events continue below. A
            // success waits 150 to 239 seconds for the next hunt and 30 for the next routine
            // event.
            if (hc > 0) {
                d.m_128405_("huntCooldown", hc - 1);
            } else if (!hasActiveTallowMan(overworld, player) && !isSheltered(overworld, player)
                    && run(Event.HUNT, overworld, player, random)) {
                d.m_128405_("huntCooldown", 150 + random.m_188503_(90));
                d.m_128405_("cooldown", 30);
                return;
            }
        }

        // Routine events wait on their own countdown in seconds.
        int cooldown = d.m_128451_("cooldown");
        if (cooldown > 0) {
            d.m_128405_("cooldown", cooldown - 1);
            return;
        }

        // Seconds between events per stage: a base and a random extra.
        int[][] gap = {{0, 0}, {35, 35}, {25, 30}, {18, 25}, {20, 20}};
        if (runEvent(overworld, player, stage, random)) {
            double mult = TallowConfig.DIFFICULTY.get().gapMultiplier;
            d.m_128405_("cooldown", (int) ((gap[stage][0] + random.m_188503_(gap[stage][1])) * mult / freq));
        } else {
            // When every draw from the bag failed, only five seconds pass before the next roll.
            d.m_128405_("cooldown", 5);
        }
    }

    public static boolean isNight(ServerLevel level) {
        // Same night window as the tick handler: times 13000 to 22999 of each 24000-tick day.
        long time = level.m_46468_() % 24000L;
        return time >= 13000L && time < 23000L;
    }

    /** Night, or standing somewhere dark with no sky overhead. */
    public static boolean isDarkFor(ServerLevel level, Player player) {
        long time = level.m_46468_() % 24000L;
        return (time >= 13000L && time < 23000L) || isInTheDark(level, player);
    }

    private static boolean isInTheDark(ServerLevel level, Player player) {
        // Tested at the block holding the player's eyes: no view of the sky and a light value of 7
        // or less.
        BlockPos cell = BlockPos.m_274446_(player.m_146892_());
        return !level.m_45527_(cell) && level.m_46803_(cell) <= 7;
    }

    private static boolean isSheltered(ServerLevel level, Player player) {
        // Either check blocks a hunt: the player-side check, or rain at the player's block
        // position.
        return player.m_20069_() || level.m_46758_(player.m_20183_());
    }

    private static boolean runIntro(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        return switch (stage) {
            // The single bar runs both events even when the first succeeds, so a light is snuffed
            // and footsteps play together. Footsteps always succeed, so the stage-1 intro always
            // completes.
            case 1 -> run(Event.SNUFF, level, player, random)
                    | run(Event.FOOTSTEPS, level, player, random);
            // Short-circuit: a note is tried only when no sighting spot was found.
            case 2 -> run(Event.SIGHTING, level, player, random)
                    || run(Event.NOTE, level, player, random);
            // Mira is tried only when the stalk found no spot or failed to spawn.
            case 3 -> run(Event.STALK, level, player, random)
                    || run(Event.MIRA, level, player, random);
            default -> {
                // The blackout is attempted first, and the hunt is tried whatever it returned. The
                // intro succeeds if either one worked.
                boolean blackedOut = run(Event.BLACKOUT, level, player, random);
                yield run(Event.HUNT, level, player, random) || blackedOut;
            }
        };
    }

    /** By day he leaves traces instead of showing himself. */
    private static void runDaytimeEvent(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        // Tried in order, stopping at the first success: a bed visit from stage 3, then on a coin
        // flip a blood trail, then a note. With world tampering off nothing happens, but the
        // caller still resets the day cooldown.
        if (stage >= 3 && TallowConfig.WORLD_TAMPERING.get()
                && run(Event.HOME_VISIT, level, player, random)) {
            return;
        }
        // Sometimes a trail of blood.
        if (TallowConfig.WORLD_TAMPERING.get() && random.m_188499_()
                && run(Event.BLOOD_TRAIL, level, player, random)) {
            return;
        }
        // Otherwise a note.
        if (TallowConfig.WORLD_TAMPERING.get()) {
            run(Event.NOTE, level, player, random);
        }
    }

    // ===========================================================================
    //  The events
    // ===========================================================================

    private enum Event {
        /**
         * Keys for the switch in run(); a constant without a case there makes run() return false.
         */
        FOOTSTEPS, SNUFF, WHISPER, DOOR, SIGHTING, SIGN, FAKE_JOIN, STALK, FLICKER, HUNT, MIRA, ALDOUS,
        NOTE, BLOOD_TRAIL, ECHO, SELF_CHAT, VISION, BLACKOUT, HOME_VISIT, FAKE_DEATH, FAKE_SCREEN, KNOCK,
        DRAG, LAUGH, SURPRISE, GAUNT, LIVESTOCK, MIMIC, COPY, WINDOW, NAME_CALL
    }

    /** Each night's event rolls from a bag the current stage allows. */
    public static boolean runEvent(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        // Builds a weighted bag by adding each allowed event as many times as its weight, so a
        // uniform index picks events in proportion. At stage 1 with tampering and chat on, the bag
        // holds footsteps 3, snuff 4, knock 2 and whisper 2, so snuff is drawn 4 times in 11.
        CompoundTag d = data(player);
        boolean tamper = TallowConfig.WORLD_TAMPERING.get();
        boolean chat = TallowConfig.FAKE_CHAT.get();
        // Rain is checked at the feet and two blocks up. If either is rained on, the sighting,
        // copy, stalk, Aldous and Mira entries are left out.
        boolean raining = level.m_46758_(player.m_20183_())
                || level.m_46758_(player.m_20183_().m_6630_(2));
        // Computed once before drawing, so the bag is not rebuilt if an event inside it spawns
        // him.
        boolean active = hasActiveTallowMan(level, player);
        boolean night = level.m_46468_() % 24000L >= 13000L && level.m_46468_() % 24000L < 23000L;

        List<Event> pool = new ArrayList<>();
        boolean voiced = TallowConfig.VOICED_WHISPERS.get();
        add(pool, Event.FOOTSTEPS, 3);
        if (tamper) {
            add(pool, Event.SNUFF, 4);
        }
        add(pool, Event.KNOCK, 2);
        if (voiced || chat) {
            add(pool, Event.WHISPER, stage == 1 ? 2 : 3);
        }
        if (stage >= 2) {
            add(pool, Event.DRAG, 2);
            add(pool, Event.SURPRISE, stage >= 3 ? 3 : 2);
            if (tamper) {
                add(pool, Event.NOTE, 2);
            }
            add(pool, Event.ECHO, 2);
            // Aldous comes at most once per night, since aldousDone is reset at each new night,
            // and only while no Mira or Aldous already targets the player.
            if (night && !raining && !d.m_128471_("aldousDone") && !hasActive(level, player)) {
                add(pool, Event.ALDOUS, stage == 2 ? 2 : 1);
            }
            if (tamper) {
                add(pool, Event.DOOR, 2);
            }
            if (!active && !raining) {
                add(pool, Event.SIGHTING, stage == 2 ? 4 : 2);
            }
            if (!active && !raining) {
                add(pool, Event.COPY, 2);          // doing what you do, from the wrong distance
            }
            if (chat && night) {
                add(pool, Event.NAME_CALL, stage >= 3 ? 2 : 1); // your name, from the dark
            }
            // The window face needs the block above the player's head to lack a view of the sky,
            // that is, the player indoors.
            if (!active && night && !level.m_45527_(player.m_20183_().m_7494_())) {
                add(pool, Event.WINDOW, 3);        // face at the glass
            }
        }
        if (stage >= 3) {
            if (tamper) {
                add(pool, Event.SIGN, 2);
            }
            if (chat && !d.m_128471_("fakeJoinDone")) {
                add(pool, Event.FAKE_JOIN, 1);
            }
            if (!active && !raining) {
                add(pool, Event.STALK, stage == 3 ? 4 : 2);
            }
            add(pool, Event.FLICKER, 1);
            if (tamper) {
                add(pool, Event.BLOOD_TRAIL, 2);
            }
            if (chat) {
                add(pool, Event.SELF_CHAT, 1);
            }
            add(pool, Event.VISION, 1);
            if (!raining && !hasActive(level, player)) {
                add(pool, Event.MIRA, stage == 3 ? 3 : 2);
            }
        }
        // A second stage-3 block that adds the heavier events on top of the first.
        if (stage >= 3) {
            if (tamper) {
                add(pool, Event.BLACKOUT, stage == 4 ? 3 : 1);
            }
            if (tamper) {
                add(pool, Event.HOME_VISIT, 1);
            }
            if (chat) {
                add(pool, Event.FAKE_DEATH, 1);
            }
            // A laugh from behind you.
            add(pool, Event.LAUGH, 1);
            // A fake screen; he shows up right after it.
            if (!active) {
                add(pool, Event.FAKE_SCREEN, 1);
            }
        }
        // With voice chat available: mimicked voices from behind the player.
        if (stage >= 2 && VoiceBridge.canMimic(player)) {
            add(pool, Event.MIMIC, stage >= 3 ? 3 : 1);
        }

        // Up to four tries; an event that fails is taken out of the bag.
        for (int i = 0; i < 4 && !pool.isEmpty(); i++) {
            Event e = pool.get(random.m_188503_(pool.size()));
            if (run(e, level, player, random)) {
                return true;
            }
            pool.removeIf(x -> x == e);
        }
        return false;
    }

    private static void add(List<Event> pool, Event e, int weight) {
        // A weight of 0 or less adds nothing.
        for (int i = 0; i < weight; i++) {
            pool.add(e);
        }
    }

    private static boolean run(Event event, ServerLevel level, ServerPlayer player, RandomSource random) {
        // Each case returns whether the event really happened; callers use false to try another
        // event or to retry sooner.
        CompoundTag d = data(player);
        switch (event) {
            case FOOTSTEPS -> {
                // 5 to 8 blocks behind the player, pitch 0.9 to 1.1.
                Vec3 behind = behind(player, 5 + random.m_188500_() * 3);
                playTo(player, ModSounds.FOOTSTEPS.get(), behind, 1f, 0.9f + random.m_188501_() * 0.2f);
                return true;
            }
            case SNUFF -> {
                return snuffLightOutOfView(level, player, 16);
            }
            case WHISPER -> {
                boolean voiced = TallowConfig.VOICED_WHISPERS.get();
                boolean chat = TallowConfig.FAKE_CHAT.get();
                if (!voiced && !chat) {
                    return false;
                }
                // With both options on, a voiced line plays three times in four; with only voice
                // on, always. One index picks both the chat text and the sound, so VOICED_TEXT and
                // voicedLine must keep the same order.
                if (voiced && (!chat || random.m_188503_(4) != 0)) {
                    int i = random.m_188503_(VOICED_TEXT.length);
                    playTo(player, voicedLine(i), behind(player, 0.8), 1f, 1f);
                    if (chat) {
                        player.m_213846_(Component.m_237113_(VOICED_TEXT[i])
                                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                    }
                } else {
                    // Otherwise, half the time the whisper is built from the player's own details,
                    // else it is a stock line; either way a breath plays behind them.
                    String line = random.m_188503_(2) == 0
                            ? personalWhisper(player, random)
                            : Lore.WHISPERS[random.m_188503_(Lore.WHISPERS.length)];
                    player.m_213846_(Component.m_237113_(line)
                            .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                    playTo(player, ModSounds.BREATH.get(), behind(player, 1), 0.9f, 0.9f);
                }
                return true;
            }
            case KNOCK -> {
                // The sound comes from the chosen door's block centre, or from 6 to 10 blocks
                // behind when no door is within 14 blocks sideways and 4 up or down.
                BlockPos door = nearbyDoor(level, player, 14);
                Vec3 at = door != null ? Vec3.m_82512_(door) : behind(player, 6 + random.m_188500_() * 4);
                // A knock on a real door at night, from stage 2 on, counts for the rules.
                if (door != null && isNight(level) && stage(player) >= 2) {
                    Rules.knocked(player, door);
                }
                playTo(player, ModSounds.KNOCK.get(), at, 1f, 0.85f + random.m_188501_() * 0.15f);
                return true;
            }
            case DRAG -> {
                // Indoors (no sky above the head block) the drag sounds 4 blocks up and within 3
                // blocks sideways; outdoors it comes from 10 to 14 blocks behind.
                boolean inside = !level.m_45527_(player.m_20183_().m_7494_());
                Vec3 at = inside
                        ? player.m_20182_().m_82520_(random.m_188500_() * 6 - 3, 4, random.m_188500_() * 6 - 3)
                        : behind(player, 10 + random.m_188500_() * 4);
                playTo(player, ModSounds.DRAG.get(), at, 1f, 0.8f + random.m_188501_() * 0.2f);
                return true;
            }
            case SURPRISE -> {
                // The subliminal kind is always allowed. Peek and ambush, and from stage 3 behind,
                // are added only while he is not already out for this player. Each kind in the
                // list is equally likely.
                java.util.List<AmbushManager.Kind> kinds = new java.util.ArrayList<>(
                        java.util.List.of(AmbushManager.Kind.SUBLIMINAL));
                if (!hasActiveTallowMan(level, player)) {
                    kinds.add(AmbushManager.Kind.PEEK);
                    kinds.add(AmbushManager.Kind.AMBUSH);
                    if (stage(player) >= 3) {
                        kinds.add(AmbushManager.Kind.BEHIND);
                    }
                }
                AmbushManager.Kind k = kinds.get(random.m_188503_(kinds.size()));
                return AmbushManager.run(k, level, player, random);
            }
            case MIMIC -> {
                // Voices come from 14 to 26 blocks behind. From stage 3, a coin flip sets the
                // others flag passed to the bridge.
                Vec3 at = behind(player, 14 + random.m_188500_() * 12);
                boolean others = stage(player) >= 3 && random.m_188499_();
                return VoiceBridge.mimic(player, at, others,
                        0.8f + random.m_188501_() * 0.08f);
            }
            case LAUGH -> {
                playTo(player, ModSounds.LAUGH.get(), behind(player, 3 + random.m_188500_() * 3), 1f, 0.9f);
                return true;
            }
            case DOOR -> {
                return toggleNearbyDoor(level, player, 12);
            }
            case COPY -> {
                // Needs a spot 20 to 30 blocks out; the spawned entity is then told which player
                // to copy.
                Vec3 spot = com.dalmetia.tallowman.entity.TallowManEntity.findSpot(
                        level, player, 20, 30, false, dims(level));
                if (spot == null) {
                    return false;
                }
                var tm = com.dalmetia.tallowman.entity.TallowManEntity.spawnFor(
                        level, player, com.dalmetia.tallowman.entity.TallowManEntity.Mode.COPY, spot);
                if (tm == null) {
                    return false;
                }
                tm.startCopy(player);
                return true;
            }
            case WINDOW -> {
                return windowVisit(level, player, random);
            }
            case NAME_CALL -> {
                return Rules.callName(level, player, random);
            }
            case SIGHTING -> {
                Vec3 spot = com.dalmetia.tallowman.entity.TallowManEntity.findSpot(
                        level, player, 22, 38, false, dims(level));
                if (spot == null) {
                    return false;
                }
                return com.dalmetia.tallowman.entity.TallowManEntity.spawnFor(level, player,
                        com.dalmetia.tallowman.entity.TallowManEntity.Mode.SIGHTING, spot) != null;
            }
            case SIGN -> {
                return placeSign(level, player, random);
            }
            case FAKE_JOIN -> {
                player.m_213846_(Component.m_237110_("multiplayer.player.joined", "Aldous_Wren")
                        .m_130940_(ChatFormatting.YELLOW));
                d.m_128379_("fakeJoinDone", true);
                d.m_128405_("fakeLeave", 40 + random.m_188503_(60));
                return true;
            }
            case STALK -> {
                Vec3 spot = com.dalmetia.tallowman.entity.TallowManEntity.findSpot(
                        level, player, 14, 22, true, dims(level));
                if (spot == null) {
                    return false;
                }
                return com.dalmetia.tallowman.entity.TallowManEntity.spawnFor(level, player,
                        com.dalmetia.tallowman.entity.TallowManEntity.Mode.STALK, spot) != null;
            }
            case NOTE -> {
                return placeNote(level, player, random);
            }
            case BLOOD_TRAIL -> {
                return bloodTrail(level, player, random);
            }
            case ECHO -> {
                // Starts a 500-tick (25-second) echo from the current position; tickEcho plays the
                // steps.
                ECHOES.put(player.m_20148_(),
                        new double[]{500, player.m_20185_(), player.m_20189_(), 0});
                return true;
            }
            case SELF_CHAT -> {
                String line = Lore.SELF_LINES[random.m_188503_(Lore.SELF_LINES.length)];
                // Formatted like a normal chat line under the player's own name, but sent only to
                // that player.
                player.m_213846_(Component.m_237113_("<" + player.m_36316_().getName() + "> " + line));
                return true;
            }
            case VISION -> {
                return VisionManager.start(player);
            }
            case BLACKOUT -> {
                return startBlackout(level, player);
            }
            case HOME_VISIT -> {
                return homeVisit(level, player, random);
            }
            case FAKE_SCREEN -> {
                // One of two fake screens; he appears in front of the player a few seconds later.
                TallowNetwork.send(player, new ScarePacket(random.m_188499_() ? ScarePacket.FAKE_SAVE : ScarePacket.FAKE_CRASH));
                // Picked up by the fakeSpawn countdown in the tick handler.
                d.m_128405_("fakeSpawn", 3);
                return true;
            }
            case FAKE_DEATH -> {
                // Aldous_Wren is listed twice, so he is named two times in three.
                String[] who = {"Aldous_Wren", "Mira", "Aldous_Wren"};
                player.m_213846_(Component.m_237113_(
                        who[random.m_188503_(who.length)] + " was melted down by The Tallow Man")
                        .m_130940_(ChatFormatting.WHITE));
                return true;
            }
            case FLICKER -> {
                TallowNetwork.send(player, new ScarePacket(ScarePacket.FLICKER));
                return true;
            }
            case GAUNT -> {
                // From stage 3, one time in three the Gaunt stalks from 16 to 24 blocks. Otherwise
                // it eats 22 to 36 blocks away and a chew sound plays at its spot.
                boolean stalk = stage(player) >= 3 && random.m_188503_(3) == 0;
                Vec3 spot = stalk
                        ? TallowManEntity.findSpot(level, player, 16, 24, true, ModEntities.GAUNT.get().m_20680_())
                        : TallowManEntity.findSpot(level, player, 22, 36, false, ModEntities.GAUNT.get().m_20680_());
                if (spot == null) {
                    return false;
                }
                if (GauntEntity.spawnFor(level, player, spot, stalk ? GauntEntity.STALK : GauntEntity.EAT) == null) {
                    return false;
                }
                if (!stalk) {
                    playTo(player, ModSounds.GAUNT_CHEW.get(), spot, 1.4f, 0.9f);
                }
                return true;
            }
            case LIVESTOCK -> {
                var g = GauntEntity.killLivestock(level, player);
                if (g == null) {
                    return false;
                }
                playTo(player, ModSounds.GAUNT_SCREECH.get(), g.m_20182_(), 0.7f, 0.6f);
                return true;
            }
            case MIRA -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 10, 16, false,
                        ModEntities.MIRA.get().m_20680_());
                if (spot == null) {
                    return false;
                }
                return MiraEntity.spawnFor(level, player, spot) != null;
            }
            case ALDOUS -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 14, 22, false,
                        ModEntities.ALDOUS.get().m_20680_());
                if (spot == null) {
                    return false;
                }
                if (AldousEntity.spawnFor(level, player, spot) == null) {
                    return false;
                }
                // Set only after a successful spawn, so a failed try leaves Aldous available for
                // the rest of the night.
                d.m_128379_("aldousDone", true);
                return true;
            }
            case HUNT -> {
                // 18 to 26 blocks out. After the spawn, the hunt counts as a major event and
                // starts the lull; the client then gets the hunt scare, a laugh at his position
                // and a chat line.
                Vec3 spot = TallowManEntity.findSpot(level, player, 18, 26, true, dims(level));
                if (spot == null) {
                    return false;
                }
                if (TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.HUNT, spot) == null) {
                    return false;
                }
                markMajor(player);
                TallowNetwork.send(player, new ScarePacket(ScarePacket.HUNT));
                playTo(player, ModSounds.LAUGH.get(), spot, 1f, 0.85f);
                player.m_213846_(Component.m_237113_("ready or not")
                        .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
                return true;
            }
        }
        return false;
    }

    private static EntityDimensions dims(ServerLevel level) {
        // The Tallow Man entity type's size, used so a found spot can hold him.
        return ModEntities.TALLOW_MAN.get().m_20680_();
    }

    public static boolean hasActive(ServerLevel level, Player player) {
        // Searches the player's bounding box grown by 128 blocks for Mira or Aldous entities whose
        // target is this player; ones aimed at other players don't count.
        return !level.m_6443_(MiraEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty()
                || !level.m_6443_(AldousEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    /** Whether a Gaunt targeting this player is loose nearby. */
    public static boolean hasGaunt(ServerLevel level, Player player) {
        return !level.m_6443_(GauntEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    public static boolean hasActiveTallowMan(ServerLevel level, Player player) {
        // The "never two" check used before spawning him: true when any Tallow Man within the same
        // 128-block box targets this player.
        return !level.m_6443_(TallowManEntity.class, player.m_20191_().m_82400_(128),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    /** On waking, the night slept through still counts, and he may be at the bedside. */
    @SubscribeEvent
    public static void onWakeUp(PlayerWakeUpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Sleeping through one of his nights still counts it.
        CompoundTag d = data(player);
        // Waking before time 13000 counts the night just slept through. The tick handler stores
        // the night that began on day today - 1 as today, so a night already counted awake is not
        // counted again. Day 0 is skipped because no earlier night exists.
        long today = player.m_284548_().m_46468_() / 24000L;
        if (player.m_284548_().m_46472_() == Level.f_46428_
                && player.m_284548_().m_46468_() % 24000L < 13000L
                && !d.m_128471_("off") && d.m_128454_("lastNight") != today && today > 0) {
            int before = stage(player);
            d.m_128356_("lastNight", today);
            d.m_128405_("nights", d.m_128451_("nights") + 1);
            int after = stage(player);
            if (after > before && after >= 2) {
                d.m_128405_("pendingNote", after);
            }
            if (after > before) {
                d.m_128405_("intro", after);
            }
        }
        var level = player.m_284548_();
        // Only block light is measured, so a room lit only by the sky still counts as dark below
        // 5.
        int blockLight = level.m_45517_(LightLayer.BLOCK, player.m_20183_());
        boolean darkRoom = blockLight < 5;
        // A dark room allows a visit from stage 2; a lit room needs stage 3. The feature can also
        // be switched off in config.
        if (!TallowConfig.BEDSIDE_VISITS.get() || stage(player) < (darkRoom ? 2 : 3)) {
            return;
        }
        if (hasActiveTallowMan(level, player)) {
            return;
        }
        // He comes far more readily to a dark room.
        if (player.m_217043_().m_188501_() > (darkRoom ? 0.85f : 0.4f)) {
            return;
        }
        // Of the rolls that pass, half set a vision delay of 30 instead of spawning him.
        if (player.m_217043_().m_188499_()) {
            // Sometimes a vision instead, after a short delay.
            data(player).m_128405_("visionDelay", 30);
            return;
        }
        // The bedside spot is 2 to 4 blocks away; if none is found nothing happens.
        Vec3 spot = TallowManEntity.findSpot(level, player, 2, 4, false, dims(level));
        if (spot != null) {
            TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.BEDSIDE, spot);
        }
    }

    /** A face at one of the windows near the player. */
    private static boolean windowVisit(ServerLevel level, ServerPlayer player, RandomSource random) {
        // Every glass block and pane around the player, in random order.
        BlockPos c = player.m_20183_();
        // Scans 21 by 7 by 21 blocks, from 2 below to 4 above the player. Positions are copied
        // because the iteration reuses one mutable position.
        java.util.List<BlockPos> glass = new java.util.ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(c.m_7918_(-10, -2, -10), c.m_7918_(10, 4, 10))) {
            BlockState s = level.m_8055_(p);
            if (s.m_204336_(net.minecraftforge.common.Tags.Blocks.GLASS)
                    || s.m_204336_(net.minecraftforge.common.Tags.Blocks.GLASS_PANES)) {
                glass.add(p.m_7949_());
            }
        }
        // Shuffled with a java.util.Random seeded from the player's random source.
        java.util.Collections.shuffle(glass, new java.util.Random(random.m_188505_()));
        for (BlockPos g : glass) {
            // He stands on the side of the glass facing away from the player.
            double dx = g.m_123341_() + 0.5 - player.m_20185_(), dz = g.m_123343_() + 0.5 - player.m_20189_();
            // Glass within 3 blocks horizontally is skipped.
            if (dx * dx + dz * dz < 9.0) {
                continue; // don't crowd the glass you're standing at
            }
            // The outward side follows the larger horizontal offset, so glass at dx 5, dz -2 gives
            // EAST. He then stands on the far side of the pane from the player.
            Direction out = Math.abs(dx) > Math.abs(dz)
                    ? (dx > 0 ? Direction.EAST : Direction.WEST)
                    : (dz > 0 ? Direction.SOUTH : Direction.NORTH);
            BlockPos beyond = g.m_121945_(out);
            if (!level.m_8055_(beyond).m_60812_(level, beyond).m_83281_()
                    || !level.m_45527_(beyond)) {
                continue; // needs open space under the sky behind the pane
            }
            // He stands 0.4 blocks past the centre of the outside block, then drops to ground
            // found from the glass level down to 3 below; ground higher or lower rejects this
            // pane.
            Vec3 at = Vec3.m_82539_(beyond)
                    .m_82520_(out.m_122429_() * 0.4, 0, out.m_122431_() * 0.4);
            Vec3 spot = GauntEntity.groundAt(level, at.f_82479_, g.m_123342_(), at.f_82481_);
            if (spot == null || spot.f_82480_ < g.m_123342_() - 3 || spot.f_82480_ > g.m_123342_()) {
                continue; // no ground next to the glass, no window
            }
            // Stops at the first pane where the spawn succeeds; returns false if none does.
            if (TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.WINDOW, spot) != null) {
                return true;
            }
        }
        return false;
    }

    // ===========================================================================
    //  The lull: right after a major event, routine events hold off for a
    //  minute or two. Stored as game time so it survives reloads sensibly.
    // ===========================================================================

    /** Note that a major thing just happened: set the quiet period (seconds * 20). */
    public static void markMajor(ServerPlayer player) {
        CompoundTag d = data(player);
        // Stored as game time rather than day time, so the lull keeps its length when the day time
        // is changed. The duration is 60 to 119 seconds kept in ticks: a roll of 30 gives 90
        // seconds, stored as 1800.
        d.m_128356_("lastMajor", player.m_284548_().m_46467_());
        long lull = 60 + player.m_217043_().m_188503_(60); // one to two quiet minutes
        d.m_128405_("lullFor", (int) (lull * 20));
    }

    /** True while a recent major event is still ringing: routine spawns hold off. */
    public static boolean inLull(ServerPlayer player) {
        CompoundTag d = data(player);
        long since = player.m_284548_().m_46467_() - d.m_128454_("lastMajor");
        // False until a major event has been recorded. A negative difference, from a current time
        // earlier than the stored one, also reads as no lull.
        return d.m_128441_("lastMajor") && since >= 0 && since < d.m_128451_("lullFor");
    }

    // ===========================================================================
    //  Test hooks: directly trigger one kind of event.
    // ===========================================================================

    public static boolean testKnock(ServerLevel level, ServerPlayer player) {
        // Runs the knock directly, skipping the bag, cooldowns and lull.
        return run(Event.KNOCK, level, player, player.m_217043_());
    }

    /** Snuff one light the player can't see. {@code radius} bounds how far we look. */
    public static boolean snuffOutOfView(ServerLevel level, ServerPlayer player, int radius) {
        return snuffLightOutOfView(level, player, radius);
    }

    public static void startEcho(ServerPlayer player, int ticks) {
        // Same as the ECHO event but with a length in ticks chosen by the caller; a new echo
        // replaces any running one.
        ECHOES.put(player.m_20148_(),
                new double[]{ticks, player.m_20185_(), player.m_20189_(), 0});
    }

    // ===========================================================================
    //  Voiced whisper lines and their sounds.
    // ===========================================================================

    private static final String[] VOICED_TEXT = {
            "your light... is so warm",
            "i counted your torches. one more.",
            "don't... turn... around.",
            "i can see your flame from here",
    };

    private static SoundEvent voicedLine(int i) {
        // Indexes 0 to 2 have their own sounds and anything else gets the last, matching the four
        // texts above in order.
        return switch (i) {
            case 0 -> ModSounds.WHISPER_WARM.get();
            case 1 -> ModSounds.WHISPER_TORCHES.get();
            case 2 -> ModSounds.WHISPER_TURN.get();
            default -> ModSounds.WHISPER_FLAME.get();
        };
    }

    // ===========================================================================
    //  Helpers
    // ===========================================================================

    /**
     * Put out one light the player can't see: candles and campfires are blown
     * out, jack o'lanterns go dark, and torches and lanterns are removed,
     * leaving a tallow drip below.
     */
    private static boolean snuffLightOutOfView(ServerLevel level, ServerPlayer player, int radius) {
        // Looks within radius sideways and 6 blocks up or down. Watched lights are left out before
        // the random pick, so a visible light is never chosen. Returns false when nothing
        // qualifies.
        BlockPos center = player.m_20183_();
        java.util.List<BlockPos> lights = new java.util.ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -6, -radius), center.m_7918_(radius, 6, radius))) {
            BlockState state = level.m_8055_(pos);
            if (!isSnuffable(state)) {
                continue;
            }
            // Never snuff a light the player can see; that's the whole trick.
            if (TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos))) {
                continue;
            }
            lights.add(pos.m_7949_());
        }
        if (lights.isEmpty()) {
            return false;
        }
        BlockPos pos = lights.get(player.m_217043_().m_188503_(lights.size()));
        // The state is read again at the chosen position before snuffing.
        return snuff(level, pos, level.m_8055_(pos));
    }

    /** Snuff every light within radius of a block. */
    public static void snuffLightsNear(ServerLevel level, BlockPos center, int radius) {
        // The box reaches radius sideways, 3 below and 4 above. There is no visibility check, so
        // lights in view go out too.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -3, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(pos);
            if (isSnuffable(state)) {
                snuff(level, pos.m_7949_(), state);
            }
        }
    }

    private static boolean isSnuffable(BlockState state) {
        Block b = state.m_60734_();
        // A fixed set of blocks qualifies by identity, plus any candle or campfire whose lit
        // property is present and true. Unlit ones are left out, so they are not snuffed again.
        return b == Blocks.f_50081_ || b == Blocks.f_50082_
                || b == Blocks.f_50139_ || b == Blocks.f_50140_
                || b == Blocks.f_50681_ || b == Blocks.f_50682_
                || b == Blocks.f_50144_
                || ((b instanceof AbstractCandleBlock || b instanceof CampfireBlock)
                        && state.m_61138_(BlockStateProperties.f_61443_)
                        && state.m_61143_(BlockStateProperties.f_61443_));
    }

    private static boolean snuff(ServerLevel level, BlockPos pos, BlockState state) {
        Block b = state.m_60734_();
        // Three outcomes. The face block becomes a carved pumpkin with the same facing. Anything
        // with a lit property is set unlit. Everything else is removed, and a tallow drip is
        // placed below.
        if (b == Blocks.f_50144_) {
            // The face dies in the dark: it becomes a carved pumpkin.
            level.m_7731_(pos, Blocks.f_50143_.m_49966_()
                    .m_61124_(CarvedPumpkinBlock.f_51367_,
                            state.m_61143_(CarvedPumpkinBlock.f_51367_)), 3);
        } else if (state.m_61138_(BlockStateProperties.f_61443_)) {
            // Candles and campfires: blown out.
            level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, false), 3);
        } else {
            // Torches and lanterns are taken; the wax drips down to the floor below.
            level.m_7471_(pos, false);
            // Walks down at most 4 blocks until the block below has a sturdy top face. The drip is
            // placed only if that cell is empty and the drip can stand there, so a light over a
            // deep drop leaves nothing.
            BlockPos drip = pos;
            for (int i = 0; i < 4 && !level.m_8055_(drip.m_7495_())
                    .m_60783_(level, drip.m_7495_(), Direction.UP); i++) {
                drip = drip.m_7495_();
            }
            BlockState wax = ModBlocks.TALLOW_DRIP.get().m_49966_();
            if (level.m_8055_(drip).m_60795_() && wax.m_60710_(level, drip)) {
                level.m_7731_(drip, wax, 3);
            }
        }
        // Particles and the snuff sound play for every outcome, and the method always reports
        // success.
        level.m_8767_(ParticleTypes.f_123762_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.6, pos.m_123343_() + 0.5, 8, 0.1, 0.1, 0.1, 0.01);
        level.m_5594_(null, pos, ModSounds.SNUFF.get(), SoundSource.BLOCKS, 0.8f,
                0.9f + level.f_46441_.m_188501_() * 0.2f);
        return true;
    }

    /** A random door (its lower half) within radius, not right next to the player. */
    private static BlockPos nearbyDoor(ServerLevel level, ServerPlayer player, int radius) {
        // Lower halves only, so each two-block door is counted once. Doors at distance squared 9
        // or less, within 3 blocks, are skipped.
        BlockPos center = player.m_20183_();
        java.util.List<BlockPos> doors = new java.util.ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60734_() instanceof DoorBlock
                    && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                    && pos.m_123331_(center) > 9) {
                doors.add(pos.m_7949_());
            }
        }
        return doors.isEmpty() ? null : doors.get(player.m_217043_().m_188503_(doors.size()));
    }

    private static boolean toggleNearbyDoor(ServerLevel level, ServerPlayer player, int radius) {
        BlockPos center = player.m_20183_();
        java.util.List<BlockPos> doors = new java.util.ArrayList<>();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, -4, -radius), center.m_7918_(radius, 4, radius))) {
            BlockState state = level.m_8055_(pos);
            // Same scan with a closer limit: only doors at distance squared above 4 are used.
            if (state.m_60734_() instanceof DoorBlock
                    && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.LOWER
                    && pos.m_123331_(center) > 4) {
                doors.add(pos.m_7949_());
            }
        }
        if (doors.isEmpty()) {
            return false;
        }
        BlockPos pos = doors.get(player.m_217043_().m_188503_(doors.size()));
        BlockState state = level.m_8055_(pos);
        // Re-checks the block before flipping its open state; no entity is passed to the door
        // call.
        if (state.m_60734_() instanceof DoorBlock door) {
            boolean open = !state.m_61143_(DoorBlock.f_52727_);
            door.m_153165_(null, level, state, pos, open);
            return true;
        }
        return false;
    }

    /** A glowing sign a few blocks behind the player, turned to face them. */
    private static boolean placeSign(ServerLevel level, ServerPlayer player, RandomSource random) {
        // Up to 16 tries at a point 3 to 7 blocks behind, moved up to 2 blocks each way. Each try
        // scans from 2 above to 3 below the player's feet for two empty cells over a sturdy floor.
        for (int attempt = 0; attempt < 16; attempt++) {
            Vec3 spot = behind(player, 3 + random.m_188500_() * 4);
            spot = spot.m_82520_((random.m_188500_() - 0.5) * 4, 0, (random.m_188500_() - 0.5) * 4);
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos pos = BlockPos.m_274561_(spot.f_82479_, player.m_20186_() + dy, spot.f_82481_);
                if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_()
                        && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
                    // Yaw from the player toward the sign in the game's degrees; adding 180 turns
                    // the sign's face back toward the player.
                    float yawToSign = (float) (Mth.m_14136_(pos.m_123343_() + 0.5 - player.m_20189_(),
                            pos.m_123341_() + 0.5 - player.m_20185_()) * (180.0F / (float) Math.PI)) - 90f;
                    BlockState state = Blocks.f_50153_.m_49966_()
                            .m_61124_(StandingSignBlock.f_56987_, RotationSegment.m_246374_(yawToSign + 180f));
                    level.m_7731_(pos, state, 3);
                    if (level.m_7702_(pos) instanceof SignBlockEntity sign) {
                        // One time in three the text is personal. The loop reads four entries, so
                        // every text array used here needs at least four.
                        String[] lines = random.m_188503_(3) == 0
                                ? personalSign(player, random)
                                : Lore.SIGNS[random.m_188503_(Lore.SIGNS.length)];
                        SignText text = new SignText();
                        for (int i = 0; i < 4; i++) {
                            text = text.m_276913_(i, Component.m_237113_(lines[i]));
                        }
                        // Orange, glowing text on the front side; the block is then marked changed
                        // and an update is sent so clients see the text.
                        text = text.m_276901_(DyeColor.ORANGE).m_277132_(true);
                        sign.m_276956_(text, true);
                        sign.m_277031_(true);
                        sign.m_6596_();
                        level.m_7260_(pos, state, state, 3);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /** Reading one of his notes draws an answer: by day the Gaunt, by night him or Mira. */
    public static void onNoteRead(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        RandomSource r = player.m_217043_();
        // Floored at 1 so a switched-off player still gets the whisper and footstep fallbacks.
        int stage = Math.max(1, stage(player));
        playTo(player, ModSounds.WHISPER.get(), behind(player, 1), 0.9f, 0.8f);
        // Outside the overworld only the whisper plays.
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }
        float roll = r.m_188501_();
        // By day, the Gaunt answers if its stage is above 0 and none is already out: from Gaunt
        // stage 3 it blinks on half the rolls and watches otherwise. If that fails, a distant
        // sound plays 18 blocks behind instead.
        if (!isNight(level)) {
            int goat = goatStage(player);
            if (goat > 0 && !hasGaunt(level, player)) {
                GauntEvents.Kind k = goat >= 3 && roll < 0.5f ? GauntEvents.Kind.BLINK : GauntEvents.Kind.WATCH;
                if (GauntEvents.run(k, level, player, r)) {
                    return;
                }
            }
            playTo(player, SoundEvents.f_144171_, behind(player, 18), 0.8f, 0.5f);
            return;
        }
        // At night one roll drives the choices. Below 0.4 a vision is tried; below 0.75 a stalk 6
        // to 10 blocks out. A roll under 0.4 whose vision failed can still reach the stalk. Then
        // Mira from stage 2, and footsteps as the last resort.
        if (stage >= 3 && roll < 0.4f && VisionManager.start(player)) {
            return;
        }
        if (stage >= 3 && roll < 0.75f && !hasActiveTallowMan(level, player)) {
            Vec3 spot = TallowManEntity.findSpot(level, player, 6, 10, true, dims(level));
            if (spot != null) {
                TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.STALK, spot);
                return;
            }
        }
        if (stage >= 2 && !hasActive(level, player)) {
            Vec3 spot = TallowManEntity.findSpot(level, player, 10, 14, false,
                    ModEntities.MIRA.get().m_20680_());
            if (spot != null && MiraEntity.spawnFor(level, player, spot) != null) {
                return;
            }
        }
        playTo(player, ModSounds.FOOTSTEPS.get(), behind(player, 4), 1f, 0.9f);
    }

    /**
     * Per-player queue of light positions for a running blackout, farthest first; drained by
     * tickBlackout.
     */
    private static final Map<UUID, List<BlockPos>> BLACKOUTS = new HashMap<>();

    private static boolean startBlackout(ServerLevel level, ServerPlayer player) {
        BlockPos c = player.m_20183_();
        java.util.List<BlockPos> lights = new java.util.ArrayList<>();
        // Collects snuffable lights within 20 blocks sideways and 8 up or down; fewer than two
        // means no blackout.
        for (BlockPos pos : BlockPos.m_121940_(c.m_7918_(-20, -8, -20), c.m_7918_(20, 8, 20))) {
            if (isSnuffable(level.m_8055_(pos))) {
                lights.add(pos.m_7949_());
            }
        }
        if (lights.size() < 2) {
            return false;
        }
        // Sorted by squared distance, largest first, so lights go out from the edge in toward the
        // player.
        lights.sort((a, b) -> Double.compare(b.m_123331_(c), a.m_123331_(c))); // farthest first
        BLACKOUTS.put(player.m_20148_(), lights);
        playTo(player, ModSounds.BREATH.get(), behind(player, 2), 0.8f, 0.7f);
        return true;
    }

    private static void tickBlackout(ServerPlayer player) {
        List<BlockPos> queue = BLACKOUTS.get(player.m_20148_());
        if (queue == null) {
            return;
        }
        // Leaving the overworld cancels a blackout without the closing flicker.
        if (player.m_9236_().m_46472_() != Level.f_46428_) {
            BLACKOUTS.remove(player.m_20148_());
            return;
        }
        // An emptied queue ends the blackout with a flicker, one tick after the last light.
        if (queue.isEmpty()) {
            BLACKOUTS.remove(player.m_20148_());
            TallowNetwork.send(player, new ScarePacket(ScarePacket.FLICKER));
            return;
        }
        // One light every third tick, so 12 lights take about 36 ticks. The block is checked again
        // because it may have changed since the scan.
        if (player.f_19797_ % 3 != 0) {
            return;
        }
        ServerLevel level = player.m_284548_();
        BlockPos pos = queue.remove(0);
        BlockState state = level.m_8055_(pos);
        if (isSnuffable(state)) {
            snuff(level, pos, state);
        }
    }

    /**
     * While the player is far from their bed, he visits it: the lights around
     * it go out, blood is left on the floor and walls, a candle pile is set
     * beside the bed and a note is left on it. At most once a day.
     */
    private static boolean homeVisit(ServerLevel level, ServerPlayer player, RandomSource r) {
        // Needs a set respawn point in the overworld at least 40 blocks away (distance squared
        // 1600) and in a loaded area.
        var bed = player.m_8961_();
        if (bed == null || player.m_8963_() != Level.f_46428_) {
            return false;
        }
        if (bed.m_123331_(player.m_20183_()) < 1600) { // you were home
            return false;
        }
        if (!level.m_46749_(bed)) {
            return false;
        }
        CompoundTag d = data(player);
        // Holds the day number of the last visit. It is written before anything is placed, so a
        // visit that leaves no marks still uses up that day.
        if (d.m_128454_("lastHomeVisit") == level.m_46468_() / 24000L) {
            return false; // once a day is enough
        }
        d.m_128356_("lastHomeVisit", level.m_46468_() / 24000L);
        int marks = 0;
        BlockState blood = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        BlockState smear = ModBlocks.BLOOD_SMEAR.get().m_49966_();
        for (BlockPos pos : BlockPos.m_121940_(
                bed.m_7918_(-6, -2, -6), bed.m_7918_(6, 3, 6))) {
            BlockState state = level.m_8055_(pos);
            if (isSnuffable(state)) {
                snuff(level, pos.m_7949_(), state);
            }
        }
        // Up to 40 random cells within 4 blocks sideways and from one below to one above the bed,
        // stopping at 14 marks. Only empty cells are used. One try in three attempts a wall smear,
        // using the first facing that can attach.
        for (int i = 0; i < 40 && marks < 14; i++) {
            BlockPos pos = bed.m_7918_(r.m_188503_(9) - 4, r.m_188503_(3) - 1, r.m_188503_(9) - 4);
            if (!level.m_8055_(pos).m_60795_()) {
                continue;
            }
            if (r.m_188503_(3) == 0) { // a smear up your wall
                for (Direction dir : Direction.Plane.HORIZONTAL) {
                    BlockState s = smear.m_61124_(WallDecalBlock.FACING, dir);
                    if (s.m_60710_(level, pos)) {
                        level.m_7731_(pos, s, 3);
                        marks++;
                        break;
                    }
                }
            } else if (blood.m_60710_(level, pos)) {
                level.m_7731_(pos, blood, 3);
                marks++;
            }
        }
        // A candle pile beside the bed.
        for (Direction dir : Direction.Plane.HORIZONTAL) {
            // The first horizontal neighbour of the bed position that is empty over a sturdy floor
            // gets the pile.
            BlockPos side = bed.m_121945_(dir);
            Block pile = ModBlocks.CANDLE_PILE.get();
            if (level.m_8055_(side).m_60795_()
                    && level.m_8055_(side.m_7495_()).m_60783_(level, side.m_7495_(), Direction.UP)) {
                level.m_7731_(side, pile.m_49966_(), 3);
                break;
            }
        }
        var note = Lore.note("I waited for you, " + player.m_36316_().getName() + "."
                + "\n\nYour bed was still warm.");
        // The note drops one block above the bed position.
        ItemEntity item = new ItemEntity(level, bed.m_123341_() + 0.5, bed.m_123342_() + 1,
                bed.m_123343_() + 0.5, note);
        level.m_7967_(item);
        player.m_213846_(Component.m_237113_("you weren't home")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // Success reflects only the blood marks. Snuffed lights, the pile, the note and the
        // message all happen even when this returns false, and runDaytimeEvent then moves on to
        // its next option.
        return marks > 0;
    }

    private static void tickEcho(ServerPlayer player) {
        double[] e = ECHOES.get(player.m_20148_());
        if (e == null) {
            return;
        }
        // Counts down every tick; the echo ends at zero or when the player is a spectator.
        if (--e[0] <= 0 || player.m_5833_()) {
            ECHOES.remove(player.m_20148_());
            return;
        }
        // Samples every 7 ticks. More than 0.35 blocks of horizontal movement since the last
        // sample counts as moving. A step plays while moving and once more on the first sample
        // after stopping, through the flag in slot 3.
        if (player.f_19797_ % 7 != 0) {
            return;
        }
        double moved = Math.hypot(player.m_20185_() - e[1], player.m_20189_() - e[2]);
        e[1] = player.m_20185_();
        e[2] = player.m_20189_();
        boolean moving = moved > 0.35;
        if (moving || e[3] > 0) {
            Vec3 at = behind(player, 3.5);
            // The echo steps on the floor behind you, so it sounds like that floor.
            BlockState under = player.m_9236_().m_8055_(
                    BlockPos.m_274561_(at.f_82479_, player.m_20186_() - 0.5, at.f_82481_));
            // The step sound of the block half a block below the feet at the point 3.5 behind, at
            // 0.6 of its volume and 0.85 of its pitch.
            SoundType st = under.m_60827_();
            playTo(player, st.m_56776_(), at, st.m_56773_() * 0.6f, st.m_56774_() * 0.85f);
        }
        e[3] = moving ? 1 : 0;
    }

    /** A point behind the player's back at the given distance. */
    public static Vec3 behind(Player player, double distance) {
        // The game's yaw faces along (-sin, cos), so adding (sin, -cos) lands behind. Yaw 0 faces
        // +Z, and a distance of 4 gives z minus 4. The point sits half a block above the feet.
        double yaw = Math.toRadians(player.m_146908_());
        return new Vec3(
                player.m_20185_() + Math.sin(yaw) * distance,
                player.m_20186_() + 0.5,
                player.m_20189_() - Math.cos(yaw) * distance);
    }

    /** A private sound: only this player hears it. */
    public static void playTo(ServerPlayer player, SoundEvent sound, Vec3 pos, float volume, float pitch) {
        // Sent straight to this player's connection as a hostile-category sound with a random
        // seed, so no other player receives it.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(
                Holder.m_205709_(sound),
                SoundSource.HOSTILE,
                pos.f_82479_, pos.f_82480_, pos.f_82481_,
                volume, pitch,
                player.m_217043_().m_188505_()));
    }

    /** Drop a note at the player's feet. */
    private static void dropNote(ServerPlayer player, String text) {
        // Empty text drops nothing.
        if (text.isEmpty()) {
            return;
        }
        ItemStack note = Lore.note(text);
        ItemEntity item = new ItemEntity(player.m_9236_(),
                player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(), note);
        // Zero velocity and a 10-tick pickup delay keep the note at the player's feet.
        item.m_20256_(Vec3.f_82478_);
        item.m_32010_(10);
        player.m_9236_().m_7967_(item);
        playTo(player, ModSounds.WHISPER.get(), behind(player, 1), 0.6f, 0.8f);
    }

    /** A wax note on a wall near the player, somewhere they aren't looking. */
    public static boolean placeNote(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockState note = ModBlocks.WAX_NOTE.get().m_49966_();
        // Up to 40 tries in a 17 by 17 square around the player, 0 to 2 blocks up. The cell must
        // be empty, at least 3 blocks away and not watched. The note attaches with the first
        // horizontal facing that fits.
        for (int attempt = 0; attempt < 40; attempt++) {
            BlockPos pos = player.m_20183_().m_7918_(r.m_188503_(17) - 8, r.m_188503_(3), r.m_188503_(17) - 8);
            if (!level.m_8055_(pos).m_60795_()
                    || pos.m_123331_(player.m_20183_()) < 9
                    || TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos))) {
                continue; // never write where eyes are
            }
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockState s = note.m_61124_(WallDecalBlock.FACING, dir);
                if (s.m_60710_(level, pos)) {
                    level.m_7731_(pos, s, 3);
                    return true;
                }
            }
        }
        return false;
    }

    /** Pools of blood leading away from the player, sometimes ending in a note on a wall. */
    private static boolean bloodTrail(ServerLevel level, ServerPlayer player, RandomSource r) {
        BlockState blood = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        // A random direction with steps of 1 or 2 blocks, from 2 out to 17, each moved up to half
        // a block; 8 to 16 points are tried.
        double angle = r.m_188500_() * Math.PI * 2;
        double dx = Math.cos(angle), dz = Math.sin(angle);
        int placed = 0;
        BlockPos last = null;
        for (int i = 2; i < 18; i += 1 + r.m_188503_(2)) {
            double x = player.m_20185_() + dx * i + (r.m_188500_() - 0.5);
            double z = player.m_20189_() + dz * i + (r.m_188500_() - 0.5);
            // Scanning from 2 above to 3 below the feet, the first empty cell where a puddle can
            // stand gets one.
            for (int dy = 2; dy >= -3; dy--) {
                BlockPos pos = BlockPos.m_274561_(
                        x, player.m_20186_() + dy, z);
                if (level.m_8055_(pos).m_60795_() && blood.m_60710_(level, pos)) {
                    level.m_7731_(pos, blood, 3);
                    placed++;
                    last = pos;
                    break;
                }
            }
        }
        // Sometimes a wax note on a wall just above where the trail ends.
        if (last != null && r.m_188499_()) {
            for (Direction dir : Direction.Plane.HORIZONTAL) {
                BlockPos up = last.m_7494_();
                BlockState s = ModBlocks.WAX_NOTE.get().m_49966_()
                        .m_61124_(WallDecalBlock.FACING, dir);
                if (level.m_8055_(up).m_60795_() && s.m_60710_(level, up)) {
                    level.m_7731_(up, s, 3);
                    break;
                }
            }
        }
        // The trail counts as done only with at least three puddles; fewer still stay placed.
        return placed >= 3;
    }

    /** A whisper built from the player's name, bed position or torch count. */
    private static String personalWhisper(ServerPlayer player, RandomSource r) {
        String name = player.m_36316_().getName();
        BlockPos bed = player.m_8961_();
        int torches = Rules.torchesPlaced(player);
        // With 8 or more torches counted, one time in three a counting line is used.
        if (torches >= 8 && r.m_188503_(3) == 0) {
            String[] counted = {
                    torches + " torches, " + name.toLowerCase() + ". i counted every one.",
                    "you've placed " + torches + " lights. i've put out more.",
                    "one more torch. " + (torches + 1) + ". go on.",
            };
            return counted[r.m_188503_(counted.length)];
        }
        // Lines depend on whether a respawn point is set; one of them gives its raw coordinates.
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

    /** Sign text that knows the player's name or where their bed is. */
    private static String[] personalSign(ServerPlayer player, RandomSource r) {
        String name = player.m_36316_().getName().toUpperCase();
        // Cut to 15 characters to fit one sign row.
        if (name.length() > 15) {
            name = name.substring(0, 15);
        }
        BlockPos bed = player.m_8961_();
        // With a bed, on a coin flip the sign gives its coordinates across rows two and three.
        if (bed != null && r.m_188499_()) {
            return new String[]{"I WAS AT", bed.m_123341_() + " " + bed.m_123342_(), bed.m_123343_() + "",
                    "WHILE YOU SLEPT"};
        }
        return new String[]{"", name, "I SEE YOU", ""};
    }

    /** He appears right in front of the player, or close by if there is no room. */
    private static void spawnInFront(ServerLevel level, ServerPlayer player) {
        if (hasActiveTallowMan(level, player)) {
            return; // never two
        }
        // Horizontal part of the look direction. Looking straight up or down leaves almost
        // nothing, so +Z is used instead.
        Vec3 look = player.m_20252_(1);
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (flat.m_82556_() < 0.01) {
            flat = new Vec3(0, 0, 1);
        }
        // First tries a spot 2.5 blocks ahead at his size. If that box is not free of collisions,
        // a spot 2 to 4 blocks away is searched, and nothing spawns if none is found.
        Vec3 spot = player.m_20182_().m_82549_(flat.m_82541_().m_82490_(2.5));
        AABB box = dims(level).m_20393_(spot);
        if (!level.m_45772_(box)) {
            spot = TallowManEntity.findSpot(level, player, 2, 4, false, dims(level));
            if (spot == null) {
                return;
            }
        }
        // Spawned in the bedside mode.
        TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.BEDSIDE, spot);
    }
}
