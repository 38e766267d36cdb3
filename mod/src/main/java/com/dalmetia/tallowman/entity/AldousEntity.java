/*
 * Drives a passive follower mob from its own per-tick server logic. m_8107_ calls thinkServer,
 * which binds the mob to one player UUID and removes it when that player is missing or beyond 96
 * blocks. thinkServer also counts its life in ticks and, each tick, either stops or walks toward
 * the player depending on whether the player is watching. The first interaction hands over one
 * candle and shortens the remaining life, and damage from a player adds a haunted night and
 * removes the mob. Triggered animations are started by name on the "main" controller, so those
 * names must match the ones registered in registerControllers.
 */
package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.haunt.HauntManager;
import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModItems;
import com.dalmetia.tallowman.registry.ModSounds;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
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
 * Aldous Wren — a passive chandler who follows one player, hands out a single
 * candle and fades away once his time is up or in daylight under open sky.
 *
 * <p>He approaches only while unwatched; while the player looks at him he
 * stands still and now and then turns his head away. Hitting him makes him
 * vanish and adds a haunted night.</p>
 */
public class AldousEntity extends PathfinderMob implements GeoEntity
{
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.aldous.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.aldous.walk");
    private static final RawAnimation STARE = RawAnimation.begin().thenLoop("animation.aldous.stare");
    private static final RawAnimation OFFER = RawAnimation.begin().thenPlay("animation.aldous.offer");
    private static final RawAnimation HEAD_TURN = RawAnimation.begin().thenPlay("animation.aldous.head_turn");

    /**
     * One of these is picked uniformly for the first candle handout; the index is bounded by
     * LINES.length, so lines can be added or removed freely.
     */
    private static final String[] LINES = {
        "Light it. He likes to know where you are.",
        "Two hundred and one. Two hundred and two.",
        "Good tallow. Very good tallow.",
        "Don't let it go out. He hates when they go out.",
        "I made him. Or he made me. The wax doesn't remember.",
    };

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Set by spawnFor, or on the first server tick by the nearest player within 48 blocks if still
     * null.
     */
    private @Nullable UUID targetId;
    /**
     * Counted only on the server in thinkServer and compared against maxLife.
     */
    private int life;
    /**
     * Only lowered after spawn: the first interaction caps it at life + 200.
     */
    private int maxLife = 2400; // 2 min
    /**
     * Consecutive ticks the target has spent watching; any unwatched tick resets it to zero.
     */
    private int watchedTicks;
    /**
     * Ticks left before another random head turn may fire; decremented once per server tick.
     */
    private int turnCooldown;
    /**
     * Set on the first interaction; after that the mob no longer approaches and later interactions
     * only get a refusal.
     */
    private boolean gaveCandle;

    public AldousEntity(EntityType<? extends PathfinderMob> type, Level level)
    {
        super(type, level);
        this.f_21364_ = 0;
    }

