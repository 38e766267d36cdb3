// Stand-in for Minecraft 1.20.1: AdvancementProgress.
package net.minecraft.advancements;

import java.util.HashSet;
import java.util.Set;

/** Which of an advancement's criteria a player has; done when all are. */
public class AdvancementProgress {
    private final Set<String> criteria;
    private final Set<String> granted = new HashSet<>();

    public AdvancementProgress(Set<String> criteria) {
        this.criteria = criteria;
    }

    /**
     * With no criteria this gives true; Minecraft's isDone gives false.
     */
    public boolean m_8193_() {
        return granted.containsAll(criteria);
    }

    /** Grants a criterion; false when it is unknown or already granted. */
    public boolean m_8196_(String criterion) {
        return criteria.contains(criterion) && granted.add(criterion);
    }
}
