// Stand-in for Minecraft 1.20.1: DamageSource.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** One hit: its damage type, and the entity that caused it. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity entity;

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    /** The entity responsible for the damage. */
    public Entity m_7639_() {
        return entity;
    }

    /** The entity that dealt it directly (the same one: no projectiles carry a source here). */
    public Entity m_7640_() {
        return entity;
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203656_(tag);
    }

    public String msgId() {
        return type.m_203334_().msgId();
    }
}
