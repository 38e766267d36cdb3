package com.dalmetia.tallowman.entity;

import com.dalmetia.tallowman.registry.ModEntities;
import com.dalmetia.tallowman.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * The Gaunt: a creature that haunts one target player through a synced state machine. It
 * eats, stares, flees, stalks, paces and chases, and sometimes lunges.
 */
public class GauntEntity extends PathfinderMob implements GeoEntity {
	public static final int EAT = 0;
	public static final int STARE = 1;
	public static final int FLEE = 2;
	public static final int STALK = 3;
	public static final int LUNGE = 4;
	/** Eating a butchered pig (DeadPigEntity nearby). */
	public static final int SIT_EAT = 5;
	/** Sitting, head turning, watching silently. */
	public static final int SIT_STARE = 6;
	/** Peeking; once seen for long enough it either stares or leaves. */
	public static final int PEEK = 7;
	/** Standing off at a distance; slides closer when you look away. */
	public static final int WATCH = 8;
	/** Running alongside you, off to one side. */
	public static final int PACE = 9;
	/** Sprinting straight at you. */
	public static final int CHASE = 10;
	/** Galloping across to a set point, then vanishing. */
	public static final int CROSS = 11;

	/** Set for a stand-in used in a jumpscare; see {@link #prepareJumpscareDummy()}. */
	public boolean jumpscareDummy;

