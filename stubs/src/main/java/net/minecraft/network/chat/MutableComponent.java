// Stand-in for Minecraft 1.20.1: MutableComponent.
package net.minecraft.network.chat;

public class MutableComponent implements net.minecraft.network.chat.Component {
}
