// Stand-in for Minecraft 1.20.1: DamageSources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Makes the damage sources of the built-in damage types, held in the level's damage type registry
 * (registered there with their tags on first use, as the game's built-in data does).
 */
public class DamageSources {
    private final Holder<DamageType> mobAttack;
    private final Holder<DamageType> playerAttack;
    private final Holder<DamageType> indirectMagic;
    private final Holder<DamageType> inFire;
    private final Holder<DamageType> generic;

    public DamageSources(RegistryAccess registries) {
        Registry<DamageType> registry = registries.m_175515_(Registries.f_268580_);
        mobAttack = builtin(registry, "mob_attack", "mob");
        playerAttack = builtin(registry, "player_attack", "player");
        indirectMagic = builtin(registry, "indirect_magic", "indirectMagic");
        inFire = builtin(registry, "in_fire", "inFire", DamageTypeTags.f_268745_);
        generic = builtin(registry, "generic", "generic");
    }

    @SafeVarargs
    private static Holder<DamageType> builtin(Registry<DamageType> registry, String path, String msgId,
                                              TagKey<DamageType>... tags) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
        Holder<DamageType> holder = registry.m_246971_(key);
        if (holder.m_203334_() == null) {
            registry.register(key, new DamageType(msgId));
            for (TagKey<DamageType> tag : tags) {
                registry.addToTag(tag, key);
            }
        }
        return holder;
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return new DamageSource(mobAttack, mob);
    }

    /** A player's melee hit. */
    public DamageSource playerAttack(Player player) {
        return new DamageSource(playerAttack, player);
    }

    /** Magic from a thrown thing (a splash potion), caused by its thrower. */
    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return new DamageSource(indirectMagic, direct, causing);
    }

    /** Standing in fire. */
    public DamageSource inFire() {
        return new DamageSource(inFire, null);
    }

    public DamageSource generic() {
        return new DamageSource(generic, null);
    }
}