    public static AttributeSupplier.Builder createAttributes()
    {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 40.0D)
            .m_22268_(Attributes.f_22279_, 0.25D)
            .m_22268_(Attributes.f_22277_, 48.0D)
            .m_22268_(Attributes.f_22278_, 1.0D);
    }

    /**
     * Spawns Aldous at {@code pos}, facing {@code player} and following them.
     */
    public static @Nullable AldousEntity spawnFor(ServerLevel level, ServerPlayer player, Vec3 pos)
    {
        AldousEntity aldous = ModEntities.ALDOUS.get().m_20615_(level);
        if (aldous == null) return null;
        // atan2 of the z and x offsets gives radians, 57.29578 converts to degrees, and 90 is
        // subtracted. Example: player directly at +x from pos gives atan2(0, 1) = 0, so yaw = -90.
        float yaw = (float)(Mth.m_14136_(player.m_20189_() - pos.f_82481_, player.m_20185_() - pos.f_82479_) * 57.2957763671875D) - 90F;
        aldous.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0F);
        aldous.m_5616_(yaw);
        aldous.f_20883_ = yaw;
        // Set before m_7967_ so the first thinkServer tick follows this player instead of
        // searching for the nearest one.
        aldous.targetId = player.m_20148_();
        level.m_7967_(aldous);
        return aldous;
    }

    public @Nullable UUID getTargetId() { return targetId; }

    @Override
    protected void m_8099_()
    {
        // Only floats; movement is driven from thinkServer.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
    }

    @Override
    public void m_8107_()
    {
        // thinkServer may remove the entity; the m_213877_ check then skips the super call for
        // that tick.
        if (!this.m_9236_().f_46443_)
        {
            thinkServer((ServerLevel) this.m_9236_());
            if (this.m_213877_()) return;
        }
        super.m_8107_();
    }

    private void thinkServer(ServerLevel level)
    {
        if (targetId == null)
        {
            // With no player within 48 blocks the entity removes itself at once, without vanish
            // effects.
            Player nearest = level.m_45930_(this, 48.0D);
            if (nearest == null) { this.m_146870_(); return; }
            targetId = nearest.m_20148_();
        }
        // The distance test below compares m_20280_ against 96 * 96 = 9216, not against 96.
        Player target = level.m_46003_(targetId);

        //Gone too far or targeted player logged / died → leave quietly
        if (target == null || !target.m_6084_() || target.m_20280_(this) > 96.0D * 96.0D)
        {
            this.m_146870_();
            return;
        }

        // life is incremented before the limit check, so with maxLife 2400 the fade happens on the
        // tick life reaches 2401.
        life++;
        if (turnCooldown > 0) turnCooldown--;

        //Fade away once the time is up, or in daylight under open sky
        if (life > maxLife || (level.m_46461_() && level.m_45527_(this.m_20183_())))
        {
            // Unlike the early removals above, vanish plays particles and a snuff sound before
            // removal.
            this.vanish();
            return;
        }

        //Look at the target
        this.m_21563_().m_24960_(target, 20.0F, 20.0F);
        // Used only in the unwatched branch, to choose between approaching and stopping at 3.5
        // blocks.
        double dist = this.m_20270_(target);

        //While watched he stands still and now and then turns his head away.
        boolean watched = TallowManEntity.isPointWatched(target, new Vec3(this.m_20185_(), this.m_20188_(), this.m_20189_()))
            && target.m_142582_(this);
        // Watched requires both the eye-height point test from TallowManEntity and m_142582_ on
        // this entity.
        if (watched)
        {
            // Stopping every watched tick cancels any path started while unwatched.
            this.m_21573_().m_26573_();

            watchedTicks++;
            // A head turn needs more than 60 consecutive watched ticks, an expired cooldown and a
            // 1-in-40 roll; it then blocks further turns for 6 * 50 = 300 ticks.
            if (watchedTicks > 60 && turnCooldown == 0 && this.f_19796_.m_188503_(40) == 0)
            {
                this.triggerAnim("main", "head_turn");
                turnCooldown = 6 * 50;
            }
        }
        else
        {
            // Restarts the 60-tick watch threshold each time the player looks away.
            watchedTicks = 0;
            //Approach only while unwatched and before the candle is given.
            if (dist > 3.5D && !gaveCandle) this.m_21573_().m_5624_(target, 0.6D);
            else this.m_21573_().m_26573_();
        }
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand)
    {
        // The client returns at once; the candle, the gaveCandle flag and the life cap change only
        // on the server.
        if (this.m_9236_().f_46443_) return InteractionResult.SUCCESS;
        // Plays on every server interaction, refusals included.
        this.triggerAnim("main", "offer");

        if (gaveCandle)
        {
            say(player, "One per soul.");
            return InteractionResult.CONSUME;
        }

        gaveCandle = true;
        say(player, LINES[this.f_19796_.m_188503_(LINES.length)]);

        ItemStack candle = new ItemStack(ModItems.CHANDLER_CANDLE.get());
        // If m_36054_ reports the candle did not fit, it is dropped at the player via m_36176_
        // instead.
        if (!player.m_150109_().m_36054_(candle))
            player.m_36176_(candle, false);

        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
            ModSounds.MUTTER.get(), SoundSource.HOSTILE, 1.0F, 0.9F);

        //Leave at most ten seconds after handing over the candle.
        maxLife = Math.min(maxLife, life + 200);
        // Example for the cap above: handing over at life 500 sets maxLife to 700 unless already
        // lower, so he fades at life 701.
        return InteractionResult.CONSUME;
    }

    /** Called when Aldous is flashed. */
    public void flashed()
    {
        // The head turn still plays when the target player cannot be found; only the chat line
        // needs them.
        if (this.m_9236_().f_46443_ || targetId == null) return;
        Player target = this.m_9236_().m_46003_(targetId);
        this.triggerAnim("main", "head_turn");
        if (target != null)
            say(target, this.f_19796_.m_188499_()
                ? "Put that away. It shows him where you are."
                : "Don't. I don't want to see what's standing next to me.");
    }

    private static void say(Player player, String text)
    {
        // Gray name prefix followed by dark gray italic text, sent only to the given player.
        player.m_213846_(Component.m_237113_("<Aldous_Wren> ").m_130940_(ChatFormatting.GRAY)
            .m_7220_(Component.m_237113_(text).m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC)));
    }

    private void vanish()
    {
        // Effects need a ServerLevel; removal below happens either way.
        if (this.m_9236_() instanceof ServerLevel sl)
        {
            sl.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.2D, this.m_20189_(),
                20, 0.3D, 0.8D, 0.3D, 0.01D);
            sl.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.SNUFF.get(), SoundSource.HOSTILE, 1.0F, 0.7F);
        }
        this.m_146870_();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount)
    {
        //Only damage that bypasses invulnerability can hurt him.
        if (source.m_269533_(DamageTypeTags.f_268738_))
            return super.m_6469_(source, amount);

        // Other damage always returns false; only a ServerPlayer attacker on the server triggers
        // the reply, the extra night and vanish.
        if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof ServerPlayer p)
        {
            say(p, "...rude.");
            //Striking him adds a haunted night.
            HauntManager.addNights(p, 1);
            vanish();
        }
        return false;
    }

    /**
     * These five overrides all return false.
     */
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6785_(double distance) { return false; }
    @Override public boolean m_142391_() { return false; }
    @Override public boolean m_6072_() { return false; }
    @Override public boolean m_6573_(Player player) { return false; }

    @Override
    protected @Nullable SoundEvent m_7515_() { return ModSounds.MUTTER.get(); }
    @Override public int m_8100_() { return 240; }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        // The trigger names "offer" and "head_turn" must match the strings passed to triggerAnim;
        // 4 is the controller's transition time in ticks.
        controllers.add(new AnimationController<>(this, "main", 4, this::predicate)
            .triggerableAnim("offer", OFFER)
            .triggerableAnim("head_turn", HEAD_TURN));
    }

    private PlayState predicate(AnimationState<AldousEntity> state)
    {
        if (state.isMoving()) return state.setAndContinue(WALK);
        // Standing still alternates every 200 ticks: f_19797_ % 400 below 200 picks IDLE, else
        // STARE; e.g. 650 % 400 = 250 picks STARE.
        return state.setAndContinue(this.f_19797_ % 400 < 200 ? IDLE : STARE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
