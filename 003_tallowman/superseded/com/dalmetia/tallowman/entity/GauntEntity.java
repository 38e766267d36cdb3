/*
 * Runs a server-side scare mob as a small state machine. The state is a synced integer, and the
 * client reads it to pick a looping or triggered animation. Static spawners place the mob already
 * aimed at a player, either beside a freshly killed farm animal or in a given opening state, and
 * record that player's UUID as the target. Each server tick, think re-resolves the target and
 * removes the mob when the target is gone, too far away, or a time limit passes; otherwise it runs
 * the branch for the current state. That branch moves on through setState and the startStare,
 * screechAndLunge and flee helpers, and being hit or flashed forces a flee or a lunge.
 */
package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.TallowAdvancements;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModBlocks;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The only AI goal is a float goal; every decision about movement, state and removal is made in
 * think, one tick at a time.
 */
public class GauntEntity extends PathfinderMob implements GeoEntity {

    /** Behaviour states, synced to the client to pick the animation. */
    public static final int EAT = 0, STARE = 1, FLEE = 2, STALK = 3, LUNGE = 4, SIT_EAT = 5, SIT_STARE = 6, PEEK = 7, WATCH = 8, PACE = 9, CHASE = 10;

    /** Marks a gaunt set up as a jumpscare stand-in by prepareJumpscareDummy. */
    public boolean jumpscareDummy;

    /**
     * Holds one of the state constants. The client reads it in predicate, so every state change
     * becomes visible there.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Flash countdown in ticks. It is set to 70 by flashed and to 30 on a successful hit, and
     * think lowers it by one per server tick until it reaches zero.
     */
    private static final EntityDataAccessor<Integer> DATA_FLASHED = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Defaults to true when the data is defined. setState clears it on entering FLEE, LUNGE or
     * STALK, and spawnFor sets it only for an EAT spawn.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_KILL = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Set by setState for the eating states, by spawnFeeding and by prepareJumpscareDummy; nothing
     * in this class clears it once it is set.
     */
    private static final EntityDataAccessor<Boolean> DATA_BLOODY = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Looping clips that predicate picks each frame. The play-once lunge, screech and flinch clips
     * are registered as triggerables on the "main" controller.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.gaunt.idle");
    private static final RawAnimation EAT_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.eat");
    private static final RawAnimation STARE_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.stare");
    private static final RawAnimation CRAWL = RawAnimation.begin().thenLoop("animation.gaunt.crawl");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.gaunt.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.gaunt.run");
    /**
     * Triggered at tick 10 of LUNGE; the LUNGE state itself loops CRAWL underneath it.
     */
    private static final RawAnimation LUNGE_ANIM = RawAnimation.begin().thenPlay("animation.gaunt.lunge");
    private static final RawAnimation SCREECH = RawAnimation.begin().thenPlay("animation.gaunt.screech");
    private static final RawAnimation FLINCH = RawAnimation.begin().thenPlay("animation.gaunt.flinch");

    private static final RawAnimation SIT_EAT_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.sit_eat");
    private static final RawAnimation SIT_STARE_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.sit_stare");
    private static final RawAnimation PEEK_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.peek");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Null until a spawner sets it or think adopts the nearest player. Once it is set, think never
     * picks another player.
     */
    @Nullable private UUID targetId;
    /**
     * Incremented once per tick by think; past 4800 the mob vanishes.
     */
    private int life;            // total ticks alive
    /**
     * Zeroed by setState on every transition, so each state's timings count from its own entry.
     */
    private int stateTicks;      // ticks in the current state
    /**
     * Length of a STARE or SIT_STARE before the mob decides. startStare rerolls it to 40–99 ticks
     * and startSitStare to 60–119.
     */
    private int stareLength = 60;
    /**
     * Rolled when a stare begins. When the stare runs out, true means screech and lunge, false
     * means flee.
     */
    private boolean willAttack;
    /**
     * Set only when steal actually removes items, so each mob takes from a player at most once.
     */
    private boolean hasStolen;

    /** Entity id of the dead pig a feeding gaunt sits at, or -1. */
    private int pigId = -1;
    /** Ticks the player has been watching it in the current state. */
    private int watchedTicks;
    /** Ticks it has gone unwatched in the current state. */
    private int unwatchedTicks;
    /** Set once a WATCH gaunt has been looked at long enough; it then leaves as soon as it is unseen. */
    private boolean leaveWhenUnseen;
    /** PACE runs alongside the player: +1 or -1 for which side. */
    private int paceSide = 1;
    /** Ticks in a row the player hasn't been sprinting while it paces. */
    private int notSprinting;
    /** Whether the sighting advancement has been granted. */
    private boolean noticed;

