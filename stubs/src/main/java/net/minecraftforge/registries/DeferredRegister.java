// Stand-in for Forge 47: DeferredRegister.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

/** Entries collected now and made when the bus it was registered to fires registration. */
public class DeferredRegister<T> {
    private static final Map<IEventBus, List<DeferredRegister<?>>> BY_BUS = new IdentityHashMap<>();

    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<? extends T>> entries = new ArrayList<>();

    private record Entry<I>(ResourceLocation id, RegistryObject<I> object, Supplier<? extends I> supplier) {
    }

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> object = new RegistryObject<>(id);
        entries.add(new Entry<>(id, object, sup));
        return object;
    }

    /**
     * Forge listens for RegisterEvent on the bus; this stub only records the register for
     * registerAll, which runs registers in call order, not Forge's registry order (blocks before
     * items).
     */
    public void register(IEventBus bus) {
        BY_BUS.computeIfAbsent(bus, b -> new ArrayList<>()).add(this);
    }

    /** Fires registration on a bus: every DeferredRegister registered to it, in order, makes its entries. */
    public static void registerAll(IEventBus bus) {
        for (DeferredRegister<?> dr : BY_BUS.getOrDefault(bus, List.of())) {
            dr.makeAll();
        }
    }

    private void makeAll() {
        for (Entry<? extends T> e : entries) {
            make(e);
        }
    }

    private <I extends T> void make(Entry<I> entry) {
        I value = entry.supplier().get();
        registry.register(entry.id(), value);
        entry.object().fill(value);
    }
}
