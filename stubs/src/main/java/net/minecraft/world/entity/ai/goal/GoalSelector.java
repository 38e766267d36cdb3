// Stand-in for Minecraft 1.20.1: GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A mob's goals with their priorities (lower runs first). Every usable goal runs; no goal blocks another. */
public class GoalSelector {
    private record Entry(int priority, Goal goal) {}

    private final List<Entry> goals = new ArrayList<>();
    private final Set<Goal> running = new HashSet<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** One tick: running goals that may not go on stop, usable goals start, running goals tick. */
    public void tick() {
        for (Entry e : goals) {
            Goal goal = e.goal();
            if (running.contains(goal) && !goal.m_8045_()) {
                running.remove(goal);
                goal.m_8041_();
            } else if (!running.contains(goal) && goal.m_8036_()) {
                running.add(goal);
                goal.m_8056_();
            }
            if (running.contains(goal)) {
                goal.m_8037_();
            }
        }
    }
}
