// Stand-in for Minecraft 1.20.1: RegistryAccess.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /** The registry for the key, created empty on first use. */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<Registry<E>> key) {
        // An unknown key gives a new empty registry here, while the game throws.
        return (Registry<E>) registries.computeIfAbsent(key, k -> new Registry<E>());
    }
}
