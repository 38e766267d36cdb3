// Stand-in for Minecraft 1.20.1: GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

/** A mob's goals with their priorities (lower runs first). */
public class GoalSelector {
    private final List<Goal> goals = new ArrayList<>();
    private final List<Integer> priorities = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(goal);
        priorities.add(priority);
    }
}
