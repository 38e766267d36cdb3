package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.compat.VoiceBridge;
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
import net.minecraft.core.Direction;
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
 * The Gaunt's everyday acts: things standing just out of reach, bleating, eating, and on
 * the higher stages something closing the distance. Each act is self-contained and returns
 * whether it actually happened, so a quiet world stays quiet instead of faking an event.
 */
public final class GauntEvents {

    public enum Kind { FEED, WATCH, PEEK, PACE, BLEAT, GIFT, LIVESTOCK, STALK, BLINK, CHASE, MIMIC, ROOF, CROSS }

    private GauntEvents() {}

    /** One tick of the day loop: maybe start an act, honoring the stage's cooldown. */
    public static void tick(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        if (stage < 1 || HauntManager.inLull(player)) return;
        CompoundTag data = HauntManager.data(player);
        // The intro is owed while the current stage is above the one recorded under goatIntroStage
        // and no Gaunt is out for this player. setGoatStage lowers the recorded value so a stage's
        // intro plays again.
        if (stage > data.m_128451_("goatIntroStage") && !HauntManager.hasGaunt(level, player)) {
            // Counts here are in seconds, since HauntManager calls tick once every 20 ticks. With
            // no goatIntroWait stored, the first wait is 40 seconds.
            int wait = data.m_128441_("goatIntroWait") ? data.m_128451_("goatIntroWait") : 40;
            if (wait > 0) {
                data.m_128405_("goatIntroWait", wait - 1);
            } else if (intro(level, player, stage, random)) {
                data.m_128405_("goatIntroStage", stage);
                data.m_128405_("goatIntroWait", 40);
                data.m_128405_("goatCooldown", gap(stage, random));
                return;
            } else {
                data.m_128405_("goatIntroWait", 5); // not yet — retry soon, without recording the stage's intro
            }
        }
        // While sprinting, a pacing figure may show up now and then, even before the cooldown has run out.
        int cd = data.m_128451_("goatCooldown");
        // The pacing figure can cut in only in the last 60 seconds of the cooldown, at 1 chance in
        // 25 per second. It counts only if PACE really spawned, and then the full gap restarts.
        if (player.m_20142_() && stage >= 2 && cd < 60 && random.m_188503_(25) == 0
                && !HauntManager.hasGaunt(level, player)
                && GauntEvents.run(Kind.PACE, level, player, random)) {
            data.m_128405_("goatCooldown", gap(stage, random));
            return;
        }
        // The cooldown drops by one each second, and runRandom is reached only once it reads 0.
        if (cd > 0) { data.m_128405_("goatCooldown", cd - 1); return; }
        if (!runRandom(level, player, stage, random)) {
            data.m_128405_("goatCooldown", 20); // nothing fit — try again soon
            return;
        }
        data.m_128405_("goatCooldown", gap(stage, random));
    }

    /** The first appearance at each new stage is staged: the stage's acts are tried in a fixed order. */
    private static boolean intro(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        Kind[] order = switch (stage) {
            case 1 -> new Kind[]{ Kind.FEED, Kind.WATCH };
            case 2 -> new Kind[]{ Kind.PEEK, Kind.FEED, Kind.WATCH };
            case 3 -> new Kind[]{ Kind.BLINK, Kind.STALK, Kind.FEED };
            default -> new Kind[]{ Kind.CHASE, Kind.BLINK, Kind.FEED };
        };
        // Stages 4 and above share the default order. The first act that succeeds ends the intro;
        // if all fail, tick retries after 5 seconds.
        for (Kind k : order) if (run(k, level, player, random)) return true;
        return false;
    }

    /** Runs a random act for the stage now, ignoring the cooldown. */
    public static boolean force(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        // The stage is raised to at least 1, so stage 0 still rolls the stage-1 bag.
        return runRandom(level, player, Math.max(1, stage), random);
    }

    /** Cooldown until the next act: longest at stage 1, shorter at higher stages, scaled by config. */
    private static int gap(int stage, RandomSource r) {
        int base = switch (stage) {
            case 1 -> 180 + r.m_188503_(180);
            case 2 -> 140 + r.m_188503_(160);
            case 3 -> 90 + r.m_188503_(110);
            default -> 60 + r.m_188503_(90);
        };
        // Frequency is clamped to 0.1 so the division stays finite, and the result never goes
        // below 30. Example: stage 2 rolls 140 to 299; with a multiplier of 1 and frequency 0.5
        // that becomes 280 to 598 seconds.
        double freq = Math.max(0.1, TallowConfig.EVENT_FREQUENCY.get());
        return Math.max(30, (int) (base * TallowConfig.DIFFICULTY.get().gapMultiplier / freq));
    }

