/*
 * Runs a non-living carcass entity. Its server side counts life, clears the eaten flag shortly
 * after the last beingEaten call, applies its own falling motion and removes it by age or by the
 * absence of nearby players. Its client side only emits blood particles, and both the particle
 * rate and the animation are chosen from the synced DATA_EATEN flag. Damage on the server produces
 * drops, effects and an advancement for a player attacker, then removes the carcass. Only life is
 * saved, so eatenTicks restarts at zero after loading.
 */
package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.haunt.TallowAdvancements;
import com.dalmetia.tallowman.registry.ModEntities;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A pig carcass. Bleeds, falls until it rests on the ground, breaks into
 * drops when hit and despawns after a while.
 */
public class DeadPigEntity extends Entity implements GeoEntity
{
    /**
     * Read by the client particle rate and the animation predicate; written only on the server
     * through beingEaten and the countdown in m_8119_.
     */
    private static final EntityDataAccessor<Boolean> DATA_EATEN =
        SynchedEntityData.m_135353_(DeadPigEntity.class, EntityDataSerializers.f_135035_);

    private static final RawAnimation STILL = RawAnimation.begin().thenLoop("animation.dead_pig.still");
    private static final RawAnimation TUG = RawAnimation.begin().thenLoop("animation.dead_pig.tug");

    /**
     * Dust colour with red 0.42 and green and blue 0.02 each, particle size 1.0.
     */
    private static final DustParticleOptions BLOOD =
        new DustParticleOptions(new Vector3f(0.42F, 0.02F, 0.02F), 1.0F);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Server ticks since creation or load; persisted under "Life".
     */
    private int life;
    /**
     * Countdown from 5 set by beingEaten; reaching zero clears the synced flag.
     */
    private int eatenTicks;

    public DeadPigEntity(EntityType<?> type, Level level)
    {
        super(type, level);
    }

    /**
     * Places a carcass at {@code pos}, turned toward {@code faceToward}.
     */
    public static @Nullable DeadPigEntity place(ServerLevel level, Vec3 pos, Vec3 faceToward)
    {
        DeadPigEntity pig = ModEntities.DEAD_PIG.get().m_20615_(level);
        if (pig == null) return null;
        double dx = faceToward.f_82479_ - pos.f_82479_;
        double dz = faceToward.f_82481_ - pos.f_82481_;
        // Same convention as AldousEntity.spawnFor. Example: faceToward straight along +z gives
        // atan2(1, 0) = 90 degrees, so yaw = 0.
        float yaw = (float)Math.toDegrees(Math.atan2(dz, dx)) - 90F;
        pig.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0F);
        pig.f_19859_ = yaw;
        level.m_7967_(pig);
        return pig;
    }

    /**
     * Marks the carcass as being eaten for the next five ticks. Must be
     * called server-side; the flag is synced to clients.
     */
    public void beingEaten()
    {
        eatenTicks = 5;
        // The guard skips rewriting the synced value while it is already true; calling this every
        // tick keeps eatenTicks at 5 so the flag stays on.
        if (!this.f_19804_.m_135370_(DATA_EATEN)) this.f_19804_.m_135381_(DATA_EATEN, true);
    }

    public boolean isEaten() { return this.f_19804_.m_135370_(DATA_EATEN); }

    @Override
    protected void m_8097_()
    {
        // Must be defined here with false before isEaten or beingEaten can read or set it.
        this.f_19804_.m_135372_(DATA_EATEN, false);
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        // The client branch returns early, so life, the eaten countdown, falling and despawn run
        // only on the server. Particles fire on a 1-in-3 roll while eaten, 1-in-12 otherwise,
        // spread up to 0.6 sideways and 0.3 to 0.6 above the base.
        if (this.m_9236_().f_46443_)
        {
            //Blood seeps from the wound. Thicker while being eaten.
            if (this.f_19796_.m_188503_(isEaten() ? 3 : 12) == 0)
                this.m_9236_().m_7106_(BLOOD,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 1.2D,
                    this.m_20186_() + 0.3D + this.f_19796_.m_188500_() * 0.3D,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 1.2D,
                    0.0D, 0.0D, 0.0D);
            return;
        }

        life++;
        // Pre-decrement clears the flag on the fifth server tick after the last beingEaten call.
        if (eatenTicks > 0 && --eatenTicks == 0)
            this.f_19804_.m_135381_(DATA_EATEN, false);

        //Fall until the carcass rests on the ground
        if (!this.m_20096_())
        {
            // Each airborne tick subtracts 0.04 from vertical speed, moves, then damps x and z by
            // 0.6 and y by 0.98. From rest, y speed becomes -0.04, then -0.0392 after damping.
            this.m_20256_(this.m_20184_().m_82520_(0, -0.04D, 0));
            this.m_6478_(MoverType.SELF, this.m_20184_());
            this.m_20256_(this.m_20184_().m_82542_(0.6D, 0.98D, 0.6D));
        }

        //Despawn after eight minutes, or after thirty seconds with no player
        //within 96 blocks.
        Player near = this.m_9236_().m_45930_(this, 96.0D);
        // 8 * 60 * 20 = 9600 ticks and 30 * 20 = 600 ticks; the nearest-player search runs every
        // server tick.
        if (life > 8 * 60 * 20 || (near == null && life > 30 * 20))
            this.m_146870_();
    }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        // After the m_6673_ check the method returns true on both sides, though only the server
        // branch acts.
        if (m_6673_(source)) return false;
        // Skipped once m_213877_ holds, so the drops come only from a hit that reaches this branch
        // before removal.
        if (!this.m_9236_().f_46443_ && !m_213877_())
        {
            ServerLevel level = (ServerLevel) this.m_9236_();
            if (source.m_7639_() instanceof ServerPlayer p)
                TallowAdvancements.grant(p, "leftovers");
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12388_, SoundSource.NEUTRAL, 1.0F, 0.6F);
            level.m_8767_(BLOOD, this.m_20185_(), this.m_20186_() + 0.4D, this.m_20189_(), 24, 0.5D, 0.2D, 0.5D, 0.0D);
            // Counts: 2 + m_188503_(3) gives 2 to 4, 1 + m_188503_(2) gives 1 to 2, and the third
            // single item drops on a 50% roll.
            drop(level, new ItemStack(Items.f_42583_, 2 + this.f_19796_.m_188503_(3)));
            drop(level, new ItemStack(Items.f_42500_, 1 + this.f_19796_.m_188503_(2)));
            if (this.f_19796_.m_188499_()) drop(level, new ItemStack(Items.f_42485_));
            this.m_146870_();
        }
        return true;
    }

    private void drop(ServerLevel level, ItemStack stack)
    {
        // Spawned 0.3 above the carcass position; no velocity is set here.
        level.m_7967_(new ItemEntity(level, this.m_20185_(), this.m_20186_() + 0.3D, this.m_20189_(), stack));
    }

    @Override public Packet<ClientGamePacketListener> m_5654_() { return new ClientboundAddEntityPacket(this); }
    @Override public boolean m_142391_() { return false; }

    /**
     * Only life is read back; eatenTicks and the synced flag are not stored.
     */
    @Override protected void m_7378_(CompoundTag tag) { life = tag.m_128451_("Life"); }
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128405_("Life", life); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        // One controller with transition 3; the predicate reads the synced flag, so clients switch
        // between TUG and STILL without triggered animations.
        controllers.add(new AnimationController<>(this, "main", 3, this::predicate));
    }

    private PlayState predicate(AnimationState<DeadPigEntity> state)
    {
        return state.setAndContinue(isEaten() ? TUG : STILL);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
