// Stand-in for Minecraft 1.20.1: LivingEntity.
package net.minecraft.world.entity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import host.Out;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

/** An entity with health, attributes, effects, a body and a head. */
public abstract class LivingEntity extends Entity {
    private final AttributeSupplier attributes;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private BlockPos sleepingPos;

    public float f_20883_; // yBodyRot
    public float f_20884_; // yBodyRotO
    public float f_20885_; // yHeadRot
    public float f_20886_; // yHeadRotO
    public int f_20916_;   // hurtTime
    public int f_20919_;   // deathTime
    /** Mojang-named copies of f_20883_..f_20886_ (CameraClient writes them); see syncNames(). */
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    private final float[] namesSeen = new float[4];

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = AttributeSupplier.of(type);
        this.health = (float) m_21133_(Attributes.f_22276_);
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Health, effects and attributes are neither written here nor read in m_7378_, unlike
     * Minecraft, which saves them as Health, ActiveEffects and Attributes.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public void syncNames() {
        super.syncNames();
        float[] srg = {f_20883_, f_20884_, f_20885_, f_20886_};
        float[] moj = {yBodyRot, yBodyRotO, yHeadRot, yHeadRotO};
        for (int i = 0; i < 4; i++) {
            if (moj[i] != namesSeen[i]) {
                srg[i] = moj[i];
            }
            namesSeen[i] = srg[i];
        }
        f_20883_ = yBodyRot = srg[0];
        f_20884_ = yBodyRotO = srg[1];
        f_20885_ = yHeadRot = srg[2];
        f_20886_ = yHeadRotO = srg[3];
    }

    @Override
    public void m_5616_(float yHeadRot) {
        f_20885_ = yHeadRot;
    }

    // --- health ---

    /** The attribute's value; speed and slowness change the movement speed by 20% and -15% per level. */
    public double m_21133_(Attribute attribute) {
        double value = attributes.value(attribute);
        if (attribute == Attributes.f_22279_) {
            MobEffectInstance speed = effects.get(net.minecraft.world.effect.MobEffects.f_19596_);
            MobEffectInstance slow = effects.get(net.minecraft.world.effect.MobEffects.f_19597_);
            // Speed and slowness add here (1 + 0.2 - 0.15 = 1.05 at level one of each), while in
            // Minecraft they multiply (1.2 x 0.85 = 1.02).
            double factor = 1.0 + (speed != null ? 0.2 * (speed.getAmplifier() + 1) : 0.0)
                    - (slow != null ? 0.15 * (slow.getAmplifier() + 1) : 0.0);
            value *= Math.max(0.0, factor);
        }
        return value;
    }

    public float m_21223_() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, (float) m_21133_(Attributes.f_22276_)));
    }

    public void m_5634_(float amount) {
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && !m_21224_();
    }

    @Override
    public boolean m_6087_() {
        return !m_213877_();
    }

    @Override
    public boolean m_6094_() {
        return m_6084_() && !m_5833_();
    }

    /** Ticks left of the invulnerability after a hit (20 at the hit), and that hit's amount. */
    private int invulnerableTime;
    private float lastHurt;

    /** Takes the damage unless invulnerable or the attack event is canceled; dies at zero health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this))) {
            return false;
        }
        // for 10 ticks after a hit, only the part of a harder hit beyond the last one lands
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            float beyond = amount - lastHurt;
            lastHurt = amount;
            amount = beyond;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
        }
        // armor takes its share: armor/25 of the hit, less against hard hits, at most 80%
        float armor = (float) m_21133_(Attributes.f_22284_);
        if (armor > 0.0F) {
            amount *= 1.0F - Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / 2.0F)) / 25.0F;
        }
        f_20916_ = 10;
        f_19864_ = true;
        setHealth(health - amount);
        Out.println("[damage] " + describe() + " " + amount + " " + source.msgId());
        if (m_21224_()) {
            playSoundHere(m_5592_(), m_6121_(), m_6100_());
            // m_6667_ does nothing in this stub, unlike Minecraft, where dying drops loot and
            // posts the death event.
            m_6667_(source);
        } else {
            playSoundHere(m_7975_(source), m_6121_(), m_6100_());
        }
        return true;
    }

    /** Death itself; the body stays for 20 ticks (deathTime) and is then removed. */
    public void m_6667_(DamageSource source) {
    }

    // --- effects ---

    /** Adds the effect unless a stronger or longer one of the same kind is active. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    /** hasEffect */
    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    // --- senses and state ---

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) {
            return false;
        }
        Vec3 from = m_146892_();
        Vec3 to = other.m_146892_();
        if (to.m_82557_(from) > 128.0 * 128.0) {
            return false;
        }
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    public boolean m_6162_() {
        return false;
    }

    public boolean m_5803_() {
        return sleepingPos != null;
    }

    public void startSleeping(BlockPos bed) {
        sleepingPos = bed;
    }

    public void stopSleeping() {
        sleepingPos = null;
    }

    /** True for creatures that water hurts; the stand-in leaves the reaction to the entity. */
    public boolean m_6126_() {
        return false;
    }

    // --- sounds ---

    protected SoundEvent m_7975_(DamageSource source) {
        return null;
    }

    protected SoundEvent m_5592_() {
        return null;
    }

    protected float m_6121_() {
        return 1.0F;
    }

    public float m_6100_() {
        return (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F + (m_6162_() ? 1.5F : 1.0F);
    }

    // --- ticking ---

    @Override
    public void m_8119_() {
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tickDown()) {
                it.remove();
            }
        }
        m_8107_();
        if (m_21224_() && ++f_20919_ >= 20 && !(this instanceof Player)) {
            m_146870_();
        }
    }

    /** Falls under gravity, moves by its motion and slows down. */
    public void m_8107_() {
        if (!noGravity && !f_19794_) {
            m_20256_(m_20184_().m_82520_(0.0, -0.08, 0.0));
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_20256_(m_20184_().m_82542_(0.91, 0.98, 0.91));
    }
}
