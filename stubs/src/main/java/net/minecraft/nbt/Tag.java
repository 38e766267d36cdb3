// Stand-in for Minecraft 1.20.1: Tag.
package net.minecraft.nbt;

public interface Tag {
    /** The NBT type id: 8 string, 9 list, 10 compound. */
    byte getId();

    Tag m_6426_();
}
