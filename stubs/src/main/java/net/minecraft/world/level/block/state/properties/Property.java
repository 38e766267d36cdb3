// Stand-in for Minecraft 1.20.1: Property.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

/** A block state property: a name and its allowed values, in order. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected Property(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String name() {
        return name;
    }

    public List<T> values() {
        return values;
    }

    /** The value's name as written in `block[name=value]`. */
    public String valueName(T value) {
        return value.toString();
    }

    public Optional<T> parse(String text) {
        return values.stream().filter(v -> valueName(v).equals(text)).findFirst();
    }

    @Override
    public String toString() {
        return name + values;
    }
}
