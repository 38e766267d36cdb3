// Stand-in for Minecraft 1.20.1: Screen.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    private final List<AbstractWidget> widgets = new ArrayList<>();
    protected Minecraft f_96541_;
    protected Font f_96547_;
    /** Size in GUI pixels. */
    public int f_96543_;
    public int f_96544_;

    protected Screen(Component title) {
    }

    /** Opens the screen at the given size: its widgets are made anew. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        this.widgets.clear();
        m_7856_();
    }

    /** Adds the screen's widgets. */
    protected void m_7856_() {
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        this.widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> widgets() {
        return this.widgets;
    }

    public void m_86600_() {
    }

    /** Draws the widgets; subclasses draw their own content first. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : this.widgets) {
            widget.render(graphics);
        }
    }

    /** The dimmed backdrop over the world. */
    public void m_280273_(GuiGraphics graphics) {
        // A flat fill here; Minecraft draws a gradient down to 0xD0101010, or a dirt background
        // with no level.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC0101010);
    }

    public boolean m_6913_() {
        return true;
    }

    /** onClose: Esc closes the screen. */
    public void m_7379_() {
        this.f_96541_.m_91152_(null);
    }

    /** Whether the game pauses while the screen is open. */
    public boolean m_7043_() {
        return true;
    }
}
