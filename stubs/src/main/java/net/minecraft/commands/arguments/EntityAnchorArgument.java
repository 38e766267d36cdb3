// Stand-in for Minecraft 1.20.1: EntityAnchorArgument.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
    /** Which point of an entity looks: its feet or its eyes. */
    public enum Anchor {
        FEET,
        EYES
    }
}
