// Stand-in for Minecraft 1.20.1: Registry.
package net.minecraft.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A data registry (dimensions, damage types...): values and tag members by key, filled by the host. */
public class Registry<T> {
    private final Map<ResourceKey<T>, T> values = new LinkedHashMap<>();
    private final Map<TagKey<T>, Set<ResourceKey<T>>> tags = new HashMap<>();

    public void register(ResourceKey<T> key, T value) {
        values.put(key, value);
    }

    public void addToTag(TagKey<T> tag, ResourceKey<T> key) {
        tags.computeIfAbsent(tag, t -> new HashSet<>()).add(key);
    }

    /** A holder that reads the registry's value and tags for the key whenever asked. */
    public Holder<T> m_246971_(ResourceKey<T> key) {
        return new Holder<>() {
            @Override
            public T m_203334_() {
                return values.get(key);
            }

            @Override
            public boolean m_203656_(TagKey<T> tag) {
                return tags.getOrDefault(tag, Set.of()).contains(key);
            }
        };
    }
}
