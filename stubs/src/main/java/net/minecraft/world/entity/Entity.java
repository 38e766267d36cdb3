// Stand-in for Minecraft 1.20.1: Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import host.Out;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Something in a level: position, rotation, motion, id, UUID, tick count, removal and its data. */
public abstract class Entity {
    private static final AtomicInteger COUNTER = new AtomicInteger();
    static final double DEG = Math.PI / 180.0;

    private final EntityType<?> type;
    private final int id = COUNTER.incrementAndGet();
    private Level level;
    protected UUID uuid;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private final EntityDimensions dimensions;
    private boolean removed;
    private boolean onGround;
    boolean noGravity;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private float maxUpStep = 0.6F;
    private Component customName;
    private CompoundTag persistentData;

    protected final RandomSource f_19796_;                              // random, drawn from the level's
    public int f_19797_;                                                // tickCount
    protected final SynchedEntityData f_19804_;                         // entityData
    public boolean f_19794_;                                            // noPhysics
    public boolean f_19812_;                                            // hasImpulse
    public boolean f_19864_;                                            // hurtMarked
    public float f_19859_;                                              // yRotO
    public float f_19860_;                                              // xRotO
    /** Mojang-named copy of f_19859_ (CameraClient writes it); see syncNames(). */
    public float yRotO;
    private float yRotOSeen;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // Each entity's random is seeded from the level's random here, so a seeded level repeats
        // them; the game gives each entity an unseeded RandomSource.create().
        this.f_19796_ = RandomSource.create(level.f_46441_.m_188505_());
        // Both UUID halves are raw random longs here; the game's Mth.createInsecureUUID also sets
        // the version-4 and variant bits.
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.dimensions = type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected abstract void m_8097_();                // defineSynchedData

    protected abstract void m_7378_(CompoundTag tag); // readAdditionalSaveData

