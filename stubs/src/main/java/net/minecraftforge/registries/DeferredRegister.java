// Stand-in for Forge 47: DeferredRegister.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
