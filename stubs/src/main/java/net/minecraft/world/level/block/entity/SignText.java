// Stand-in for Minecraft 1.20.1: SignText.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

/** One side of a sign: four lines, a dye colour, glowing or not. Immutable: setters return a copy. */
public class SignText {
    /**
     * Only one set of four lines is kept, while the game's sign text also keeps a filtered copy of
     * each line.
     */
    private final Component[] messages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() {
        this(new Component[] {Component.m_237113_(""), Component.m_237113_(""),
                Component.m_237113_(""), Component.m_237113_("")}, DyeColor.BLACK, false);
    }

    private SignText(Component[] messages, DyeColor color, boolean glowing) {
        this.messages = messages;
        this.color = color;
        this.glowing = glowing;
    }

    public SignText m_276913_(int line, Component text) {
        Component[] copy = messages.clone();
        copy[line] = text;
        return new SignText(copy, color, glowing);
    }

    public SignText m_276901_(DyeColor color) {
        return new SignText(messages, color, glowing);
    }

    public SignText m_277132_(boolean glowing) {
        return new SignText(messages, color, glowing);
    }

    public Component message(int line) {
        return messages[line];
    }
}
