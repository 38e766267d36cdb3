// Stand-in for Minecraft 1.20.1: IntegerProperty.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends net.minecraft.world.level.block.state.properties.Property<Integer> {
    protected IntegerProperty(String name, int min, int max) {
        // No check on the bounds here, so max below min gives an empty list; Minecraft throws when
        // min is negative or max is not above min.
        super(name, IntStream.rangeClosed(min, max).boxed().toList());
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }
}
