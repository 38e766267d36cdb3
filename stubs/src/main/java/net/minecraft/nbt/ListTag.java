// Stand-in for Minecraft 1.20.1: ListTag.
package net.minecraft.nbt;

public class ListTag implements net.minecraft.nbt.Tag {
}
