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
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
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
 * The Tallow Man. Its behaviour is chosen by its {@link Mode} and runs server-side each tick;
 * it also puts out lights near the player now and then.
 */
public class TallowManEntity extends Monster implements GeoEntity {

    /**
     * Values are synced by ordinal through DATA_MODE, so reordering or inserting constants changes
     * which mode a stored number means on both sides.
     */
    public enum Mode {
        /** Stands still, twitches when watched, vanishes when stared at or approached. */
        SIGHTING,
        /** Follows while unwatched and freezes when looked at. */
        STALK,
        /** Chases and attacks; can grab and kill. */
        HUNT,
        /** Stands still; scares a player who looks at it while awake. */
        BEDSIDE,
        /** Stands perfectly still, staring at the player. */
        VISION,
        /** Creeps up while unwatched; being looked at sets off the scare. */
        AMBUSH,
        /** Waits behind the player, then screams. */
        BEHIND,
        /** Watches from a distance; may charge when first noticed. */
        PEEK
    }

    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.m_135353_(TallowManEntity.class, EntityDataSerializers.f_135028_);
    /** True while it stands still; drives the stare animation. */
    private static final EntityDataAccessor<Boolean> DATA_FROZEN =
            SynchedEntityData.m_135353_(TallowManEntity.class, EntityDataSerializers.f_135035_);

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.tallow_man.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.tallow_man.walk");
    private static final RawAnimation STARE = RawAnimation.begin().thenLoop("animation.tallow_man.stare");
    private static final RawAnimation TWITCH = RawAnimation.begin().thenPlay("animation.tallow_man.twitch");
    private static final RawAnimation SCREAM = RawAnimation.begin().thenPlay("animation.tallow_man.scream");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("animation.tallow_man.attack");
    /**
     * Order matters: a jumpscare variant is the index here plus one, and each name must match a
     * triggerable animation registered in registerControllers.
     */
    private static final String[] JUMPSCARES = {"js_lunge", "js_snap", "js_rise", "js_reach", "js_glitch"};

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    @Nullable private UUID targetId;
    private int life;          // ticks since spawn
    private int watchedTicks;  // how long the current target has been watching
    private int attackCooldown;
    private boolean hasScreamed;
    private int grabTicks;     // > 0: mid-grab, counting up to the kill
    private int scareAt;       // BEHIND mode: the tick of the scream, rolled on arrival
    private boolean lunge;     // PEEK mode: charging at the player
    public static final ResourceKey<DamageType> MELTED = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("tallowman", "melted"));
    private int stunTicks;     // > 0: stunned after being flashed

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

    /**
     * Spawns a Tallow Man at {@code pos}, already facing and targeting {@code player} in {@code mode}.
     */
    @Nullable
    public static TallowManEntity spawnFor(ServerLevel level, ServerPlayer player, Mode mode, Vec3 pos) {
        TallowManEntity man = ModEntities.TALLOW_MAN.get().m_20615_(level);
        if (man == null) return null;
        // 57.2957763671875 is degrees per radian. The 90-degree offset turns the angle into a yaw
        // that faces the player from pos.
        float yaw = (float) (Mth.m_14136_(
                player.m_20189_() - pos.f_82481_, player.m_20185_() - pos.f_82479_) * 57.2957763671875) - 90.0F;
        man.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, 0.0F);
        man.m_5616_(yaw);
        man.f_20883_ = yaw;
        man.targetId = player.m_20148_();
        man.setMode(mode);
        // Target and mode are set before the entity is added, so its first tick already runs the
        // requested mode rather than the SIGHTING default.
        level.m_7967_(man);
        return man;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_MODE, Mode.SIGHTING.ordinal());
        this.f_19804_.m_135372_(DATA_FROZEN, false);
    }

    public Mode getMode() {
        // The clamp maps any out-of-range synced value to the nearest end, so a negative value
        // becomes SIGHTING and a too-large one becomes PEEK, instead of throwing.
        return Mode.values()[Mth.m_14045_(this.f_19804_.m_135370_(DATA_MODE), 0, Mode.values().length - 1)];
    }

    public void setMode(Mode mode) {
        this.f_19804_.m_135381_(DATA_MODE, mode.ordinal());
    }

    public boolean isFrozen() {
        return this.f_19804_.m_135370_(DATA_FROZEN);
    }

    private void setFrozen(boolean frozen) {
        // Most modes call this every tick; the check limits writes to actual changes.
        if (isFrozen() != frozen) this.f_19804_.m_135381_(DATA_FROZEN, frozen);
    }

    @Nullable
    public UUID getTargetId() {
        return targetId;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // The rest of its behaviour is driven from haunt(), not from goals.
    }

    @Override
    public void m_8107_() {
        if (!this.m_9236_().f_46443_) {
            haunt((ServerLevel) this.m_9236_());
            // Returning skips the inherited update for an entity already removed.
            if (this.m_213877_()) return; // removed during haunt
        }
        super.m_8107_();
    }

    /** Lifetime cap in ticks per mode. */
    private int maxLife() {
        return switch (getMode()) {
            case SIGHTING -> 60 * 20;
            case STALK -> 150 * 20;
            case HUNT -> 240 * 20;
            case BEDSIDE -> 25 * 20;
            case VISION -> 30 * 20;
            case AMBUSH -> 20 * 20;
            case BEHIND -> 8 * 20;
            case PEEK -> 25 * 20;
        };
    }

    private void haunt(ServerLevel level) {
        // Reached only when no target was given, as spawnFor always sets one. The entity adopts
        // the nearest player within 64 blocks and is forced into STALK whatever its mode; with no
        // player nearby it is removed.
        if (targetId == null) {
            // No target yet: adopt the nearest player and stalk them.
            Player nearest = level.m_45930_(this, 64.0);
            if (nearest == null) { this.m_146870_(); return; }
            targetId = nearest.m_20148_();
            setMode(Mode.STALK);
        }
        Player player = level.m_46003_(targetId);
        // The distance is compared against 128 squared, so the limit is 128 blocks.
        if (player == null || !player.m_6084_() || player.m_5833_() || player.m_20280_(this) > 128.0 * 128.0) {
            vanish(false); // target gone, dead, spectating or too far: leave without a puff
            return;
        }

        // life is counted before the cap check, so a mode keeps exactly maxLife() ticks; BEHIND
        // gets 160. Changing mode later keeps life and applies the new cap.
        life++;
        if (life > maxLife()) { vanish(true); return; }

        // Outside the bed modes it cannot stay in overworld daylight.
        long tod = level.m_46468_() % 24000L;
        // Time of day runs 0 to 23999; the night window 13000 to 22999 is 10000 ticks.
        boolean nightNow = tod >= 13000L && tod < 23000L;
        if (!nightNow && level.m_46472_() == Level.f_46428_
                && getMode() != Mode.VISION && getMode() != Mode.BEDSIDE) {
            vanish(true);
            return;
        }

        // Stun is checked before water, VISION and the mode switch, so a stunned entity ignores
        // all of them. It lasts 50 to 69 ticks with smoke every 8. When it hits 0 there is a
        // 1-in-3 chance to leave.
        if (stunTicks > 0) {
            // Stunned: stands still, smokes, and may leave when the stun runs out.
            stunTicks--;
            this.m_21573_().m_26573_();
            this.m_20334_(0, this.m_20184_().f_82480_, 0);
            if (stunTicks % 8 == 0)
                level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 3.0, this.m_20189_(), 3, 0.2, 0.3, 0.2, 0.01);
            if (stunTicks == 0 && this.f_19796_.m_188503_(3) == 0) vanish(true);
            return;
        }

        // VISION returns before the water check and light snuffing, so neither applies to it.
        if (getMode() == Mode.VISION) {
            // Stands perfectly still, staring at the player.
            this.m_21573_().m_26573_();
            setFrozen(true);
            faceTowards(player);
            this.m_21563_().m_24960_(player, 90.0F, 90.0F);
            return;
        }

        // Water or rain drives it off.
        if (this.m_20071_()) {
            hissAway();
            return;
        }

        this.m_21563_().m_24960_(player, 30.0F, 30.0F);
        // Watch state and distance are read once per tick, before any mode moves it.
        boolean watched = isWatchedBy(player);
        double dist = this.m_20270_(player);

        // Now and then, put out lights nearby.
        if (life % 40 == 0 && TallowConfig.WORLD_TAMPERING.get())
            HauntManager.snuffLightsNear(level, this.m_20183_(), 5);

        if (attackCooldown > 0) attackCooldown--;

        switch (getMode()) {
            case SIGHTING -> {
                // Face the player, frozen.
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                if (watched) {
                    watchedTicks++;
                    // The twitch plays only once, at exactly 8. watchedTicks is not reset when the
                    // player looks away in this mode, so the 31 ticks before vanishing are
                    // cumulative.
                    if (watchedTicks == 8) this.triggerAnim("main", "twitch");
                    if (watchedTicks > 30) vanish(true);
                }
                if (dist < 12.0) vanish(true); // too close: vanish
            }
            case VISION -> {} // handled above
            case STALK -> {
                if (watched) {
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                    faceTowards(player);
                    watchedTicks++;
                    // Twitch chances fall at watched ticks 20, 80, 140 and so on. The 400-tick
                    // limit needs one unbroken stare, as looking away resets the count.
                    if (watchedTicks % 60 == 20 && f_19796_.m_188499_()) this.triggerAnim("main", "twitch");
                    if (watchedTicks > 20 * 20) vanish(true); // stared at long enough: it gives up
                } else {
                    setFrozen(false);
                    watchedTicks = 0;
                    this.m_21573_().m_5624_(player, 1.6);
                    // Stuck or far behind: sometimes teleport to a spot behind the player.
                    boolean stuck = this.m_21573_().m_26571_() || this.m_21573_().m_26577_();
                    // Checked once a second with a 1-in-3 roll; only unseen spots 5 to 10 blocks
                    // away are used.
                    if (life % 20 == 0 && (stuck || dist > 20.0)
                            && this.f_19796_.m_188503_(3) == 0)
                        teleportNear(player, 5.0, 10.0, true);
                }
                // Both branches remove it; a started vision replaces the scare and hit.
                if (dist < 2.6) {
                    // In reach: start a vision, or scare and hurt instead.
                    if (player instanceof ServerPlayer sp
                            && VisionManager.start(sp)) {
                        vanish(false);
                    } else {
                        jumpscare(player, true);
                        vanish(false);
                    }
                }
            }
            case HUNT -> {
                // Returning here also skips the daylight check below until the grab ends.
                if (grabTicks > 0) { tickGrab(player); return; } // mid-grab: keep holding
                // A player in water is out of its reach; it only stares.
                if (player.m_20069_()) {
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                    faceTowards(player);
                    if (life % 100 == 0) this.triggerAnim("main", "twitch");
                    return;
                }
                setFrozen(false);
                this.m_6710_(player);
                // Slower while watched.
                this.m_21573_().m_5624_(player, watched ? 1.0 : 1.45);
                // Stuck and not close: teleport to any spot near the player.
                boolean stuck = this.m_21573_().m_26571_() || this.m_21573_().m_26577_();
                // Stuck checks run once a second; any direction is allowed, unlike STALK.
                if (life % 20 == 0 && stuck && dist > 4.0) teleportNear(player, 4.0, 8.0, false);
                if (!hasScreamed && dist < 4.0) {
                    hasScreamed = true;
                    jumpscare(player, false);
                }
                // Needs cooldown 0 and line of sight. A normal hit then blocks attacks for 25
                // ticks.
                if (dist < 2.4 && attackCooldown == 0 && this.m_142582_(player)) {
                    // The grab needs canDie, plus either health of 10 or less or a roll under the
                    // configured grabChance.
                    boolean canDie = !player.m_7500_() || this.f_19796_.m_188499_(); // creative players only half the time
                    if (canDie && (player.m_21223_() <= 10.0F
                            || this.f_19796_.m_188501_() < TallowConfig.DIFFICULTY.get().grabChance)) {
                        startGrab(player); // low health or bad luck: the killing grab
                    } else {
                        this.triggerAnim("main", "attack");
                        this.m_7327_(player);
                        attackCooldown = 25;
                    }
                }
                if (life % 100 == 0)
                    player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 140, 0, false, false));
                // This is separate from the daytime check at the top and is not limited to one
                // dimension.
                if (level.m_46461_() && level.m_45527_(player.m_20183_())) vanish(true); // daylight under open sky drives it off
            }
            case BEDSIDE -> {
                // Stands perfectly still; a waking player who keeps looking at it gets scared.
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                if (watched && !player.m_5803_()) {
                    watchedTicks++;
                    if (watchedTicks >= 12) { jumpscare(player, false); vanish(false); }
                }
            }
            case AMBUSH -> {
                // Creeps up while unwatched; being looked at sets off the scare.
                if (watched && life > 2) { jumpscare(player, false); vanish(false); return; }
                faceTowards(player);
                if (dist > 1.7) {
                    setFrozen(false);
                    this.m_21573_().m_5624_(player, 0.8);
                } else {
                    this.m_21573_().m_26573_();
                    setFrozen(true);
                }
                if (life % 50 == 25 && f_19796_.m_188499_() && player instanceof ServerPlayer sp)
                    HauntManager.playTo(sp, ModSounds.FOOTSTEPS.get(),
                            this.m_20182_(), 0.6F, 0.8F);
                // One tick before the cap it leaves quietly, so AMBUSH never ends with the puff
                // from the lifetime check.
                if (life >= maxLife() - 1) vanish(false);
            }
            case BEHIND -> {
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                // Rolled once, on the first BEHIND tick, to a value from 30 to 99. It is never 0
                // afterwards, so it is not rolled again. The final scare at scareAt + 7 is at most
                // tick 106, inside the 160-tick BEHIND cap, so the cap never cuts it off.
                if (scareAt == 0) scareAt = 30 + f_19796_.m_188503_(70);
                if (life == 2) {
                    // Slowness lasts until 20 ticks past the scream, so the player cannot walk
                    // away before the scare lands.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, scareAt + 20, 2, false, false));
                    if (player instanceof ServerPlayer sp)
                        HauntManager.playTo(sp, ModSounds.BREATH.get(), this.m_146892_(), 1.0F, 0.7F);
                }
                // Integer half of scareAt, e.g. scareAt 51 gives a whisper at tick 25.
                if (life == scareAt / 2 && f_19796_.m_188499_() && player instanceof ServerPlayer sp)
                    HauntManager.playTo(sp, ModSounds.WHISPER_TURN.get(), this.m_146892_(), 1.0F, 1.0F);
                // Only ticks 5 to scareAt - 1 count as turning early; the first ticks give the
                // player time to be placed behind.
                if (watched && life > 4 && life < scareAt) { // turned around early
                    jumpscare(player, false);
                    vanish(false);
                    return;
                }
                if (life == scareAt) {
                    if (player instanceof ServerPlayer sp)
                        TallowNetwork.send(sp,
                                new ScarePacket(ScarePacket.LOOK_AT, this.m_19879_()));
                    this.triggerAnim("main", "scream");
                }
                if (life == scareAt + 7) { jumpscare(player, false); vanish(false); }
            }
            case PEEK -> {
                // A lunge skips the watch logic and lasts until it is within 2.6 blocks or the
                // lifetime ends.
                if (lunge) {
                    setFrozen(false);
                    this.m_21573_().m_5624_(player, 2.2);
                    if (dist < 2.6) { jumpscare(player, false); vanish(false); }
                    return;
                }
                this.m_21573_().m_26573_();
                setFrozen(true);
                faceTowards(player);
                if (watched) {
                    watchedTicks++;
                    // Only the first watched tick can roll the 30% charge. Otherwise it leaves on
                    // the fourth watched tick; the count is not reset when unwatched.
                    if (watchedTicks == 1 && f_19796_.m_188501_() < 0.3F) {
                        // Sometimes it charges the moment it is noticed.
                        lunge = true;
                        this.triggerAnim("main", "scream");
                        if (player instanceof ServerPlayer sp)
                            HauntManager.playTo(sp, ModSounds.STINGER.get(), this.m_20182_(), 1.0F, 1.2F);
                        return;
                    }
                    if (watchedTicks >= 4) vanish(false);
                }
            }
        }
    }

    /** Turns head and body straight at the player at once. */
    private void faceTowards(Player player) {
        float yaw = (float) (Mth.m_14136_(
                player.m_20189_() - this.m_20189_(), player.m_20185_() - this.m_20185_()) * 57.2957763671875) - 90.0F;
        this.m_146922_(yaw);
        this.f_20883_ = yaw;
    }

    /** True when the player looks at its upper body and has line of sight to it. */
    public boolean isWatchedBy(Player player) {
        return isPointWatched(player, new Vec3(
                this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.6, this.m_20189_()))
                && player.m_142582_(this);
    }

    /** True when the point lies within a narrow cone around the player's view direction. */
    public static boolean isPointWatched(Player player, Vec3 point) {
        Vec3 view = player.m_20252_(1.0F).m_82541_();
        Vec3 to = point.m_82546_(player.m_146892_()).m_82541_();
        // Both vectors are unit length, so the dot product is the cosine of the angle between
        // them. Above 0.8 means within about 37 degrees of the view centre.
        return view.m_82526_(to) > 0.8;
    }

    /** Fires a jumpscare at the player now. */
    public void scareNow(Player player) {
        jumpscare(player, false);
    }

    /** The scare: a random animation, the screen scare if enabled, a scream, blindness and darkness.
     *  {@code damage} adds a hit. */
    private void jumpscare(Player player, boolean damage) {
        // Rolls 0 to JUMPSCARES.length, which is six outcomes. The same number goes to the client
        // in the packet, so variant 3 means JUMPSCARES[2], "js_rise", on both ends.
        int variant = this.f_19796_.m_188503_(JUMPSCARES.length + 1); // 0 = the plain scream
        String animation = variant == 0 ? "scream" : JUMPSCARES[variant - 1];
        this.triggerAnim("main", animation);
        boolean screen = TallowConfig.JUMPSCARES.get() && player instanceof ServerPlayer;
        if (screen)
            TallowNetwork.send((ServerPlayer) player, new ScarePacket(ScarePacket.JUMPSCARE, variant));
        if (player instanceof ServerPlayer sp)
            TallowAdvancements.grant(sp, "tm_jumpscare");
        // With the screen scare sent, the scared player is left out of the world sound.
        this.m_9236_().m_6263_(screen ? player : null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.SCREAM.get(), SoundSource.HOSTILE, 2.0F, 1.0F);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 120, 0, false, false));
        if (damage) player.m_6469_(this.m_269291_().m_269333_(this), 6.0F);
    }

    /** Starts the killing grab: holds the player in place and tells their client to lock on. */
    private void startGrab(Player player) {
        // Starting at 1 sends HUNT into tickGrab from the next tick on. tickGrab counts up, so the
        // jumpscare fires at 10 and the kill at 28, 27 ticks after the grab starts. The 60-tick
        // effects below cover that whole span.
        grabTicks = 1;
        this.m_21573_().m_26573_();
        this.triggerAnim("main", "scream");
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 10, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 60, 200, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, false));
        if (player instanceof ServerPlayer sp)
            TallowNetwork.send(sp,
                    new ScarePacket(ScarePacket.LOOK_AT, this.m_19879_()));
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.BREATH.get(), SoundSource.HOSTILE, 2.0F, 0.6F);
    }

    private void tickGrab(Player player) {
        grabTicks++;
        this.m_21573_().m_26573_();
        faceTowards(player);
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true; // sync the zeroed motion to the client
        if (grabTicks == 10) jumpscare(player, false);
        // The counter is cleared before kill() so a target that survives the hit is not grabbed
        // again from a stale count.
        if (grabTicks >= 28) { grabTicks = 0; kill(player); }
    }

    /** Melts the player; a death leaves a candle pile where they stood. */
    private void kill(Player player) {
        var dmg = new DamageSource(
                this.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(MELTED),
                this);
        // The position is taken before the hit, so the pile goes where the player stood when
        // struck.
        BlockPos where = player.m_20183_();
        player.m_6469_(dmg, 1000.0F);
        // The pile and the kill report happen only if the hit actually killed the player.
        if (player.m_21224_() && this.m_9236_() instanceof ServerLevel level) {
            var pile = ModBlocks.CANDLE_PILE.get().m_49966_();
            if (level.m_8055_(where).m_247087_() && pile.m_60710_(level, where))
                level.m_7731_(where, pile, 3);
            if (player instanceof ServerPlayer sp) {
                HauntManager.onKilledByHim(sp);
            }
        }
        attackCooldown = 40;
        vanish(true);
    }

    /**
     * Removes the entity. When {@code puff} is true it also leaves smoke, a snuff sound and a wax drip.
     */
    public void vanish(boolean puff) {
        // This guard lets callers vanish more than once, as kill() and the lifetime check can,
        // without a second puff or drip.
        if (this.m_213877_()) return;
        if (puff && this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(), 25, 0.3, 1.0, 0.3, 0.01);
            level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 3.0, this.m_20189_(), 15, 0.1, 0.2, 0.1, 0.02);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.SNUFF.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
            // Leaves a wax drip where it stood.
            leaveWax(level, this.m_20183_());
        }
        this.m_146870_();
    }

    /**
     * Hit by a light beam: stunned for a few seconds. No effect in VISION mode.
     */
    public void flashed(Player by) {
        if (getMode() == Mode.VISION) return;
        if (by instanceof ServerPlayer sp)
            TallowAdvancements.grant(sp, "flash_tallowman");
        // Stun lasts 50 to 69 ticks.
        stunTicks = 50 + f_19796_.m_188503_(20);
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.HISS.get(), SoundSource.HOSTILE, 1.2F, 0.7F);
            level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 2.8, this.m_20189_(), 12, 0.3, 0.4, 0.3, 0.01);
        }
    }

    /** Driven off by water: particles, a hiss, and it is gone. */
    private void hissAway() {
        if (this.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.6, this.m_20189_(), 30, 0.3, 1.0, 0.3, 0.02);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.HISS.get(), SoundSource.HOSTILE, 1.5F, 1.0F);
        }
        // Unlike vanish, there is no removed check, and no wax is left.
        this.m_146870_();
    }

    /** Places a tallow drip at {@code pos} if the spot is empty and the drip can survive there. */
    private static void leaveWax(ServerLevel level, BlockPos pos) {
        var drip = ModBlocks.TALLOW_DRIP.get().m_49966_();
        if (level.m_8055_(pos).m_60795_() && drip.m_60710_(level, pos))
            level.m_7731_(pos, drip, 3);
    }

    /**
     * Moves to a spot from {@link #findSpot} inside {@code [minDist, maxDist]}, leaving smoke at the old spot.
     */
    private boolean teleportNear(Player player, double minDist, double maxDist, boolean unseen) {
        var spot = findSpot((ServerLevel) this.m_9236_(), player, minDist, maxDist, unseen, this.m_6972_(this.m_20089_()));
        if (spot == null) return false;
        if (this.m_9236_() instanceof ServerLevel level)
            level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_(), 20, 0.3, 1.0, 0.3, 0.01);
        this.m_6021_(spot.f_82479_, spot.f_82480_, spot.f_82481_);
        this.m_21573_().m_26573_();
        return true;
    }

    /**
     * Finds a feet-position near {@code player} inside {@code [minDist, maxDist]} with solid ground and
     * room for {@code dims}. {@code unseen} picks spots behind the player and rejects any they look at.
     */
    @Nullable
    public static Vec3 findSpot(ServerLevel level, Player player, double minDist,
                                double maxDist, boolean unseen, EntityDimensions dims) {
        var random = player.m_217043_();
        for (int attempt = 0; attempt < 24; attempt++) {
            double angle;
            if (unseen) {
                // Behind the player, spread to either side.
                angle = Math.toRadians(player.m_146908_() + 180 + (random.m_188501_() - 0.5F) * 140);
            } else {
                angle = random.m_188500_() * Math.PI * 2;
            }
            double d = minDist + random.m_188500_() * (maxDist - minDist);
            // Negative sine for x and cosine for z follow the game's yaw convention, so an angle
            // of yaw + 180 lands straight behind the player.
            double x = player.m_20185_() - Math.sin(angle) * d;
            double z = player.m_20189_() + Math.cos(angle) * d;
            int baseY = player.m_146904_();
            // The scan runs top-down from 6 above to 8 below the player. The first column spot
            // that passes is the highest one. The worst case is 24 attempts of 15 heights, 360
            // checks.
            for (int dy = 6; dy >= -8; dy--) {
                BlockPos pos = BlockPos.m_274561_(x, baseY + dy, z);
                BlockPos below = pos.m_7495_();
                if (!level.m_8055_(below).m_60783_(level, below, Direction.UP)) continue;
                if (!level.m_6425_(pos).m_76178_()) continue;
                Vec3 feet = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
                var box = dims.m_20393_(feet);
                if (!level.m_45772_(box)) continue;
                // The watch test uses a point 1.6 above the feet, near head height, so a spot
                // whose head the player could see is rejected.
                if (unseen && isPointWatched(player, feet.m_82520_(0, 1.6, 0))) continue;
                return feet;
            }
        }
        return null;
    }

    @Override
    public boolean m_6126_() { return true; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // The invulnerability check runs first, so nothing below applies to damage it ignores.
        if (m_6673_(source)) return false;
        // A thrown water potion drives it off at once.
        if (source.m_7640_() instanceof ThrownPotion tp
                && PotionUtils.m_43579_(tp.m_7846_()) == Potions.f_43599_) {
            if (!this.m_9236_().f_46443_) hissAway();
            // Reported as a hit even though no health is lost.
            return true;
        }
        // Damage of this kind heals it instead.
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            // Heals by the full amount and reports no damage taken.
            this.m_5634_(amount);
            return false;
        }
        if (getMode() != Mode.HUNT) {
            // Outside HUNT it takes no damage; a hit from a player sends it away.
            if (!this.m_9236_().f_46443_ && source.m_7639_() instanceof Player)
                vanish(true);
            return false;
        }
        // While hunting it takes reduced damage.
        boolean result = super.m_6469_(source, amount * 0.4F);
        // Sometimes it slips away to a hidden spot after being hit by a player.
        if (result && !this.m_9236_().f_46443_ && source.m_7639_() instanceof Player attacker
                && this.f_19796_.m_188503_(4) == 0)
            teleportNear(attacker, 4.0, 7.0, true);
        return result;
    }

    /** On death it drops a lore note and reports the kill for its target. */
    @Override
    public void m_6667_(DamageSource source) {
        super.m_6667_(source);
        if (!this.m_9236_().f_46443_) {
            // Drops happen only on the server side.
            this.m_19983_(Lore.note("Aldous made me.\nI made Aldous.\n\nSomeone will make me again."));
            if (targetId != null && this.m_9236_().m_46003_(targetId) instanceof ServerPlayer sp)
                HauntManager.onTallowManKilled(sp);
        }
    }

    @Override
    public boolean m_6785_(double distance) { return false; }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public boolean m_6072_() { return false; }

    @Override
    public boolean m_6573_(Player player) { return false; }

    @Override
    public boolean m_6094_() { return getMode() == Mode.HUNT; }

    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {
        if (getMode() == Mode.HUNT) super.m_7355_(pos, state);
    }

    @Nullable
    @Override
    protected SoundEvent m_7515_() { return getMode() == Mode.HUNT ? ModSounds.BREATH.get() : null; }

    @Override
    protected SoundEvent m_7975_(DamageSource source) { return ModSounds.HISS.get(); }

    @Override
    protected SoundEvent m_5592_() { return ModSounds.SCREAM.get(); }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        if (hit && target instanceof Player player)
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false));
        return hit;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller name "main" must match every triggerAnim call, and each trigger name must
        // match a name used there. The 3 is GeckoLib's transition time in ticks.
        controllers.add(new AnimationController<>(this, "main", 3, this::predicate)
                .triggerableAnim("twitch", TWITCH)
                .triggerableAnim("scream", SCREAM)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("js_lunge", RawAnimation.begin().thenPlay("animation.tallow_man.js_lunge"))
                .triggerableAnim("js_snap", RawAnimation.begin().thenPlay("animation.tallow_man.js_snap"))
                .triggerableAnim("js_rise", RawAnimation.begin().thenPlay("animation.tallow_man.js_rise"))
                .triggerableAnim("js_reach", RawAnimation.begin().thenPlay("animation.tallow_man.js_reach"))
                .triggerableAnim("js_glitch", RawAnimation.begin().thenPlay("animation.tallow_man.js_glitch")));
    }

    private PlayState predicate(AnimationState<TallowManEntity> state) {
        // Frozen takes priority, so a frozen entity shows the stare even while being moved.
        if (isFrozen()) return state.setAndContinue(STARE);
        if (state.isMoving()) return state.setAndContinue(WALK);
        return state.setAndContinue(IDLE);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
