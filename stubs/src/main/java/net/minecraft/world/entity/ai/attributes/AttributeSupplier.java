// Stand-in for Minecraft 1.20.1: AttributeSupplier.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;

/** The base attribute values of an entity type; types without one use each attribute's default. */
public class AttributeSupplier {
    private static final Map<EntityType<?>, AttributeSupplier> BY_TYPE = new HashMap<>();
    private static final AttributeSupplier DEFAULTS = new AttributeSupplier(Map.of());

    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) {
        this.values = values;
    }

    /** Registers the supplier of a type (EntityAttributeCreationEvent does). */
    public static void register(EntityType<?> type, AttributeSupplier supplier) {
        BY_TYPE.put(type, supplier);
    }

    public static AttributeSupplier of(EntityType<?> type) {
        return BY_TYPE.getOrDefault(type, DEFAULTS);
    }

    /**
     * An attribute missing from the map gives its default here, unlike Minecraft, which throws.
     */
    public double value(Attribute attribute) {
        return values.getOrDefault(attribute, attribute.defaultValue());
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(new LinkedHashMap<>(values));
        }
    }
}
