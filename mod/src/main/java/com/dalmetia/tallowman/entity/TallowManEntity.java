/*
 * Drives a haunting monster entirely from the server. Each server tick serves a delayed scream
 * countdown, then haunt runs a state machine keyed on the synced Mode, and the normal tick runs
 * only if he has not been removed. The mode and a frozen flag are kept in synced entity data so
 * the client's animation predicate can choose stare, walk or idle. Counters such as life,
 * watchedTicks, scareAt, stunTicks and the copy positions live only in server fields. Jumpscares,
 * grabs and kills send ScarePacket messages, grant advancements and notify HauntManager, and
 * vanish is the shared exit, which first sounds any pending scream.
 */
package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.haunt.TallowAdvancements;
import com.dalmetia.tallowman.haunt.VisionManager;
import com.dalmetia.tallowman.lore.Lore;
import com.dalmetia.tallowman.network.ScarePacket;
import com.dalmetia.tallowman.network.TallowNetwork;
import com.dalmetia.tallowman.registry.ModBlocks;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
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
 * The Tallow Man: a haunting entity whose behaviour is driven by its {@link Mode}.
 */
public class TallowManEntity extends Monster implements GeoEntity {

    /**
     * Synced by ordinal through DATA_MODE, so the constant order is what server and client agree
     * on. The switch expression in maxLife must name every constant, so a new mode needs a case
     * there.
     */
    public enum Mode { SIGHTING, STALK, HUNT, BEDSIDE, VISION, AMBUSH, BEHIND, PEEK, COPY, WINDOW }

    /**
     * Holds the mode ordinal. It defaults to SIGHTING until spawnFor or heard changes it.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(TallowManEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Read on the client by predicate to choose the STARE loop over walking or idling.
     */
    private static final EntityDataAccessor<Boolean> DATA_FROZEN =
            SynchedEntityData.m_135353_(TallowManEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Looping animations. Each frame, predicate picks one of these three.
     */
    private static final RawAnimation IDLE  = RawAnimation.begin().thenLoop("animation.tallow_man.idle");
    private static final RawAnimation WALK  = RawAnimation.begin().thenLoop("animation.tallow_man.walk");
    private static final RawAnimation STARE = RawAnimation.begin().thenLoop("animation.tallow_man.stare");
    /**
     * One-shot animations started by name through triggerAnim on the "main" controller.
     */
    private static final RawAnimation TWITCH = RawAnimation.begin().thenPlay("animation.tallow_man.twitch");
    private static final RawAnimation SCREAM = RawAnimation.begin().thenPlay("animation.tallow_man.scream");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.tallow_man.attack");

    /**
     * Jumpscare variants 1 to 5 use entry variant-1 of this array, and variant 0 uses the plain
     * "scream". Each name must match a triggerable animation registered in registerControllers.
     */
    private static final String[] JUMPSCARES = { "js_lunge","js_snap","js_rise","js_reach","js_glitch" };

    /**
     * GeckoLib per-instance animation state, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * The haunted player. When it is null, haunt adopts the nearest player within 64 blocks. Noise
     * reactions, damage handling and the per-player send filter all compare against it.
     */
    @Nullable private UUID targetId;
    /** Ticks spent haunting the current target. */
    private int life;
    /**
     * Counts ticks spent being looked at, with a meaning that differs by mode. Only STALK resets
     * it when unseen, so in other modes separate glances add up.
     */
    private int watchedTicks;
    /**
     * Counts down one per haunt tick that gets past the early returns. A melee hit sets it to 25
     * and a kill sets it to 40.
     */
    private int attackCooldown;
    /**
     * Lets the HUNT approach jumpscare fire only once per entity.
     */
    private boolean hasScreamed;
    /**
     * Zero means no grab. startGrab sets 1 and tickGrab counts up to 28, then kills.
     */
    private int grabTicks;
    /**
     * Used only by BEHIND. Zero means not yet rolled, and it is rolled once into the range 30 to
     * 99.
     */
    private int scareAt;
    /**
     * Used only by PEEK. Once set it stays set, and he charges until he catches the player or
     * times out.
     */
    private boolean lunge;

    /**
     * Key for the tallowman:melted damage type. kill resolves it against the level's registry each
     * time.
     */
    public static final ResourceKey<DamageType> MELTED =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("tallowman", "melted"));

