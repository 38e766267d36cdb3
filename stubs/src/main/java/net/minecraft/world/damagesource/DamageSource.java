// Stand-in for Minecraft 1.20.1: DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** One hit: its damage type, the entity that dealt it directly and the one that caused it. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    /** The entity responsible for the damage. */
    public Entity m_7639_() {
        return causing;
    }

    /** The entity that dealt it directly (a thrown potion, or the attacker itself). */
    public Entity m_7640_() {
        return direct;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203656_(tag);
    }

    public String msgId() {
        return type.m_203334_().msgId();
    }

    /**
     * The death message, "death.attack.<msgId>" translated with the victim's name and, when an entity
     * caused it, that entity's name.
     */
    public Component m_6157_(LivingEntity killed) {
        String key = "death.attack." + msgId();
        // Unlike the game: no ".item" or ".player" variants, and no fallback to the direct entity.
        return causing == null || causing == killed
                ? Component.m_237110_(key, killed.getDisplayName())
                : Component.m_237110_(key, killed.getDisplayName(), causing.getDisplayName());
    }
}
