// Stand-in for Minecraft 1.20.1: Goal.
package net.minecraft.world.entity.ai.goal;

/** Something a mob may do; the stand-in does not run goals yet. */
public abstract class Goal {
}
