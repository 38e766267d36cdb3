/*
 * Drives a figure that stands facing one chosen player, runs off when that player comes within
 * distance 7, and after enough runs spawns a TallowManEntity near them before melting away. On the
 * server, m_8107_ calls think each step; think reads the synced state (BECKON, RUN or MELT) and
 * changes it only through setState, which also resets stateTicks. Melting is one-way: once
 * entered, think only counts steps, leaves a wax block and particles, then removes the entity. The
 * same synced state picks the GeckoLib animation and the ambient and step sounds.
 */
package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.TallowConfig;
import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.registry.ModBlocks;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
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
 * MIRA — the beckoner.
 *
 * She doesn't hunt; she LURES. She stands still, calling the player toward
 * her. Get too close and she giggles and runs off a short way, then waits
 * again.
 *
 * Mechanics:
 * <ul>
 *   <li>Player damage doesn't hurt her; it (or being flashed) melts her away.</li>
 *   <li>Melts when her time runs out or when {@code m_20071_} is true.</li>
 *   <li>After being followed {@value #LURES_BEFORE_TRAP} times she springs the
 *       trap: a chat message and a TALLOW_MAN spawn near the player.</li>
 *   <li>She never attacks.</li>
 * </ul>
 */
public class MiraEntity extends PathfinderMob implements GeoEntity {

    // ── synced state ─────────────────────────────────────────────────
    private static final int BECKON = 0;   // standing, calling, still
    private static final int RUN = 1;      // moving away from the player
    private static final int MELT = 2;

    /**
     * Synced integer holding BECKON, RUN or MELT, so clients can choose the matching animation and
     * sounds; after its default is defined it is written only through setState.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(MiraEntity.class, EntityDataSerializers.f_135028_);

    // ── animation ────────────────────────────────────────────────────
    private static final RawAnimation BECKON_ANIM = RawAnimation.begin().thenLoop("animation.mira.beckon");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.mira.idle");
    private static final RawAnimation RUN_ANIM = RawAnimation.begin().thenLoop("animation.mira.run");
    private static final RawAnimation MELT_ANIM = RawAnimation.begin().thenPlayAndHold("animation.mira.melt");
    private static final RawAnimation GIGGLE = RawAnimation.begin().thenPlay("animation.mira.giggle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // ── state ────────────────────────────────────────────────────────
    @Nullable
    private UUID targetId;
    /**
     * Counts think calls that get past the target checks and is never reset, so it caps the total
     * lifetime at 1800 and paces light snuffing at every 30th count.
     */
    private int life;
    /**
     * Counts think calls since the last setState: RUN ends after 120, BECKON gives up after 600
     * when the player is beyond 40, and MELT finishes at 32.
     */
    private int stateTicks;
    /**
     * Counts run-offs that found a destination; it is never reset.
     */
    private int lures;

    /**
     * With 3, the end of the third run springs the trap instead of returning to BECKON.
     */
    private static final int LURES_BEFORE_TRAP = 3;

    public MiraEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.32)
                .m_22268_(Attributes.f_22277_, 48.0);
    }

    @Nullable
    public static MiraEntity spawnFor(ServerLevel level, ServerPlayer player, Vec3 spot) {
        // The factory may return null, in which case nothing is added and the caller gets null.
        MiraEntity mira = ModEntities.MIRA.get().m_20615_(level);
        if (mira == null) return null;
        // Turns her to face the player: the angle from Mth.m_14136_ of the z and x offsets is
        // scaled by 57.2957763671875 (180/π) into degrees and shifted by 90.
        float yaw = (float) (Mth.m_14136_(player.m_20189_() - spot.f_82481_, player.m_20185_() - spot.f_82479_) * 57.2957763671875) - 90.0f;
        mira.m_7678_(spot.f_82479_, spot.f_82480_, spot.f_82481_, yaw, 0.0f);
        mira.m_5616_(yaw);
        mira.f_20883_ = yaw;
        // A preset target lets think skip its nearest-player lookup.
        mira.targetId = player.m_20148_();
        level.m_7967_(mira);
        return mira;
    }

    @Nullable
    public UUID getTargetId() {
        return targetId;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every new entity starts in BECKON; the entry must be defined here before state() can
        // read it.
        this.f_19804_.m_135372_(DATA_STATE, BECKON);
    }

    private int state() {
        return this.f_19804_.m_135370_(DATA_STATE);
    }

    private void setState(int s) {
        this.f_19804_.m_135381_(DATA_STATE, s);
        // Resetting here gives each state its own timeout clock.
        this.stateTicks = 0;
    }

    @Override
    protected void m_8099_() {
        // FloatGoal is the only goal; all other movement comes straight from think through the
        // navigation.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    // ── brain ────────────────────────────────────────────────────────

    @Override
    public void m_8107_() {
        // Thinking runs only on the server, and if think removed the entity, the superclass step
        // is skipped for that call.
        if (!this.m_9236_().f_46443_) {
            this.think((ServerLevel) this.m_9236_());
            if (this.m_213877_()) return;
        }
        super.m_8107_();
    }

    private void think(ServerLevel level) {
        // An entity made without spawnFor adopts the nearest player within 48, and is removed if
        // there is none.
        if (targetId == null) {
            Player nearest = level.m_45930_(this, 48.0);
            if (nearest == null) {
                this.m_146870_();
                return;
            }
            targetId = nearest.m_20148_();
        }
        Player player = level.m_46003_(targetId);
        // Losing the target removes her without melting: the player is missing, fails m_6084_, or
        // is farther than 9216 (96 squared) by m_20280_.
        if (player == null || !player.m_6084_() || player.m_20280_(this) > 9216) {
            this.m_146870_();
            return;
        }

        // Both counters advance only after the target checks pass.
        this.life++;
        this.stateTicks++;

        if (state() == MELT) {
            // already melting: drip and leave when done
            this.m_21573_().m_26573_();
            // Since setState(MELT) zeroes stateTicks, the 32nd think call after it finishes the
            // melt; stopping navigation on each call keeps her in place.
            if (this.stateTicks >= 32) {
                // leave a drop of wax where she stood
                BlockPos pos = this.m_20183_();
                BlockState wax = ModBlocks.TALLOW_DRIP.get().m_49966_();
                // The drip is placed with flag 3 only when both checks on that position pass; the
                // particles and removal happen either way.
                if (level.m_8055_(pos).m_60795_() && wax.m_60710_(level, pos)) {
                    level.m_7731_(pos, wax, 3);
                }
                level.m_8767_(ParticleTypes.f_123762_,
                        this.m_20185_(), this.m_20186_() + 0.3, this.m_20189_(), 12, 0.3, 0.1, 0.3, 0.01);
                this.m_146870_();
            }
            return;
        }
        // A timeout or the m_20071_ condition melts her quietly, with no giggle.
        if (life > 1800 || this.m_20071_()) {
            melt(false);
            return;
        }

        // She keeps looking at the player in every state but MELT.
        this.m_21563_().m_24960_(player, 30.0f, 30.0f);
        double dist = this.m_20270_(player);

        // On every 30th life count, and only if world tampering is enabled,
        // HauntManager.snuffLightsNear is called around her with radius 3.
        if (life % 30 == 0 && TallowConfig.WORLD_TAMPERING.get()) {
            HauntManager.snuffLightsNear(level, this.m_20183_(), 3);
        }

        if (state() == BECKON) {
            // Stopping navigation on each beckoning call keeps her still.
            this.m_21573_().m_26573_();
            if (dist < 7.0) {
                // too close — she runs off
                giggle();
                // DefaultRandomPos picks a spot away from the player's position using arguments 16
                // and 6; only a found spot counts toward lures.
                Vec3 away = DefaultRandomPos.m_148407_(this, 16, 6, player.m_20182_());
                if (away != null) {
                    this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.5);
                    setState(RUN);
                    lures++;
                } else {
                    // If no spot away is found, she melts with a laugh.
                    melt(true);
                }
            } else if (dist > 40.0 && stateTicks > 600) {
                // not followed for too long: she gives up
                melt(false);
            }
        } else if (state() == RUN) {
            // A run ends when navigation reports done or after 120 calls. With lures at 3, the end
            // of the third run springs the trap; with 1 or 2, or with a player that is not a
            // ServerPlayer, she returns to BECKON.
            if (this.m_21573_().m_26571_() || stateTicks > 120) {
                this.m_21573_().m_26573_();
                if (lures >= LURES_BEFORE_TRAP && player instanceof ServerPlayer sp) {
                    springTrap(level, sp);
                } else {
                    setState(BECKON);
                }
            }
        }
    }

    /** the actual trap: spawn the Tallow Man at a spot near the player */
    private void springTrap(ServerLevel level, ServerPlayer player) {
        giggle();
        // The message goes out before the spawn attempt, so the player sees it even when no Tallow
        // Man appears.
        player.m_213846_(Component.m_237113_("you followed me").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        Vec3 spot = TallowManEntity.findSpot(level, player, 6.0, 10.0, true, ModEntities.TALLOW_MAN.get().m_20680_());
        // The spawn is skipped when findSpot, given 6 and 10, returns null or when the player
        // already has an active Tallow Man; she melts either way.
        if (spot != null && !HauntManager.hasActiveTallowMan(level, player)) {
            TallowManEntity.spawnFor(level, player, TallowManEntity.Mode.STALK, spot);
        }
        melt(false);
    }

    private void giggle() {
        // These names must match the controller and the triggerable animation registered in
        // registerControllers.
        triggerAnim("main", "giggle");
        // Each giggle gets a slightly random pitch between 0.95 and 1.05.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.GIGGLE.get(), SoundSource.HOSTILE, 1.0f, 0.95f + this.f_19796_.m_188501_() * 0.1f);
    }

    /** flashed: she melts away unless already melting */
    public void flashed() {
        // Calls on the client and repeat flashes are ignored, so a running melt countdown is not
        // restarted.
        if (state() == MELT || this.m_9236_().f_46443_) {
            return;
        }
        melt(true);
    }

    private void melt(boolean laugh) {
        if (laugh) {
            giggle();
        }
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.HISS.get(), SoundSource.HOSTILE, 0.6f, 1.4f);
        // setState zeroes stateTicks, which starts the 32-call countdown in think.
        setState(MELT);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // only damage carrying this tag actually hurts her; anything else melts her
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            return super.m_6469_(source, amount);
        }
        // On the server, the first untagged hit starts a laughing melt; later hits while melting
        // change nothing, and all untagged hits return false.
        if (!this.m_9236_().f_46443_ && state() != MELT) {
            melt(true);
        }
        return false;
    }

    // ── overrides ────────────────────────────────────────────────────

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6072_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        // Step handling runs only while running, so standing or melting makes no steps.
        if (state() == RUN) {
            super.m_7355_(pos, state);
        }
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() {
        // She hums only while beckoning; null gives no ambient sound in RUN or MELT.
        return state() == BECKON ? ModSounds.HUM.get() : null;
    }

    @Override
    public int m_8100_() {
        return 160;
    }

    @Nullable
    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        // Every hurt sound is the giggle.
        return ModSounds.GIGGLE.get();
    }

    // ── GeckoLib ─────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Controller "main" blends over 3 ticks and carries "giggle" as a triggerable animation,
        // which giggle() plays over the looping state animation.
        controllers.add(new AnimationController<>(this, "main", 3, this::predicate)
                .triggerableAnim("giggle", GIGGLE));
    }

    private PlayState predicate(AnimationState<MiraEntity> state) {
        return switch (state()) {
            case RUN -> state.setAndContinue(RUN_ANIM);
            case MELT -> state.setAndContinue(MELT_ANIM);
            // In BECKON, the run loop plays while the animation state reports movement; otherwise
            // the beckon loop plays.
            default -> state.setAndContinue(state.isMoving() ? RUN_ANIM : BECKON_ANIM);
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
