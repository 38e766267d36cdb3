// Stand-in for Minecraft 1.20.1: InteractionResult.
package net.minecraft.world;

/** The outcome of a right-click: SUCCESS (client side) and CONSUME act, PASS lets something else act, FAIL refuses. */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL
}
