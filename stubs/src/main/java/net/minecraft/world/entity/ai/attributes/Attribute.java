// Stand-in for Minecraft 1.20.1: Attribute.
package net.minecraft.world.entity.ai.attributes;

/** A named number an entity has, such as max health, with its default value. */
public class Attribute {
    private final String id;
    private final double defaultValue;

    public Attribute(String id, double defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public double defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
