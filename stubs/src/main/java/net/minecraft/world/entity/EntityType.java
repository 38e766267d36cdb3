// Stand-in for Minecraft 1.20.1: EntityType.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** A kind of entity: its id, factory, category and size. */
public class EntityType<T extends Entity> {
    private final String id;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;

    public EntityType(String id, EntityFactory<T> factory, MobCategory category,
                      EntityDimensions dimensions, boolean fireImmune) {
        this.id = id;
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
    }

    /** A new entity of this type in {@code level}, not yet added to it; null for types that are not made so. */
    public T m_20615_(Level level) {
        return factory.m_20721_(this, level);
    }

    public T create(Level level) {
        return m_20615_(level);
    }

    public EntityDimensions m_20680_() {
        return dimensions;
    }

    /** The translated name, "entity.<namespace>.<path>". */
    public Component m_20676_() {
        return Component.m_237115_("entity." + id.replace(':', '.'));
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    @Override
    public String toString() {
        return id;
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = new EntityDimensions(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            dimensions = new EntityDimensions(width, height);
            return this;
        }

        public Builder<T> m_20719_() {
            fireImmune = true;
            return this;
        }

        /** Range in chunks within which clients are sent the entity. */
        public Builder<T> m_20702_(int chunks) {
            // The range is dropped here; the game stores it as the tracking range.
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(id, factory, category, dimensions, fireImmune);
        }
    }
}
