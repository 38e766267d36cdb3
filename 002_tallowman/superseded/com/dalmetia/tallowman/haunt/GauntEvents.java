/*
 * Runs a per-player schedule of goat-themed scare tricks on the server, keeping its counters in
 * the player's haunt tag. tick is the entry point: once per stage it tries that stage's scripted
 * list through intro, and otherwise it counts goatCooldown down and then draws from a weighted
 * pool in runRandom. Both paths end in run, which performs one trick and reports whether it
 * happened. inFront, behindTree and GauntEntity.groundAt pick spots, and visible casts a ray to
 * confirm line of sight. A trick that cannot run returns false, so the caller tries another trick
 * or waits.
 */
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The goat's tricks. Each new stage first runs an introduction (its scripted tricks,
 * tried in order), and everything after that is the weighted random pool, where the
 * stronger tricks need a higher stage.
 */
public final class GauntEvents
{
    /**
     * The order of these constants has no effect here; the switch in run decides what each kind
     * does, and runRandom sets the pool weights.
     */
    public enum Kind {FEED, WATCH, PEEK, PACE, BLEAT, GIFT, LIVESTOCK, STALK, BLINK, CHASE, MIMIC}

    /** Ticks a player's script. Only active from stage 1. */
    public static void tick(ServerLevel level, ServerPlayer player, int stage, RandomSource random)
    {
        if (stage < 1)
        {
            return;
        }
        // Everything below reads and writes this one tag, so the intro and the random pool share
        // goatCooldown.
        CompoundTag d = HauntManager.data(player);
        // The introduction: each new stage the goat performs its scripted trick, once.
        // A trick can be impossible right now; it then retries after a short wait.
        if (stage > d.m_128451_("goatIntroStage") && !HauntManager.hasGaunt(level, player))
        {
            // When no goatIntroWait is found, the first intro attempt waits 40 ticks.
            int wait = d.m_128441_("goatIntroWait") ? d.m_128451_("goatIntroWait") : 40;
            // While the intro is waiting, control falls through to the cooldown and random pool
            // below, so ordinary tricks can still happen before the intro.
            if (wait > 0)
            {
                d.m_128405_("goatIntroWait", wait - 1);
            }
            else if (intro(level, player, stage, random))
            {
                // Only the current stage is recorded, so if the stage jumps from 1 to 3, the stage
                // 2 intro is never played.
                d.m_128405_("goatIntroStage", stage);
                d.m_128405_("goatIntroWait", 40);
                d.m_128405_("goatCooldown", gap(stage, random));
                return;
            }
            else
            {
                // A failed intro is retried after 5 ticks instead of 40.
                d.m_128405_("goatIntroWait", 5);
            }
        }
        int cd = d.m_128451_("goatCooldown");
        // An extra pacing chance, tried only when the cooldown is below 60 and every other gate
        // passes. Success restarts the cooldown, so it takes the place of the next random trick.
        if (player.m_20142_() && stage >= 2 && cd < 60 && random.m_188503_(25) == 0
                && !HauntManager.hasGaunt(level, player) && run(Kind.PACE, level, player, random))
        {
            d.m_128405_("goatCooldown", gap(stage, random));
            return;
        }
        if (cd > 0)
        {
            d.m_128405_("goatCooldown", cd - 1);
            return;
        }
        // When nothing ran, the cooldown is set to 20 ticks instead of a full gap, so another draw
        // comes soon.
        if (!runRandom(level, player, stage, random))
        {
            d.m_128405_("goatCooldown", 20);
            return;
        }
        d.m_128405_("goatCooldown", gap(stage, random));
    }

    /** The scripted tricks for each stage, tried in order until one runs. */
    private static boolean intro(ServerLevel level, ServerPlayer player, int stage, RandomSource random)
    {
        Kind[] order;
        // Every stage from 4 up uses the default list.
        switch (stage)
        {
            case 1 -> order = new Kind[]{Kind.FEED, Kind.WATCH};
            case 2 -> order = new Kind[]{Kind.PEEK, Kind.FEED, Kind.WATCH};
            case 3 -> order = new Kind[]{Kind.BLINK, Kind.STALK, Kind.FEED};
            default -> order = new Kind[]{Kind.CHASE, Kind.BLINK, Kind.FEED};
        }
        for (Kind k : order)
        {
            if (run(k, level, player, random))
            {
                return true;
            }
        }
        return false;
    }

