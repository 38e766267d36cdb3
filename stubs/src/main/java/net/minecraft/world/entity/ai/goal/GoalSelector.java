// Stand-in for Minecraft 1.20.1: GoalSelector.
package net.minecraft.world.entity.ai.goal;

public class GoalSelector {
}
