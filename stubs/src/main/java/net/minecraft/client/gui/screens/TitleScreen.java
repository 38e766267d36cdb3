// Stand-in for Minecraft 1.20.1: TitleScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends net.minecraft.client.gui.screens.Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }
}
