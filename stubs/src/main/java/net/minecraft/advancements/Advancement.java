// Stand-in for Minecraft 1.20.1: Advancement.
package net.minecraft.advancements;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** An advancement loaded from data/<ns>/advancements, with the names of its criteria. */
public class Advancement {
    private final ResourceLocation id;
    private final Set<String> criteria;

    public Advancement(ResourceLocation id, Set<String> criteria) {
        this.id = id;
        this.criteria = criteria;
    }

    public ResourceLocation getId() {
        return id;
    }

    public Set<String> criteria() {
        return criteria;
    }
}
