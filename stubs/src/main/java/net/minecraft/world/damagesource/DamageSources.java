// Stand-in for Minecraft 1.20.1: DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;

/** Makes the damage sources of the built-in damage types. */
public class DamageSources {
    private final Holder<DamageType> mobAttack = Holder.m_205709_(new DamageType("mob"));

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(mobAttack, mob);
    }
}
