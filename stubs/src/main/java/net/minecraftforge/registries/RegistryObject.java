// Stand-in for Forge 47: RegistryObject.
package net.minecraftforge.registries;

public class RegistryObject<T> implements java.util.function.Supplier<T> {
    private T value;

    public T get() {
        return value;
    }
}
