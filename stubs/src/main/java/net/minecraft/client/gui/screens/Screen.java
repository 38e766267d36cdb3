// Stand-in for Minecraft 1.20.1: Screen.
package net.minecraft.client.gui.screens;

public abstract class Screen {
}
