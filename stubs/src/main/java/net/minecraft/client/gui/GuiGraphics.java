// Stand-in for Minecraft 1.20.1: GuiGraphics.
package net.minecraft.client.gui;

public class GuiGraphics {
}
