// Stand-in for Minecraft 1.20.1: EnumProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;

public class EnumProperty<T extends Enum<T>> extends net.minecraft.world.level.block.state.properties.Property<T> {
    protected EnumProperty(String name, List<T> values) {
        super(name, values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) {
        return new EnumProperty<>(name, List.of(type.getEnumConstants()));
    }

    @Override
    public String valueName(T value) {
        // Minecraft uses the enum's serialized name instead.
        return value.name().toLowerCase(Locale.ROOT);
    }
}
