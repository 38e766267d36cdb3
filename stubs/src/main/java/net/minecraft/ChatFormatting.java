// Stand-in for Minecraft 1.20.1: ChatFormatting.
package net.minecraft;

/**
 * Unlike Minecraft's enum, only seven colours and ITALIC.
 */
public enum ChatFormatting {
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    RED(0xFF5555),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }
}
