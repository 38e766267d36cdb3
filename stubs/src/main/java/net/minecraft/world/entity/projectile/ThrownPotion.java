// Stand-in for Minecraft 1.20.1: ThrownPotion.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown splash or lingering potion, carrying the potion item. It flies (gravity 0.05, drag 0.99) until
 * it meets a block or an entity other than its thrower, then splashes: a water potion hurts every living
 * entity sensitive to water within 4 blocks by 1 (indirect magic, caused by the thrower).
 */
public class ThrownPotion extends Entity {
    public static final EntityType<ThrownPotion> TYPE = new EntityType<>("minecraft:potion", ThrownPotion::new,
            MobCategory.MISC, new EntityDimensions(0.25F, 0.25F), false);

    private ItemStack item = ItemStack.f_41583_;
    private Entity owner;

    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) {
        super(type, level);
    }

    public ThrownPotion(Level level, LivingEntity owner) {
        this(TYPE, level);
        this.owner = owner;
        m_6034_(owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
    }

    public ItemStack m_7846_() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    /** shootFromRotation: off at the shooter's pitch (plus the offset) and yaw, at the velocity, with its motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float pitchOffset, float velocity, float inaccuracy) {
        double rad = Math.PI / 180.0;
        double x = -Math.sin(yRot * rad) * Math.cos(xRot * rad);
        double y = -Math.sin((xRot + pitchOffset) * rad);
        double z = Math.cos(yRot * rad) * Math.cos(xRot * rad);
        // The inaccuracy argument is ignored; the game adds random spread scaled by it.
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82490_(velocity);
        Vec3 motion = shooter.m_20184_();
        m_20256_(dir.m_82520_(motion.f_82479_, shooter.m_20096_() ? 0.0 : motion.f_82480_, motion.f_82481_));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || m_213877_()) {
            return;
        }
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        BlockHitResult block = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (block.m_6662_() != HitResult.Type.MISS) {
            to = block.m_82450_();
        }
        Entity hit = null;
        double best = Double.MAX_VALUE;
        for (Entity e : m_9236_().getEntities(this, m_20191_().m_82363_(to.f_82479_ - from.f_82479_,
                to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_).m_82400_(1.0), e -> e.m_6087_())) {
            if (e == owner && f_19797_ < 5) {
                continue;
            }
            var at = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && at.get().m_82557_(from) < best) {
                best = at.get().m_82557_(from);
                hit = e;
            }
        }
        if (hit != null || block.m_6662_() != HitResult.Type.MISS) {
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            splash();
            return;
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
        // There is no water drag; the game slows it by 0.8 instead of 0.99 in water.
        m_20256_(m_20184_().m_82490_(0.99).m_82520_(0.0, -0.05, 0.0));
    }

    private void splash() {
        // Only water potions act; the game also applies other potions' effects nearby, leaves a
        // cloud for lingering ones, and water puts out fires.
        if (PotionUtils.m_43579_(item) == Potions.f_43599_) {
            AABB area = m_20191_().m_82377_(4.0, 2.0, 4.0);
            for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, area, e -> e.m_6126_())) {
                if (m_20280_(e) < 16.0) {
                    e.m_6469_(m_269291_().indirectMagic(this, owner), 1.0F);
                }
            }
        }
        m_146870_();
    }

    @Override
    protected void m_8097_() {
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    /**
     * Nothing is saved, unlike the game, which stores the potion item.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
    }
}
