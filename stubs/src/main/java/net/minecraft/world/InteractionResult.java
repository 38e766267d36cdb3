// Stand-in for Minecraft 1.20.1: InteractionResult.
package net.minecraft.world;

public enum InteractionResult {
    ;
}
