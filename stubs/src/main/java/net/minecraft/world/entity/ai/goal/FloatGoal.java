// Stand-in for Minecraft 1.20.1: FloatGoal.
package net.minecraft.world.entity.ai.goal;

public class FloatGoal extends net.minecraft.world.entity.ai.goal.Goal {
}