    public GauntEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Sets an inherited reward field to 10.
        this.f_21364_ = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // The third value, 6.0, is the damage a lunge deals, because both lunge hit paths read
        // this same attribute.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22279_, 0.30D)
                .m_22268_(Attributes.f_22281_, 6.0D)
                .m_22268_(Attributes.f_22277_, 64.0D)
                .m_22268_(Attributes.f_22278_, 0.4D);
    }

    /**
     * Spawn a gaunt in the given state, aimed at the player. Null if the entity couldn't be created.
     * An eating one faces roughly away from the player.
     */
    @Nullable
    public static GauntEntity spawnFor(ServerLevel level, ServerPlayer player, Vec3 pos, int state) {
        GauntEntity g = ModEntities.GAUNT.get().m_20615_(level);
        if (g == null) return null;
        // Turns the atan2 angle from the spawn point to the player into degrees and subtracts 90
        // to match entity yaw. Example: a player straight along +z gives atan2(1, 0) = 90°, so the
        // yaw is 0.
        float toPlayer = (float) (Mth.m_14136_(player.m_20189_() - pos.f_82481_, player.m_20185_() - pos.f_82479_) * 57.2957763671875) - 90F;
        // An EAT spawn turns 150 to 210 degrees further, so it faces roughly away from the player,
        // as if busy with its kill.
        float yaw = state == EAT
                ? toPlayer + 150F + level.f_46441_.m_188501_() * 60F
                : toPlayer;
        // Position, head yaw and body yaw all get the same angle, so the mob does not visibly
        // swing on its first tick.
        g.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0F);
        g.m_5616_(yaw);
        g.f_20883_ = yaw;
        g.targetId = player.m_20148_();
        g.f_19804_.m_135381_(DATA_STATE, state);
        g.f_19804_.m_135381_(DATA_HAS_KILL, state == EAT);
        // Added to the level last, so the state and kill flags are already set when clients first
        // see it.
        level.m_7967_(g);
        return g;
    }

    /**
     * A gaunt crouched over a freshly placed dead pig, between the pig and the player and facing
     * the player. Null if the pig or the gaunt couldn't be created.
     */
    @Nullable
    public static GauntEntity spawnFeeding(ServerLevel level, ServerPlayer player, Vec3 pigPos) {
        DeadPigEntity pig = DeadPigEntity.place(level, pigPos, player.m_20182_());
        // If the dead pig cannot be placed, nothing else is placed: no blood and no gaunt.
        if (pig == null) return null;

        // Blood splattered around the body.
        GauntEntity.bleed(level, BlockPos.m_274446_(pigPos), 4 + level.f_46441_.m_188503_(3));

        // Horizontal vector from the pig to the player; y is zeroed so the derived yaw stays flat.
        Vec3 away = new Vec3(player.m_20185_() - pigPos.f_82479_, 0, player.m_20189_() - pigPos.f_82481_);
        // A player standing in the pig's column gives an almost zero vector (length squared under
        // 1.0E-4). The code falls back to +x so normalising never divides by zero.
        if (away.m_82556_() < 1.0E-4) away = new Vec3(1, 0, 0);
        away = away.m_82541_();
        // Stand just beside the pig toward the player, on the ground there if it is within a block of the pig's height.
        Vec3 at = pigPos.m_82549_(away.m_82490_(1.15));
        // groundAt searches from six above to ten below the pig's height. A floor is kept only
        // within one block of the pig. Example: pig at y 64, floor found at 65, so 65 is used;
        // floor found at 66, so it falls back to 64.
        Vec3 floor = GauntEntity.groundAt(level, at.f_82479_, pigPos.f_82480_, at.f_82481_);
        at = (floor != null && Math.abs(floor.f_82480_ - pigPos.f_82480_) <= 1.0) ? new Vec3(at.f_82479_, floor.f_82480_, at.f_82481_)
                : new Vec3(at.f_82479_, pigPos.f_82480_, at.f_82481_);

        GauntEntity g = ModEntities.GAUNT.get().m_20615_(level);
        if (g == null) return null;
        // Yaw is derived from the pig-to-player direction. Head, body and previous-tick body yaw
        // are all set so the first rendered frame does not interpolate a turn.
        float yaw = (float) (Mth.m_14136_(away.f_82479_, -away.f_82481_) * 57.2957763671875);
        g.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0F);
        g.m_5616_(yaw);
        g.f_20883_ = yaw;
        g.f_20884_ = yaw;
        g.targetId = player.m_20148_();
        // Stored so pig(level) can look the carcass up again each tick; SIT_EAT ends once the
        // lookup fails.
        g.pigId = pig.m_19879_();
        g.f_19804_.m_135381_(DATA_STATE, SIT_EAT);
        // The carcass lies beside it rather than being carried, so the kill flag is off while the
        // bloody flag is on.
        g.f_19804_.m_135381_(DATA_HAS_KILL, false);
        g.f_19804_.m_135381_(DATA_BLOODY, true);
        level.m_7967_(g);
        return g;
    }

    /** A few blood puddles scattered within two blocks of the given spot. */
    public static void bleed(ServerLevel level, BlockPos center, int count) {
        BlockState blood = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        for (int i = 0; i < count; i++) {
            // Offsets of −2..+2 on x and z. Two puddles can roll the same column, and the second
            // one is then skipped because the block is no longer air.
            BlockPos spot = center.m_7918_(level.f_46441_.m_188503_(5) - 2, 0, level.f_46441_.m_188503_(5) - 2);
            // From one block above down to two below, take the first air block the puddle can sit in.
            for (int dy = 1; dy >= -2; dy--) {
                BlockPos at = spot.m_6630_(dy);
                // Needs an air block where the puddle state can survive. Flag 3 updates neighbours
                // and sends the change to clients.
                if (level.m_8055_(at).m_60795_() && blood.m_60710_(level, at)) {
                    level.m_7731_(at, blood, 3);
                    break;
                }
            }
        }
    }

    /** Center of the first dry, three-block-tall open spot on a sturdy floor, from six above to ten below y, or null. */
    @Nullable
    public static Vec3 groundAt(ServerLevel level, double x, double y, double z) {
        // Scans 17 heights from the top down, so a higher ledge wins over a lower floor. A spot
        // needs a sturdy upward face below, no fluid, and empty collision in the block and the two
        // above it.
        for (int dy = 6; dy >= -10; dy--) {
            BlockPos pos = BlockPos.m_274561_(x, y + dy, z);
            BlockPos below = pos.m_7495_();
            if (level.m_8055_(below).m_60783_(level, below, Direction.UP)
                    && level.m_6425_(pos).m_76178_()
                    && level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                    && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                    && level.m_8055_(pos.m_6630_(2)).m_60812_(level, pos.m_6630_(2)).m_83281_()) {
                // x and z are centred in the block; y is the block's bottom, where an entity
                // stands.
                return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
            }
        }
        return null;
    }

    /** A gaunt that paces alongside the player on the given side (+1 or -1). */
    @Nullable
    public static GauntEntity spawnPacing(ServerLevel level, ServerPlayer player, Vec3 pos, int side) {
        GauntEntity g = spawnFor(level, player, pos, PACE);
        // paceSide multiplies a 24-block offset, so the sign picks the side; it stays 1 if the
        // spawn failed.
        if (g != null) g.paceSide = side;
        return g;
    }

    /**
     * Kills a random farm animal more than 14 blocks from the player that the player isn't looking at.
     * A pig becomes a dead pig with a gaunt feeding on it; anything else leaves blood, drops and an
     * eating gaunt. Null if nothing qualifies.
     */
    @Nullable
    public static GauntEntity killLivestock(ServerLevel level, ServerPlayer player) {
        // Searches a box 40 blocks out horizontally and 12 vertically around the player. Only the
        // four farm types qualify, and only when more than 14 blocks away and unwatched at a point
        // half a block above their feet.
        List<Animal> animals = level.m_6443_(Animal.class,
                player.m_20191_().m_82377_(40, 12, 40),
                a -> (a instanceof Cow || a instanceof Sheep || a instanceof Pig || a instanceof Chicken)
                        && a.m_20270_(player) > 14
                        && !TallowManEntity.isPointWatched(player, a.m_20182_().m_82520_(0, 0.5, 0)));
        if (animals.isEmpty()) return null;
        // The victim is picked uniformly at random among those that qualify.
        Animal victim = animals.get(level.f_46441_.m_188503_(animals.size()));
        Vec3 pos = victim.m_20182_();

        if (victim instanceof Pig) {
            // The pig is removed before spawnFeeding runs, so it is gone even if the carcass or
            // gaunt then fails to appear.
            victim.m_146870_();
            return spawnFeeding(level, player, pos);
        }

        // The block position is read before discard, while the victim still exists.
        BlockPos at = victim.m_20183_();
        victim.m_146870_();
        BlockState blood = ModBlocks.BLOOD_PUDDLE.get().m_49966_();
        // A puddle is placed only where the block is air and the puddle can survive; otherwise the
        // kill leaves just the drops.
        if (level.m_8055_(at).m_60795_() && blood.m_60710_(level, at)) {
            level.m_7731_(at, blood, 3);
        }
        // Drops two or three of one item (2 + nextInt(2)); a sheep also drops one more item.
        level.m_7967_(new ItemEntity(level, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                new ItemStack(Items.f_42500_, 2 + level.f_46441_.m_188503_(2))));
        if (victim instanceof Sheep) {
            level.m_7967_(new ItemEntity(level, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                    new ItemStack(Items.f_41870_)));
        }
        return spawnFor(level, player, pos, EAT);
    }

    @Nullable
    public UUID getTargetId() { return targetId; }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // These defaults (EAT, not flashed, has kill, not bloody) apply until a spawner or
        // setState overwrites them.
        f_19804_.m_135372_(DATA_STATE, EAT);
        f_19804_.m_135372_(DATA_FLASHED, 0);
        f_19804_.m_135372_(DATA_HAS_KILL, true);
        f_19804_.m_135372_(DATA_BLOODY, false);
    }

    public int getState() { return f_19804_.m_135370_(DATA_STATE); }

    /** Whether it still has its kill with it; cleared once it flees, lunges or stalks. */
    public boolean hasKill() { return f_19804_.m_135370_(DATA_HAS_KILL); }

    /** Sets this gaunt up as a bloody, staring stand-in for a jumpscare. */
    public void prepareJumpscareDummy() {
        // Writes the synced values directly instead of calling setState. stateTicks, stareLength
        // and willAttack therefore keep whatever they held.
        jumpscareDummy = true;
        f_19804_.m_135381_(DATA_BLOODY, true);
        f_19804_.m_135381_(DATA_HAS_KILL, false);
        f_19804_.m_135381_(DATA_STATE, STARE);
    }
    public boolean isBloody() { return f_19804_.m_135370_(DATA_BLOODY); }
    public int getFlashed() { return f_19804_.m_135370_(DATA_FLASHED); }

    private void setState(int s) {
        // Applies the side effects first and then zeroes the three tick counters. Example:
        // SIT_STARE going back to SIT_EAT restarts the 60-tick wait before a watched look-up can
        // roll again.
        f_19804_.m_135381_(DATA_STATE, s);
        if (s == FLEE || s == LUNGE || s == STALK) f_19804_.m_135381_(DATA_HAS_KILL, false);
        if (s == EAT || s == SIT_EAT) f_19804_.m_135381_(DATA_BLOODY, true);
        this.stateTicks = 0;
        this.watchedTicks = 0;
        this.unwatchedTicks = 0;
    }

    @Override
    protected void m_8099_() {
        // Priority 0 keeps it swimming in water; nothing else runs as a goal.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    @Override
    public void m_8107_() {
        // Logic runs only on the server. If think removed the mob, the inherited tick is skipped,
        // so a discarded mob neither moves nor runs AI.
        if (!m_9236_().f_46443_) {
            think((ServerLevel) m_9236_());
            if (m_213877_()) return;
        }
        super.m_8107_();
    }

    private void think(ServerLevel level) {
        // Counts the flash down by one per tick, stopping at zero.
        if (getFlashed() > 0) f_19804_.m_135381_(DATA_FLASHED, getFlashed() - 1);

        // Resolve the victim
        if (targetId == null) {
            // A mob with no target adopts the nearest player within 64 blocks. If there is none,
            // it is discarded silently, without vanish particles.
            Player nearest = level.m_45930_(this, 64);
            if (nearest == null) { m_146870_(); return; }
            targetId = nearest.m_20148_();
        }
        Player player = level.m_46003_(targetId);
        // Removed silently when the target is missing, dead, a spectator, in another level, or
        // more than 112 blocks away; the test compares squared distance with 12544.
        if (player == null || !player.m_6084_() || player.m_5833_() || player.m_20280_(this) > 112 * 112
                || player.m_9236_() != level) {
            m_146870_();
            return;
        }

        life++;
        stateTicks++;
        // Gone after four minutes
        if (life > 4800) { vanish(level); return; }

        // At night in the Overworld it vanishes whenever it isn't being looked at, unless mid-lunge
        long tod = level.m_46468_() % 24000L;
        boolean night = tod >= 13000 && tod < 23000;
        if (night && level.m_46472_() == Level.f_46428_ && getState() != LUNGE && !watchedNow(player)) {
            vanish(level);
            return;
        }

        double dist = m_20270_(player);
        // Watched needs both the view test at a point 1.2 above its feet and a clear line of
        // sight; the same test as watchedNow.
        boolean watched = TallowManEntity.isPointWatched(player, m_20182_().m_82520_(0, 1.2, 0)) && player.m_142582_(this);

        switch (getState()) {
            case EAT -> {
                // Navigation is stopped every tick, so nothing started elsewhere keeps it walking
                // while it eats.
                m_21573_().m_26573_();
                if (stateTicks % 26 == 0) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_CHEW.get(), SoundSource.HOSTILE, 0.8F, 0.85F + f_19796_.m_188501_() * 0.3F);
                }
                // Notices the player up close, or now and then when watched from mid range
                if (dist < 12 || (watched && dist < 26 && stateTicks > 40 && f_19796_.m_188503_(40) == 0)) {
                    startStare(player);
                }
            }
            case STARE -> {
                m_21573_().m_26573_();
                m_21563_().m_24960_(player, 40F, 40F);
                faceTowards(player);
                // break skips the stare-length check, so a lunge started here cannot be replaced
                // by a flee in the same tick.
                if (dist < 5) { screechAndLunge(level, player); break; }
                if (stateTicks >= stareLength) {
                    if (willAttack) screechAndLunge(level, player);
                    else flee(player);
                }
            }
            case FLEE -> {
                if (stateTicks % 12 == 0) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(), SoundSource.HOSTILE, 0.9F, 0.9F + f_19796_.m_188501_() * 0.2F);
                }
                // Keep picking a spot away from the player; vanish once unseen, well clear, or after ten seconds.
                if (m_21573_().m_26571_() || stateTicks % 40 == 0) {
                    Vec3 away = DefaultRandomPos.m_148407_(this, 24, 7, player.m_20182_());
                    if (away != null) m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.6);
                }
                if ((stateTicks > 30 && !watched) || dist > 40 || stateTicks > 200) vanish(level);
            }
            case STALK -> {
                if (watched) {
                    // Freeze and face the player while watched.
                    m_21573_().m_26573_();
                    m_21563_().m_24960_(player, 40F, 40F);
                    // Only after 20 ticks in STALK, so a watched stalker freezes briefly before it
                    // can turn into a stare.
                    if (dist < 9 && stateTicks > 20) startStare(player);
                } else {
                    // Paths straight at the player each unwatched tick and lunges once within 3
                    // blocks.
                    m_21573_().m_5624_(player, 1.1D);
                    if (dist < 3) screechAndLunge(level, player);
                }
                if (stateTicks > 1200) flee(player);
            }
            case LUNGE -> {
                m_21563_().m_24960_(player, 60F, 60F);
                // Timeline: the lunge clip starts at tick 10 and the leap at tick 14, leaving the
                // screech clip from screechAndLunge time to play first.
                if (stateTicks == 10) triggerAnim("main", "lunge");
                if (stateTicks == 14) {
                    // Only the x and z parts of the normalised direction are used, so height
                    // difference cuts horizontal speed. Example: 4 across and 3 up gives 0.8 × 1.1
                    // = 0.88.
                    Vec3 dir = player.m_20182_().m_82546_(m_20182_()).m_82541_();
                    m_20334_(dir.f_82479_ * 1.1, 0.45, dir.f_82481_ * 1.1);
                    // Marks the new velocity for sending to clients, so the leap shows at once.
                    f_19812_ = true;
                }
                // Hit window is ticks 15 to 35, using its bounding box grown by 0.6. Because flee
                // changes the state right after, one lunge can hit only once.
                if (stateTicks > 14 && stateTicks < 36 && m_20191_().m_82400_(0.6).m_82381_(player.m_20191_())) {
                    player.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
                    if (player instanceof ServerPlayer sp) { jumpscare(sp); steal(sp); }
                    flee(player);
                } else if (stateTicks >= 36) {
                    // A lunge that never touched the player still hits if it ends within 2.5
                    // blocks, then always flees.
                    if (dist < 2.5) {
                        player.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
                        if (player instanceof ServerPlayer sp) { jumpscare(sp); steal(sp); }
                    }
                    flee(player);
                }
            }
            case SIT_EAT -> {
                holdStill();
                DeadPigEntity pig = pig(level);
                // If the carcass is gone, it switches to a standing STARE, not SIT_STARE.
                if (pig == null) { startStare(player); break; }
                pig.beingEaten();
                // A 64-tick feeding loop: a bite with a vanilla sound and a chew at tick 18, then
                // two lighter chews at 30 and 38.
                int cycle = stateTicks % 64;
                if (cycle == 18) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_12388_, SoundSource.HOSTILE, 0.7F, 0.5F);
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_CHEW.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
                } else if (cycle == 30 || cycle == 38) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_CHEW.get(), SoundSource.HOSTILE, 0.8F, 0.85F + f_19796_.m_188501_() * 0.3F);
                }
                // Looks up when the player comes close, or rarely when watched from mid range
                if (dist < 13 || (watched && dist < 32 && stateTicks > 60 && f_19796_.m_188503_(140) == 0)) startSitStare(player);
            }
            case SIT_STARE -> {
                holdStill();
                // Any watched tick resets the count, so only an unbroken 51 unwatched ticks sends
                // it back to eating.
                if (watched) unwatchedTicks = 0; else unwatchedTicks++;
                // Close approach always triggers the lunge, whatever willAttack rolled.
                if (dist < 6) { screechAndLunge(level, player); break; }
                // Left unwatched at a distance, it goes back to eating
                if (unwatchedTicks > 50 && dist > 9) { setState(SIT_EAT); break; }
                if (stateTicks >= stareLength) {
                    if (willAttack) screechAndLunge(level, player);
                    else flee(player);
                }
            }
            case PEEK -> {
                // Watched long enough it either stares back or leaves; ignored long enough it leaves.
                holdStill();
                faceTowards(player);
                if (watched) {
                    // The watched count is not reset by looking away, so 51 watched ticks in
                    // total, not in a row, settle its fate.
                    watchedTicks++;
                    if (watchedTicks > 50) {
                        if (f_19796_.m_188503_(100) < 35) startStare(player);
                        else m_146870_();
                        // Returns because the mob may have been discarded; the distance check
                        // below must not run on it.
                        return;
                    }
                } else if (++unwatchedTicks > 240) { m_146870_(); return; }
                if (dist < 9) startStare(player);
            }
            case WATCH -> {
                // Creeps closer while unwatched; once watched long enough, it leaves as soon as the player looks away.
                holdStill();
                faceTowards(player);
                if (watched) {
                    watchedTicks++;
                    // Clamps positive counts to zero but keeps a negative value, so the delay set
                    // by stepCloser survives being looked at.
                    unwatchedTicks = Math.min(unwatchedTicks, 0);
                    // After 201 watched ticks in total, the flag stays set for the rest of the
                    // WATCH state.
                    if (watchedTicks > 200) leaveWhenUnseen = true;
                } else {
                    unwatchedTicks++;
                    if (leaveWhenUnseen && unwatchedTicks > 10) { m_146870_(); return; }
                    // Steps only on exactly the 30th unseen tick. stepCloser then sets the count
                    // to −40, so the next step comes 70 unseen ticks later.
                    if (unwatchedTicks == 30) stepCloser(level, player, dist);
                }
                // startStare zeroes stateTicks, so the vanish test just below cannot also fire in
                // the same tick.
                if (dist < 10) startStare(player);
                if (stateTicks > 2400) vanish(level);
            }
            case PACE -> {
                // Runs toward a point 24 blocks to the player's side and 6 ahead; stares once the player stops sprinting.
                if (stateTicks % 5 == 0) {
                    // The player's horizontal look vector. Rotating it to (−z, x) gives the
                    // perpendicular. Example: yaw 0 looks along +z, side −1 gives +24 on x, and
                    // the target is 6 ahead on z.
                    Vec3 look = Vec3.m_82498_(0, player.m_146908_());
                    Vec3 side = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82490_(paceSide * 24.0);
                    Vec3 to = player.m_20182_().m_82549_(side).m_82549_(look.m_82490_(6.0));
                    // The target uses the player's y, not the offset point's, and is re-pathed
                    // every 5 ticks at speed 2.3.
                    m_21573_().m_26519_(to.f_82479_, player.m_20186_(), to.f_82481_, 2.3);
                }
                if (stateTicks % 10 == 0) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(), SoundSource.HOSTILE,
                            0.8F, 0.9F + f_19796_.m_188501_() * 0.2F);
                }
                // Counts consecutive ticks without sprinting; one sprinting tick resets it to
                // zero.
                notSprinting = player.m_20142_() ? 0 : notSprinting + 1;
                if (notSprinting > 25) startStare(player);
                // After a startStare only the distance test can still fire, because stateTicks was
                // just zeroed.
                if (stateTicks > 500 || dist > 60) flee(player);
            }
            case CHASE -> {
                // Re-pathing every tick keeps the chase locked on a moving player.
                m_21573_().m_5624_(player, 1.95D);
                m_21563_().m_24960_(player, 60F, 60F);
                if (stateTicks % 9 == 0) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(),
                            SoundSource.HOSTILE, 1.0F, 0.9F + f_19796_.m_188501_() * 0.2F);
                }
                if (stateTicks % 50 == 0) {
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_SCREECH.get(),
                            SoundSource.HOSTILE, 1.3F, 0.8F);
                }
                if (dist < 3.2) screechAndLunge(level, player);
                // After 800 ticks of chasing without a lunge, it gives up and flees.
                if (stateTicks > 800) flee(player);
            }
            // Any unknown state value falls back to EAT.
            default -> setState(EAT);
        }
    }

    private void jumpscare(ServerPlayer player) {
        // The scare packet is sent only when the config enables it, with a random value from 1 to
        // 4; the advancement is granted either way.
        if (TallowConfig.JUMPSCARES.get()) {
            TallowNetwork.send(player, new ScarePacket(ScarePacket.GOAT_JUMPSCARE, 1 + f_19796_.m_188503_(4)));
        }
        TallowAdvancements.grant(player, "goat_jumpscare");
    }

    /** Grants the sighting advancement once. */
    private void noticed(Player player) {
        // Once per mob instance; a new gaunt calls the grant again.
        if (noticed) return;
        noticed = true;
        if (player instanceof ServerPlayer sp) TallowAdvancements.grant(sp, "saw_goatman");
    }

    /** Drop any path and all horizontal motion. */
    private void holdStill() {
        m_21573_().m_26573_();
        // Keeps vertical velocity so gravity still works while it stays put.
        m_20334_(0, m_20184_().f_82480_, 0);
    }

    /** The dead pig it feeds on, if it's still there. */
    @Nullable
    private DeadPigEntity pig(ServerLevel level) {
        // Null when no carcass was linked, the id is gone, it is not a DeadPigEntity, or it is no
        // longer alive.
        if (pigId < 0) return null;
        Entity e = level.m_6815_(pigId);
        return (e instanceof DeadPigEntity p && p.m_6084_()) ? p : null;
    }

    /** Inside the player's view and in the player's line of sight. */
    private boolean watchedNow(Player player) {
        return TallowManEntity.isPointWatched(player, m_20182_().m_82520_(0, 1.2, 0)) && player.m_142582_(this);
    }

    /** WATCH: jump up to 8 blocks toward the player, stopping about 9 blocks away. */
    private void stepCloser(ServerLevel level, Player player, double dist) {
        // Example: at 20 blocks it steps 8; at 14 it steps 5; at 10 the step is 1, and it does not
        // move.
        double step = Math.min(8.0, dist - 9.0);
        if (step <= 1.0) return;
        // y is zeroed before normalising so the step is horizontal; groundAt then finds footing
        // from the current height.
        Vec3 dir = player.m_20182_().m_82546_(m_20182_()).m_82542_(1, 0, 1).m_82541_();
        Vec3 to = m_20182_().m_82549_(dir.m_82490_(step));
        Vec3 ground = groundAt(level, to.f_82479_, m_20186_(), to.f_82481_);
        if (ground == null) return;
        // Teleports instead of pathing, so the move happens out of sight in a single tick, keeping
        // the yaw before faceTowards turns it.
        m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, m_146908_(), 0F);
        faceTowards(player);
        unwatchedTicks = -40; // delays the next step
    }

    /** SIT_EAT -> SIT_STARE; the attack chance grows with the haunt stage. */
    private void startSitStare(Player player) {
        noticed(player);
        if (player instanceof ServerPlayer sp) TallowAdvancements.grant(sp, "head_turn");
        // Without a server player, stage 2 is assumed. Stage 2 or lower gives a 15% attack chance,
        // stage 3 gives 40%, and stage 4 or higher gives 65%.
        int stage = player instanceof ServerPlayer sp ? HauntManager.stage(sp) : 2;
        int attackChance = stage >= 4 ? 65 : stage >= 3 ? 40 : 15;
        this.willAttack = f_19796_.m_188503_(100) < attackChance;
        // Sitting stares are 60 to 119 ticks, longer than standing ones.
        this.stareLength = 60 + f_19796_.m_188503_(60);
        setState(SIT_STARE);
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_144171_,
                SoundSource.HOSTILE, 0.5F, 0.45F);
    }

    private void faceTowards(Player player) {
        // Same yaw formula as spawnFor. The turn is limited to 6 degrees per call, and body yaw is
        // copied so the body turns with the head.
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - m_20189_(), player.m_20185_() - m_20185_()) * 57.2957763671875) - 90F;
        m_146922_(Mth.m_14148_(m_146908_(), yaw, 6F));
        f_20883_ = m_146908_();
    }

    private void startStare(Player player) {
        noticed(player);
        int stage = player instanceof ServerPlayer sp ? HauntManager.stage(sp) : 2;
        // Standing stares use 15%, 45% or 70% by stage. Example: stage 3 with light below 5 at the
        // player's block gives 45 + 15 = 60%.
        int attackChance = stage >= 4 ? 70 : stage >= 3 ? 45 : 15;
        // In the dark he's far more likely to screech at you
        if (m_9236_().m_46803_(player.m_20183_()) < 5) attackChance += 15;
        this.willAttack = f_19796_.m_188503_(100) < attackChance;
        // Standing stares last 40 to 99 ticks.
        this.stareLength = 40 + f_19796_.m_188503_(60);
        setState(STARE);
    }

    private void screechAndLunge(ServerLevel level, Player player) {
        // The screech clip and sound play now; the LUNGE branch handles the leap from tick 10 on.
        triggerAnim("main", "screech");
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_SCREECH.get(), SoundSource.HOSTILE, 1.6F, 0.9F + f_19796_.m_188501_() * 0.15F);
        setState(LUNGE);
    }

    private void flee(Player player) {
        setState(FLEE);
        // Paths away at once instead of waiting for the FLEE branch's next re-path.
        Vec3 away = DefaultRandomPos.m_148407_(this, 24, 7, player.m_20182_());
        if (away != null) m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.6);
    }

    /** The "it took your X" punch: removes one to three items from the first stackable stack. Once per gaunt. */
    private void steal(ServerPlayer player) {
        if (hasStolen) return;
        Inventory inv = player.m_150109_();
        // Scans slots in order and takes from the first non-empty stackable stack.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_41619_() && s.m_41614_()) {
                // The display name is read before shrinking, because a stack shrunk to nothing no
                // longer carries it.
                String name = s.m_41786_().getString();
                // Removes one to three items but never more than the stack holds. Example: a stack
                // of 2 with a roll of 3 loses 2.
                s.m_41774_(Math.min(s.m_41613_(), 1 + f_19796_.m_188503_(3)));
                // Set only on success, so a player with nothing stackable can still be robbed by a
                // later hit from the same mob.
                hasStolen = true;
                player.m_213846_(Component.m_237113_("it took your " + name.toLowerCase())
                        .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                return;
            }
        }
    }

    private void vanish(ServerLevel level) {
        // Ten particles, spread 0.3, 0.5 and 0.3, at a point 0.8 above its feet; then the mob is
        // discarded.
        level.m_8767_(ParticleTypes.f_123762_, m_20185_(), m_20186_() + 0.8, m_20189_(), 10, 0.3, 0.5, 0.3, 0.01);
        m_146870_();
    }

    /** Hit by a flash: flinch and screech, and run unless mid-lunge. */
    public void flashed(Player by) {
        // Flinch and screech play even mid-lunge; only the flee is skipped then.
        f_19804_.m_135381_(DATA_FLASHED, 70);
        triggerAnim("main", "flinch");
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.GAUNT_SCREECH.get(), SoundSource.HOSTILE, 0.9F, 1.35F);
        if (getState() != LUNGE) flee(by);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Invulnerable sources return before any state change, so they cause no flinch, lunge or
        // flee.
        if (m_6673_(source)) return false;
        boolean result = super.m_6469_(source, amount);
        // Reacts only after damage landed, on the server, while alive and not lunging. Damage with
        // no player attacker sets the flash counter but leaves the state unchanged.
        if (result && !m_9236_().f_46443_ && m_6084_() && getState() != LUNGE) {
            f_19804_.m_135381_(DATA_FLASHED, 30);
            // 1-in-3 attack back, the rest flee
            Player p = source.m_7639_() instanceof Player pl ? pl : null;
            if (p != null) {
                // A mob already fleeing never turns to lunge; it only re-paths away.
                if (f_19796_.m_188503_(3) == 0 && getState() != FLEE) screechAndLunge((ServerLevel) m_9236_(), p);
                else flee(p);
            }
        }
        return result;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Granted only when the killer resolves to a server player.
        if (source.m_7639_() instanceof ServerPlayer sp) {
            TallowAdvancements.grant(sp, "killed_goatman");
        }
    }

    @Override public boolean m_5825_() { return false; }
    /**
     * Returning false from the fall hook, whose arguments are a distance, a multiplier and a
     * damage source, means falls do not hurt it through the inherited path.
     */
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override
    public boolean m_6094_() {
        int s = getState();
        return s != EAT && s != SIT_EAT && s != SIT_STARE;
    }
    @Override protected void m_7355_(BlockPos pos, BlockState state) {} // no step sounds
    /**
     * No ambient sound. The screech doubles as the hurt and death sound, at volume 0.8 and pitch
     * 1.3.
     */
    @Nullable @Override protected SoundEvent m_7515_() { return null; }
    @Nullable @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.GAUNT_SCREECH.get(); }
    @Override protected float m_6121_() { return 0.8F; }
    @Override public float m_6100_() { return 1.3F; }
    @Nullable @Override protected SoundEvent m_5592_() { return ModSounds.GAUNT_SCREECH.get(); }
    // Damage types in this tag never hurt it
    @Override public boolean m_6673_(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268581_) || super.m_6673_(source);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single "main" controller with a 4-tick blend. The triggerable names must match those
        // passed to triggerAnim. The gjs clips play once and hold their last frame.
        controllers.add(new AnimationController<>(this, "main", 4, this::predicate)
                .triggerableAnim("screech", SCREECH)
                .triggerableAnim("lunge", LUNGE_ANIM)
                .triggerableAnim("flinch", FLINCH)
                .triggerableAnim("gjs_lunge", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_lunge"))
                .triggerableAnim("gjs_turn", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_turn"))
                .triggerableAnim("gjs_rise", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_rise"))
                .triggerableAnim("gjs_shake", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_shake")));
    }

    private PlayState predicate(AnimationState<GauntEntity> state) {
        // Evaluated every frame on the client from the synced state. STALK, PACE and CHASE switch
        // between a moving and a still clip depending on motion.
        return switch (getState()) {
            case EAT -> state.setAndContinue(EAT_ANIM);
            case STARE -> state.setAndContinue(STARE_ANIM);
            case FLEE -> state.setAndContinue(RUN);
            case STALK -> state.setAndContinue(state.isMoving() ? CRAWL : STARE_ANIM);
            case LUNGE -> state.setAndContinue(CRAWL);
            case SIT_EAT -> state.setAndContinue(SIT_EAT_ANIM);
            case SIT_STARE -> state.setAndContinue(SIT_STARE_ANIM);
            case PEEK -> state.setAndContinue(PEEK_ANIM);
            case WATCH -> state.setAndContinue(STARE_ANIM);
            case PACE, CHASE -> state.setAndContinue(state.isMoving() ? RUN : STARE_ANIM);
            default -> state.setAndContinue(state.isMoving() ? WALK : IDLE);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