    // ---- the day loop ---------------------------------------------------------------------

    private static boolean runRandom(ServerLevel level, ServerPlayer player, int stage, RandomSource random) {
        boolean busy = HauntManager.hasGaunt(level, player); // a Gaunt is already out for this player

        boolean tamper = TallowConfig.WORLD_TAMPERING.get();
        List<Kind> pool = new ArrayList<>();
        // The world's own quiet life first: sound without a figure behind every tree.
        add(pool, Kind.BLEAT, stage == 1 ? 2 : 1);
        // With a Gaunt already out, only BLEAT, GIFT and MIMIC stay in the bag, so a second figure
        // is never spawned for the same player.
        if (!busy) {
            add(pool, Kind.WATCH, stage == 1 ? 3 : 2);
            add(pool, Kind.FEED, stage == 1 ? 4 : 5);
            if (stage >= 2) { add(pool, Kind.ROOF, 2); add(pool, Kind.CROSS, 2); add(pool, Kind.PEEK, 3); if (tamper) add(pool, Kind.LIVESTOCK, 2); }
            if (stage >= 3) { add(pool, Kind.STALK, 2); add(pool, Kind.BLINK, 2); }
            if (stage >= 4) add(pool, Kind.CHASE, 3);
        }
        // Tamper acts only run when world tampering is enabled in the config.
        if (stage >= 2 && tamper) add(pool, Kind.GIFT, stage >= 3 ? 2 : 1); // a pig-grave leaves a mess
        // Mimic is only rolled when the voice layer can mimic for this player (VoiceBridge).
        if (stage >= 3 && VoiceBridge.canMimic(player)) add(pool, Kind.MIMIC, 2);
        // Each kind is drawn in proportion to its copies in the bag, for at most four draws. A
        // kind that fails is removed entirely so it is never drawn again. BLEAT always succeeds,
        // so drawing it always counts as an act.
        for (int i = 0; i < 4 && !pool.isEmpty(); i++) {
            Kind k = pool.get(random.m_188503_(pool.size()));
            if (run(k, level, player, random)) return true;
            pool.removeIf(x -> x == k);
        }
        return false;
    }

    private static void add(List<Kind> pool, Kind k, int weight) { for (int i = 0; i < weight; i++) pool.add(k); }