    protected abstract void m_7380_(CompoundTag tag); // addAdditionalSaveData

    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }

    /**
     * Carries writes to the Mojang-named rotation copies over to the SRG fields, then mirrors the SRG
     * fields back. Runs at the start of each tick; a renderer may call it before drawing.
     */
    public void syncNames() {
        if (yRotO != yRotOSeen) {
            f_19859_ = yRotO;
        }
        yRotO = yRotOSeen = f_19859_;
    }

    /** "type #id", or a player's name; used in console lines. */
    public String describe() {
        return type + " #" + id;
    }

    // --- identity and level ---

    public EntityType<?> getType() {
        return type;
    }

    public Level m_9236_() {
        return level;
    }

    public Level level() {
        return m_9236_();
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public int m_19879_() {
        return id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public RandomSource m_217043_() {
        return f_19796_;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public DamageSources m_269291_() {
        return level.damageSources();
    }

    /** The custom name, else the type's translated name. */
    public Component getDisplayName() {
        // Returns the bare name here; the game's getDisplayName also applies team formatting, a
        // hover event and the UUID as insertion text.
        return customName != null ? customName : type.m_20676_();
    }

    // --- position and size ---

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double getX() {
        return m_20185_();
    }

    public double getY() {
        return m_20186_();
    }

    public double getZ() {
        return m_20189_();
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 position() {
        return m_20182_();
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public int m_146904_() {
        return (int) Math.floor(y);
    }

    protected float eyeHeight() {
        return dimensions.height * 0.85F;
    }

    public double m_20188_() {
        return y + eyeHeight();
    }

    public Vec3 m_146892_() {
        return new Vec3(x, m_20188_(), z);
    }

    public Vec3 getEyePosition() {
        return m_146892_();
    }

    public float getBbHeight() {
        return dimensions.height;
    }

    public Pose m_20089_() {
        // Always STANDING in this stub; the game reads the pose from the synched entity data, so
        // crouching or sleeping never shows here.
        return Pose.STANDING;
    }

    public EntityDimensions m_6972_(Pose pose) {
        return dimensions;
    }

    public AABB m_20191_() {
        return dimensions.m_20393_(m_20182_());
    }

    public AABB getBoundingBox() {
        return m_20191_();
    }

    public AABB m_6921_() {
        return m_20191_();
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return m_20280_(other);
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(m_20280_(other));
    }

    // --- rotation ---

    public float m_146908_() {
        return yRot;
    }

    public float getYRot() {
        return m_146908_();
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void setYRot(float yRot) {
        m_146922_(yRot);
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    /** Sets the head yaw; only living entities have a head. */
    public void m_5616_(float yHeadRot) {
    }

    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored and the current angles are used; the game interpolates between
        // the previous and current rotation.
        double pitch = xRot * DEG;
        double yaw = -yRot * DEG;
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }

    public Vec3 getViewVector(float partialTick) {
        return m_20252_(partialTick);
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        // Unlike the game's lookAt, neither angle goes through Mth.wrapDegrees, so yRot lands in
        // (-270, 90], because atan2 gives (-180, 180] before the 90 is taken off.
        m_146926_((float) (-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) / DEG));
        m_146922_((float) (Math.atan2(dz, dx) / DEG) - 90.0F);
        m_5616_(yRot);
        f_19860_ = xRot;
        f_19859_ = yRot;
    }

    // --- motion ---

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    /** How high a ledge the entity walks up without jumping. */
    public float maxUpStep() {
        return maxUpStep;
    }

    /**
     * Moves by {@code delta}. Falling lands on top of the first block with a collision shape;
     * sideways collisions are not modelled yet. noPhysics entities pass through everything.
     */
    public void m_6478_(MoverType type, Vec3 delta) {
        // The MoverType is ignored here, unlike the game, where piston moves are limited
        // separately.
        double ny = y + delta.f_82480_;
        double nx = x + delta.f_82479_;
        double nz = z + delta.f_82481_;
        onGround = false;
        if (!f_19794_ && delta.f_82480_ <= 0) {
            // the highest block whose top lies between the old and the new feet height
            for (int c = (int) Math.ceil(y) - 1; c >= (int) Math.floor(ny); c--) {
                BlockPos floor = BlockPos.m_274561_(nx, c, nz);
                if (c + 1 <= y + 1.0E-7 && !level.m_8055_(floor).m_60812_(level, floor).m_83281_()) {
                    ny = c + 1;
                    onGround = true;
                    deltaMovement = new Vec3(deltaMovement.f_82479_, 0, deltaMovement.f_82481_);
                    break;
                }
            }
        }
        m_6034_(nx, ny, nz);
    }

    // --- state ---

    public boolean m_213877_() {
        return removed;
    }

    /** Discards the entity: it leaves its level's list. */
    public void m_146870_() {
        if (removed) {
            return;
        }
        removed = true;
        if (level.entityList().remove(this)) {
            Out.println("[gone] " + type + " #" + id);
        }
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_20069_() {
        // Any non-empty fluid counts, lava included; the game's isInWater is true only for water,
        // from a flag updated each tick.
        return !level.m_6425_(m_20183_()).m_76178_();
    }

    /** In water, or out in the rain (at the feet or the head). */
    public boolean m_20071_() {
        return m_20069_() || level.m_46758_(m_20183_())
                || level.m_46758_(BlockPos.m_274561_(x, y + dimensions.height, z));
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        customName = name;
    }

    // --- hooks the mod overrides ---

    public boolean m_6673_(DamageSource source) {
        // Only removal protects here; the game's isInvulnerableTo also checks the invulnerable
        // flag, fire damage on fire-immune entities and fall damage on fall-immune types.
        return removed;
    }

    /** A plain entity only notes the hit; living entities take damage. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6673_(source)) {
            f_19864_ = true;
        }
        return false;
    }

    public boolean m_5825_() {
        return type.fireImmune();
    }

    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_142391_() {
        return true;
    }

    public boolean m_6072_() {
        return true;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_6459_(ServerPlayer player) {
        return true;
    }

    /** Right-click by a player; nothing happens for a plain entity. */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    protected void m_7355_(BlockPos pos, BlockState state) {
        SoundType sound = state.m_60827_();
        playSoundHere(sound.m_56776_(), sound.m_56773_() * 0.15F, sound.m_56774_());
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    protected void playSoundHere(SoundEvent sound, float volume, float pitch) {
        if (sound != null) {
            level.m_6263_(null, x, y, z, sound, getSoundSource(), volume, pitch);
        }
    }

    public void m_213846_(Component message) {
    }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32010_(10);
        level.m_7967_(item);
        return item;
    }

    public void m_8119_() {
        syncNames();
        f_19859_ = yRot;
        f_19860_ = xRot;
        f_19797_++;
        if (!level.f_46443_ && !removed) {
            insideBlocks();
        }
    }

    /** Tells each block the entity's box overlaps that it is inside (fire burns, and so on). */
    protected void insideBlocks() {
        AABB box = m_20191_();
        for (int bx = (int) Math.floor(box.f_82288_ + 1.0E-7); bx <= (int) Math.floor(box.f_82291_ - 1.0E-7); bx++) {
            for (int by = (int) Math.floor(box.f_82289_ + 1.0E-7); by <= (int) Math.floor(box.f_82292_ - 1.0E-7); by++) {
                for (int bz = (int) Math.floor(box.f_82290_ + 1.0E-7); bz <= (int) Math.floor(box.f_82293_ - 1.0E-7); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60795_()) {
                        state.m_60734_().m_7892_(state, level, pos, this);
                    }
                }
            }
        }
    }
}
