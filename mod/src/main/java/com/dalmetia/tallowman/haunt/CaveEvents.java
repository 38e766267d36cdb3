package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.EyeshineEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Cave events rolled while a player is underground. Which events can occur
 * and how often depends on the player's {@linkplain #caveStage cave stage}
 * and on whether another haunting entity is already around them.
 */
public final class CaveEvents {

    private CaveEvents() {}

    /** The kinds of cave event. */
    public enum Kind {
        WATCH,
        STEPS,
        MINING,
        CLICK,
        SNUFF,
        PEEK,
        FOLLOW,
        CLING,
        FRONT,
        CHASE
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Surroundings
    // ═════════════════════════════════════════════════════════════════════

    /**
     * Whether the player is underground: in the Overworld, with their eyes
     * below y 56 and no sky above.
     */
    public static boolean isUnderground(ServerLevel level, Player player) {
        if (level.m_46472_() != Level.f_46428_) return false;
        BlockPos p = BlockPos.m_274446_(player.m_146892_());
        return p.m_123342_() < 56 && !level.m_45527_(p);
    }

    /**
     * Whether block light above 4 reaches the node or the cell two blocks
     * above it.
     */
    public static boolean isLit(ServerLevel level, BlockPos at) {
        return level.m_45517_(LightLayer.BLOCK, at) > 4
                || level.m_45517_(LightLayer.BLOCK, at.m_6630_(2)) > 4;
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Cadence
    // ═════════════════════════════════════════════════════════════════════

    /**
     * The player's cave stage 0–4. A pinned stage wins; otherwise 0 while
     * haunting is off, else 1–4 from the minutes spent underground.
     */
    public static int caveStage(Player player) {
        CompoundTag data = HauntManager.data(player);
        if (data.m_128441_("caveStage")) {
            // A pinned value outside 0–4 is clamped rather than rejected.
            return Mth.m_14045_(data.m_128451_("caveStage"), 0, 4);
        }
        if (data.m_128471_("off")) return 0;
        int minutes = data.m_128451_("caveSeconds") / 60;
        // Thresholds are checked from the highest down. If a lower stage's minutes are configured
        // above a higher one's, the higher stage still wins. Minutes are whole, so 179 s counts as
        // 2.
        if (minutes >= TallowConfig.CAVE_STAGE_4_MIN.get()) return 4;
        if (minutes >= TallowConfig.CAVE_STAGE_3_MIN.get()) return 3;
        if (minutes >= TallowConfig.CAVE_STAGE_2_MIN.get()) return 2;
        return 1;
    }

    /** Whether the player's cave stage is pinned. */
    public static boolean caveStageLocked(Player player) {
        return HauntManager.data(player).m_128441_("caveStage");
    }

    /**
     * Pins (or releases, with a negative stage) the player's cave stage and
     * sets the scheduler's cooldown to 4 s so the next roll comes soon.
     */
    public static void setCaveStage(Player player, int stage) {
        CompoundTag data = HauntManager.data(player);
        if (stage < 0) {
            data.m_128473_("caveStage");
        } else {
            data.m_128405_("caveStage", Mth.m_14045_(stage, 0, 4));
        }
        data.m_128405_("caveCooldown", 4);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Entity checks
    // ═════════════════════════════════════════════════════════════════════

    /** Whether an Eyeshine targeting `player` is within 96 blocks. */
    public static boolean hasEyeshine(ServerLevel level, Player player) {
        // The search box is the player's box grown by 96 blocks on each axis. It is a cube, so an
        // Eyeshine on the diagonal up to about 166 blocks away still counts.
        return !level.m_6443_(EyeshineEntity.class,
                player.m_20191_().m_82400_(96.0),
                e -> player.m_20148_().equals(e.getTargetId())).isEmpty();
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Tick + scheduler
    // ═════════════════════════════════════════════════════════════════════

    /** One second underground. */
    public static void tick(ServerLevel level, ServerPlayer player,
                            int stage, RandomSource random) {
        // Time underground accrues before the stage and lull check, so the minutes keep counting
        // at stage 0 and during lulls.
        CompoundTag data = HauntManager.data(player);
        data.m_128405_("caveSeconds",
                data.m_128451_("caveSeconds") + 1);

        // Nothing happens at stage 0 or during a lull.
        if (stage < 1 || HauntManager.inLull(player)) return;

        int cooldown = data.m_128451_("caveCooldown");

        // Intro: after 25 s underground, try a WATCH every 5 s. Once past
        // 90 s without one succeeding, a click stands in for it.
        if (!data.m_128471_("caveIntro")) {
            // The first WATCH attempt comes at 30 s, then every 5 s after that. The first failed
            // try past 90 s happens at 95 s, where a CLICK ends the intro. Until then the regular
            // cooldown neither counts down nor rolls.
            if (data.m_128451_("caveSeconds") > 25
                    && data.m_128451_("caveSeconds") % 5 == 0) {
                if (run(Kind.WATCH, level, player, random)) {
                    data.m_128379_("caveIntro", true);
                    data.m_128405_("caveCooldown", gap(stage, random));
                } else if (data.m_128451_("caveSeconds") > 90) {
                    data.m_128379_("caveIntro", true);
                    run(Kind.CLICK, level, player, random);
                    data.m_128405_("caveCooldown", gap(stage, random));
                }
            }
            return;
        }

        if (cooldown > 0) {
            data.m_128405_("caveCooldown", cooldown - 1);
            return;
        }
        boolean ran = runRandom(level, player, stage, random);
        // A failed roll retries soon, not after a full gap.
        data.m_128405_("caveCooldown", ran ? gap(stage, random) : 8);
    }

    /** Seconds until the next roll — shorter at higher stages. */
    private static int gap(int stage, RandomSource random) {
        int base = switch (stage) {
            case 1 -> 70 + random.m_188503_(70);   // 70–139 s
            case 2 -> 45 + random.m_188503_(50);   // 45–94 s
            case 3 -> 30 + random.m_188503_(35);   // 30–64 s
            default -> 20 + random.m_188503_(25);  // 20–44 s
        };
        // Frequency × difficulty, never below 12 s.
        double freq = Math.max(0.1, TallowConfig.EVENT_FREQUENCY.get());
        // For example, a stage 2 draw of 60 with gapMultiplier 1.0 and frequency 0.5 gives 120 s.
        // Frequency is floored at 0.1, so the division is never by zero.
        return Math.max(12, (int) (base
                * TallowConfig.DIFFICULTY.get().gapMultiplier / freq));
    }

    /**
     * Rolls one event from the stage's weighted pool; a kind that fails is
     * removed and another is drawn, up to four tries.
     */
    public static boolean runRandom(ServerLevel level, ServerPlayer player,
                                    int stage, RandomSource random) {
        // While an Eyeshine, Tallow Man or Gaunt is already around, only
        // the sound and tampering events are in the pool.
        boolean crowded = hasEyeshine(level, player)
                || HauntManager.hasActiveTallowMan(level, player)
                || HauntManager.hasGaunt(level, player);
        boolean tampering = TallowConfig.WORLD_TAMPERING.get();

        List<Kind> bag = new ArrayList<>();
        add(bag, Kind.STEPS, 2);
        add(bag, Kind.MINING, 1);
        add(bag, Kind.CLICK, 2);
        if (tampering) {
            add(bag, Kind.SNUFF, stage >= 2 ? 2 : 1);
        }
        if (!crowded) {
            add(bag, Kind.WATCH, stage == 1 ? 6 : 4);
            if (stage >= 2) {
                add(bag, Kind.PEEK, 3);
                add(bag, Kind.FOLLOW, 2);
            }
            if (stage >= 3) {
                add(bag, Kind.CLING, 3);
                add(bag, Kind.FRONT, stage >= 4 ? 3 : 1);
            }
            if (stage >= 4) {
                add(bag, Kind.CHASE, 2);
            }
        }

        // STEPS, MINING and CLICK always succeed and are always in the bag. A roll therefore
        // returns false only when all four draws hit kinds that failed. For example, an uncrowded
        // stage 4 bag with tampering on holds 24 entries, and CHASE takes 2 of them.
        for (int i = 0; i < 4 && !bag.isEmpty(); i++) {
            Kind kind = bag.get(random.m_188503_(bag.size()));
            if (run(kind, level, player, random)) return true;
            bag.removeIf(k -> k == kind);
        }
        return false;
    }

    private static void add(List<Kind> bag, Kind k, int weight) {
        for (int i = 0; i < weight; i++) bag.add(k);
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Happenings: each returns whether it actually played out
    // ═════════════════════════════════════════════════════════════════════

    public static boolean run(Kind kind, ServerLevel level,
                              ServerPlayer player, RandomSource random) {
        // Events run at stage 1 or higher even if the stage reads 0.
        int stage = Math.max(1, caveStage(player));
        switch (kind) {
            case WATCH -> {
                // Stage 1 watchers stand farther off, at 20–34 blocks, and later stages at 14–26.
                // The retry keeps the maximum but lowers the minimum to 60%, for example 12 at
                // stage 1.
                double min = stage == 1 ? 20.0 : 14.0;
                double max = stage == 1 ? 34.0 : 26.0;
                Vec3 spot = darkSpot(level, player, min, max, true, random);
                if (spot == null) {
                    spot = darkSpot(level, player, min * 0.6, max, true,
                            random);
                }
                return spot != null
                        && EyeshineEntity.spawnFor(level, player, spot, 0)
                        != null;
            }
            case STEPS -> {
                HauntManager.startEcho(player, 300);
                return true;
            }
            case MINING -> {
                Vec3 at = HauntManager.behind(player,
                        18.0 + random.m_188500_() * 10.0);
                // Three sounds play from one point 18–28 blocks behind, rising in pitch through
                // 0.7, 0.75 and 0.8, followed by a final sound.
                for (int i = 0; i < 3; i++) {
                    HauntManager.playTo(player, SoundEvents.f_12446_, at,
                            0.9f, 0.7f + i * 0.05f);
                }
                HauntManager.playTo(player, SoundEvents.f_12442_, at,
                        0.9f, 0.8f);
                return true;
            }
            case CLICK -> {
                Vec3 at = HauntManager.behind(player,
                        6.0 + random.m_188500_() * 6.0).m_82520_(0, 1.5, 0);
                HauntManager.playTo(player,
                        ModSounds.EYESHINE_CLICK.get(), at,
                        0.9f, 0.85f + random.m_188501_() * 0.3f);
                return true;
            }
            case SNUFF -> {
                return HauntManager.snuffOutOfView(level, player, 14);
            }
            case PEEK -> {
                Vec3 spot = cornerSpot(level, player, random);
                return spot != null && EyeshineEntity
                        .spawnFor(level, player, spot, 1) != null;
            }
            case FOLLOW -> {
                Vec3 spot = darkSpot(level, player, 16.0, 24.0, false,
                        random);
                return spot != null && EyeshineEntity
                        .spawnFor(level, player, spot, 3) != null;
            }
            case CLING -> {
                Vec3 spot = ceilingSpot(level, player, random);
                if (spot == null) return false;
                if (EyeshineEntity.spawnFor(level, player, spot, 2)
                        == null) return false;
                HauntManager.playTo(player,
                        ModSounds.EYESHINE_BREATH.get(),
                        spot.m_82520_(0, -1, 0),
                        0.8f, 0.8f);
                return true;
            }
            case FRONT -> {
                Vec3 look = Vec3.m_82498_(0,
                        player.m_146908_());
                Vec3 spot = GauntEntity.groundAt(level,
                        player.m_20185_() + look.f_82479_ * 2.6,
                        player.m_20186_(),
                        player.m_20189_() + look.f_82481_ * 2.6, 2);
                // The spot must be ground 2.6 blocks along the yaw, within 1.5 blocks of the
                // player's height, with a clear line to 2.2 blocks above it. Otherwise nothing is
                // sent.
                if (spot == null
                        || Math.abs(spot.f_82480_ - player.m_20186_()) > 1.5
                        || !clear(level, player, spot.m_82520_(0, 2.2, 0))) {
                    return false;
                }
                // The scare is sent before the figure spawns.
                TallowNetwork.send(player, new ScarePacket(ScarePacket.BLINK));
                return EyeshineEntity.spawnFor(level, player, spot, 4)
                        != null;
            }
            case CHASE -> {
                Vec3 spot = darkSpot(level, player, 14.0, 22.0, true,
                        random);
                if (spot == null) return false;
                if (EyeshineEntity.spawnFor(level, player, spot, 6)
                        == null) return false;
                TallowNetwork.send(player, new ScarePacket(ScarePacket.HUNT));
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Placement
    // ═════════════════════════════════════════════════════════════════════

    /**
     * A dark, sky-less, fluid-free ground spot between `min` and `max`
     * blocks away, within 4 blocks of the player's height. With
     * {@code inView} the spot lies to the side or ahead and must be in the
     * player's line of sight; otherwise it lies behind and must be hidden.
     */
    @Nullable
    public static Vec3 darkSpot(ServerLevel level, ServerPlayer player,
                                double min, double max, boolean inView,
                                RandomSource random) {
        Vec3 look = Vec3.m_82498_(0, player.m_146908_());
        for (int attempt = 0; attempt < 40; attempt++) {
            double dist = min + random.m_188500_() * (max - min);
            double side = (random.m_188499_() ? 1 : -1)
                    * (40.0 + random.m_188500_() * 35.0);
            // With inView, the first 28 of 40 attempts sweep 40–75 degrees to either side, and the
            // last 12 stay within 35 degrees of straight ahead. Without inView, the sweep is
            // 120–240 degrees, which is behind the player.
            double sweep = inView
                    ? (attempt < 28 ? side : (random.m_188500_() - 0.5)
                    * 70.0)                                   // a flank, later ahead
                    : 120.0 + random.m_188500_() * 120.0;     // behind
            double angle = Math.toRadians(sweep);
            // This rotates the horizontal look vector by the sweep angle in the XZ plane. A sweep
            // of 0 keeps the look direction.
            double wx = look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle);
            double wz = look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle);
            Vec3 spot = GauntEntity.groundAt(level,
                    player.m_20185_() + wx * dist,
                    player.m_20186_(),
                    player.m_20189_() + wz * dist, 2);
            if (spot == null) continue;
            // Spots more than 4 blocks above or below the player are skipped.
            if (Math.abs(spot.f_82480_ - player.m_20186_()) > 4.0) continue;
            // The first flank attempts skip spots the player is already
            // watching.
            if (inView && attempt < 28 && TallowManEntity.isPointWatched(
                    player, spot.m_82520_(0, 2.0, 0))) continue;
            BlockPos at = BlockPos.m_274446_(spot);
            // The spot and the block below it must both be free of fluid, and the spot itself must
            // have no sky and no light.
            if (level.m_45527_(at) || isLit(level, at)
                    || !level.m_6425_(at).m_76178_()
                    || !level.m_6425_(at.m_7495_()).m_76178_()) continue;
            boolean visible = clear(level, player, spot.m_82520_(0, 2.2, 0));
            // In-view spots need a clear line to 2.2 blocks above them. Hidden spots need that
            // same line to be blocked.
            if (inView == visible) {
                return spot;
            }
        }
        return null;
    }

    /** A dark spot ahead whose body is hidden from the player but whose
     *  side edge at head height is visible — for the peeking shapes. */
    @Nullable
    private static Vec3 cornerSpot(ServerLevel level, ServerPlayer player,
                                   RandomSource random) {
        Vec3 look = Vec3.m_82498_(0, player.m_146908_());
        for (int attempt = 0; attempt < 60; attempt++) {
            double dist = 8.0 + random.m_188500_() * 10.0;
            // Candidates lie within 40 degrees to either side of the yaw, 8–18 blocks out.
            double angle = Math.toRadians((random.m_188500_() - 0.5) * 80.0);
            double wx = look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle);
            double wz = look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle);
            Vec3 spot = GauntEntity.groundAt(level,
                    player.m_20185_() + wx * dist,
                    player.m_20186_(),
                    player.m_20189_() + wz * dist, 2);
            if (spot == null) continue;
            BlockPos at = BlockPos.m_274446_(spot);
            if (level.m_45527_(at) || isLit(level, at)) continue;
            Vec3 right = new Vec3(player.m_20185_() - spot.f_82479_, 0,
                    player.m_20189_() - spot.f_82481_).m_82541_();
            // Perpendicular to the direction toward the player.
            right = new Vec3(-right.f_82481_, 0, right.f_82479_);
            // The body at 1.6 up must be hidden from view, while a point one block sideways at 2.2
            // up must be visible. That combination is what makes it read as a corner.
            if (!clear(level, player, spot.m_82520_(0, 1.6, 0))
                    && clear(level, player,
                    spot.m_82549_(right.m_82490_(1.0)).m_82520_(0, 2.2, 0))) {
                return spot;
            }
        }
        return null;
    }

    /** A spot on a sturdy ceiling 3–7 blocks up, a little behind the
     *  player, with three open blocks below it, unlit, unwatched and in
     *  line of sight — for the clinging shapes. */
    @Nullable
    private static Vec3 ceilingSpot(ServerLevel level, ServerPlayer player,
                                    RandomSource random) {
        for (int attempt = 0; attempt < 30; attempt++) {
            Vec3 wall = HauntManager.behind(player,
                    3.0 + random.m_188500_() * 5.0);
            // The point is jittered by up to 2 blocks on each horizontal axis, around a point 3–8
            // blocks behind the player.
            wall = wall.m_82520_((random.m_188500_() - 0.5) * 4.0, 0,
                    (random.m_188500_() - 0.5) * 4.0);
            BlockPos base = BlockPos.m_274561_(wall.f_82479_, player.m_20186_(),
                    wall.f_82481_);
            // Look up for the first non-air block.
            for (int up = 3; up <= 7; up++) {
                BlockPos ceil = base.m_6630_(up);
                if (level.m_8055_(ceil).m_60795_()) {
                    continue;
                }
                // The first non-air block settles the attempt. If it lacks a sturdy downward face,
                // if any of the three cells below is blocked, or if the spot fails the checks, the
                // attempt moves on without looking higher.
                if (!level.m_8055_(ceil).m_60783_(level, ceil,
                        Direction.DOWN)) break;
                // The hanging body needs three collision-free blocks below.
                boolean open = true;
                for (int k = 1; k <= 3; k++) {
                    if (!level.m_8055_(ceil.m_6625_(k))
                            .m_60812_(level, ceil.m_6625_(k))
                            .m_83281_()) {
                        open = false;
                    }
                }
                if (!open) break;
                // The returned point is the centre of the ceiling block's underside. The checks
                // use the point one block below it.
                Vec3 dangle = new Vec3(ceil.m_123341_() + 0.5, ceil.m_123342_(),
                        ceil.m_123343_() + 0.5);
                if (!isLit(level, ceil.m_6625_(2))
                        && !TallowManEntity
                        .isPointWatched(player,
                                dangle.m_82520_(0, -1, 0))
                        && clear(level, player, dangle.m_82520_(0, -1, 0))) {
                    return dangle;
                }
                break;
            }
        }
        return null;
    }

    // ═════════════════════════════════════════════════════════════════════
    //  Misc
    // ═════════════════════════════════════════════════════════════════════

    private static boolean clear(ServerLevel level, Player player, Vec3 to) {
        // Visual shapes are used here, unlike the collider shapes in AmbushManager's edge-of-view
        // check.
        return level.m_45547_(new ClipContext(player.m_146892_(), to,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player))
                .m_6662_() == HitResult.Type.MISS;
    }
}