    /** Run one act now. Returns true only if something really happened. */
    public static boolean run(Kind kind, ServerLevel level, ServerPlayer player, RandomSource random) {
        // Each case returns false when no place was found or the spawn returned null, which lets
        // the caller try another act.
        switch (kind) {
            case FEED -> {
                Vec3 spot = inFront(level, player, 16, 28, random);
                return spot != null && GauntEntity.spawnFeeding(level, player, spot) != null;
            }
            case WATCH -> {
                Vec3 spot = inFront(level, player, 36, 56, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.WATCH) != null;
            }
            case PEEK -> {
                Vec3 spot = behindTree(level, player, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.PEEK) != null;
            }
            case PACE -> {
                int side = random.m_188499_() ? 1 : -1;
                Vec3 look = Vec3.m_82498_(0, player.m_146908_());
                // (-z, 0, x) is the horizontal perpendicular of the look vector. The figure stands
                // 24 blocks to the chosen side and 2 blocks forward, and side is passed on so its
                // walk matches.
                Vec3 off = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82490_(24 * side).m_82549_(look.m_82490_(2));
                Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + off.f_82479_, player.m_20186_(),
                        player.m_20189_() + off.f_82481_);
                return spot != null && GauntEntity.spawnPacing(level, player, spot, side) != null;
            }
            case BLEAT -> {
                // a distant cry somewhere behind the player; one time in three the screech follows it
                Vec3 at = HauntManager.behind(player, 26 + random.m_188500_() * 12);
                HauntManager.playTo(player, SoundEvents.f_144171_, at, 1.0f, 0.5f + random.m_188501_() * 0.15f);
                if (random.m_188503_(3) == 0)
                    HauntManager.playTo(player, ModSounds.GAUNT_SCREECH.get(), at, 0.5f, 0.7f);
                return true;
            }
            case GIFT -> {
                // a fresh mess where nothing was yesterday
                Vec3 spot = TallowManEntity.findSpot(level, player, 5, 9, true,
                        ModEntities.DEAD_PIG.get().m_20680_());
                if (spot == null) return false;
                // The spot is 5 to 9 blocks away and sized for a dead pig. Blood and the chew
                // sound follow only once the pig is placed.
                if (DeadPigEntity.place(level, spot, player.m_20182_()) == null) return false;
                GauntEntity.bleed(level, BlockPos.m_274446_(spot), 5);
                HauntManager.playTo(player, ModSounds.GAUNT_CHEW.get(), spot, 0.8f, 0.8f);
                return true;
            }
            case LIVESTOCK -> {
                GauntEntity g = GauntEntity.killLivestock(level, player);
                if (g == null) return false;
                HauntManager.playTo(player, SoundEvents.f_12234_, g.m_20182_(), 1.0f, 0.6f);
                return true;
            }
            case BLINK -> {
                // appears 5.5 blocks straight ahead, only where the player can see the spot
                Vec3 look = Vec3.m_82498_(0, player.m_146908_());
                Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + look.f_82479_ * 5.5,
                        player.m_20186_(), player.m_20189_() + look.f_82481_ * 5.5);
                // The check is 1.5 blocks above the ground, so the figure's upper body must be in
                // view. The BLINK packet is sent only after the spawn succeeds.
                if (spot == null || !visible(level, player, spot.m_82520_(0, 1.5, 0))) return false;
                if (GauntEntity.spawnFor(level, player, spot, GauntEntity.WATCH) == null) return false;
                TallowNetwork.send(player, new ScarePacket(ScarePacket.BLINK));
                return true;
            }
            case CHASE -> {
                Vec3 spot = inFront(level, player, 30, 40, random);
                if (spot == null) return false;
                GauntEntity g = GauntEntity.spawnFor(level, player, spot, GauntEntity.CHASE);
                if (g == null) return false;
                TallowNetwork.send(player, new ScarePacket(ScarePacket.HUNT));
                HauntManager.playTo(player, ModSounds.GAUNT_SCREECH.get(), spot, 1.5f, 0.75f);
                return true;
            }
            case ROOF -> {
                // up high, above the player, where a head never thinks to tilt
                Vec3 spot = highSpot(level, player, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.WATCH) != null;
            }
            case CROSS -> {
                // walks across the path ahead, from one side to the other
                Vec3 look = Vec3.m_82498_(0, player.m_146908_());
                Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_);
                int sign = random.m_188499_() ? 1 : -1;
                double ahead = 26 + random.m_188500_() * 10;
                // The two ends lie 36 blocks apart across the path, and both must find ground.
                // Visibility is checked at the midpoint, 1.5 blocks up, not at either end.
                Vec3 fromPoint = player.m_20182_().m_82549_(look.m_82490_(ahead)).m_82549_(side.m_82490_(18 * sign));
                Vec3 toPoint = player.m_20182_().m_82549_(look.m_82490_(ahead)).m_82549_(side.m_82490_(-18 * sign));
                Vec3 from = GauntEntity.groundAt(level, fromPoint.f_82479_, player.m_20186_(), fromPoint.f_82481_);
                Vec3 to = GauntEntity.groundAt(level, toPoint.f_82479_, player.m_20186_(), toPoint.f_82481_);
                if (from == null || to == null) return false;
                if (!visible(level, player, player.m_20182_().m_82549_(look.m_82490_(ahead)).m_82520_(0, 1.5, 0))) return false;
                return GauntEntity.spawnCrossing(level, player, from, to) != null;
            }
            case MIMIC -> {
                // a voice from somewhere behind the player, played through VoiceBridge
                Vec3 at = HauntManager.behind(player, 30 + random.m_188500_() * 10);
                return VoiceBridge.mimic(player, at, true, 0.72f + random.m_188501_() * 0.08f);
            }
            case STALK -> {
                // wakes close, 16 to 24 blocks from the player
                Vec3 spot = TallowManEntity.findSpot(level, player, 16, 24, true,
                        ModEntities.GAUNT.get().m_20680_());
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.STALK) != null;
            }
        }
        return false;
    }

    /** A dry ground spot ahead of the player that the player can see, or null. */
    @Nullable
    public static Vec3 inFront(ServerLevel level, ServerPlayer player, double min, double max, RandomSource random) {
        Vec3 look = Vec3.m_82498_(0, player.m_146908_());
        for (int attempt = 0; attempt < 20; attempt++) {
            double dist = min + random.m_188500_() * (max - min);
            // first tries swing wide, off to one side, never dead straight.
            // Later tries allow anywhere ahead.
            double side = (random.m_188499_() ? 1 : -1) * (42 + random.m_188500_() * 30);
            // The look vector is turned about the vertical axis. The first 14 attempts swing 42 to
            // 72 degrees to one side. The last 6 fall within 30 degrees of straight ahead and skip
            // the watched-point test.
            double angle = Math.toRadians(attempt < 14 ? side : (random.m_188500_() - 0.5) * 60);
            double x = look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle);
            double z = look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle);
            Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + x * dist, player.m_20186_(),
                    player.m_20189_() + z * dist);
            if (spot == null || !level.m_6425_(BlockPos.m_274446_(spot).m_7495_()).m_76178_()) continue; // dry footing
            if (!visible(level, player, spot.m_82520_(0, 1.0, 0))) continue;
            // early tries avoid spots the player is already looking at
            if (attempt < 14 && TallowManEntity.isPointWatched(player, spot.m_82520_(0, 1.6, 0))) continue;
            return spot;
        }
        return null;
    }

    /** The highest standable spot 18 down to 2 blocks above y, with three clear blocks to stand in. */
    @Nullable
    private static Vec3 topmost(ServerLevel level, double x, double y, double z) {
        // Scanning from the top down returns the highest fitting spot, so a roof wins over the
        // ground beneath it.
        for (int dy = 18; dy >= 2; dy--) {
            BlockPos pos = BlockPos.m_274561_(x, y + dy, z);
            BlockPos below = pos.m_7495_();
            if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) continue; // nothing walkable under it
            if (!level.m_6425_(pos).m_76178_()) continue;                              // fluid in the spot
            // needs empty collision in the spot and the two blocks above it
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    || !level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                    || !level.m_8055_(pos.m_6630_(2)).m_60812_(level, pos.m_6630_(2)).m_83281_()) continue;
            return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5); // standing top
        }
        return null;
    }

    /** A spot ahead at least 3 blocks above the player, open to the sky and in view, or null. */
    @Nullable
    private static Vec3 highSpot(ServerLevel level, ServerPlayer player, RandomSource random) {
        Vec3 look = Vec3.m_82498_(0, player.m_146908_());
        for (int attempt = 0; attempt < 40; attempt++) {
            double dist = 8 + random.m_188500_() * 14;
            double angle = Math.toRadians((random.m_188500_() - 0.5) * 70);
            double x = look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle);
            double z = look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle);
            Vec3 top = topmost(level, player.m_20185_() + x * dist, player.m_20186_(), player.m_20189_() + z * dist);
            // topmost can return a spot only 2 blocks up; this raises the minimum to 3 above the
            // player's feet. Distance is 8 to 22 blocks, within 35 degrees of straight ahead.
            if (top == null || top.f_82480_ < player.m_20186_() + 3) continue;
            if (!level.m_45527_(BlockPos.m_274446_(top))) continue;              // open to the sky
            if (!visible(level, player, top.m_82520_(0, 2.0, 0))) continue;      // looked up
            return top;
        }
        return null;
    }

    /** A spot just behind a tree trunk the player is looking at, on the far side from the player, or null. */
    @Nullable
    private static Vec3 behindTree(ServerLevel level, ServerPlayer player, RandomSource random) {
        BlockPos center = player.m_20183_();
        List<BlockPos> trunks = new ArrayList<>();
        for (int i = 0; i < 160; i++) {
            // Takes 160 random samples in a 49 by 9 by 49 box. A trunk can be collected more than
            // once, and the first sampled trunk with ground behind it wins.
            BlockPos pos = center.m_7918_(random.m_188503_(49) - 24, random.m_188503_(9) - 4, random.m_188503_(49) - 24);
            double dsq = pos.m_123331_(center);
            if (dsq < 144 || dsq > 676) continue; // keep to 12..26 blocks away
            if (!level.m_8055_(pos).m_204336_(BlockTags.f_13106_)
                    || !level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13106_)) continue; // a trunk, both blocks
            if (!TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos))) continue;        // a tree the player is looking at
            trunks.add(pos);
        }
        for (BlockPos trunk : trunks) {
            Vec3 trunkCenter = Vec3.m_82539_(trunk);
            Vec3 toPlayer = new Vec3(player.m_20185_() - trunkCenter.f_82479_, 0, player.m_20189_() - trunkCenter.f_82481_).m_82541_();
            Vec3 left = new Vec3(toPlayer.f_82481_, 0, -toPlayer.f_82479_);
            // toPlayer points from the trunk toward the player, so subtracting it puts the spot on
            // the far side of the trunk.
            Vec3 spot = trunkCenter.m_82546_(toPlayer.m_82490_(1.0)).m_82546_(left.m_82490_(0.35)); // one block behind, a whisker off-line
            Vec3 ground = GauntEntity.groundAt(level, spot.f_82479_, trunk.m_123342_(), spot.f_82481_);
            if (ground != null) return ground;
        }
        return null;
    }

    /**
     * A point counts as visible only if the ray from the player's eyes hits no block by its visual
     * shape. Fluids never block the ray.
     */
    private static boolean visible(ServerLevel level, ServerPlayer player, Vec3 point) {
        var hit = level.m_45547_(new ClipContext(player.m_146892_(), point,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }
}
