// Stand-in for Minecraft 1.20.1: Button.
package net.minecraft.client.gui.components;

public class Button extends net.minecraft.client.gui.components.AbstractWidget {
}
