// Stand-in for Minecraft 1.20.1: ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    ;
}