    public TallowManEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
        this.m_274367_(1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22279_, 0.28)
                .m_22268_(Attributes.f_22281_, 8.0)
                .m_22268_(Attributes.f_22277_, 64.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22284_, 4.0);
    }

    // === spawning ===========================================================

    public static @Nullable TallowManEntity spawnFor(ServerLevel level, ServerPlayer player,
                                                     Mode mode, Vec3 pos) {
        // In every mode except VISION, the spawn is refused and null returned when the level check
        // holds at the spawn block or at the block three above it. Callers must handle null.
        BlockPos bp = BlockPos.m_274446_(pos);
        if (mode != Mode.VISION && (level.m_46758_(bp) || level.m_46758_(bp.m_6630_(3)))) {
            return null;
        }
        // Creation from the registered type can yield null, which is passed straight back to the
        // caller.
        TallowManEntity man = ModEntities.TALLOW_MAN.get().m_20615_(level);
        if (man == null) return null;
        // Yaw toward the player, taken from the z and x offsets. The angle is turned from radians
        // to degrees by 180/π and shifted by 90 degrees, the same formula faceTowards uses.
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - pos.f_82481_, player.m_20185_() - pos.f_82479_)
                * 57.2957763671875) - 90.0F;
        man.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        man.m_5616_(yaw);
        man.f_20883_ = yaw;
        // Target and mode are set before the entity is added, so its first tick already has both.
        man.targetId = player.m_20148_();
        man.setMode(mode);
        level.m_7967_(man);
        return man;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // New entities start as SIGHTING and unfrozen. spawnFor overwrites the mode before the
        // world sees him.
        this.f_19804_.m_135372_(DATA_MODE, Mode.SIGHTING.ordinal());
        this.f_19804_.m_135372_(DATA_FROZEN, false);
    }

    public Mode getMode() {
        // The synced integer is bounded to 0 through the last ordinal before indexing, so a stray
        // value cannot index past the constants.
        return Mode.values()[Mth.m_14045_(this.f_19804_.m_135370_(DATA_MODE), 0, Mode.values().length - 1)];
    }

    public void setMode(Mode mode) { this.f_19804_.m_135381_(DATA_MODE, mode.ordinal()); }

    public boolean isFrozen() { return this.f_19804_.m_135370_(DATA_FROZEN); }

    private void setFrozen(boolean frozen) {
        // Compares before writing, so the per-tick calls in every mode leave the entry alone when
        // nothing changed.
        if (isFrozen() != frozen) this.f_19804_.m_135381_(DATA_FROZEN, frozen);
    }

    public @Nullable UUID getTargetId() { return targetId; }

    /**
     * The only registered goal. All other movement comes from haunt calling the navigation
     * directly.
     */
    @Override protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    // === main behavioral state machine ======================================

    @Override
    public void m_8107_() {
        // Runs only on the server. The scream countdown is served before haunt so a scream due
        // this tick sounds even if haunt then removes him. The inherited tick is skipped once he
        // is removed.
        if (!this.m_9236_().f_46443_) {
            if (screamIn > 0 && --screamIn == 0) {
                // The delayed scream; a player shown the scare screen already hears it there.
                Player skip = screamSkip == null ? null : this.m_9236_().m_46003_(screamSkip);
                this.m_9236_().m_6263_(skip, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.SCREAM.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
            }
            haunt((ServerLevel) this.m_9236_());
            if (this.m_213877_()) return;
        }
        super.m_8107_();
    }

    /** Maximum ticks of haunting before he passes on if he never lands his scare. */
    private int maxLife() {
        // Limits in ticks at 20 per second. For example, SIGHTING is 20 × 60 = 1200, so he passes
        // on at life 1201. A mode change does not reset life, so the new mode's limit applies to
        // ticks already spent.
        return switch (this.getMode()) {
            case SIGHTING -> 20 * 60;
            case STALK    -> 20 * 150;
            case HUNT     -> 20 * 240;
            case BEDSIDE  -> 25 * 20;
            case VISION   -> 30 * 20;
            case AMBUSH   -> 20 * 20;
            case BEHIND   -> 8 * 20;
            case PEEK     -> 25 * 20;
            case COPY     -> 45 * 20;
            case WINDOW   -> 40 * 20;
        };
    }

    private void haunt(ServerLevel level) {
        // With no target he takes the nearest player within 64 blocks and starts stalking them.
        // With none in range he is discarded with no puff and no pending scream.
        if (targetId == null) {
            Player nearest = level.m_45930_(this, 64.0);
            if (nearest == null) { this.m_146870_(); return; }
            targetId = nearest.m_20148_();
            setMode(Mode.STALK);
        }
        // He leaves quietly when the target is missing, fails either player check, or is over 128
        // blocks away. The distance is compared squared, so the limit is 16384.
        Player player = level.m_46003_(targetId);
        if (player == null || !player.m_6084_() || player.m_5833_()
                || player.m_20280_(this) > 128.0 * 128.0) {
            vanish(false);
            return;
        }

        // life is incremented before the limit test. AMBUSH's own exit at maxLife()-1 (399)
        // therefore always comes before this puffed timeout.
        life++;
        if (life > maxLife()) { vanish(true); return; }

        // He only walks after dark in the overworld.
        long tod = level.m_46468_() % 24000L;
        // The daytime is taken modulo 24000. Ticks 13000 through 22999 count as night, and
        // everything else sends him away in the named dimension unless he is in VISION or BEDSIDE.
        boolean nightNow = tod >= 13000 && tod < 23000;
        if (!nightNow && level.m_46472_() == Level.f_46428_
                && getMode() != Mode.VISION && getMode() != Mode.BEDSIDE) {
            vanish(true);
            return;
        }

        // Flashlight stun: held in place, and may vanish once it wears off.
        if (stunTicks > 0) {
            // A stun overrides every mode, VISION included. Navigation is stopped and horizontal
            // velocity zeroed each tick while the vertical part is kept. attackCooldown does not
            // count down meanwhile, but life still grows.
            stunTicks--;
            this.m_21573_().m_26573_();
            this.m_20334_(0.0, this.m_20184_().f_82480_, 0.0);
            // Emits particles on every eighth stun tick, for example at 48, 40, 32 and so on down
            // to 0.
            if (stunTicks % 8 == 0) {
                level.m_8767_(ParticleTypes.f_123762_,
                        this.m_20185_(), this.m_20186_() + 3.0, this.m_20189_(), 3, 0.2, 0.3, 0.2, 0.01);
            }
            // When the stun runs out there is a one-in-three chance he vanishes. Otherwise the
            // next tick resumes his mode.
            if (stunTicks == 0 && this.f_19796_.m_188503_(3) == 0) vanish(true);
            return;
        }

        // === MODE: VISION — freeze and face the player ======================
        if (getMode() == Mode.VISION) {
            this.m_21573_().m_26573_();
            setFrozen(true);
            faceTowards(player);
            this.m_21563_().m_24960_(player, 90.0F, 90.0F);
            return;
        }

        // Water drives him off.
        if (this.m_20071_()) {
            hissAway();
            return;
        }

        // Basic facing / look control toward player.
        this.m_21563_().m_24960_(player, 30.0F, 30.0F);

        // Computed once per tick before any movement and shared by every mode branch, so a mode
        // sees where the player was at the start of the tick.
        boolean watched = isWatchedBy(player);
        double dist = this.m_20270_(player);

        // Snuff nearby lights as he moves.
        if (life % 40 == 0 && TallowConfig.WORLD_TAMPERING.get()) {
            HauntManager.snuffLightsNear(level, this.m_20183_(), 5);
        }

        if (attackCooldown > 0) attackCooldown--;

        switch (getMode()) {
            case SIGHTING -> {
                // Stand still and stare; leaves when stared at too long or approached.
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                // Being watched adds up across glances. The twitch plays once, on the 8th watched
                // tick, and he is gone on the 31st. vanish ignores repeat calls, so both exits
                // firing in one tick is harmless.
                if (watched) {
                    watchedTicks++;
                    if (watchedTicks == 8) triggerAnim("main", "twitch");
                    // Stared at for over ~1.5s: gone.
                    if (watchedTicks > 30) vanish(true);
                }
                // Too close: gone.
                if (dist < 12.0) { vanish(true); }
            }
            case STALK -> {
                if (watched) {
                    // Never moves while looked at.
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                    faceTowards(player);
                    watchedTicks++;
                    // Twitches with a coin flip at watched ticks 20, 80, 140 and so on, that is,
                    // whenever the remainder mod 60 is 20.
                    if (watchedTicks % 60 == 20 && this.f_19796_.m_188499_()) triggerAnim("main", "twitch");
                    // Stared at too long: gone.
                    if (watchedTicks > 400) vanish(true);
                } else {
                    setFrozen(false);
                    watchedTicks = 0;
                    // Chases at speed 1.6 while unseen. Each time he is unseen again, watchedTicks
                    // restarts at zero, so only unbroken staring reaches the 400-tick exit.
                    this.m_21573_().m_5624_(player, 1.6);
                    boolean stuck = this.m_21573_().m_26571_() || this.m_21573_().m_26577_();
                    // Checked every 20 ticks. If navigation reports done or stuck, or the player
                    // is over 20 blocks away, a one-in-three roll teleports him 5 to 10 blocks
                    // out, behind the player.
                    if (life % 20 == 0 && (stuck || dist > 20) && this.f_19796_.m_188503_(3) == 0) {
                        teleportNear(player, 5.0, 10.0, true);
                    }
                }
                // Caught up: a vision if one can start, otherwise a damaging jumpscare.
                if (dist < 2.6) {
                    // A non-ServerPlayer, or a vision that cannot start, gets the one damaging
                    // jumpscare in this class. Either way he leaves without a puff.
                    if (player instanceof ServerPlayer sp && VisionManager.start(sp)) {
                        vanish(false);
                    } else {
                        jumpscare(player, true);
                        vanish(false);
                    }
                }
            }
            case HUNT -> {
                // A grab in progress takes the whole tick, so the other hunt checks, including the
                // daylight exit, wait until it ends.
                if (grabTicks > 0) { tickGrab(player); return; }
                // While the player.m_20069_ check holds he stops chasing and stares, twitching
                // every 100 ticks, and the rest of the hunt is skipped.
                if (player.m_20069_()) {
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                    faceTowards(player);
                    if (life % 100 == 0) triggerAnim("main", "twitch");
                    return;
                }
                setFrozen(false);
                this.m_6710_(player);
                // Moves at speed 1.0 while watched and 1.45 while unseen.
                this.m_21573_().m_5624_(player, watched ? 1.0 : 1.45);
                boolean stuck = this.m_21573_().m_26571_() || this.m_21573_().m_26577_();
                // Teleports only when navigation is stuck and the player is over 4 blocks away,
                // landing 4 to 8 blocks out in any direction.
                if (life % 20 == 0 && stuck && dist > 4.0) {
                    teleportNear(player, 4.0, 8.0, false);
                }
                if (!hasScreamed && dist < 4.0) { hasScreamed = true; jumpscare(player, false); }
                // Melee needs the player within 2.4 blocks, a cooldown of zero and line of sight.
                // When a grab is allowed, any player at 10 health or less is grabbed, for example
                // 8. Otherwise it is grabbed when a random float falls below the difficulty's
                // grabChance. Failing that, he strikes and waits 25 ticks.
                if (dist < 2.4 && attackCooldown == 0 && this.m_142582_(player)) {
                    // Creative players are only grabbed half of the time.
                    boolean canDie = !player.m_7500_() || this.f_19796_.m_188499_();
                    if (canDie && (player.m_21223_() <= 10.0F
                            || this.f_19796_.m_188501_() < TallowConfig.DIFFICULTY.get().grabChance)) {
                        startGrab(player);
                    } else {
                        triggerAnim("main", "attack");
                        this.m_7327_(player);
                        attackCooldown = 25;
                    }
                }
                // The effect is applied every 100 ticks and lasts 140, so the applications overlap
                // and it stays on.
                if (life % 100 == 0) player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 140, 0, false, false));
                // Leaves with a puff by daylight when the player's position passes the sky check.
                if (level.m_46461_() && level.m_45527_(player.m_20183_())) vanish(true);
            }
            case BEDSIDE -> {
                // Stand motionless at the bedside; watched while awake long enough = scare.
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                // Only the part of staring done while the player passes the sleep check counts.
                // After 12 such ticks, spread over any number of glances, the scare lands.
                if (watched && !player.m_5803_()) {
                    watchedTicks++;
                    if (watchedTicks >= 12) { jumpscare(player, false); vanish(false); }
                }
            }
            case AMBUSH -> {
                // The life > 2 guard ignores his first two ticks, so being seen at the moment he
                // appears does not set him off.
                if (watched && life > 2) { jumpscare(player, false); vanish(false); return; }
                faceTowards(player);
                // Creeps at speed 0.8 until within 1.7 blocks, then holds still.
                if (dist > 1.7) {
                    setFrozen(false);
                    // Slow creep while unseen.
                    this.m_21573_().m_5624_(player, 0.8);
                } else {
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                }
                // Occasional footsteps as he creeps.
                if (life % 50 == 25 && this.f_19796_.m_188499_() && player instanceof ServerPlayer sp) {
                    HauntManager.playTo(sp, ModSounds.FOOTSTEPS.get(), this.m_20182_(), 0.6F, 0.8F);
                }
                // Leaves quietly at life 399 of his 400-tick limit, one tick before the puffed
                // timeout could fire.
                if (life >= maxLife() - 1) vanish(false);
            }
            case BEHIND -> {
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                // He stands behind the player. Turning around before scareAt gets a quick
                // scare; otherwise the full scare lands at scareAt.
                if (scareAt == 0) scareAt = 30 + this.f_19796_.m_188503_(70); // 1.5–5s dread
                if (life == 2) {
                    // The effect lasts scareAt + 20 ticks at amplifier 2, so it covers the full
                    // wait plus the scare.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, scareAt + 20, 2, false, false));
                    if (player instanceof ServerPlayer sp) {
                        HauntManager.playTo(sp, ModSounds.BREATH.get(), this.m_146892_(), 1.0F, 0.7F);
                    }
                }
                // Integer division, so an odd scareAt such as 61 whispers at 30.
                if (life == scareAt / 2 && this.f_19796_.m_188499_()
                        && player instanceof ServerPlayer sp) {
                    HauntManager.playTo(sp, ModSounds.WHISPER_TURN.get(), this.m_146892_(), 1.0F, 1.0F);
                }
                if (watched && life > 4 && life < scareAt) {
                    // They turned around: the quick scare, then he's off.
                    jumpscare(player, false);
                    vanish(false);
                    return;
                }
                if (life == scareAt) {
                    if (player instanceof ServerPlayer sp) {
                        TallowNetwork.send(sp, new ScarePacket(ScarePacket.LOOK_AT, this.m_19879_()));
                    }
                    triggerAnim("main", "scream");
                }
                if (life == scareAt + 7) {
                    jumpscare(player, false);
                    vanish(false);
                }
            }
            case PEEK -> {
                // Once lunging he charges at speed 2.2 and no longer checks being watched, until
                // he gets within 2.6 blocks or times out.
                if (lunge) {
                    setFrozen(false);
                    this.m_21573_().m_5624_(player, 2.2);
                    if (dist < 2.6) { jumpscare(player, false); vanish(false); }
                } else {
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                    faceTowards(player);
                    if (watched) {
                        watchedTicks++;
                        // The 30 percent lunge roll happens only on the first watched tick. If it
                        // fails, the 4th watched tick makes him leave, and those ticks add up
                        // across glances.
                        if (watchedTicks == 1 && this.f_19796_.m_188501_() < 0.3F) {
                            lunge = true;
                            triggerAnim("main", "scream");
                            if (player instanceof ServerPlayer sp) {
                                HauntManager.playTo(sp, ModSounds.STINGER.get(),
                                        this.m_20182_(), 1.0F, 1.2F);
                            }
                        } else if (watchedTicks >= 4) {
                            vanish(false);
                        }
                    }
                }
            }
            case COPY -> {
                // Mirror the player's movement: he steps when they step and holds still
                // when they do.
                this.m_21573_().m_26573_();
                // The delta is the player's movement since the last tick. copyX and copyZ need
                // seeding through startCopy, or the first deltas are measured from wherever they
                // last stood.
                double mx = player.m_20185_() - copyX;
                double mz = player.m_20189_() - copyZ;
                copyX = player.m_20185_();
                copyZ = player.m_20189_();
                // Counts as stepping after life 2, when |dx| + |dz| exceeds 0.02 and each axis is
                // under 1.5. For example, dx 0.1 and dz -0.05 give 0.15 and he copies it. Larger
                // jumps such as teleports are ignored.
                boolean moving = life > 2 && Math.abs(mx) + Math.abs(mz) > 0.02
                        && Math.abs(mx) < 1.5 && Math.abs(mz) < 1.5;
                if (moving) {
                    setFrozen(false);
                    // Moves by the same horizontal delta with a small downward component, so he
                    // stays on the ground.
                    this.m_6478_(MoverType.SELF, new Vec3(mx, -0.08, mz));
                    stillTicks = 0;
                } else {
                    setFrozen(true);
                    stillTicks++;
                }
                faceTowards(player);
                // Only looks made after more than 80 unbroken still ticks count. On the 41st such
                // tick he leaves, as he does at once if the player comes within 10 blocks.
                if (watched && stillTicks > 80) {
                    watchedTicks++; // watched while holding still
                }
                if (dist < 10.0 || watchedTicks > 40) vanish(true);
            }
            case WINDOW -> {
                // Outside, looking in. Leaves once stared at long enough, or once looked
                // away from after being seen.
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                // A single knock at life 10, sounded 2.4 blocks above his feet.
                if (life == 10 && player instanceof ServerPlayer sp) {
                    HauntManager.playTo(sp, ModSounds.KNOCK.get(),
                            this.m_20182_().m_82520_(0.0, 2.4, 0.0), 0.8F, 1.1F);
                }
                // Twitches at 30 watched ticks and leaves at 61. Looking away after any watched
                // tick also sends him off, and coming within 3.5 blocks makes him leave with a
                // puff.
                if (watched) {
                    watchedTicks++;
                    if (watchedTicks == 30) triggerAnim("main", "twitch");
                    if (watchedTicks > 60) vanish(false);
                } else if (watchedTicks > 0) {
                    vanish(false);
                }
                if (dist < 3.5) vanish(true);
            }
        }
    }

    private void faceTowards(Player player) {
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - this.m_20189_(),
                player.m_20185_() - this.m_20185_()) * 57.2957763671875) - 90.0F;
        // Sets both the look yaw and the body yaw, so the model and the head turn together.
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
    }

    /**
     * True only when the player is looking roughly AT the entity and has line of sight to it.
     */
    public boolean isWatchedBy(Player player) {
        // Gaze is tested at a point 2 blocks above his feet. Looking at his feet or over his head
        // can miss the 0.80 cone.
        return isPointWatched(player, new Vec3(this.m_20185_(), this.m_20186_() + 2.0, this.m_20189_()))
                && player.m_142582_(this);
    }

    /** Cosine-of-gaze check at an arbitrary point. */
    public static boolean isPointWatched(Player player, Vec3 point) {
        // Both vectors are unit length, so the dot product is the cosine of the angle between gaze
        // and point. Above 0.80 means within about 36.9 degrees of the centre of view.
        Vec3 view = player.m_20252_(1.0F).m_82541_();
        Vec3 to = point.m_82546_(player.m_146892_()).m_82541_();
        return view.m_82526_(to) > 0.80;
    }

    /** Tick of the last reaction to a noise (reactions are at least 60 ticks apart). */
    private int lastHeard = -1000;
    /** Player position last seen, for the copy mode. */
    private double copyX, copyZ;
    /**
     * Counts unbroken ticks in which the copied player did not move.
     */
    private int stillTicks;

    /**
     * Called when a player makes noise near him. Only his target is heard.
     *
     * @return whether he reacted to the noise
     */
    public boolean heard(Player player, boolean loud, int stage) {
        // Noise from anyone but the target, or reaching him after removal, is ignored.
        if (targetId == null || !targetId.equals(player.m_20148_()) || this.m_213877_()) {
            return false;
        }
        // Throttles reactions to one per 60 ticks. Noises heard in the meantime count as not
        // reacted.
        if (this.f_19797_ - lastHeard < 60) return false;
        switch (this.getMode()) {
            case SIGHTING, PEEK -> {
                // The breath is played with no excluded player, so everyone in range hears it.
                // Either a stage of 3 or more or a loud noise alone switches him to STALK.
                lastHeard = this.f_19797_;
                triggerAnim("main", "twitch");
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        ModSounds.BREATH.get(), SoundSource.HOSTILE, 1.2F, 0.7F);
                // A loud or late-stage noise sets him stalking.
                if (stage >= 3 || loud) setMode(Mode.STALK);
                return true;
            }
            case STALK, AMBUSH, BEHIND -> {
                lastHeard = this.f_19797_;
                triggerAnim("main", "twitch");
                // Needs a loud noise and a stage of 4 or more together to start the hunt. life and
                // watchedTicks carry over into HUNT.
                if (loud && stage >= 4) setMode(Mode.HUNT);
                return true;
            }
            case HUNT -> {
                lastHeard = this.f_19797_;
                // Heard mid-hunt: a burst of speed.
                this.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 80, loud ? 1 : 0, false, false));
                return true;
            }
            // BEDSIDE, VISION, COPY and WINDOW ignore noise and leave lastHeard unchanged.
            default -> { }
        }
        return false;
    }

    // === player-useful hooks (tools) ========================================

    /** Begin mirroring this player's movement (copy mode). */
    public void startCopy(Player player) {
        // Seeds the copy positions so COPY measures the player's first movement from here instead
        // of from stale values.
        copyX = player.m_20185_();
        copyZ = player.m_20189_();
    }

    /** Force an immediate jump-scare. */
    public void scareNow(Player player) {
        // The non-damaging jumpscare path. He stays afterwards, so the scream follows on its
        // countdown.
        jumpscare(player, false);
    }

    /** Ticks until the scream sounds, per jump-scare variant. */
    private static final int[] SCREAM_AT = { 5, 7, 13, 12, 16, 18 };
    /** Countdown to this variant's server-side scream; 0 = quiet. */
    private int screamIn;
    /** Player who already hears the scream from the scare screen; null when none. */
    @Nullable private UUID screamSkip;

    /**
     * Set by flashed to 50 to 69 and counted down at the top of haunt.
     */
    private int stunTicks;

    private void jumpscare(Player player, boolean damage) {
        // Six equally likely outcomes, 0 to 5. For example, variant 3 plays js_rise and schedules
        // the scream 12 ticks later.
        int variant = this.f_19796_.m_188503_(JUMPSCARES.length + 1);
        triggerAnim("main", variant == 0 ? "scream" : JUMPSCARES[variant - 1]);
        // The scare screen is sent only when jumpscares are enabled in the config and the player
        // is a ServerPlayer.
        boolean screen = TallowConfig.JUMPSCARES.get() && player instanceof ServerPlayer;
        if (screen) {
            TallowNetwork.send((ServerPlayer) player, new ScarePacket(ScarePacket.JUMPSCARE, variant));
        }
        if (player instanceof ServerPlayer sp) {
            TallowAdvancements.grant(sp, "tm_jumpscare");
            HauntManager.markMajor(sp);
        }
        // The scream follows after a variant-specific delay; a player shown the scare
        // screen is skipped.
        screamIn = SCREAM_AT[variant];
        screamSkip = screen ? player.m_20148_() : null;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, false));
        // Only STALK's catch asks for damage: 6 points from a source attributed to him.
        if (damage) player.m_6469_(this.m_269291_().m_269333_(this), 6.0F);
    }

    // === melee grab =========================================================

    private void startGrab(Player player) {
        // Starting at 1 makes grabTicks non-zero, so the next HUNT tick goes to tickGrab.
        grabTicks = 1;
        this.m_21573_().m_26573_();
        triggerAnim("main", "scream");
        // Three effects of 60, 60 and 80 ticks, amplifiers 10, 200 and 0. They outlast the 27 grab
        // ticks before the kill.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 10, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 200, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, false));
        if (player instanceof ServerPlayer sp) {
            TallowNetwork.send(sp, new ScarePacket(ScarePacket.LOOK_AT, this.m_19879_()));
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.BREATH.get(), SoundSource.HOSTILE, 2.0F, 0.6F);
    }

    private void tickGrab(Player player) {
        grabTicks++;
        this.m_21573_().m_26573_();
        faceTowards(player);
        // The player's velocity is zeroed every grab tick, so they are held in place.
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
        // The jumpscare lands 9 ticks into the grab and the kill 18 ticks after that, which leaves
        // room for even the 18-tick scream delay to play out.
        if (grabTicks == 10) jumpscare(player, false);
        if (grabTicks >= 28) {
            grabTicks = 0;
            kill(player);
        }
    }

    /** The melted death at the end of a grab. */
    private void kill(Player player) {
        // Resolves MELTED from the level's damage-type registry with him as the source. A damage
        // type missing from the registry makes this lookup fail.
        DamageSource melted = new DamageSource(this.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_).m_246971_(MELTED), this);
        // Taken before the damage, so the pile marks where the player stood when struck.
        BlockPos where = player.m_20183_();
        player.m_6469_(melted, 1000.0F);
        // The pile and the HauntManager notice happen only if the 1000 damage actually left the
        // player dead.
        if (player.m_21224_() && this.m_9236_() instanceof ServerLevel level) {
            // Leave a candle pile where the player died.
            BlockState pile = ModBlocks.CANDLE_PILE.get().m_49966_();
            // Placed only where the existing block can be replaced and the pile can stay, with
            // update flags 3.
            if (level.m_8055_(where).m_247087_() && pile.m_60710_(level, where)) {
                level.m_7731_(where, pile, 3);
            }
            if (player instanceof ServerPlayer sp) {
                HauntManager.onKilledByHim(sp);
            }
        }
        // Both steps run even if the player survived, so a grab always ends his visit with a puff.
        attackCooldown = 40;
        vanish(true);
    }

    /** @param puff whether to show the smoke and wax puff, play the snuff sound and leave wax. */
    public void vanish(boolean puff) {
        // Returns at once after removal, so vanish is safe to call several times in one tick, as
        // some modes do.
        if (this.m_213877_()) return;
        // A pending scream still sounds before he leaves.
        if (screamIn > 0 && this.m_9236_() instanceof ServerLevel sl) {
            // Skips the player who saw the scare screen, the same rule the countdown uses.
            Player skip = screamSkip == null ? null : sl.m_46003_(screamSkip);
            sl.m_6263_(skip, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.SCREAM.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
            screamIn = 0;
        }
        // Only a puffed exit shows particles, plays the snuff sound and leaves a wax drip. A quiet
        // exit just discards him.
        if (puff && this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(), 25, 0.3, 1.0, 0.3, 0.01);
            level.m_8767_(ParticleTypes.f_123762_,
                    this.m_20185_(), this.m_20186_() + 3.0, this.m_20189_(), 15, 0.1, 0.2, 0.1, 0.02);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.SNUFF.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
            leaveWax(level, this.m_20183_());
        }
        this.m_146870_();
    }

    /** Flashlight hit: stuns him for 2.5–3.5 s. */
    public void flashed(Player by) {
        // VISION cannot be stunned, and no advancement is granted for trying.
        if (getMode() == Mode.VISION) return;
        if (by instanceof ServerPlayer sp) {
            TallowAdvancements.grant(sp, "flash_tallowman");
        }
        // 50 to 69 ticks, about 2.5 to 3.5 seconds. A new flash replaces any remaining stun
        // instead of adding to it.
        stunTicks = 50 + this.f_19796_.m_188503_(20);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.HISS.get(), SoundSource.HOSTILE, 1.2F, 0.7F);
            level.m_8767_(ParticleTypes.f_123755_,
                    this.m_20185_(), this.m_20186_() + 2.8, this.m_20189_(), 12, 0.3, 0.4, 0.3, 0.01);
        }
    }

    /** Water drives him off: he hisses and disappears. */
    private void hissAway() {
        // Unlike vanish, this discards without playing a pending scream and leaves no wax.
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123796_,
                    this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(), 30, 0.3, 1.0, 0.3, 0.02);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    ModSounds.HISS.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
        }
        this.m_146870_();
    }

    /** Leave a wax drip where he stood. */
    private static void leaveWax(ServerLevel level, BlockPos pos) {
        BlockState drip = ModBlocks.TALLOW_DRIP.get().m_49966_();
        // Placed only when the block at pos passes the m_60795_ check and the drip can stay there.
        if (level.m_8055_(pos).m_60795_() && drip.m_60710_(level, pos)) {
            level.m_7731_(pos, drip, 3);
        }
    }

    // === placement =========================================================

    /** Teleport to a spot near the player; false when none is found. */
    private boolean teleportNear(Player player, double minDist, double maxDist, boolean behindTarget) {
        // Assumes a server level, as every caller here runs server-side. The search uses the box
        // of his current pose.
        Vec3 spot = findSpot((ServerLevel) this.m_9236_(), player, minDist, maxDist,
                behindTarget, this.m_6972_(this.m_20089_()));
        if (spot == null) return false;
        if (this.m_9236_() instanceof ServerLevel level) {
            // Particles mark the spot he leaves, not where he arrives.
            level.m_8767_(ParticleTypes.f_123762_,
                    this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 20, 0.3, 1.0, 0.3, 0.01);
        }
        this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        // Navigation is cleared after the jump, so any old path does not pull him back.
        this.m_21573_().m_26573_();
        return true;
    }

    /**
     * Pick a dry, standable, collision-free floor spot near {@code player}; behind the player and
     * out of his view when {@code behindTarget} is set, and dark when searching wider than 6
     * blocks. Returns the feet position, or null when nothing is found.
     */
    public static @Nullable Vec3 findSpot(ServerLevel level, Player player, double minDist,
                                          double maxDist, boolean behindTarget,
                                          EntityDimensions dims) {
        // Uses the player's random source, so the search does not depend on any entity's state.
        // Tries at most 24 horizontal points.
        RandomSource random = player.m_217043_();
        for (int attempt = 0; attempt < 24; attempt++) {
            // Behind means the player's yaw plus 180 degrees, give or take up to 70. Otherwise any
            // direction is allowed. The distance is uniform between minDist and maxDist.
            double angle = behindTarget
                    ? Math.toRadians(player.m_146908_() + 180.0F + (random.m_188501_() - 0.5F) * 140.0F)
                    : random.m_188500_() * Math.PI * 2.0;
            double d = minDist + random.m_188500_() * (maxDist - minDist);
            double x = player.m_20185_() - Math.sin(angle) * d;
            double z = player.m_20189_() + Math.cos(angle) * d;
            int baseY = player.m_146904_();
            // Scan from 8 below to 6 above the player's own level so he never spawns floating.
            for (int k = 0; k <= 16; k++) {
                // Vertical offsets are tried in the order 0, +1, -1, +2, -2, … +6, -6, -7, -8. The
                // +7 and +8 offsets, from k 13 and 15, are skipped, so spots nearest the player's
                // level win.
                int dy = k % 2 == 0 ? -(k / 2) : (k + 1) / 2;
                if (dy > 6 || dy < -8) continue;
                BlockPos pos = BlockPos.m_274561_(x, baseY + dy, z);
                BlockPos below = pos.m_7495_();
                // Each candidate must pass every filter in turn, and the first that does is
                // returned. A failure moves on to the next height, not to a new angle.
                if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) continue;
                if (level.m_8055_(below).m_204336_(BlockTags.f_13035_)) continue;
                if (!level.m_6425_(pos).m_76178_()) continue; // dry land only
                // Every teleportNear call in this class passes a maxDist above 6 (7, 8 or 10), so
                // all of them demand block light of 7 or less at head height.
                if (maxDist > 6.0 && level.m_45517_(LightLayer.BLOCK,
                        pos.m_7494_()) > 7) continue; // wider searches need a dark spot
                Vec3 feet = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                AABB box = dims.m_20393_(feet);
                if (!level.m_45772_(box)) continue;
                // A spot is rejected if the player would already see it, testing 1.6 blocks above
                // the feet.
                if (behindTarget && isPointWatched(player, feet.m_82520_(0.0, 1.6, 0.0))) continue;
                return feet;
            }
        }
        return null;
    }

    // === stubs / overrides =================================================

    @Override public boolean m_6126_() { return true; }
    @Override public AABB m_6921_() { return this.m_20191_().m_82363_(0.0, 1.6, 0.0).m_82400_(0.3); }
    @Override public boolean m_8028_() { return false; }
    @Override public boolean m_6935_(Player player) { return getMode() == Mode.HUNT; }
    /** With personal haunting on, only his target is sent this entity. */
    @Override public boolean m_6459_(ServerPlayer player) {
        // When personal haunting is off, or before any target is set, every player is sent him.
        return !TallowConfig.PERSONAL_HAUNTING.get()
                || targetId == null || player.m_20148_().equals(targetId);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The invulnerability check comes first, so nothing below runs for such sources.
        if (this.m_6673_(source)) return false;
        // A water splash drives him off.
        if (source.m_7640_() instanceof ThrownPotion potion
                && PotionUtils.m_43579_(potion.m_7846_()) == Potions.f_43599_) {
            if (!this.m_9236_().f_46443_) {
                hissAway();
            }
            // The splash counts as a hit and removes him on the server. The client only reports
            // the hit.
            return true;
        }
        // Fire heals him.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // Fire-tagged damage heals him by the full amount and is reported as not taken.
            this.m_5634_(amount);
            return false;
        }
        // His target's blow sends him off with a puff, while other players' blows do nothing.
        // Either way the damage is refused.
        if (getMode() != Mode.HUNT) {
            // Outside the hunt he takes no damage; his target striking him makes him vanish.
            if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof Player p
                    && p.m_20148_().equals(targetId)) {
                vanish(true);
            }
            return false;
        }
        // Takes 40 percent in HUNT, so a 10-point hit deals 4. After a landed player hit, a
        // one-in-four roll teleports him 4 to 7 blocks behind the attacker, who need not be his
        // target.
        boolean result = super.m_6469_(source, amount * 0.4F);
        if (result && !this.m_9236_().f_46443_ && source.m_7639_() instanceof Player player
                && this.f_19796_.m_188503_(4) == 0) {
            teleportNear(player, 4.0, 7.0, true);
        }
        return result;
    }

    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_) {
            // Drops a lore note on the server only. HauntManager is told only when the target is
            // online as a ServerPlayer.
            this.m_19983_(Lore.note(
                    "Aldous made me.\nI made Aldous.\n\nSomeone will make me again."));
            if (this.targetId != null && this.m_9236_().m_46003_(this.targetId)
                    instanceof ServerPlayer player) {
                HauntManager.onTallowManKilled(player);
            }
        }
    }

    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }
    @Override public boolean m_6094_() { return getMode() == Mode.HUNT; }

    @Override protected void m_7355_(BlockPos pos, BlockState state) {
        // Delegates to the inherited step sound only in HUNT. In every other mode it is silent.
        if (getMode() == Mode.HUNT) super.m_7355_(pos, state);
    }

    @Override @Nullable protected SoundEvent m_7515_() {
        // Ambient breathing is heard only in HUNT, and other modes return null.
        return getMode() == Mode.HUNT ? ModSounds.BREATH.get() : null;
    }

    @Override protected SoundEvent m_7975_(DamageSource source) { return ModSounds.HISS.get(); }

    @Override protected SoundEvent m_5592_() { return ModSounds.SCREAM.get(); }

    @Override public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof Player player) {
            // Only a hit that lands adds the 40-tick effect at amplifier 1.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
        }
        return hit;
    }

    // === GeoEntity ==========================================================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 3-tick transition between predicate's loops. Trigger names here must match those
        // passed to triggerAnim, including each JUMPSCARES entry.
        controllers.add(new AnimationController<>(this, "main", 3, this::predicate)
                .triggerableAnim("twitch", TWITCH)
                .triggerableAnim("scream", SCREAM)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("js_lunge", RawAnimation.begin().thenPlay("animation.tallow_man.js_lunge"))
                .triggerableAnim("js_snap", RawAnimation.begin().thenPlay("animation.tallow_man.js_snap"))
                .triggerableAnim("js_rise", RawAnimation.begin().thenPlay("animation.tallow_man.js_rise"))
                .triggerableAnim("js_reach", RawAnimation.begin().thenPlay("animation.tallow_man.js_reach"))
                .triggerableAnim("js_glitch", RawAnimation.begin().thenPlay("animation.tallow_man.js_glitch")));
        // Its predicate always stops, so it shows only animations triggered by name. Those hold
        // their final frame.
        controllers.add(new AnimationController<>(this, "scare", 0, state -> PlayState.STOP)
                .triggerableAnim("snap_1", RawAnimation.begin().thenPlayAndHold("animation.tallow_man.snap_1"))
                .triggerableAnim("snap_2", RawAnimation.begin().thenPlayAndHold("animation.tallow_man.snap_2"))
                .triggerableAnim("snap_3", RawAnimation.begin().thenPlayAndHold("animation.tallow_man.snap_3")));
    }

    private PlayState predicate(AnimationState<TallowManEntity> state) {
        // Frozen wins over moving. Since the flag is synced, a stationary pose reads as a stare
        // even while pushed.
        if (isFrozen()) {
            return state.setAndContinue(STARE);
        }
        if (state.isMoving()) {
            return state.setAndContinue(WALK);
        }
        return state.setAndContinue(IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
