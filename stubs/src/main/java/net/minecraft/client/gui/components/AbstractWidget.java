// Stand-in for Minecraft 1.20.1: AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle of the screen with a label. */
public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    private final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() {
        return this.message;
    }

    /** Draws the widget: its box and its centred label. */
    public void render(GuiGraphics g) {
        g.m_280509_(this.x, this.y, this.x + this.width, this.y + this.height, 0xFF6F6F6F);
        g.m_280653_(Minecraft.m_91087_().f_91062_, this.message, this.x + this.width / 2, this.y + (this.height - 8) / 2, 0xFFFFFFFF);
    }
}
