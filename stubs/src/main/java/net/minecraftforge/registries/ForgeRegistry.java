// Stand-in for Forge 47: ForgeRegistry.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Entries by id ("namespace:path") and ids by entry. */
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<String, V> byId = new HashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    @Override
    public void register(ResourceLocation key, V value) {
        if (byId.putIfAbsent(key.toString(), value) != null) {
            throw new IllegalStateException("Duplicate registration " + key);
        }
        ids.put(value, key);
        // This stub hands the key to each Block or Item it registers; Forge's registry does not.
        if (value instanceof net.minecraft.world.level.block.Block b) b.setId(key);
        if (value instanceof net.minecraft.world.item.Item i) i.setId(key);
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return byId.containsKey(key.toString());
    }

    @Override
    public V getValue(ResourceLocation key) {
        return byId.get(key.toString());
    }

    @Override
    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }
}
