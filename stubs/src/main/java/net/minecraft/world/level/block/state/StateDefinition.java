// Stand-in for Minecraft 1.20.1: StateDefinition.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/** Every state of an owner (a block): one per combination of its properties' values. */
public class StateDefinition<O, S> {
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties,
                            BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> m : combos) {
                for (Comparable<?> v : p.values()) {
                    Map<Property<?>, Comparable<?>> n = new LinkedHashMap<>(m);
                    n.put(p, v);
                    next.add(n);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> m : combos) {
            Map<Property<?>, Comparable<?>> values = java.util.Collections.unmodifiableMap(m);
            states.put(values, factory.apply(owner, values));
        }
    }

    /** The first state: each property at its first value. */
    public S m_61090_() {
        return states.values().iterator().next();
    }

    public Property<?> property(String name) {
        for (Property<?> p : properties) {
            if (p.name().equals(name)) return p;
        }
        return null;
    }

    /** The state with exactly these values, or null. */
    public S state(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... props) {
            for (Property<?> p : props) {
                // Only a repeated name is rejected here; Minecraft's builder also throws for a
                // property with fewer than two values, or for a property or value name outside its
                // allowed characters.
                if (properties.stream().anyMatch(q -> q.name().equals(p.name()))) {
                    throw new IllegalArgumentException("Duplicate property " + p.name());
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
