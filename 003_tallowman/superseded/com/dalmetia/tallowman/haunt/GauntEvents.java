/*
 * Schedules and runs the goat's haunt events for one player. tick keeps a countdown in the
 * player's haunt data. When the countdown reaches zero, runRandom builds a weighted pool of event
 * kinds and passes draws from it to run. The pool depends on the stage, the world-tampering
 * setting and whether a gaunt is already out. run finds a placement through inFront, behindTree,
 * findSpot or groundAt, checks it with visible where needed, and then spawns a gaunt, plays sounds
 * or sends a scare packet. A successful event resets the countdown from gap, while a failed round
 * retries a short time later; run is public and can also be called directly for a single kind.
 */
package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.DeadPigEntity;
import com.dalmetia.tallowman.entity.GauntEntity;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The goat's haunt events: picks and runs one whenever its cooldown runs out; the cooldown
 * shortens as the stage rises.
 */
public final class GauntEvents {

    private GauntEvents() {
    }

    /**
     * The command class builds one goat_ summon per constant from its lowercased name, so renaming
     * or adding a constant changes that command set. Each constant is handled by a case in run,
     * and its weight is set in runRandom.
     */
    public enum Kind {
        FEED, WATCH, PEEK, PACE, BLEAT, GIFT, LIVESTOCK, STALK, BLINK, CHASE
    }

    /**
     * Base count and random spread of the countdown for stage 1, stage 2, stage 3, and stage 4 and
     * above. FLOOR is the smallest value gap ever returns. The units are calls to tick.
     */
    private static final int FIRST_AT = 300, FIRST_JITTER = 300;
    private static final int GAP_AT = 140, GAP_JITTER = 160;
    private static final int URGENT_GAP = 90, URGENT_JITTER = 110;
    private static final int HUNT_GAP = 60, HUNT_JITTER = 90;
    private static final int FLOOR = 30;

    /** Counts the event cooldown down and runs an event once it has expired. */
    public static void tick(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        // Below stage 1 the stored countdown is left untouched, so it resumes from where it was
        // once the stage rises.
        if (stage < 1) return;

        CompoundTag data = HauntManager.data(player);
        int cooldown = data.m_128451_("goatCooldown");

        // Pacing is tried while the player sprints, even before the cooldown has fully run out.
        if (player.m_20142_() && stage >= 2 && cooldown < 60 && random.m_188503_(25) == 0
                && !HauntManager.hasGaunt(level, player) && run(Kind.PACE, level, player, random)) {
            // A successful pace skips the countdown check and rebuilds the countdown from gap,
            // which pushes back the regular event that was due. The cooldown < 60 test limits this
            // early path to the last stretch of the countdown, and the hasGaunt test keeps it from
            // adding a second gaunt.
            data.m_128405_("goatCooldown", gap(stage, random));
            return;
        }

        if (cooldown > 0) {
            // The countdown drops by one per call. With a stage-2 gap of 140 to 299, the next
            // event is attempted that many calls later.
            data.m_128405_("goatCooldown", cooldown - 1);
            return;
        }
        if (!runRandom(level, player, stage, random)) {
            // When none of the drawn kinds could run, the next try comes after 20 calls instead of
            // a full gap.
            data.m_128405_("goatCooldown", 20);
            return;
        }
        data.m_128405_("goatCooldown", gap(stage, random));
    }

    /**
     * Draws a raw count for the stage, scales it by the difficulty's gap multiplier, divides it by
     * the event frequency, truncates the result and clamps it to FLOOR.
     */
    private static int gap(int stage, RandomSource random) {
        int raw = switch (stage) {
            case 1 -> FIRST_AT + random.m_188503_(FIRST_JITTER);
            case 2 -> GAP_AT + random.m_188503_(GAP_JITTER);
            case 3 -> URGENT_GAP + random.m_188503_(URGENT_JITTER);
            default -> HUNT_GAP + random.m_188503_(HUNT_JITTER);
        };
        // Clamping the frequency to at least 0.1 keeps a zero or negative setting from dividing by
        // zero or flipping the sign. At 0.1 every gap becomes ten times longer.
        double freq = Math.max(0.1, TallowConfig.EVENT_FREQUENCY.get());
        // Worked example for stage 4: a raw count of 60 to 149, with a multiplier of 1 and a
        // frequency of 3, gives 20 to 49. FLOOR then raises 20 through 29 to 30.
        return Math.max(FLOOR, (int) (raw * TallowConfig.DIFFICULTY.get().gapMultiplier / freq));
    }

