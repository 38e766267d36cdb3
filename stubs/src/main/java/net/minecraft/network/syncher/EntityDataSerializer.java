// Stand-in for Minecraft 1.20.1: EntityDataSerializer.
package net.minecraft.network.syncher;

/** Marks the value type of a synched entity value (values are kept as objects here, never serialized). */
public interface EntityDataSerializer<T> {
}
