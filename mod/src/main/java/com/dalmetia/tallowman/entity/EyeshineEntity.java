/*
 * Runs a creature that stalks one player, identified by UUID. spawnFor places it facing that
 * player in a chosen behaviour state. On each tick, m_8107_ runs think on the server before the
 * inherited step. think keeps the counters and checks through watchedBy whether the target can see
 * it. It ends the creature when the target is gone, too far away, idle for too long or above
 * ground for too long. Otherwise it runs the branch for the current state, which moves, plays
 * sounds, grants advancements, attacks or changes state through setState, flee and vanish. The
 * state and a flash countdown live in synced entity data, and predicate picks the looping
 * animation from that state.
 */
package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.haunt.CaveEvents;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.TallowAdvancements;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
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
 * Cave stalker bound to one player. It watches, peeks, clings to the ceiling, follows,
 * confronts, flees or chases depending on its state.
 */
public class EyeshineEntity extends PathfinderMob implements GeoEntity {

    /**
     * State ids stored in DATA_STATE; think switches on them, and any other value reaches its
     * default branch, which resets to WATCH.
     */
    public static final int WATCH = 0, PEEK = 1, CLING = 2, FOLLOW = 3, FRONT = 4, FLEE = 5, CHASE = 6;

    /**
     * Current behaviour state, kept in synced entity data so predicate can choose the animation
     * from it wherever it runs.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.m_135353_(EyeshineEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Flash countdown: flashed sets it to 60 and think lowers it by one on each server tick until
     * it reaches 0.
     */
    private static final EntityDataAccessor<Integer> DATA_FLASHED =
            SynchedEntityData.m_135353_(EyeshineEntity.class, EntityDataSerializers.f_135028_);

    private static final RawAnimation IDLE   = RawAnimation.begin().thenLoop("animation.eyeshine.idle");
    private static final RawAnimation STARE  = RawAnimation.begin().thenLoop("animation.eyeshine.stare");
    private static final RawAnimation WALK   = RawAnimation.begin().thenLoop("animation.eyeshine.walk");
    private static final RawAnimation CRAWL  = RawAnimation.begin().thenLoop("animation.eyeshine.crawl");
    private static final RawAnimation CLING_ANIM = RawAnimation.begin().thenLoop("animation.eyeshine.cling");
    private static final RawAnimation PEEK_ANIM  = RawAnimation.begin().thenLoop("animation.eyeshine.peek");
    /**
     * SCREAM and FLINCH play once, unlike the looping animations above, and start only through
     * triggerAnim.
     */
    private static final RawAnimation SCREAM = RawAnimation.begin().thenPlay("animation.eyeshine.scream");
    private static final RawAnimation FLINCH = RawAnimation.begin().thenPlay("animation.eyeshine.flinch");
    /**
     * Delay in ticks between the scream animation starting and its sound playing; scream loads it
     * into screamIn.
     */
    private static final int SCREAM_HIT = 9;

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public boolean jumpscareDummy;

    /**
     * UUID of the one player this creature belongs to; think looks it up on every tick and m_6459_
     * filters by it.
     */
    @Nullable
    private UUID targetId;
    /**
     * life counts every server tick up to the 3600 cap; stateTicks restarts at zero on each
     * setState.
     */
    private int life, stateTicks;
    /**
     * A watched tick zeroes unwatchedTicks, but an unwatched tick leaves watchedTicks alone, so
     * watched time adds up across glances; setState zeroes both.
     */
    private int watchedTicks, unwatchedTicks;
    /**
     * Ticks left until the pending scream sound; 0 means none is pending.
     */
    private int screamIn;
    /**
     * Rolled once in spawnFor; decides whether FRONT ends in an attack.
     */
    private boolean willAttack;
    /**
     * Length of FRONT in ticks; 36 unless spawnFor rolls a new value.
     */
    private int frontFor = 36;
    /**
     * Consecutive ticks that pass the above-ground test in think; once past 100, it vanishes.
     */
    private int aboveTicks;
    /**
     * Becomes true on the first tick the target sees it and never goes back, so the sighting
     * advancement is granted once.
     */
    private boolean hasSeen;