	private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135028_);
	/** Ticks left of being dazed; counts down every tick. Drives the flinch. */
	private static final EntityDataAccessor<Integer> DATA_FLASHED = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135028_);
	/** Whether it has a fresh kill with it; cleared once it flees, stalks or lunges. */
	private static final EntityDataAccessor<Boolean> DATA_HAS_KILL = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135035_);
	/** Synced so the client can show it bloodied. */
	private static final EntityDataAccessor<Boolean> DATA_BLOODY = SynchedEntityData.m_135353_(GauntEntity.class, EntityDataSerializers.f_135035_);

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.gaunt.idle");
	private static final RawAnimation EAT_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.eat");
	private static final RawAnimation STARE_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.stare");
	private static final RawAnimation CRAWL = RawAnimation.begin().thenLoop("animation.gaunt.crawl");
	private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.gaunt.walk");
	private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.gaunt.run");
	private static final RawAnimation LUNGE_ANIM = RawAnimation.begin().thenPlay("animation.gaunt.lunge");
	private static final RawAnimation SCREECH = RawAnimation.begin().thenPlay("animation.gaunt.screech");
	private static final RawAnimation FLINCH = RawAnimation.begin().thenPlay("animation.gaunt.flinch");
	private static final RawAnimation SIT_EAT_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.sit_eat");
	private static final RawAnimation SIT_STARE_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.sit_stare");
	private static final RawAnimation PEEK_ANIM = RawAnimation.begin().thenLoop("animation.gaunt.peek");
	private static final RawAnimation GALLOP = RawAnimation.begin().thenLoop("animation.gaunt.gallop");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	@Nullable
	private java.util.UUID targetId;
	/**
	 * Ticks alive while tracking a valid target; capped at 4800.
	 */
	private int life;
	private int stateTicks;
	/**
	 * Replaced on every stare: 40 to 99 ticks from startStare, 60 to 119 from startSitStare.
	 */
	private int stareLength = 60;
	/**
	 * Rolled when a stare begins and read when it ends.
	 */
	private boolean willAttack;
	private boolean hasStolen;
	/** For SIT_EAT: the DeadPigEntity it's working on. -1 when not. */
	private int pigId = -1;
	/** How long the target has been watching vs. looking away. */
	private int watchedTicks;
	/**
	 * Can go negative: stepCloser sets it to -40 as a cooldown, and WATCH clamps it with min(…, 0)
	 * while seen, so being looked at clears a positive count but keeps the cooldown. From -40 it
	 * takes 70 unseen ticks to reach 30 and step again.
	 */
	private int unwatchedTicks;
	/** For WATCH: watched long enough that it leaves once you look away. */
	private boolean leaveWhenUnseen;
	/** For PACE: which side of you it stays on (+1 right, -1 left). */
	private int paceSide = 1;
	/** For CROSS: where it's heading, disappearing on arrival. */
	@Nullable
	private net.minecraft.world.phys.Vec3 crossTo;
	/** For PACE: how long since you last sprinted — it stops pacing if you won't commit. */
	private int notSprinting;
	/** Whether the sighting advancement has been handled for this one. */
	private boolean noticed;

	public GauntEntity(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
		this.f_21364_ = 10;
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, 30.0)
				.m_22268_(Attributes.f_22279_, 0.3)
				.m_22268_(Attributes.f_22281_, 6.0)
				.m_22268_(Attributes.f_22277_, 64.0)
				.m_22268_(Attributes.f_22278_, 0.4);
	}

	/**
	 * Spawns a Gaunt at {@code pos} targeting the player. {@code state} picks the state it
	 * opens in.
	 */
	@Nullable
	public static GauntEntity spawnFor(ServerLevel level, ServerPlayer player, net.minecraft.world.phys.Vec3 pos, int state) {
		GauntEntity gaunt = ModEntities.GAUNT.get().m_20615_(level);
		if (gaunt == null) return null;

		// 57.2957… converts radians to degrees.
		float bearing = (float)(Mth.m_14136_(player.m_20189_() - pos.f_82481_, player.m_20185_() - pos.f_82479_) * 57.2957763671875) - 90.0F;
		// An eating Gaunt is turned mostly away from the player.
		if (state == EAT) bearing += 150.0F + level.f_46441_.m_188501_() * 60.0F;

		gaunt.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, bearing, 0.0F);
		gaunt.m_5616_(bearing);
		gaunt.f_20883_ = bearing;
		gaunt.targetId = player.m_20148_();
		// The synced defaults are EAT with HAS_KILL true, so every spawn sets both explicitly.
		// Only an EAT spawn keeps the kill.
		gaunt.f_19804_.m_135381_(DATA_STATE, state);
		gaunt.f_19804_.m_135381_(DATA_HAS_KILL, state == EAT);
		// Data is set before the entity is added to the level, so it starts out in the chosen
		// state.
		level.m_7967_(gaunt);
		return gaunt;
	}

	/**
	 * Spawns the feeding scene: a butchered pig and a Gaunt sitting at it, eating. Null if
	 * the pig or the Gaunt could not be created.
	 */
	@Nullable
	public static GauntEntity spawnFeeding(ServerLevel level, ServerPlayer player, net.minecraft.world.phys.Vec3 pos) {
		DeadPigEntity pig = DeadPigEntity.place(level, pos, player.m_20182_());
		if (pig == null) return null;

		// Blood scattered around the carcass.
		bleed(level, BlockPos.m_274446_(pos), 4 + level.f_46441_.m_188503_(3));

		net.minecraft.world.phys.Vec3 away = new net.minecraft.world.phys.Vec3(
				player.m_20185_() - pos.f_82479_, 0.0D, player.m_20189_() - pos.f_82481_);
		// If the player stands on the carcass column the vector has near-zero length and cannot be
		// normalised, so +x is used instead.
		if (away.m_82556_() < 1.0E-4) away = new net.minecraft.world.phys.Vec3(1.0D, 0.0D, 0.0D);
		away = away.m_82541_();

		// Stand just past the carcass: on the ground there if it is within a block of the
		// pig's height, otherwise at the pig's height.
		double standX = pos.f_82479_ + away.f_82479_ * 1.15, standZ = pos.f_82481_ + away.f_82481_ * 1.15;
		net.minecraft.world.phys.Vec3 standAt = groundAt(level, standX, pos.f_82480_, standZ);
		// groundAt returns a block-centred spot. Only its height is kept, and the exact X/Z
		// computed above is restored.
		if (standAt != null && Math.abs(standAt.f_82480_ - pos.f_82480_) <= 1.0) standAt = new net.minecraft.world.phys.Vec3(standX, standAt.f_82480_, standZ);
		else standAt = new net.minecraft.world.phys.Vec3(standX, pos.f_82480_, standZ);

		GauntEntity gaunt = ModEntities.GAUNT.get().m_20615_(level);
		if (gaunt == null) return null;
		// Turns it to face along the opposite of that vector, so it looks at the carcass with its
		// back to the player.
		float bearing = (float)(Mth.m_14136_(away.f_82479_, -away.f_82481_) * 57.2957763671875);
		gaunt.m_7678_(standAt.f_82479_, standAt.f_82480_, standAt.f_82481_, bearing, 0.0F);
		gaunt.m_5616_(bearing);
		gaunt.f_20883_ = bearing;
		gaunt.f_20884_ = bearing;
		gaunt.targetId = player.m_20148_();
		gaunt.pigId = pig.m_19879_();
		gaunt.f_19804_.m_135381_(DATA_STATE, SIT_EAT);
		gaunt.f_19804_.m_135381_(DATA_HAS_KILL, false);
		gaunt.f_19804_.m_135381_(DATA_BLOODY, true);
		level.m_7967_(gaunt);
		return gaunt;
	}

	/** Spatters blood-puddle blocks around a kill site, scanning a block or two either way of it. */
	public static void bleed(ServerLevel level, BlockPos center, int count) {
		net.minecraft.world.level.block.state.BlockState puddle = com.dalmetia.tallowman.registry.ModBlocks.BLOOD_PUDDLE.get().m_49966_();
		for (int i = 0; i < count; i++) {
			// Offsets from -2 to +2 on x and z, a 5 × 5 square, so repeats are possible.
			BlockPos spot = center.m_7918_(level.f_46441_.m_188503_(5) - 2, 0, level.f_46441_.m_188503_(5) - 2);
			// From one block above down to two below, the first air cell the puddle can sit in
			// gets it.
			for (int dy = 1; dy >= -2; dy--) {
				BlockPos at = spot.m_6630_(dy);
				if (level.m_8055_(at).m_60795_() && puddle.m_60710_(level, at)) {
					level.m_7731_(at, puddle, 3);
					break;
				}
			}
		}
	}

	/**
	 * A standing spot for a body at this column: the nearest surface with a sturdy top within
	 * a few blocks above or below the anchor height, not leaves, free of fluid and with
	 * headroom. Null if nothing holds.
	 */
	@Nullable
	public static net.minecraft.world.phys.Vec3 groundAt(ServerLevel level, double x, double y, double z) {
		return groundAt(level, x, y, z, 3);
	}

	/** As {@link #groundAt(ServerLevel, double, double, double)} but with an explicit headroom
	 * requirement. */
	@Nullable
	public static net.minecraft.world.phys.Vec3 groundAt(ServerLevel level, double x, double y, double z, int headroom) {
		for (int k = 0; k <= 20; k++) {
			// Search outwards from the anchor height: 0, +1, -1, +2, -2, ...
			int dy = (k % 2 == 0) ? -(k / 2) : (k + 1) / 2;
			// k runs to 20, which reaches ±10, but only +6 up and -10 down are tried. The first
			// cell that passes wins, so nearer heights are always preferred.
			if (dy > 6 || dy < -10) continue;

			BlockPos stand = BlockPos.m_274561_(x, y + dy, z);
			BlockPos under = stand.m_7495_();
			net.minecraft.world.level.block.state.BlockState beneath = level.m_8055_(under);
			if (!beneath.m_60783_(level, under, net.minecraft.core.Direction.UP)) continue;
			if (beneath.m_204336_(net.minecraft.tags.BlockTags.f_13035_)) continue;
			if (!level.m_6425_(stand).m_76178_()) continue;

			boolean headSpace = true;
			// Checks this many cells from the feet cell upward, 3 by default.
			for (int h = 0; h < headroom; h++) {
				BlockPos up = stand.m_6630_(h);
				if (!level.m_8055_(up).m_60812_(level, up).m_83281_()) { headSpace = false; break; }
			}
			if (headSpace) return new net.minecraft.world.phys.Vec3(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5);
		}
		return null;
	}

	/** Spawns it galloping towards {@code to}, where it vanishes. */
	@Nullable
	public static GauntEntity spawnCrossing(ServerLevel level, ServerPlayer player, net.minecraft.world.phys.Vec3 pos, net.minecraft.world.phys.Vec3 to) {
		GauntEntity gaunt = spawnFor(level, player, pos, CROSS);
		// Set after spawning; CROSS vanishes on its first tick if this is still null.
		if (gaunt != null) gaunt.crossTo = to;
		return gaunt;
	}

	/** Spawns it running alongside the player on the given side. */
	@Nullable
	public static GauntEntity spawnPacing(ServerLevel level, ServerPlayer player, net.minecraft.world.phys.Vec3 pos, int side) {
		GauntEntity gaunt = spawnFor(level, player, pos, PACE);
		// Used as a ±1 multiplier in PACE.
		if (gaunt != null) gaunt.paceSide = side;
		return gaunt;
	}

	/**
	 * It killed something. Removes an unwatched farm animal some way from the player, leaves
	 * blood and drops where it stood, and spawns an eating Gaunt there; a pig becomes the
	 * feeding scene instead. Null if there was nothing off-camera to kill.
	 */
	@Nullable
	public static GauntEntity killLivestock(ServerLevel level, ServerPlayer player) {
		// Candidates lie within 40 blocks across and 12 up or down, more than 14 blocks off and
		// unseen at half a block up.
		java.util.List<net.minecraft.world.entity.animal.Animal> prey = level.m_6443_(net.minecraft.world.entity.animal.Animal.class,
				player.m_20191_().m_82377_(40.0, 12.0, 40.0),
				a -> (a instanceof net.minecraft.world.entity.animal.Cow
						|| a instanceof net.minecraft.world.entity.animal.Sheep
						|| a instanceof net.minecraft.world.entity.animal.Pig
						|| a instanceof net.minecraft.world.entity.animal.Chicken)
						&& a.m_20270_(player) > 14.0 && !TallowManEntity.isPointWatched(player, a.m_20182_().m_82520_(0, 0.5, 0))
						&& !a.m_8077_() && !a.m_21523_() && !a.m_6162_());
		if (prey.isEmpty()) return null;

		net.minecraft.world.entity.animal.Animal dead = prey.get(level.f_46441_.m_188503_(prey.size()));
		net.minecraft.world.phys.Vec3 at = dead.m_20182_();
		if (dead instanceof net.minecraft.world.entity.animal.Pig) {
			// A pig becomes the feeding scene.
			dead.m_146870_();
			return spawnFeeding(level, player, at);
		}
		// The block position is read before the animal is removed.
		BlockPos here = dead.m_20183_();
		dead.m_146870_();

		net.minecraft.world.level.block.state.BlockState puddle = com.dalmetia.tallowman.registry.ModBlocks.BLOOD_PUDDLE.get().m_49966_();
		if (level.m_8055_(here).m_60795_() && puddle.m_60710_(level, here)) level.m_7731_(here, puddle, 3);
		level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
				new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_42500_, 2 + level.f_46441_.m_188503_(2))));
		if (dead instanceof net.minecraft.world.entity.animal.Sheep) {
			level.m_7967_(new net.minecraft.world.entity.item.ItemEntity(level, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_,
					new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.f_41870_)));
		}

		return spawnFor(level, player, at, EAT);
	}

	@Nullable
	public java.util.UUID getTargetId() {
		return targetId;
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Defaults for an entity made without a spawn helper: eating, with a kill.
		this.f_19804_.m_135372_(DATA_STATE, EAT);
		this.f_19804_.m_135372_(DATA_FLASHED, 0);
		this.f_19804_.m_135372_(DATA_HAS_KILL, true);
		this.f_19804_.m_135372_(DATA_BLOODY, false);
	}

	public int getState() {
		return this.f_19804_.m_135370_(DATA_STATE);
	}

	public boolean hasKill() {
		return this.f_19804_.m_135370_(DATA_HAS_KILL);
	}

	/** Becomes a bloody, staring stand-in for a jumpscare. */
	public void prepareJumpscareDummy() {
		this.jumpscareDummy = true;
		this.f_19804_.m_135381_(DATA_BLOODY, true);
		this.f_19804_.m_135381_(DATA_HAS_KILL, false);
		this.f_19804_.m_135381_(DATA_STATE, STARE);
	}

	public boolean isBloody() {
		return this.f_19804_.m_135370_(DATA_BLOODY);
	}

	public int getFlashed() {
		return this.f_19804_.m_135370_(DATA_FLASHED);
	}

	/**
	 * Every timer in think() counts from the last state change, because this resets stateTicks and
	 * both watch counters. It also wipes a pending stepCloser cooldown.
	 */
	private void setState(int s) {
		this.f_19804_.m_135381_(DATA_STATE, s);
		// Leaving the kill behind clears it; eating marks it bloody.
		if (s == FLEE || s == LUNGE || s == STALK) this.f_19804_.m_135381_(DATA_HAS_KILL, false);
		if (s == EAT || s == SIT_EAT) this.f_19804_.m_135381_(DATA_BLOODY, true);
		this.stateTicks = 0;
		this.watchedTicks = 0;
		this.unwatchedTicks = 0;
	}

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		// All other behaviour is driven from the state machine in think().
	}

	@Override
	public void m_8107_() {
		// Only the server runs the state machine. If think() removed the entity, the rest of the
		// tick is skipped.
		if (!this.m_9236_().f_46443_) {
			this.think((ServerLevel) this.m_9236_());
			if (this.m_213877_()) return;
		}
		super.m_8107_();
	}

	private void think(ServerLevel level) {
		// The sound plays on the tick the count reaches zero, which is 10 ticks after
		// screechAndLunge.
		if (this.screechIn > 0 && --this.screechIn == 0) {
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCREECH.get(), SoundSource.HOSTILE, 1.6F, 0.9F + this.f_19796_.m_188501_() * 0.15F);
		}

		if (this.getFlashed() > 0) {
			this.f_19804_.m_135381_(DATA_FLASHED, this.getFlashed() - 1);
		}

		// When spawned without a target it adopts the nearest player within 64 blocks, or leaves.
		if (this.targetId == null) {
			// If there is no target, calculate one, and if there is no player nearby, remove.
			Player p = level.m_45930_(this, 64.0D);
			if (p == null) {
				this.m_146870_();
				return;
			}

			this.targetId = p.m_20148_();
		}

		Player player = level.m_46003_(this.targetId);
		// Squared distance: 112 × 112 = 12544, so anything past 112 blocks away, or in another
		// level, ends it.
		if (player == null || !player.m_6084_() || player.m_5833_() || player.m_20280_(this) > 112.0D * 112.0D || player.m_9236_() != level) {
			this.m_146870_();
			return;
		}

		// The timers advance only after the target checks pass.
		this.life++;
		this.stateTicks++;

		// Never lives an unbounded time.
		if (this.life > 20 * 60 * 4) {
			this.vanish(level);
			return;
		}

		// At night in the overworld it goes as soon as it is unwatched, unless mid-lunge.
		long time = level.m_46468_() % 24000;
		boolean night = time >= 13000 && time < 23000;
		if (night && level.m_46472_() == Level.f_46428_ && this.getState() != LUNGE && !this.watchedNow(player)) {
			this.vanish(level);
			return;
		}

		double dist = this.m_20270_(player);
		// Both tests must pass. The point tested is 1.2 blocks above its feet, the same as in
		// watchedNow.
		boolean seen = TallowManEntity.isPointWatched(player, this.m_20182_().m_82520_(0.0D, 1.2D, 0.0D)) && player.m_142582_(this);

		switch (this.getState()) {
			case EAT -> {
				this.m_21573_().m_26573_();
				if (this.stateTicks % 26 == 0) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_CHEW.get(), SoundSource.HOSTILE, 0.8F, 0.85F + this.f_19796_.m_188501_() * 0.3F);
				}

				// Within 12 blocks it always looks up. From 12 to 26 blocks, and seen after 40
				// ticks, there is a 1-in-40 chance each tick.
				if (dist < 12.0D) {
					this.startStare(player);
				} else if (seen && dist < 26.0D && this.stateTicks > 40 && this.f_19796_.m_188503_(40) == 0) {
					this.startStare(player);
				}
			}
			case STARE -> {
				this.m_21573_().m_26573_();
				this.m_21563_().m_24960_(player, 40.0F, 40.0F);
				this.faceTowards(player);

				// Closer than 5 blocks it lunges whatever willAttack rolled.
				if (dist < 5.0D) {
					this.screechAndLunge(level, player);
				} else if (this.stateTicks >= this.stareLength) {
					if (this.willAttack) {
						this.screechAndLunge(level, player);
					} else {
						this.flee(player);
					}
				}
			}
			case FLEE -> {
				if (this.stateTicks % 12 == 0) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(), SoundSource.HOSTILE, 0.9F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
				}

				// Repaths when the path is done or every 40 ticks. A null spot keeps the current
				// path.
				if (this.m_21573_().m_26571_() || this.stateTicks % 40 == 0) {
					net.minecraft.world.phys.Vec3 away = DefaultRandomPos.m_148407_(this, 24, 7, player.m_20182_());
					if (away != null) this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.6D);
				}

				// Goes once it can't be seen, once enough distance is between you, or after a while.
				if ((this.stateTicks > 30 && !seen) || dist > 40.0D || this.stateTicks > 200) {
					this.vanish(level);
				}
			}
			case STALK -> {
				if (seen) {
					this.m_21573_().m_26573_();
					this.m_21563_().m_24960_(player, 40.0F, 40.0F);
					// Seen, it freezes and stares from within 9 blocks; unseen, it closes in and
					// lunges under 3. It gives up after 1200 ticks.
					if (dist < 9.0D && this.stateTicks > 20) this.startStare(player);
				} else {
					this.m_21573_().m_5624_(player, 1.1D);
					if (dist < 3.0D) this.screechAndLunge(level, player);
				}

				if (this.stateTicks > 20 * 60) this.flee(player);
			}
			case LUNGE -> {
				this.m_21563_().m_24960_(player, 60.0F, 60.0F);
				// Lunge timeline: the screech animation fires at tick 0, and the delayed screech
				// sound and lunge animation both land on tick 10. The leap starts at 14, the bite
				// window runs 15 to 35, and tick 36 settles it.
				if (this.stateTicks == 10) {
					this.triggerAnim("main", "lunge");
				}
				if (this.stateTicks == 14) {
					net.minecraft.world.phys.Vec3 dir = player.m_20182_().m_82546_(this.m_20182_()).m_82541_();
					// The direction includes height, so a target above or below shortens the
					// horizontal push. The upward speed is always 0.45.
					this.m_20334_(dir.f_82479_ * 1.1D, 0.45D, dir.f_82481_ * 1.1D);
					this.f_19812_ = true;
				}
				// A hit during the leap bites, scares and robs the player, then it runs.
				if (this.stateTicks > 14 && this.stateTicks < 36 && this.m_20191_().m_82400_(0.6D).m_82381_(player.m_20191_())) {
					player.m_6469_(this.m_269291_().m_269333_(this), (float)this.m_21133_(Attributes.f_22281_));
					if (player instanceof ServerPlayer sp) { this.jumpscare(sp); this.steal(sp); }
					// Switching to FLEE closes the window, so the bite lands only once per lunge.
					this.flee(player);
				} else if (this.stateTicks >= 36) {
					// End of the leap: it still bites if close, then runs.
					if (dist < 2.5D) {
						player.m_6469_(this.m_269291_().m_269333_(this), (float)this.m_21133_(Attributes.f_22281_));
						if (player instanceof ServerPlayer sp) { this.jumpscare(sp); this.steal(sp); }
					}
					this.flee(player);
				}
			}
			case SIT_EAT -> {
				this.holdStill();
				DeadPigEntity carcass = this.pig(level);
				// The carcass is gone, so it stares instead; the return skips the rest of this
				// tick.
				if (carcass == null) { this.startStare(player); return; }
				carcass.beingEaten();
				// Chewing sounds on a 64-tick cycle.
				int cycle = this.stateTicks % 64;
				// Sounds fall at ticks 18, 30 and 38 of each 64-tick cycle.
				if (cycle == 18) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_12388_, SoundSource.HOSTILE, 0.7F, 0.5F);
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_CHEW.get(), SoundSource.HOSTILE, 1.0F, 0.8F);
				} else if (cycle == 30 || cycle == 38) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_CHEW.get(), SoundSource.HOSTILE, 0.8F, 0.85F + this.f_19796_.m_188501_() * 0.3F);
				}

				// Looks up when approached, or now and then while being watched.
				if (dist < 13.0D || (seen && dist < 32.0D && this.stateTicks > 60 && this.f_19796_.m_188503_(140) == 0)) {
					this.startSitStare(player);
				}
			}
			case SIT_STARE -> {
				this.holdStill();
				if (seen) {
					this.unwatchedTicks = 0;
				} else {
					this.unwatchedTicks++;
				}

				// Going back to SIT_EAT keeps the willAttack already rolled; the next look-up
				// rolls again.
				if (dist < 6.0D) {
					this.screechAndLunge(level, player);
				} else if (this.unwatchedTicks > 50 && dist > 9.0D) {
					// You looked away and it isn't already on you: back to the carcass.
					this.setState(SIT_EAT);
				} else if (this.stateTicks >= this.stareLength) {
					if (this.willAttack) this.screechAndLunge(level, player);
					else this.flee(player);
				}
			}
			case PEEK -> {
				this.holdStill();
				this.faceTowards(player);
				if (seen) {
					this.watchedTicks++;
					// watchedTicks is not reset when unseen, so 50 watched ticks need not be
					// continuous.
					if (this.watchedTicks > 50) {
						// 35/65: it stares back, or gives up and goes.
						if (this.f_19796_.m_188503_(100) < 35) this.startStare(player);
						else this.m_146870_();
						return;
					}
				} else if (++this.unwatchedTicks > 20 * 12) {
					// Left unseen too long: gone.
					this.m_146870_();
					return;
				}

				if (dist < 9.0D) this.startStare(player);
			}
			case WATCH -> {
				this.holdStill();
				this.faceTowards(player);
				if (seen) {
					this.watchedTicks++;
					this.unwatchedTicks = Math.min(this.unwatchedTicks, 0);
					// 200 ticks seen, or 10 seconds, marks it to leave after 10 unseen ticks.
					if (this.watchedTicks > 20 * 10) this.leaveWhenUnseen = true;
				} else {
					// Unobserved: creep closer.
					this.unwatchedTicks++;
					if (this.leaveWhenUnseen && this.unwatchedTicks > 10) {
						this.m_146870_();
						return;
					}
					// This fires only when the count hits exactly 30, so one step is taken per
					// unseen stretch.
					if (this.unwatchedTicks == 30) this.stepCloser(level, player, dist);
				}

				if (dist < 10.0D) this.startStare(player);
				if (this.stateTicks > 20 * 120) this.vanish(level);
			}
			case PACE -> {
				// Every 5 ticks it aims for a point 24 blocks to the side and 6 ahead along the
				// player's yaw, at the player's height. paceSide scales the 24, so it should be
				// ±1.
				if (this.stateTicks % 5 == 0) {
					// Keep a constant bearing off your shoulder: you turn, it turns.
					net.minecraft.world.phys.Vec3 look = net.minecraft.world.phys.Vec3.m_82498_(0.0F, player.m_146908_());
					net.minecraft.world.phys.Vec3 side = new net.minecraft.world.phys.Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82490_(this.paceSide * 24.0D);
					net.minecraft.world.phys.Vec3 to = player.m_20182_().m_82549_(side).m_82549_(look.m_82490_(6.0D));
					this.m_21573_().m_26519_(to.f_82479_, player.m_20186_(), to.f_82481_, 2.3D);
				}
				if (this.stateTicks % 10 == 0) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(), SoundSource.HOSTILE, 0.8F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
				}
				// Once you stop sprinting, it stops pacing and stares.
				this.notSprinting = player.m_20142_() ? 0 : this.notSprinting + 1;
				if (this.notSprinting > 25) this.startStare(player);
				// 500 ticks, 25 seconds, or more than 60 blocks away, and it runs.
				if (this.stateTicks > 20 * 25 || dist > 60.0D) this.flee(player);
			}
			case CHASE -> {
				this.m_21573_().m_5624_(player, 1.95D);
				this.m_21563_().m_24960_(player, 60.0F, 60.0F);
				if (this.stateTicks % 9 == 0) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(), SoundSource.HOSTILE, 1.0F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
				}
				if (this.stateTicks % 50 == 0) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCREECH.get(), SoundSource.HOSTILE, 1.3F, 0.8F);
				}

				if (dist < 3.2D) {
					this.screechAndLunge(level, player);
				}

				// 800 ticks, 40 seconds, of chasing at most.
				if (this.stateTicks > 20 * 40) this.flee(player);
			}
			case CROSS -> {
				// Without a destination it goes at once; otherwise it gets at most 280 ticks.
				if (this.crossTo == null || this.stateTicks > 20 * 14) {
					this.vanish(level);
					return;
				}
				this.m_21573_().m_26519_(this.crossTo.f_82479_, this.crossTo.f_82480_, this.crossTo.f_82481_, 2.1D);
				if (this.stateTicks % 8 == 0) {
					level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCRAMBLE.get(), SoundSource.HOSTILE, 1.0F, 0.85F + this.f_19796_.m_188501_() * 0.2F);
				}
				// Arrived, or the path ran out: off it goes.
				if (this.stateTicks > 20 && (this.m_20182_().m_82557_(this.crossTo) < 4.0D || this.m_21573_().m_26571_())) {
					this.vanish(level);
					return;
				}
				if (dist < 10.0D) this.flee(player);
			}
			// Unknown state ids fall back to EAT.
			default -> this.setState(EAT);
		}
	}

	/** Sends the scare to the player if enabled, and records it. */
	private void jumpscare(ServerPlayer player) {
		if (com.dalmetia.tallowman.TallowConfig.JUMPSCARES.get()) {
			// The second value picks a random variant, 1 to 4.
			com.dalmetia.tallowman.network.TallowNetwork.send(player, new com.dalmetia.tallowman.network.ScarePacket(com.dalmetia.tallowman.network.ScarePacket.GOAT_JUMPSCARE,
					1 + this.f_19796_.m_188503_(4)));
		}
		// The advancement and haunt mark are recorded even when jumpscares are off.
		com.dalmetia.tallowman.haunt.TallowAdvancements.grant(player, "goat_jumpscare");
		com.dalmetia.tallowman.haunt.HauntManager.markMajor(player);
	}

	/** First time it notices its watcher: grant the sighting advancement. */
	private void noticed(Player player) {
		if (this.noticed) return;
		this.noticed = true;
		if (player instanceof net.minecraft.server.level.ServerPlayer sp) com.dalmetia.tallowman.haunt.TallowAdvancements.grant(sp, "saw_goatman");
	}

	private void holdStill() {
		this.m_21573_().m_26573_();
		this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
	}

	/** The carcass it sits at, if it is still there. */
	@Nullable
	private DeadPigEntity pig(ServerLevel level) {
		if (this.pigId < 0) return null;
		net.minecraft.world.entity.Entity e = level.m_6815_(this.pigId);
		// Only a live DeadPigEntity under that id counts; anything else makes SIT_EAT stare.
		return e instanceof DeadPigEntity p && p.m_6084_() ? p : null;
	}

	/**
	 * Starting far in the past lets the first noise through the 60-tick limit.
	 */
	private int lastHeard = -1000;
	/** Ticks until the delayed screech sound plays. */
	private int screechIn;

	/**
	 * Reacts to a noise made by its target. Eating, it turns to stare; watching or peeking,
	 * it faces you if you can see it, or creeps closer if you can't. Returns whether it
	 * reacted.
	 */
	public boolean heard(Player player, boolean loud) {
		// Only its own target's noises count, and none once removed.
		if (this.targetId == null || !this.targetId.equals(player.m_20148_()) || this.m_213877_()) return false;
		// At most one reaction every 60 ticks.
		if (this.f_19797_ - this.lastHeard < 60) return false;
		if (!(this.m_9236_() instanceof ServerLevel level)) return false;

		int state = this.getState();
		if (state == SIT_EAT) {
			this.startSitStare(player);
		} else if (state == EAT) {
			this.startStare(player);
		} else if (state == WATCH || state == PEEK) {
			if (this.watchedNow(player)) {
				// Seen: it just turns to face you.
				float bearing = (float)(Mth.m_14136_(player.m_20189_() - this.m_20189_(), player.m_20185_() - this.m_20185_()) * 57.2957763671875) - 90.0F;
				// Unlike faceTowards, this snaps to the bearing in one step.
				this.m_146922_(bearing);
				this.f_20883_ = this.m_146908_();
				this.f_20885_ = this.m_146908_();
			} else {
				// Unseen: it creeps closer.
				this.stepCloser(level, player, this.m_20270_(player));
			}
			if (loud) level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_144171_, SoundSource.HOSTILE, 0.8F, 0.5F);
		} else {
			return false;
		}
		this.lastHeard = this.f_19797_;
		return true;
	}

	private boolean watchedNow(Player player) {
		return TallowManEntity.isPointWatched(player, this.m_20182_().m_82520_(0.0D, 1.2D, 0.0D)) && player.m_142582_(this);
	}

	private void stepCloser(ServerLevel level, Player player, double dist) {
		// Step size is min(8, dist - 9), and steps of 1 or less are skipped, so it needs more than
		// 10 blocks. At 14 blocks it moves 5; at 30 it moves 8. It never steps into the last 9
		// blocks.
		double step = Math.min(8.0D, dist - 9.0D);
		if (step <= 1.0D) return;
		net.minecraft.world.phys.Vec3 toward = player.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
		net.minecraft.world.phys.Vec3 at = this.m_20182_().m_82549_(toward.m_82490_(step));
		// The landing is searched from its own height. If no footing is found, it stays put
		// without a cooldown.
		net.minecraft.world.phys.Vec3 floor = groundAt(level, at.f_82479_, this.m_20186_(), at.f_82481_);
		if (floor == null) return;
		this.m_7678_(floor.f_82479_, floor.f_82480_, floor.f_82481_, this.m_146908_(), 0.0F);
		this.faceTowards(player);
		// Holds off the next step for a while.
		this.unwatchedTicks = -40;
	}

	/** Looks up from the carcass at the player. */
	private void startSitStare(Player player) {
		this.noticed(player);
		if (player instanceof ServerPlayer sp) com.dalmetia.tallowman.haunt.TallowAdvancements.grant(sp, "head_turn");
		int stage = player instanceof ServerPlayer sp ? com.dalmetia.tallowman.haunt.HauntManager.goatStage(sp) : 2;
		// Stage 4 or more gives 65%, stage 3 gives 40%, and anything else gives 15%. A non-server
		// player counts as stage 2.
		int attackChance = stage >= 4 ? 65 : stage >= 3 ? 40 : 15;
		this.willAttack = this.f_19796_.m_188503_(100) < attackChance;
		// 60 to 119 ticks.
		this.stareLength = 60 + this.f_19796_.m_188503_(60);
		this.setState(SIT_STARE);
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), net.minecraft.sounds.SoundEvents.f_144171_, SoundSource.HOSTILE, 0.5F, 0.45F);
	}

	private void faceTowards(Player player) {
		float bearing = (float)(Mth.m_14136_(player.m_20189_() - this.m_20189_(), player.m_20185_() - this.m_20185_()) * 57.2957763671875) - 90.0F;
		this.m_146922_(Mth.m_14148_(this.m_146908_(), bearing, 6.0F));
		this.f_20883_ = this.m_146908_();
	}

	private void startStare(Player player) {
		this.noticed(player);
		int stage = player instanceof ServerPlayer sp ? com.dalmetia.tallowman.haunt.HauntManager.goatStage(sp) : 2;
		// Stage 4 or more gives 70%, stage 3 gives 45%, and below that 15%. Darkness adds 15, so
		// the most is 85%.
		int attackChance = stage >= 4 ? 70 : stage >= 3 ? 45 : 15;
		// Darkness makes it bolder.
		if (this.m_9236_().m_46803_(player.m_20183_()) < 5) attackChance += 15;
		this.willAttack = this.f_19796_.m_188503_(100) < attackChance;
		// 40 to 99 ticks.
		this.stareLength = 40 + this.f_19796_.m_188503_(60);
		this.setState(STARE);
	}

	private void screechAndLunge(ServerLevel level, Player player) {
		this.triggerAnim("main", "screech");
		// The screech sound follows the animation after a short delay.
		this.screechIn = 10;
		this.setState(LUNGE);
	}

	private void flee(Player player) {
		this.setState(FLEE);
		net.minecraft.world.phys.Vec3 away = DefaultRandomPos.m_148407_(this, 24, 7, player.m_20182_());
		if (away != null) this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, 1.6D);
	}

	private void steal(ServerPlayer player) {
		// At most one theft per Gaunt.
		if (this.hasStolen) return;

		net.minecraft.world.entity.player.Inventory inv = player.m_150109_();
		for (int i = 0; i < inv.m_6643_(); i++) {
			net.minecraft.world.item.ItemStack stack = inv.m_8020_(i);
			if (stack.m_41619_() || !stack.m_41614_()) continue;

			// The name is read before shrinking, since a stack shrunk to nothing no longer reports
			// its item.
			String name = stack.m_41786_().getString();
			// Takes 1 to 3, never more than the stack holds. Only the first qualifying slot, in
			// inventory order, is touched.
			stack.m_41774_(Math.min(stack.m_41613_(), 1 + this.f_19796_.m_188503_(3)));
			this.hasStolen = true;

			player.m_213846_(Component.m_237113_("it took your " + name.toLowerCase())
					.m_130944_(net.minecraft.ChatFormatting.DARK_GRAY, net.minecraft.ChatFormatting.ITALIC));
			return;
		}
	}

	private void vanish(ServerLevel level) {
		// A pending screech still plays, then it goes in a puff of particles.
		if (this.screechIn > 0) {
			this.screechIn = 0;
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCREECH.get(), SoundSource.HOSTILE, 1.6F, 0.95F);
		}
		level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.8D, this.m_20189_(), 10, 0.3D, 0.5D, 0.3D, 0.01D);
		this.m_146870_();
	}

	/** Dazzled by the player: flinches, screeches, and flees unless mid-lunge. */
	public void flashed(Player by) {
		// 70 ticks of flinch.
		this.f_19804_.m_135381_(DATA_FLASHED, 70);
		this.triggerAnim("main", "flinch");
		this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.GAUNT_SCREECH.get(), SoundSource.HOSTILE, 0.9F, 1.35F);
		// Mid-lunge it keeps attacking.
		if (this.getState() != LUNGE) this.flee(by);
	}

	public boolean m_6459_(ServerPlayer player) {
		// Anyone passes when personal haunting is off or before a target is set; otherwise only
		// the target.
		return com.dalmetia.tallowman.TallowConfig.PERSONAL_HAUNTING.get() == false || this.targetId == null || player.m_20148_().equals(this.targetId);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Sources rejected by the override below never reach the hurt handling.
		if (this.m_6673_(source)) return false;

		boolean hurt = super.m_6469_(source, amount);

		// Reacts only on the server, only if it survived the hit, and not mid-lunge.
		if (hurt && !this.m_9236_().f_46443_ && this.m_6084_() && this.getState() != LUNGE) {
			// Hit: it is dazed, then either lunges back at the attacker or flees.
			this.f_19804_.m_135381_(DATA_FLASHED, 30);
			net.minecraft.world.entity.player.Player p = source.m_7639_() instanceof net.minecraft.world.entity.player.Player pl ? pl : null;
			if (p != null) {
				// One in three hits makes it lunge back, but never while fleeing.
				if (this.f_19796_.m_188503_(3) == 0 && this.getState() != FLEE) this.screechAndLunge((ServerLevel) this.m_9236_(), p);
				else this.flee(p);
			}
		}

		return hurt;
	}

	@Override
	public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		if (source.m_7639_() instanceof ServerPlayer sp) com.dalmetia.tallowman.haunt.TallowAdvancements.grant(sp, "killed_goatman");
	}

	@Override
	public boolean m_5825_() {
		return false;
	}

	@Override
	public boolean m_142535_(float distance, float amount, DamageSource source) {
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

	/** Not pushable while eating or sitting. */
	@Override
	public boolean m_6094_() {
		int s = this.getState();
		return s != EAT && s != SIT_EAT && s != SIT_STARE;
	}

	@Override
	protected void m_7355_(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
	}

	@Nullable
	@Override
	protected net.minecraft.sounds.SoundEvent m_7515_() {
		return null;
	}

	@Nullable
	@Override
	protected net.minecraft.sounds.SoundEvent m_7975_(DamageSource source) {
		return ModSounds.GAUNT_SCREECH.get();
	}

	@Override
	protected float m_6121_() {
		return 0.8F;
	}

	@Override
	public float m_6100_() {
		return 1.3F;
	}

	@Nullable
	@Override
	protected net.minecraft.sounds.SoundEvent m_5592_() {
		return ModSounds.GAUNT_SCREECH.get();
	}

	@Override
	public boolean m_6673_(DamageSource source) {
		return source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268581_) || super.m_6673_(source);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// The main controller blends over 4 ticks. The scare controller uses 0 and stops unless
		// triggered.
		controllers.add(new AnimationController<>(this, "main", 4, this::predicate)
				.triggerableAnim("screech", SCREECH)
				.triggerableAnim("lunge", LUNGE_ANIM)
				.triggerableAnim("flinch", FLINCH)
				.triggerableAnim("gjs_lunge", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_lunge"))
				.triggerableAnim("gjs_turn", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_turn"))
				.triggerableAnim("gjs_rise", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_rise"))
				.triggerableAnim("gjs_shake", RawAnimation.begin().thenPlayAndHold("animation.gaunt.gjs_shake")));
		// The scare shots (snap_1/2/3) live on their own controller, which plays nothing
		// unless one is triggered.
		controllers.add(new AnimationController<>(this, "scare", 0, state -> PlayState.STOP)
				.triggerableAnim("snap_1", RawAnimation.begin().thenPlayAndHold("animation.gaunt.snap_1"))
				.triggerableAnim("snap_2", RawAnimation.begin().thenPlayAndHold("animation.gaunt.snap_2"))
				.triggerableAnim("snap_3", RawAnimation.begin().thenPlayAndHold("animation.gaunt.snap_3")));
	}

	/**
	 * Moving states switch between their motion loop and a still pose using isMoving.
	 */
	private PlayState predicate(AnimationState<GauntEntity> state) {
		return switch (this.getState()) {
			case EAT -> state.setAndContinue(EAT_ANIM);
			case STARE -> state.setAndContinue(STARE_ANIM);
			case FLEE -> state.setAndContinue(RUN);
			case STALK -> state.setAndContinue(state.isMoving() ? CRAWL : STARE_ANIM);
			case LUNGE -> state.setAndContinue(CRAWL);
			case SIT_EAT -> state.setAndContinue(SIT_EAT_ANIM);
			case SIT_STARE -> state.setAndContinue(SIT_STARE_ANIM);
			case PEEK -> state.setAndContinue(PEEK_ANIM);
			case WATCH -> state.setAndContinue(STARE_ANIM);
			case PACE -> state.setAndContinue(state.isMoving() ? RUN : STARE_ANIM);
			case CHASE -> state.setAndContinue(state.isMoving() ? RUN : STARE_ANIM);
			case CROSS -> state.setAndContinue(state.isMoving() ? GALLOP : STARE_ANIM);
			default -> state.setAndContinue(state.isMoving() ? WALK : IDLE);
		};
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
