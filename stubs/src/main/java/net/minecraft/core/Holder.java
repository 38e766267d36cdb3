// Stand-in for Minecraft 1.20.1: Holder.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    /** Whether the value is in the tag; a direct holder belongs to no tag. */
    default boolean m_203656_(TagKey<T> tag) {
        return false;
    }

    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }
}
