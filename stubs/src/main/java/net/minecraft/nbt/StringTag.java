// Stand-in for Minecraft 1.20.1: StringTag.
package net.minecraft.nbt;

public class StringTag implements net.minecraft.nbt.Tag {
}
