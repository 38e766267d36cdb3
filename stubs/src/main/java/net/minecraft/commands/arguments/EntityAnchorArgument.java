// Stand-in for Minecraft 1.20.1: EntityAnchorArgument.
package net.minecraft.commands.arguments;

public class EntityAnchorArgument {
}