    public EyeshineEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 15;
        this.m_274367_(1.0F);
    }

    /**
     * Monster defaults plus five attribute values; the 7.0 entry is the attribute that attack
     * reads for its damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 40.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22281_, 7.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 0.6);
    }

    /**
     * Returns null if the entity type yields no instance; otherwise it places, aims, configures
     * and adds the creature.
     */
    @Nullable
    public static EyeshineEntity spawnFor(ServerLevel level, ServerPlayer player, Vec3 pos, int state) {
        EyeshineEntity entity = ModEntities.EYESHINE.get().m_20615_(level);
        if (entity == null) {
            return null;
        }
        // Yaw facing the player: the angle from the z and x differences, converted from radians to
        // degrees, minus 90, the same formula faceTowards uses; head and both body yaw fields get
        // it too.
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - pos.f_82481_, player.m_20185_() - pos.f_82479_) * 57.2957763671875) - 90.0F;
        entity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        entity.m_5616_(yaw);
        entity.f_20883_ = yaw;
        entity.f_20884_ = yaw;
        entity.targetId = player.m_20148_();
        entity.f_19804_.m_135381_(DATA_STATE, state);
        // The flags are set directly because setState is not called here; setState sets the same
        // two when entering or leaving CLING.
        if (state == CLING) {
            // ceiling mode: no gravity, no collision
            entity.m_20242_(true);
            entity.f_19794_ = true;
        }
        int stage = CaveEvents.caveStage(player);
        // Only a FRONT spawn at cave stage 3 or more can attack: it needs a roll under 55 of 100
        // at stage 4 and above and under 25 at stage 3, giving 55% or 25%.
        entity.willAttack = state == FRONT && stage >= 3
                && level.f_46441_.m_188503_(100) < (stage >= 4 ? 55 : 25);
        // An attacking confrontation lasts 6 to 45 ticks; any other lasts 30 to 69 ticks.
        entity.frontFor = entity.willAttack ? 6 + level.f_46441_.m_188503_(40) : 30 + level.f_46441_.m_188503_(40);
        level.m_7967_(entity);
        return entity;
    }

    /**
     * Registers both synced values with the defaults WATCH and no flash; spawnFor overwrites the
     * state afterwards.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_STATE, WATCH);
        this.f_19804_.m_135372_(DATA_FLASHED, 0);
    }

    /**
     * Reads the synced value, so client-side code such as predicate sees the state the server set.
     */
    public int getState() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    public int getFlashed() {
        return this.f_19804_.m_135370_(DATA_FLASHED);
    }

    @Nullable
    public UUID getTargetId() {
        return this.targetId;
    }

    /**
     * Writes FRONT straight into the synced data without setState, so the counters and the ceiling
     * flags stay as they were.
     */
    public void prepareJumpscareDummy() {
        this.jumpscareDummy = true;
        this.f_19804_.m_135381_(DATA_STATE, FRONT);
    }

    /**
     * Used for state changes in think, flashed and m_6469_; it restarts the three counters and
     * turns the ceiling flags on only for CLING, so leaving CLING clears them.
     */
    private void setState(int newState) {
        this.f_19804_.m_135381_(DATA_STATE, newState);
        this.stateTicks = 0;
        this.watchedTicks = 0;
        this.unwatchedTicks = 0;
        boolean cling = newState == CLING;
        this.m_20242_(cling);
        this.f_19794_ = cling;
    }

    /**
     * The float goal is the only goal; all other movement comes from think driving navigation
     * directly.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    @Override
    public void m_8107_() {
        // think runs only on the server and can call m_146870_, directly or through vanish; if
        // m_213877_ then reports true, the inherited step is skipped.
        if (!this.m_9236_().f_46443_) {
            this.think((ServerLevel) this.m_9236_());
            if (this.m_213877_()) {
                return;
            }
        }
        super.m_8107_();
    }

    /** Watched when the creature's head is in the player's view and nothing blocks the line of sight. */
    private boolean watchedBy(Player player) {
        // The sample point is 2 blocks above the feet normally and 1 block below them while
        // hanging in CLING.
        Vec3 eyes = this.m_20182_().m_82520_(0, this.getState() == CLING ? -1.0 : 2.0, 0);
        if (!TallowManEntity.isPointWatched(player, eyes)) {
            return false;
        }
        // A ray is traced from player.m_146892_() to that point against visual block shapes; only
        // a MISS counts as watched, so any block between them hides it.
        HitResult hit = this.m_9236_().m_45547_(new ClipContext(
                player.m_146892_(), eyes, ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE, player));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    private void think(ServerLevel level) {
        // The flash countdown runs down first, even on ticks that end early below.
        if (this.getFlashed() > 0) {
            this.f_19804_.m_135381_(DATA_FLASHED, this.getFlashed() - 1);
        }
        // The decrement happens first in the test: with screamIn at 9, the sound plays on the
        // ninth following tick, when the value reaches 0.
        if (screamIn > 0 && --screamIn == 0) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.EYESHINE_SCREAM.get(),
                    SoundSource.HOSTILE, 1.6F, 0.9F + this.f_19796_.m_188501_() * 0.15F);
        }

        // Ended at once when the target cannot be found, fails either player check, is in another
        // level or is more than 96 blocks away, compared as a squared distance against 96 * 96.
        Player player = this.targetId == null ? null : level.m_46003_(this.targetId);
        if (player == null || !player.m_6084_() || player.m_5833_()
                || player.m_9236_() != level || player.m_20280_(this) > 96.0 * 96.0) {
            this.m_146870_();
            return;
        }

        this.life++;
        this.stateTicks++;
        // Lifetime is capped at 3600 ticks, whatever the state.
        if (this.life > 3600) {
            this.vanish(level, false);
            return;
        }

        double dist = this.m_20270_(player);
        boolean watched = this.watchedBy(player);
        if (watched) {
            this.watchedTicks++;
            this.unwatchedTicks = 0;
            // Granted only on the first sighting; if that sighting is of a clinging creature, the
            // ceiling advancement is granted as well.
            if (!this.hasSeen && player instanceof ServerPlayer sp) {
                this.hasSeen = true;
                TallowAdvancements.grant(sp, "eyeshine_seen");
                if (this.getState() == CLING) {
                    TallowAdvancements.grant(sp, "dont_look_up");
                }
            }
        } else {
            this.unwatchedTicks++;
        }
        // gives up once the player has stayed above ground for a while
        if (player instanceof ServerPlayer sp
                && !CaveEvents.isUnderground(level, sp) && !watched
                && this.getState() != CHASE && this.life > 40) {
            this.aboveTicks++;
            if (this.aboveTicks > 100) {
                this.vanish(level, false);
                return;
            }
        } else {
            this.aboveTicks = 0;
        }

        // unseen watchers vanish after being left alone long enough
        if (this.getState() == WATCH && !this.hasSeen && this.unwatchedTicks > 800) {
            this.vanish(level, false);
            return;
        }

        switch (this.getState()) {
            case WATCH -> {
                this.holdStill();
                this.m_21563_().m_24960_(player, 30.0F, 30.0F);
                this.faceTowards(player, 3.0F);
                // On every 70th tick in WATCH, a 1 in 3 roll clicks.
                if (this.stateTicks % 70 == 0 && this.f_19796_.m_188503_(3) == 0) {
                    this.click(level, 0.6F);
                }
                // Order matters: closeness wins first, then long watching, then being left alone.
                if (dist < 7.0) {
                    this.flee(player);
                } else if (this.watchedTicks > 50 + this.f_19796_.m_188503_(40)) {
                    if (this.f_19796_.m_188503_(3) == 0) {
                        this.flee(player);
                    } else if (!watched) {
                        this.vanish(level, false); // only while nobody is looking at it
                    }
                    // otherwise it holds its ground
                } else if (this.unwatchedTicks > 20 && this.hasSeen) {
                    // Reached only after a sighting and 21 unwatched ticks: a coin flip either
                    // vanishes or steps closer. stepCloser sets unwatchedTicks to -60, so the next
                    // try comes 81 unwatched ticks later.
                    if (this.f_19796_.m_188499_()) {
                        this.vanish(level, false);
                    } else {
                        this.stepCloser(level, player, dist);
                    }
                }
            }
            case PEEK -> {
                this.holdStill();
                this.m_21563_().m_24960_(player, 30.0F, 30.0F);
                // PEEK leaves after 31 watched ticks or when the player comes within 5 blocks.
                if (this.watchedTicks > 30 || dist < 5.0) {
                    this.vanish(level, false);
                }
            }
            case CLING -> {
                // Motion is zeroed on each tick so it stays fixed on the ceiling.
                this.m_20256_(Vec3.f_82478_);
                // These are exact tick matches: the scream starts on the 8th watched tick and its
                // sound follows 9 ticks later through screamIn.
                if (this.watchedTicks == 8) {
                    this.scream(level);
                    if (player instanceof ServerPlayer sp) {
                        TallowAdvancements.grant(sp, "dont_look_up");
                    }
                }
                // On the 23rd watched tick it drops: CHASE on a 1 in 2 roll at cave stage 4 or
                // more, otherwise FLEE. setState clears the ceiling flags before the 2.6-block
                // move down, the same drop flashed and m_6469_ use.
                if (this.watchedTicks == 23) {
                    this.setState(CaveEvents.caveStage(player) >= 4 && this.f_19796_.m_188503_(2) == 0
                            ? CHASE : FLEE);
                    this.m_6034_(this.m_20185_(), this.m_20186_() - 2.6, this.m_20189_());
                    if (this.getState() == FLEE) {
                        this.runFrom(player);
                    }
                }
                // Leaves after more than 600 unwatched ticks in a row.
                if (this.unwatchedTicks > 600) {
                    this.vanish(level, false);
                }
            }
            case FOLLOW -> {
                // While seen, it freezes and flees after 61 watched ticks or once it is within 6
                // blocks.
                if (watched) {
                    this.holdStill();
                    this.m_21563_().m_24960_(player, 30.0F, 30.0F);
                    if (this.watchedTicks > 60 || dist < 6.0) {
                        this.flee(player);
                    }
                } else {
                    // out of sight it creeps closer, then waits with a faint skitter
                    if (dist > 9.0) {
                        // Paths toward the player at speed 1.0 until within 9 blocks.
                        this.m_21573_().m_5624_(player, 1.0);
                    } else {
                        this.holdStill();
                    }
                    // Skitters on every 9th tick, gated by the navigation's m_26572_ check.
                    if (this.stateTicks % 9 == 0 && this.m_21573_().m_26572_()) {
                        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                                ModSounds.EYESHINE_SKITTER.get(), SoundSource.HOSTILE, 0.25F, 0.8F);
                    }
                }
                // FOLLOW ends after 1500 ticks whatever else happens.
                if (this.stateTicks > 1500) {
                    this.vanish(level, false);
                }
            }
            case FRONT -> {
                this.holdStill();
                this.faceTowards(player, 20.0F);
                this.m_21563_().m_24960_(player, 60.0F, 60.0F);
                // The breath sound and the face_to_face advancement happen once, 4 ticks in.
                if (this.stateTicks == 4) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.EYESHINE_BREATH.get(), SoundSource.HOSTILE, 1.0F, 0.7F);
                    if (player instanceof ServerPlayer sp) {
                        TallowAdvancements.grant(sp, "face_to_face");
                    }
                }
                // Distance is checked only once FRONT runs out: with willAttack and the player
                // within 5 blocks it strikes and vanishes with a puff; otherwise the player gets a
                // BLINK packet and it vanishes without one.
                if (this.stateTicks >= this.frontFor) {
                    if (this.willAttack && player instanceof ServerPlayer sp && dist < 5.0) {
                        this.attack(sp);
                        this.vanish(level, true);
                    } else if (player instanceof ServerPlayer sp) {
                        TallowNetwork.send(sp, new ScarePacket(ScarePacket.BLINK));
                        this.vanish(level, false);
                    }
                }
            }
            case FLEE -> {
                // Skitters on every 5th tick at a randomly raised pitch.
                if (this.stateTicks % 5 == 0) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.EYESHINE_SKITTER.get(), SoundSource.HOSTILE, 0.9F,
                            1.0F + this.f_19796_.m_188501_() * 0.2F);
                }
                // Picks a new spot away from the player whenever the navigation's m_26572_ check
                // passes.
                if (this.m_21573_().m_26572_()) {
                    this.runFrom(player);
                }
                // Ends after 21 ticks once unwatched, after 71 ticks in any case, or beyond 30
                // blocks.
                if ((this.stateTicks > 20 && !watched) || this.stateTicks > 70 || dist > 30.0) {
                    this.vanish(level, false);
                }
            }
            case CHASE -> {
                // Paths at speed 2.0, twice the FOLLOW speed.
                this.m_21573_().m_5624_(player, 2.0);
                this.m_21563_().m_24960_(player, 60.0F, 60.0F);
                if (this.stateTicks % 6 == 0) {
                    level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            ModSounds.EYESHINE_SKITTER.get(), SoundSource.HOSTILE, 1.0F,
                            0.95F + this.f_19796_.m_188501_() * 0.15F);
                }
                // Within 1.8 blocks it strikes once and switches to FLEE; otherwise it gives up
                // into FLEE after 400 ticks.
                if (dist < 1.8 && player instanceof ServerPlayer sp) {
                    this.attack(sp);
                    this.flee(player);
                } else if (this.stateTicks > 400) {
                    this.flee(player);
                }
            }
            default -> this.setState(WATCH);
        }
    }

    /**
     * Calls the navigation's m_26573_ and scales motion by (0, 1, 0), keeping only the vertical
     * part.
     */
    private void holdStill() {
        this.m_21573_().m_26573_();
        this.m_20256_(this.m_20184_().m_82542_(0, 1, 0));
    }

    /**
     * Uses the same yaw formula as spawnFor, stepping toward that yaw through Mth.m_14148_ with
     * the given speed: WATCH passes 3, FRONT 20 and stepCloser 360; body yaw is then copied from
     * the result.
     */
    private void faceTowards(Player player, float speed) {
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - this.m_20189_(), player.m_20185_() - this.m_20185_()) * 57.2957763671875) - 90.0F;
        this.m_146922_(Mth.m_14148_(this.m_146908_(), yaw, speed));
        this.f_20883_ = this.m_146908_();
    }

    /** Moves up to six blocks nearer while unseen, but only onto unlit ground. */
    private void stepCloser(ServerLevel level, Player player, double dist) {
        // Keeps about 8 blocks of distance: at 12 blocks the step is min(6, 4) = 4; at 9 it is 1
        // and nothing moves; beyond 14 it is capped at 6.
        double step = Math.min(6.0, dist - 8.0);
        this.unwatchedTicks = -60; // delays the next step
        if (step <= 1.0) {
            return; // already close enough
        }
        // The direction is horizontal only: y is zeroed before normalizing, so the whole step
        // length lies along the ground.
        Vec3 dir = player.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1).m_82541_();
        Vec3 to = this.m_20182_().m_82549_(dir.m_82490_(step));
        // The move happens only if GauntEntity.groundAt finds ground there and that block is not
        // lit; either way the attempt is spent, because unwatchedTicks was already reset.
        Vec3 ground = GauntEntity.groundAt(level, to.f_82479_, this.m_20186_(), to.f_82481_);
        if (ground != null && !CaveEvents.isLit(level, BlockPos.m_274446_(ground))) {
            this.m_7678_(ground.f_82479_, ground.f_82480_, ground.f_82481_, this.m_146908_(), 0.0F);
            this.faceTowards(player, 360.0F);
        }
    }

    /**
     * The sound comes from 2.2 blocks up, near the head point that watchedBy samples.
     */
    private void click(ServerLevel level, float volume) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_() + 2.2, this.m_20189_(),
                ModSounds.EYESHINE_CLICK.get(), SoundSource.HOSTILE, volume, 0.85F + this.f_19796_.m_188501_() * 0.3F);
    }

    /**
     * Starts the animation now and delays its sound by SCREAM_HIT ticks; think plays it, or vanish
     * plays it early.
     */
    private void scream(ServerLevel level) {
        this.triggerAnim("main", "scream");
        this.screamIn = SCREAM_HIT;
    }

    private void flee(Player player) {
        this.setState(FLEE);
        this.runFrom(player);
    }

    private void runFrom(Player player) {
        // Asks DefaultRandomPos.m_148407_ for a spot using 20 and 6 relative to the player's
        // position; on null no path is set, and FLEE retries through its navigation check.
        Vec3 away = DefaultRandomPos.m_148407_(this, 20, 6, player.m_20182_());
        if (away != null) {
            this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 2.2);
        }
    }

    private void attack(ServerPlayer player) {
        // Damage equals the attack attribute value, 7.0 from createAttributes, followed by a
        // 100-tick effect and a 40-tick effect at amplifier 1.
        player.m_6469_(this.m_269291_().m_269333_(this), (float) this.m_21133_(Attributes.f_22281_));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
        // With jumpscares on, the client is sent a scare with a random variant from 1 to 3; with
        // them off, the creature screams instead.
        if (TallowConfig.JUMPSCARES.get()) {
            TallowNetwork.send(player, new ScarePacket(13, 1 + this.f_19796_.m_188503_(3)));
        } else {
            this.scream((ServerLevel) this.m_9236_());
        }
        TallowAdvancements.grant(player, "eyeshine_jumpscare");
        HauntManager.markMajor(player);
        this.m_9236_().m_6263_(player, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.EYESHINE_SCREAM.get(), SoundSource.HOSTILE, 1.4F, 0.9F);
    }

    private void vanish(ServerLevel level, boolean puff) {
        if (this.screamIn > 0) {
            // a pending scream still plays before it disappears
            this.screamIn = 0;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.EYESHINE_SCREAM.get(), SoundSource.HOSTILE, 1.4F, 0.95F);
        }
        // Only the FRONT attack path asks for the puff: eight particles about 1.2 blocks up.
        if (puff) {
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.2, this.m_20189_(),
                    8, 0.3, 0.6, 0.3, 0.01);
        }
        this.m_146870_();
    }

    /**
     * Sets the synced 60-tick flash countdown; on the server it drops a clinging creature 2.6
     * blocks, triggers the flinch animation, plays the scream sound and flees from the player who
     * flashed it.
     */
    public void flashed(Player by) {
        this.f_19804_.m_135381_(DATA_FLASHED, 60);
        if (this.m_9236_() instanceof ServerLevel level) {
            if (this.getState() == CLING) {
                this.setState(FLEE);
                this.m_6034_(this.m_20185_(), this.m_20186_() - 2.6, this.m_20189_());
            }
            this.triggerAnim("main", "flinch");
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.EYESHINE_SCREAM.get(), SoundSource.HOSTILE, 1.2F, 1.3F);
            this.flee(by);
        }
    }

    /** With personal haunting on, only the target player is sent this entity. */
    public boolean m_6459_(ServerPlayer player) {
        // Sent to every player when the option is off or no target is set.
        return !TallowConfig.PERSONAL_HAUNTING.get() || this.targetId == null || player.m_20148_().equals(this.targetId);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The m_6673_ check rejects the damage before anything else runs.
        if (this.m_6673_(source)) {
            return false;
        }
        boolean result = super.m_6469_(source, amount);
        // Reacts only to a successful hit, on the server, by a player, that leaves it alive.
        if (result && !this.m_9236_().f_46443_ && this.m_6084_() && source.m_7639_() instanceof Player attacker) {
            if (this.getState() == CLING) {
                this.m_6034_(this.m_20185_(), this.m_20186_() - 2.6, this.m_20189_());
            }
            // usually runs; one time in three it screams and gives chase
            if (this.f_19796_.m_188503_(3) == 0) {
                // The scream's sound follows 9 ticks later through screamIn, and setState clears
                // any ceiling flags left from CLING.
                this.scream((ServerLevel) this.m_9236_());
                this.setState(CHASE);
            } else {
                this.flee(attacker);
            }
        }
        return result;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        // Only a player killer gets killed_eyeshine.
        if (source.m_7639_() instanceof ServerPlayer sp) {
            TallowAdvancements.grant(sp, "killed_eyeshine");
        }
    }

    /**
     * Answers false for any input; m_6785_, m_142391_, m_6072_ and m_6573_ below also answer false
     * for every input.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean m_6785_(double distance) {
        return false;
    }

    public boolean m_142391_() {
        return false;
    }

    public boolean m_6072_() {
        return false;
    }

    public boolean m_6573_(Player player) {
        return false;
    }

    /**
     * True only while in FLEE or CHASE.
     */
    public boolean m_6094_() {
        int s = this.getState();
        return s == FLEE || s == CHASE;
    }

    /**
     * Empty override: nothing happens for the given position and block state.
     */
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
    }

    /**
     * m_7515_ gives no sound, while m_7975_ and m_5592_ both give the scream.
     */
    @Nullable
    protected SoundEvent m_7515_() {
        return null;
    }

    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return ModSounds.EYESHINE_SCREAM.get();
    }

    @Nullable
    protected SoundEvent m_5592_() {
        return ModSounds.EYESHINE_SCREAM.get();
    }

    /**
     * Constant 1.25 for every call.
     */
    public float m_6100_() {
        return 1.25F;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The main controller runs predicate with a 4-tick transition and holds the triggerable
        // animations; the three ejs animations hold their last frame.
        controllers.add(new AnimationController<>(this, "main", 4, this::predicate)
                .triggerableAnim("scream", SCREAM)
                .triggerableAnim("flinch", FLINCH)
                .triggerableAnim("ejs_lunge", RawAnimation.begin().thenPlayAndHold("animation.eyeshine.ejs_lunge"))
                .triggerableAnim("ejs_drop", RawAnimation.begin().thenPlayAndHold("animation.eyeshine.ejs_drop"))
                .triggerableAnim("ejs_stare", RawAnimation.begin().thenPlayAndHold("animation.eyeshine.ejs_stare")));
        // separate controller so a snap can play over whatever the main controller is doing
        controllers.add(new AnimationController<EyeshineEntity>(this, "scare", 0, s -> PlayState.STOP)
                .triggerableAnim("snap_1", RawAnimation.begin().thenPlayAndHold("animation.eyeshine.snap_1"))
                .triggerableAnim("snap_2", RawAnimation.begin().thenPlayAndHold("animation.eyeshine.snap_2"))
                .triggerableAnim("snap_3", RawAnimation.begin().thenPlayAndHold("animation.eyeshine.snap_3")));
    }

    /**
     * CLING and PEEK use their own loops, FLEE and CHASE crawl, FOLLOW walks only while moving,
     * FRONT and WATCH stare, and any other value idles.
     */
    private PlayState predicate(AnimationState<EyeshineEntity> state) {
        return switch (this.getState()) {
            case CLING -> state.setAndContinue(CLING_ANIM);
            case PEEK -> state.setAndContinue(PEEK_ANIM);
            case FLEE, CHASE -> state.setAndContinue(CRAWL);
            case FOLLOW -> state.setAndContinue(state.isMoving() ? WALK : STARE);
            case FRONT -> state.setAndContinue(STARE);
            case WATCH -> state.setAndContinue(STARE);
            default -> state.setAndContinue(IDLE);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
