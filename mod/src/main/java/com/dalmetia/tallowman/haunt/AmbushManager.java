/*
 * Schedules and fires server-side scare events for players, driven by per-player counters kept in
 * the CompoundTag from HauntManager.data. The player tick counts down the home and mine counters
 * every tick and a longer ambient timer once every 20 ticks, then picks a weighted random Kind
 * through runRandom. Door right-clicks and block breaks act as extra triggers: the door one spawns
 * at once, while the break one only arms the mine counter for the tick handler to finish. All
 * spawning events place the entity through the spot helpers at the bottom, which share standable
 * as their final ground and space test.
 */
package com.dalmetia.tallowman.haunt;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.entity.TallowManEntity;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Gameplay scare events: jumpscares, ambushes, behind-you, peeks, audio
 * lures.
 */
@Mod.EventBusSubscriber(modid = "tallowman", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AmbushManager {

    private AmbushManager() {}

    /**
     * AMBUSH, BEHIND and PEEK spawn a TallowManEntity and are the only kinds run passes to
     * HauntManager.markMajor; the other three only send sounds, packets or chat, or take items.
     */
    public enum Kind { AMBUSH, BEHIND, PEEK, SUBLIMINAL, DISTANT, THIEF }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Work happens once per tick, at the END phase and on the server only.
        if (event.phase != TickEvent.Phase.END || event.side.isClient()) return;
        // These early returns also freeze the homeScare and mineAmbush countdowns below, so a
        // pending event waits rather than being lost.
        if (!(event.player instanceof ServerPlayer player) || player.m_5833_() || !player.m_6084_()) return;
        if (player.m_7500_() && TallowConfig.SKIP_CREATIVE.get()) return;
        if (VisionManager.isInVision(player)) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Only the Level.f_46428_ dimension gets any of these events.
        if (level.m_46472_() != Level.f_46428_) return;

        CompoundTag data = HauntManager.data(player);

        // --- home ambient: fast timer, gated by day/night & availability ---
        int homeScare = data.m_128451_("homeScare");
        if (homeScare > 0) {
            data.m_128405_("homeScare", homeScare - 1);
            if (homeScare == 1) {
                if (!HauntManager.isNight(level)) {
                    // daytime at home: ambient tension without a body
                    HauntManager.playTo(player, ModSounds.BREATH.get(), HauntManager.behind(player, 0.8), 1.0f, 0.75f);
                } else if (!HauntManager.hasActiveTallowMan(level, player)
                        && !run(Kind.BEHIND, level, player, player.m_217043_())) {
                    run(Kind.AMBUSH, level, player, player.m_217043_());
                }
            }
        }

        // --- mine ambush: keeper pads in when the player disturbs a deep mine ---
        int mineAmbush = data.m_128451_("mineAmbush");
        // Set to 3 by onBreak, so the ambush fires on the third player tick after the break (3 to
        // 2, 2 to 1, then fire at 1).
        if (mineAmbush > 0) {
            data.m_128405_("mineAmbush", mineAmbush - 1);
            if (mineAmbush == 1) mineAmbush(level, player);
        }

        // From here on the code runs once per 20 values of f_19797_, so ambushTimer counts in
        // those 20-tick steps, which nextGap treats as seconds.
        if (player.f_19797_ % 20 != 0) return;

        // no ambush events underground or during a lull
        int stage = HauntManager.stage(player);
        if (stage < 2) return;
        if (CaveEvents.isUnderground(level, player)) return;
        if (HauntManager.inLull(player)) return;

        // --- core ambient loop ---
        int timer = data.m_128451_("ambushTimer");
        // A timer of 0 or less is refilled rather than fired, so after each event or skipped
        // chance there is a full new gap before the next try.
        if (timer <= 0) {
            data.m_128405_("ambushTimer", nextGap(stage, player.m_217043_()));
            return;
        }
        data.m_128405_("ambushTimer", timer - 1);
        // Only the step that reads 1 goes on to fire, leaving the timer at 0 so the next step
        // picks a new gap.
        if (timer != 1) return;

        boolean night = HauntManager.isNight(level);
        boolean darkSpot = night && HauntManager.isDarkFor(level, player);
        // Stage 3 and above can still fire in a lit spot, where the pool holds only SUBLIMINAL;
        // below stage 3 the chance is dropped and the 0 timer triggers a fresh gap.
        if (!darkSpot && stage < 3) return;

        if (!runRandom(level, player, stage, darkSpot, player.m_217043_())) {
            // nothing safe right now — try again shortly
            data.m_128405_("ambushTimer", 15);
        }
    }

    /**
     * Example: stage 2 with a random roll of 0 gives 240; with gapMultiplier 1.0 and
     * EVENT_FREQUENCY 2.0 that becomes 120. The frequency is floored at 0.1 so a zero value cannot
     * divide by zero, and the result is floored at 30.
     */
    private static int nextGap(int stage, RandomSource random) {
        int seconds = (stage == 2 ? 240 + random.m_188503_(480)
                : stage == 3 ? 150 + random.m_188503_(330) : 75 + random.m_188503_(225));
        double gapMultiplier = TallowConfig.DIFFICULTY.get().gapMultiplier;
        double freq = Math.max(0.1, TallowConfig.EVENT_FREQUENCY.get());
        return Math.max(30, (int) (seconds * gapMultiplier / freq));
    }

    private static boolean runRandom(ServerLevel level, ServerPlayer player, int stage, boolean darkSpot, RandomSource random) {
        // Entity-spawning kinds are only offered when no Tallow Man, gaunt or eyeshine is already
        // present and it is not raining at the player.
        boolean clearField = !HauntManager.hasActiveTallowMan(level, player)
                && !HauntManager.hasGaunt(level, player) && !CaveEvents.hasEyeshine(level, player);
        boolean rain = level.m_46758_(player.m_20183_());

        // Weights are applied by repeating entries, so each kind's chance is its count over the
        // pool size. Example: dark, clear, dry, stage 3 with tampering on gives 3+3+2+3+1+1 = 13
        // entries, so AMBUSH is picked with chance 3/13.
        List<Kind> pool = new ArrayList<>();
        if (darkSpot) {
            if (clearField && !rain) {
                add(pool, Kind.AMBUSH, 3);
                add(pool, Kind.PEEK, 3);
                if (stage >= 3) add(pool, Kind.BEHIND, 2);
            }
            add(pool, Kind.SUBLIMINAL, 3);
            add(pool, Kind.DISTANT, 1);
            if (stage >= 3 && TallowConfig.WORLD_TAMPERING.get()) add(pool, Kind.THIEF, 1);
        } else {
            add(pool, Kind.SUBLIMINAL, 3);
        }

        // At most three kinds are tried; a kind that fails has all its copies removed so it cannot
        // be drawn again in the same call.
        for (int attempt = 0; attempt < 3 && !pool.isEmpty(); attempt++) {
            Kind kind = pool.get(random.m_188503_(pool.size()));
            if (run(kind, level, player, random)) return true;
            pool.removeIf(k -> k == kind);
        }
        return false;
    }

    private static void add(List<Kind> pool, Kind kind, int weight) {
        for (int i = 0; i < weight; i++) pool.add(kind);
    }

    // ------------------------------------------------------------------

    /** Runs one event kind; returns whether something actually fired. */
    public static boolean run(Kind kind, ServerLevel level, ServerPlayer player, RandomSource random) {
        boolean ran = runKind(kind, level, player, random);
        // The major mark is applied only when the event really fired, so a failed spot search
        // leaves it untouched.
        if (ran && (kind == Kind.AMBUSH || kind == Kind.BEHIND || kind == Kind.PEEK)) {
            HauntManager.markMajor(player);
        }
        return ran;
    }

    private static boolean runKind(Kind kind, ServerLevel level, ServerPlayer player, RandomSource random) {
        return switch (kind) {
            case AMBUSH -> {
                Vec3 spot = null;
                // Farther spots are tried first, then closer ones; only if none of the three works
                // is the wider TallowManEntity.findSpot search used, with the entity's dimensions.
                for (double dist : new double[]{5.5, 4.5, 3.5}) {
                    spot = spotBehind(level, player, dist);
                    if (spot != null) break;
                }
                if (spot == null) spot = TallowManEntity.findSpot(level, player, 4.0, 7.0, true, dims());
                if (spot == null) yield false;
                yield TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.AMBUSH, spot) != null;
            }
            case BEHIND -> {
                // BEHIND stands much closer than AMBUSH, at 1.3 or 1.8 blocks behind, and has no
                // fallback search.
                Vec3 spot = spotBehind(level, player, 1.3);
                if (spot == null) spot = spotBehind(level, player, 1.8);
                if (spot == null) yield false;
                yield TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.BEHIND, spot) != null;
            }
            case PEEK -> {
                Vec3 spot = spotAtEdgeOfView(level, player, random);
                if (spot == null) yield false;
                yield TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.PEEK, spot) != null;
            }
            case SUBLIMINAL -> {
                if (!TallowConfig.JUMPSCARES.get()) yield false;
                // Only this kind is gated by the JUMPSCARES setting; the packet's second value is
                // 1 when m_188503_(3) yields 0 and 0 otherwise.
                TallowNetwork.send(player, new ScarePacket(ScarePacket.SUBLIMINAL, random.m_188503_(3) == 0 ? 1 : 0));
                yield true;
            }
            case DISTANT -> {
                double angle = random.m_188500_() * Math.PI * 2;
                // The sound source lies on a horizontal circle of radius 22 around the player, at
                // a random angle and 2 blocks up, with pitch between 0.6 and 0.8.
                Vec3 at = player.m_20182_().m_82520_(Math.sin(angle) * 22, 2, Math.cos(angle) * 22);
                HauntManager.playTo(player, ModSounds.SCREAM.get(), at, 2.0f, 0.6f + random.m_188501_() * 0.2f);
                yield true;
            }
            case THIEF -> stealTorches(player);
        };
    }

    /** Takes half (rounded up) of every torch stack and whispers at the player's ear. */
    private static boolean stealTorches(ServerPlayer player) {
        // Every slot is scanned and each matching stack gives up half rounded up: a stack of 5
        // loses 3 and keeps 2, and a stack of 1 loses its only item.
        Inventory inv = player.m_150109_();
        int taken = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(Items.f_42000_) || stack.m_150930_(Items.f_42053_)
                    || stack.m_150930_(Items.f_42778_) || stack.m_150930_(Items.f_42779_)) {
                int half = (stack.m_41613_() + 1) / 2;
                stack.m_41774_(half);
                taken += half;
            }
        }
        // With nothing taken the event reports failure, so no whisper or chat is sent and
        // runRandom can try another kind.
        if (taken == 0) return false;
        inv.m_6596_();
        HauntManager.playTo(player, ModSounds.WHISPER_TORCHES.get(), behindEar(player), 1.0f, 1.0f);
        if (TallowConfig.FAKE_CHAT.get()) {
            player.m_213846_(Component.m_237113_("i counted your torches. one more.")
                    .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        return true;
    }

    // ---------------- door & mine triggers ----------------

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;

        BlockState state = level.m_8055_(event.getPos());
        // Only a DoorBlock whose f_52727_ property is false goes on.
        if (!(state.m_60734_() instanceof DoorBlock) || state.m_61143_(DoorBlock.f_52727_)) return;

        if (player.m_7500_() && TallowConfig.SKIP_CREATIVE.get()) return;
        int stage = HauntManager.stage(player);
        boolean early = TallowConfig.DIFFICULTY.get().earlyHunts;
        // Stage 3 always qualifies; stage 2 qualifies only when the difficulty enables earlyHunts.
        if (stage < 3 && !(early && stage >= 2)) return;
        if (!HauntManager.isNight(level) || !HauntManager.isDarkFor(level, player)) return;
        if (HauntManager.hasActiveTallowMan(level, player)) return;

        CompoundTag data = HauntManager.data(player);
        long now = level.m_46467_();
        if (now < data.m_128454_("doorAmbushAt")) return;
        // The 1-in-6 roll comes after the cooldown check, and the cooldown is only set on a
        // successful spawn, so failed rolls and failed spots do not delay the next door.
        if (player.m_217043_().m_188503_(6) != 0) return; // not every door

        // Clicks on either door half are mapped to the lower half, so the spawn height test starts
        // at floor level.
        BlockPos lower = state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER
                ? event.getPos().m_7495_() : event.getPos();
        Vec3 doorCenter = Vec3.m_82539_(lower);
        // The flattened vector from player to door points through the door, so the spot lands 1.4
        // blocks beyond it. Example: player at x 0 and door center at x 2 gives a spot at x 3.4.
        Vec3 outside = doorCenter.m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // When the player stands at the door's center horizontally, there is no direction to use,
        // so the event is skipped.
        if (outside.m_82556_() < 1.0E-4) return;
        Vec3 spot = standable(level, doorCenter.m_82549_(outside.m_82541_().m_82490_(1.4)), lower.m_123342_());
        if (spot == null) return;

        if (TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.AMBUSH, spot) != null) {
            // 4800 ticks must pass before another door ambush for this player.
            data.m_128356_("doorAmbushAt", now + 4800L);
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(event.getLevel() instanceof ServerLevel level) || level.m_46472_() != Level.f_46428_) return;
        if (player.m_7500_() && TallowConfig.SKIP_CREATIVE.get()) return;
        if (HauntManager.stage(player) < 3) return;
        // only while mining out of sight of the sky
        if (level.m_45527_(player.m_20183_())) return;
        if (!HauntManager.isNight(level)) return;

        CompoundTag data = HauntManager.data(player);
        long now = level.m_46467_();
        if (now < data.m_128454_("mineAmbushAt")) return;
        if (player.m_217043_().m_188503_(200) != 0) return; // rare
        // The 6000-tick cooldown is set as soon as the roll passes, before any spawn, so a failed
        // spawn still uses it up.
        data.m_128356_("mineAmbushAt", now + 6000L);
        // the ambush itself fires a few ticks later from the player tick
        data.m_128405_("mineAmbush", 3);
    }

    /** Delayed mine ambush: spawns the Tallow Man ahead of the player. */
    private static void mineAmbush(ServerLevel level, ServerPlayer player) {
        // Checked again at fire time because a Tallow Man may have appeared during the countdown.
        if (HauntManager.hasActiveTallowMan(level, player)) return;
        Vec3 look = flatLook(player);
        Vec3 spot = null;
        // Spots ahead of the player are tried nearest first at 2.6, 3.4 and 4.2 blocks; if none is
        // standable, the armed ambush ends with no spawn.
        for (double dist : new double[]{2.6, 3.4, 4.2}) {
            spot = standable(level, player.m_20182_().m_82549_(look.m_82490_(dist)), player.m_146904_());
            if (spot != null) break;
        }
        if (spot != null) {
            TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.AMBUSH, spot);
        }
    }

    // ---------------- building blocks ----------------

    private static EntityDimensions dims() {
        return ModEntities.TALLOW_MAN.get().m_20680_();
    }

    private static Vec3 flatLook(Player player) {
        // The look vector is flattened to the horizontal plane and normalized; when it is nearly
        // vertical there is no usable horizontal part, so +Z is used instead.
        Vec3 look = player.m_20252_(1.0f).m_82542_(1, 0, 1);
        return look.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : look.m_82541_();
    }

    private static Vec3 behindEar(Player player) {
        // The whisper source sits 0.8 blocks behind the m_146892_ position along the flattened
        // look.
        return player.m_146892_().m_82546_(flatLook(player).m_82490_(0.8));
    }

    @Nullable
    public static Vec3 spotBehind(ServerLevel level, Player player, double dist) {
        // The spot is dist blocks directly behind the player at the player's m_146904_ height, and
        // is refused if TallowManEntity.isPointWatched holds for a point 1.6 above it.
        Vec3 base = player.m_20182_().m_82546_(flatLook(player).m_82490_(dist));
        Vec3 spot = standable(level, base, player.m_146904_());
        if (spot != null && !TallowManEntity.isPointWatched(player, spot.m_82520_(0, 1.6, 0))) return spot;
        return null;
    }

    @Nullable
    private static Vec3 spotAtEdgeOfView(ServerLevel level, Player player, RandomSource random) {
        // Up to 16 random tries; each places a point 6 to 11 blocks away at 45 to 70 degrees
        // either side of the m_146908_ angle, then keeps it only if a collider ray from the
        // player's m_146892_ to 1.6 above the spot hits nothing.
        for (int i = 0; i < 16; i++) {
            float side = random.m_188499_() ? 1 : -1;
            double angle = Math.toRadians(player.m_146908_() + side * (45 + random.m_188501_() * 25));
            double dist = 6.0 + random.m_188500_() * 5.0;
            Vec3 base = new Vec3(player.m_20185_() - Math.sin(angle) * dist, player.m_20186_(),
                    player.m_20189_() + Math.cos(angle) * dist);
            Vec3 spot = standable(level, base, player.m_146904_());
            if (spot == null) continue;
            // only spots with a clear line of sight from the player's eyes
            Vec3 eye = player.m_146892_();
            Vec3 head = spot.m_82520_(0, 1.6, 0);
            if (level.m_45547_(new ClipContext(eye, head, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player)).m_6662_() == HitResult.Type.MISS) {
                return spot;
            }
        }
        return null;
    }

    /** Finds a standable spot near {@code base} at roughly {@code targetY}. */
    @Nullable
    public static Vec3 standable(ServerLevel level, Vec3 base, int targetY) {
        // Heights are tried nearest first around targetY. Example: with targetY 64 blocked but 65
        // open, the spot returns at y 65 before 63 is tried.
        for (int dy : new int[]{0, 1, -1, 2, -2}) {
            BlockPos pos = BlockPos.m_274561_(base.f_82479_, targetY + dy, base.f_82481_);
            BlockPos below = pos.m_7495_();
            // Each height needs a block below that passes m_60783_ for its upward face, m_76178_
            // holding for the fluid at the position, and a 0.7-wide, 1.9-tall box there that
            // passes m_45772_.
            if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) continue;
            if (!level.m_6425_(pos).m_76178_()) continue;
            AABB box = new AABB(base.f_82479_ - 0.35, pos.m_123342_(), base.f_82481_ - 0.35,
                    base.f_82479_ + 0.35, pos.m_123342_() + 1.9, base.f_82481_ + 0.35);
            // The returned spot keeps base's exact x and z but uses the integer block height as y.
            if (level.m_45772_(box)) return new Vec3(base.f_82479_, pos.m_123342_(), base.f_82481_);
        }
        return null;
    }
}