    /**
     * Weights are added as repeated list entries, so drawing a uniform index is a weighted pick.
     * At stage 1 with no gaunt out, the pool holds three BLEAT and three WATCH, so each is drawn
     * half the time. At stage 4 with tampering and no gaunt, it holds 22 entries, and FEED has 5
     * of them.
     */
    private static boolean runRandom(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        boolean busy = HauntManager.hasGaunt(level, player);
        boolean tamper = TallowConfig.WORLD_TAMPERING.get();

        List<Kind> pool = new ArrayList<>();
        // A distant bleat is always on offer.
        add(pool, Kind.BLEAT, stage == 1 ? 3 : 1);
        // While a gaunt is out, only BLEAT remains, plus GIFT at stage 2 and above with tampering.
        // This pool therefore never spawns a second gaunt.
        if (!busy) {
            add(pool, Kind.WATCH, stage == 1 ? 3 : 2);
            if (stage >= 2) {
                add(pool, Kind.FEED, 5);
                add(pool, Kind.PEEK, 3);
                if (tamper) add(pool, Kind.LIVESTOCK, 2);
            }
            if (stage >= 3) {
                add(pool, Kind.STALK, 2);
                add(pool, Kind.BLINK, 2);
            }
            if (stage >= 4) add(pool, Kind.CHASE, 3);
        }
        // The Gift needs world tampering and is offered even while a gaunt is already out.
        if (stage >= 2 && tamper) add(pool, Kind.GIFT, stage >= 3 ? 2 : 1);

        // At most four draws are made. A kind that fails has every copy removed, so later draws
        // pick something else. BLEAT always succeeds and ends the round when drawn, but a pool
        // with more than four kinds can use up all four attempts without reaching it.
        for (int attempt = 0; attempt < 4 && !pool.isEmpty(); attempt++) {
            Kind kind = pool.get(random.m_188503_(pool.size()));
            if (run(kind, level, player, random)) return true;
            pool.removeIf(k -> k == kind);
        }
        return false;
    }

    /**
     * Appends the kind weight times. A weight of zero or less adds nothing.
     */
    private static void add(List<Kind> pool, Kind kind, int weight) {
        for (int i = 0; i < weight; i++) pool.add(kind);
    }