    /** Runs one weighted random trick right now, ignoring timing. */
    public static boolean force(ServerLevel level, ServerPlayer player, int stage, RandomSource random)
    {
        // Clamping to 1 lets stage 0 draw from the stage 1 pool. goatCooldown is neither read nor
        // reset here.
        return runRandom(level, player, Math.max(1, stage), random);
    }

    /**
     * Returns the cooldown in ticks: a stage-dependent random base, scaled by the difficulty's
     * gapMultiplier, divided by EVENT_FREQUENCY, and never below 30. Example: base 200, multiplier
     * 1.0 and frequency 2.0 give 100; a frequency of 0.05 is first raised to 0.1, giving 2000.
     */
    private static int gap(int stage, RandomSource r)
    {
        int base = switch (stage)
        {
            case 1 -> 180 + r.m_188503_(180);
            case 2 -> 140 + r.m_188503_(160);
            case 3 -> 90 + r.m_188503_(110);
            default -> 60 + r.m_188503_(90);
        };
        // The floor of 0.1 keeps a zero or negative setting from dividing by zero or flipping the
        // sign.
        double freq = Math.max(0.1, TallowConfig.EVENT_FREQUENCY.get());
        return Math.max(30, (int) (base * TallowConfig.DIFFICULTY.get().gapMultiplier / freq));
    }

    /** Tries up to four tricks from the weighted pool; false if none ran. */
    private static boolean runRandom(ServerLevel level, ServerPlayer player, int stage, RandomSource random)
    {
        // With a gaunt already present, only BLEAT, GIFT and MIMIC can enter the pool.
        boolean busy = HauntManager.hasGaunt(level, player);
        boolean tamper = TallowConfig.WORLD_TAMPERING.get();
        List<Kind> pool = new ArrayList<>();
        // Weight works by repeating entries. At stage 1 with no gaunt, BLEAT 2, WATCH 3 and FEED 4
        // make nine entries, and FEED fills 4 of the 9 slots.
        add(pool, Kind.BLEAT, stage == 1 ? 2 : 1);
        if (!busy)
        {
            add(pool, Kind.WATCH, stage == 1 ? 3 : 2);
            add(pool, Kind.FEED, stage == 1 ? 4 : 5);
            if (stage >= 2)
            {
                add(pool, Kind.PEEK, 3);
                if (tamper)
                {
                    add(pool, Kind.LIVESTOCK, 2);
                }
            }
            if (stage >= 3)
            {
                add(pool, Kind.STALK, 2);
                add(pool, Kind.BLINK, 2);
            }
            if (stage >= 4)
            {
                add(pool, Kind.CHASE, 3);
            }
        }
        if (stage >= 2 && tamper)
        {
            add(pool, Kind.GIFT, stage >= 3 ? 2 : 1);
        }
        // Mimicry needs voice chat, so it is only in the pool for players who can be mimicked.
        if (stage >= 3 && VoiceBridge.canMimic(player))
        {
            add(pool, Kind.MIMIC, 2);
        }
        // BLEAT is always in the pool and its case always returns true, so this returns false only
        // when all four draws pick kinds that fail.
        for (int i = 0; i < 4 && !pool.isEmpty(); i++)
        {
            Kind k = pool.get(random.m_188503_(pool.size()));
            if (run(k, level, player, random))
            {
                return true;
            }
            // Dropping every copy of a failed kind stops later draws from repeating it, whatever
            // its weight.
            pool.removeIf(x -> x == k);
        }
        return false;
    }

    /**
     * Adds weight copies of k; a weight of zero or less adds nothing.
     */
    private static void add(List<Kind> pool, Kind k, int weight)
    {
        for (int i = 0; i < weight; i++)
        {
            pool.add(k);
        }
    }

