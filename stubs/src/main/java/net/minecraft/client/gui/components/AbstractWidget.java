// Stand-in for Minecraft 1.20.1: AbstractWidget.
package net.minecraft.client.gui.components;

public abstract class AbstractWidget {
}
