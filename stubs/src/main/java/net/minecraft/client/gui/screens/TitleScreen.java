// Stand-in for Minecraft 1.20.1: TitleScreen.
package net.minecraft.client.gui.screens;

public class TitleScreen extends net.minecraft.client.gui.screens.Screen {
}
