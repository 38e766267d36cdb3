// Stand-in for Minecraft 1.20.1: Component.
package net.minecraft.network.chat;

public interface Component {
}