    /** Runs one trick; false when its requirements or gates don't hold right now. */
    public static boolean run(Kind kind, ServerLevel level, ServerPlayer player, RandomSource random)
    {
        // In every case, sounds and packets are sent only after the spawn or placement they go
        // with has succeeded.
        switch (kind)
        {
            case FEED ->
            {
                Vec3 spot = inFront(level, player, 16.0, 28.0, random);
                return spot != null && GauntEntity.spawnFeeding(level, player, spot) != null;
            }
            case WATCH ->
            {
                Vec3 spot = inFront(level, player, 36.0, 56.0, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.WATCH) != null;
            }
            case PEEK ->
            {
                Vec3 spot = behindTree(level, player, random);
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.PEEK) != null;
            }
            case PACE ->
            {
                // A gaunt pacing alongside the player, off to one side.
                int side = random.m_188499_() ? 1 : -1;
                // The offset is perpendicular to the facing, scaled to 24 blocks on the chosen
                // side, plus 2 blocks ahead. Example: facing (0, 0, 1) with side 1 gives (-24, 0,
                // 2).
                Vec3 look = Vec3.m_82498_(0f, player.m_146908_());
                Vec3 off = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82490_(side * 24.0)
                        .m_82549_(look.m_82490_(2.0));
                // groundAt starts from the player's height, and a null result makes PACE fail.
                Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + off.f_82479_,
                        player.m_20186_(), player.m_20189_() + off.f_82481_);
                return spot != null && GauntEntity.spawnPacing(level, player, spot, side) != null;
            }
            case BLEAT ->
            {
                // A goat sound from behind, and sometimes the gaunt's screech under it.
                Vec3 at = HauntManager.behind(player, 26.0 + random.m_188500_() * 12.0);
                HauntManager.playTo(player, SoundEvents.f_144171_, at, 1.0f, 0.5f + random.m_188501_() * 0.15f);
                if (random.m_188503_(3) == 0)
                {
                    HauntManager.playTo(player, ModSounds.GAUNT_SCREECH.get(), at, 0.5f, 0.7f);
                }
                return true;
            }
            case GIFT ->
            {
                // A dead pig left near the player, with blood and a chewing sound.
                Vec3 spot = TallowManEntity.findSpot(level, player, 5.0, 9.0, true,
                        ModEntities.DEAD_PIG.get().m_20680_());
                if (spot == null)
                {
                    return false;
                }
                if (DeadPigEntity.place(level, spot, player.m_20182_()) == null)
                {
                    return false;
                }
                GauntEntity.bleed(level, BlockPos.m_274446_(spot), 5);
                HauntManager.playTo(player, ModSounds.GAUNT_CHEW.get(), spot, 0.8f, 0.8f);
                return true;
            }
            case LIVESTOCK ->
            {
                // Something's been at the livestock.
                GauntEntity g = GauntEntity.killLivestock(level, player);
                if (g == null)
                {
                    return false;
                }
                HauntManager.playTo(player, SoundEvents.f_12234_, g.m_20182_(), 1.0f, 0.6f);
                return true;
            }
            case BLINK ->
            {
                // A gaunt appearing right in front of the player, with a screen effect.
                Vec3 look = Vec3.m_82498_(0f, player.m_146908_());
                // The spot is exactly 5.5 blocks straight ahead at the player's height, with no
                // random spread.
                Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + look.f_82479_ * 5.5,
                        player.m_20186_(), player.m_20189_() + look.f_82481_ * 5.5);
                // Only when the spot is in plain sight.
                if (spot == null || !visible(level, player, spot.m_82520_(0, 1.5, 0)))
                {
                    return false;
                }
                if (GauntEntity.spawnFor(level, player, spot, GauntEntity.WATCH) == null) return false;
                // The screen effect goes only to this player, and only once the gaunt exists.
                TallowNetwork.send(player, new ScarePacket(ScarePacket.BLINK));
                return true;
            }
            case CHASE ->
            {
                // A gaunt that comes at the player from ahead, with a screen effect and a screech.
                Vec3 spot = inFront(level, player, 30.0, 40.0, random);
                if (spot == null)
                {
                    return false;
                }
                GauntEntity g = GauntEntity.spawnFor(level, player, spot, GauntEntity.CHASE);
                if (g == null)
                {
                    return false;
                }
                TallowNetwork.send(player, new ScarePacket(ScarePacket.HUNT));
                HauntManager.playTo(player, ModSounds.GAUNT_SCREECH.get(), spot, 1.5f, 0.75f);
                return true;
            }
            case MIMIC ->
            {
                // The player's voice played back from behind, at a lowered pitch.
                Vec3 at = HauntManager.behind(player, 30.0 + random.m_188500_() * 10.0);
                // The result is whatever VoiceBridge.mimic returns, so MIMIC fails whenever the
                // bridge cannot play the voice back.
                return VoiceBridge.mimic(player, at, true, 0.72f + random.m_188501_() * 0.08f);
            }
            case STALK ->
            {
                // A gaunt following the player at a distance.
                Vec3 spot = TallowManEntity.findSpot(level, player, 16.0, 24.0, true,
                        ModEntities.GAUNT.get().m_20680_());
                return spot != null && GauntEntity.spawnFor(level, player, spot, GauntEntity.STALK) != null;
            }
            default -> { return false; }
        }
    }

    /** A visible, dry ground spot within 30 degrees of the player's look direction. */
    @Nullable
    public static Vec3 inFront(ServerLevel level, ServerPlayer player, double min, double max, RandomSource random)
    {
        // Only the yaw feeds the direction, so the player's pitch does not affect where the spot
        // lands.
        Vec3 look = Vec3.m_82498_(0f, player.m_146908_());
        for (int attempt = 0; attempt < 20; attempt++)
        {
            // dist spans min to max, and angle spans -30 to +30 degrees around the facing.
            double dist = min + random.m_188500_() * (max - min);
            double angle = Math.toRadians((random.m_188500_() - 0.5) * 60.0);
            // A standard 2D rotation of (look.x, look.z) by angle. Example: facing (1, 0) at 30
            // degrees becomes about (0.87, 0.5).
            double x = look.f_82479_ * Math.cos(angle) - look.f_82481_ * Math.sin(angle);
            double z = look.f_82479_ * Math.sin(angle) + look.f_82481_ * Math.cos(angle);
            Vec3 spot = GauntEntity.groundAt(level, player.m_20185_() + x * dist, player.m_20186_(),
                    player.m_20189_() + z * dist);
            // The block below the spot must pass the fluid check, and the point one block above it
            // must be in line of sight. After 20 failed tries the method returns null.
            if (spot != null && level.m_6425_(BlockPos.m_274446_(spot).m_7495_()).m_76178_()
                    && visible(level, player, spot.m_82520_(0, 1, 0)))
            {
                return spot;
            }
        }
        return null;
    }

    /** A spot just around the side of a nearby trunk, peered out from behind. */
    @Nullable
    private static Vec3 behindTree(ServerLevel level, ServerPlayer player, RandomSource random)
    {
        BlockPos center = player.m_20183_();
        List<BlockPos> trunks = new ArrayList<>();
        // Takes 160 random samples with offsets up to 24 blocks horizontally and 4 vertically; the
        // same trunk can be collected more than once.
        for (int i = 0; i < 160; i++)
        {
            BlockPos pos = center.m_7918_(random.m_188503_(49) - 24, random.m_188503_(9) - 4, random.m_188503_(49) - 24);
            double dsq = pos.m_123331_(center);
            // dsq must lie between 144 and 676, which is 12 to 26 blocks when read as a squared
            // distance. The block and the one above it must both carry the tag, and the point must
            // pass isPointWatched.
            if (dsq < 144 || dsq > 676 || !level.m_8055_(pos).m_204336_(BlockTags.f_13106_)
                    || !level.m_8055_(pos.m_7494_()).m_204336_(BlockTags.f_13106_)
                    || !TallowManEntity.isPointWatched(player, Vec3.m_82512_(pos)))
            {
                continue;
            }
            trunks.add(pos);
        }
        // Trunks are tried in sampling order, not by distance, and the first one with ground wins.
        for (BlockPos trunk : trunks)
        {
            Vec3 trunkCenter = Vec3.m_82539_(trunk);
            Vec3 toPlayer = new Vec3(player.m_20185_() - trunkCenter.f_82479_, 0, player.m_20189_() - trunkCenter.f_82481_).m_82541_();
            Vec3 left = new Vec3(toPlayer.f_82481_, 0, -toPlayer.f_82479_);
            // The spot is one block past the trunk on the side away from the player, shifted 0.35
            // sideways. Example: with the player due +x of the trunk, toPlayer is (1, 0, 0), left
            // is (0, 0, -1), and spot = center + (-1, 0, 0.35).
            Vec3 spot = trunkCenter.m_82546_(toPlayer.m_82490_(1.0)).m_82546_(left.m_82490_(0.35));
            // groundAt starts at the trunk's own height.
            Vec3 ground = GauntEntity.groundAt(level, spot.f_82479_, trunk.m_123342_(), spot.f_82481_);
            if (ground != null)
            {
                return ground;
            }
        }
        return null;
    }

    private static boolean visible(ServerLevel level, ServerPlayer player, Vec3 point)
    {
        // The ray uses visual block shapes and ignores fluids; any block hit on the way counts as
        // blocked.
        HitResult hit = level.m_45547_(new ClipContext(player.m_146892_(), point,
                ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    private GauntEvents() {}
}
