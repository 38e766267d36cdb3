// Stand-in for Minecraft 1.20.1: FormattedCharSequence.
package net.minecraft.util;

public interface FormattedCharSequence {
}
