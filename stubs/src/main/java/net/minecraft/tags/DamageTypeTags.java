// Stand-in for Minecraft 1.20.1: DamageTypeTags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268581_ = tag("is_fall");
    public static final TagKey<DamageType> f_268738_ = tag("bypasses_invulnerability");
    public static final TagKey<DamageType> f_268745_ = tag("is_fire");

    private static TagKey<DamageType> tag(String path) {
        return TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
