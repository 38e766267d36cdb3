// Stand-in for Minecraft 1.20.1: PushReaction.
package net.minecraft.world.level.material;

/** What a piston does to the block: push it (NORMAL) or break it (DESTROY). */
public enum PushReaction {
    /**
     * Minecraft also has BLOCK, IGNORE and PUSH_ONLY.
     */
    NORMAL, DESTROY
}