    /**
     * Each case returns true only after its effect has happened: a spawn call returned non-null,
     * or a sound was played. tick and runRandom depend on this to decide between resetting and
     * retrying.
     */
    public static boolean run(Kind kind, ServerLevel level, ServerPlayer player, RandomSource random) {
        switch (kind) {
            case FEED -> {
                Vec3 spot = inFront(level, player, 16, 28, random);
                return spot != null && GauntEntity.spawnFeeding(level, player, spot) != null;
            }
            case WATCH -> {
                Vec3 spot = inFront(level, player, 36, 56, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot,
                        GauntEntity.WATCH) != null;
            }
            case PEEK -> {
                Vec3 spot = behindTree(level, player, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot,
                        GauntEntity.PEEK) != null;
            }
            case PACE -> {
                // The gaunt is placed 24 blocks to one randomly chosen side, along the horizontal
                // perpendicular of the player's yaw, and 2 blocks ahead. The same side value is
                // passed to spawnPacing.
                int side = random.m_188499_() ? 1 : -1;
                Vec3 look = Vec3.m_82498_(0, player.m_146908_());
                Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_);
                Vec3 off = right.m_82490_(side * 24.0).m_82549_(look.m_82490_(2.0));
                Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + off.f_82479_, player.m_20186_(),
                        player.m_20189_() + off.f_82481_);
                return spot != null && GauntEntity.spawnPacing(level, player, spot, side) != null;
            }
            case BLEAT -> {
                // The sound source sits 26 to 38 blocks behind the player, with a pitch between
                // 0.5 and 0.65. One time in three, the screech is added at the same point. This
                // case never fails.
                Vec3 at = HauntManager.behind(player, 26 + random.m_188500_() * 12);
                HauntManager.playTo(player, SoundEvents.f_144171_, at, 1f,
                        0.5f + random.m_188501_() * 0.15f);
                if (random.m_188503_(3) == 0) {
                    HauntManager.playTo(player, ModSounds.GAUNT_SCREECH.get(), at, 0.5f, 0.7f);
                }
                return true;
            }
            case GIFT -> {
                Vec3 spot = TallowManEntity.findSpot(level, player, 5, 9, true,
                        ModEntities.DEAD_PIG.get().m_20680_());
                if (spot == null) return false;
                // Blood and the chewing sound only follow a successful placement, so a failed gift
                // leaves nothing behind and the next draw can run.
                if (DeadPigEntity.place(level, spot, player.m_20182_()) == null) return false;
                // Leave blood around the carcass.
                GauntEntity.bleed(level, BlockPos.m_274446_(spot), 5);
                HauntManager.playTo(player, ModSounds.GAUNT_CHEW.get(), spot, 0.8f, 0.8f);
                return true;
            }
            case LIVESTOCK -> {
                // killLivestock does its own search and spawn. The returned gaunt's position is
                // used as the source of the sound.
                GauntEntity g = GauntEntity.killLivestock(level, player);
                if (g == null) return false;
                HauntManager.playTo(player, SoundEvents.f_12234_, g.m_20182_(), 1.0f, 0.6f);
                return true;
            }
            case BLINK -> {
                // Only when the ground just ahead is in plain sight.
                Vec3 look = Vec3.m_82498_(0, player.m_146908_());
                // The ground is probed 5.5 blocks along the horizontal look direction, starting
                // from the player's foot height. Visibility is then tested 1.5 blocks above that
                // ground.
                Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + look.f_82479_ * 5.5,
                        player.m_20186_(), player.m_20189_() + look.f_82481_ * 5.5);
                if (spot == null || !visible(level, player, spot.m_82520_(0, 1.5, 0))) return false;
                if (GauntEntity.spawnFor(level, player, spot, GauntEntity.WATCH) == null) return false;
                // The BLINK packet is sent only after the spawn succeeds, so the client never gets
                // it without a gaunt placed.
                TallowNetwork.send(player, new ScarePacket(ScarePacket.BLINK));
                return true;
            }
            case CHASE -> {
                Vec3 spot = inFront(level, player, 30, 40, random);
                if (spot == null) return false;
                GauntEntity g = GauntEntity.spawnFor(level, player, spot,
                        GauntEntity.CHASE);
                if (g == null) return false;
                // On this path the HUNT packet and the loud screech follow the spawn, so a failed
                // spawn sends nothing.
                TallowNetwork.send(player, new ScarePacket(ScarePacket.HUNT));
                HauntManager.playTo(player, ModSounds.GAUNT_SCREECH.get(), spot, 1.5f, 0.75f);
                return true;
            }
            case STALK -> {
                // Uses a distance band of 16 to 24 blocks with the same true flag as the
                // gaunt_stalk summon command, sized to the gaunt's dimensions.
                Vec3 spot = TallowManEntity.findSpot(level, player, 16, 24, true,
                        ModEntities.GAUNT.get().m_20680_());
                return spot != null && GauntEntity.spawnFor(level, player, spot,
                        GauntEntity.STALK) != null;
            }
            default -> {
                return false;
            }
        }
    }

    /** A visible spot of dry ground within 30 degrees either side of where the player faces. */
    @Nullable
    public static Vec3 inFront(ServerLevel level, ServerPlayer player, double min, double max,
                               RandomSource random) {
        // Each attempt draws a distance in [min, max) and an angle in [-30, 30) degrees, then
        // rotates the horizontal look vector by that angle. For example, min 16, max 28 and a draw
        // of 0.5 give 22 blocks along the rotated direction.
        Vec3 look = Vec3.m_82498_(0, player.m_146908_());
        for (int attempt = 0; attempt < 20; attempt++) {
            double dist = min + random.m_188500_() * (max - min);
            double angle = Math.toRadians((random.m_188500_() - 0.5) * 60.0);
            double x = look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle);
            double z = look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle);
            Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + x * dist, player.m_20186_(),
                    player.m_20189_() + z * dist);
            if (spot == null) continue;
            // A spot is rejected if the block under it holds fluid, or if the point one block
            // above it can't be seen. After 20 rejections the method returns null.
            if (!level.m_6425_(BlockPos.m_274446_(spot).m_7495_()).m_76178_()) continue;
            if (!visible(level, player, spot.m_82520_(0, 1, 0))) continue;
            return spot;
        }
        return null;
    }

    /** Ground just behind a log trunk the player is looking at. */
    @Nullable
    private static Vec3 behindTree(ServerLevel level, ServerPlayer player, RandomSource random) {
        // Samples 160 random offsets within ±24 blocks horizontally and ±4 vertically. It keeps
        // only positions at a squared distance of 144 to 676 (12 to 26 blocks) whose block and the
        // block above both match the trunk tag and that the player is watching. The same position
        // can be kept more than once.
        BlockPos center = player.m_20183_();
        List<BlockPos> trunks = new ArrayList<>();
        for (int i = 0; i < 160; i++) {
            BlockPos pos = center.m_7918_(random.m_188503_(49) - 24, random.m_188503_(9) - 4,
                    random.m_188503_(49) - 24);
            double dist = pos.m_123331_(center);
            if (dist < 144 || dist > 676) continue;
            if (!level.m_8055_(pos).m_204336_(BlockTags.f_13106_)) continue;
            if (!level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13106_)) continue;
            if (!TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos))) continue;
            trunks.add(pos);
        }
        for (BlockPos trunk : trunks) {
            // Trunks are tried in sample order. The spot is the trunk centre moved 1 block away
            // from the player along the horizontal unit vector, then 0.35 across, and ground is
            // searched at the trunk's height. With the player due +x of a trunk, the spot is 1
            // block toward −x and 0.35 toward +z; the first non-null ground wins.
            Vec3 centre = Vec3.m_82539_(trunk);
            Vec3 side = new Vec3(player.m_20185_() - centre.f_82479_, 0, player.m_20189_() - centre.f_82481_)
                    .m_82541_();
            Vec3 across = new Vec3(side.f_82481_, 0, -side.f_82479_);
            Vec3 spot = centre.m_82546_(side.m_82490_(1.0)).m_82546_(across.m_82490_(0.35));
            Vec3 ground = GauntEntity.groundAt(level, spot.f_82479_, trunk.m_123342_(), spot.f_82481_);
            if (ground != null) return ground;
        }
        return null;
    }

    /**
     * Casts a ray from the player's eye to the point against visual block shapes, ignoring fluids.
     * The result is true only when nothing blocks the ray.
     */
    private static boolean visible(ServerLevel level, ServerPlayer player, Vec3 point) {
        HitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), point,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }
}
