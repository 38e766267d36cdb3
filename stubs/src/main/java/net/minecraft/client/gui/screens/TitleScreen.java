// Stand-in for Minecraft 1.20.1: TitleScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The title screen; the host has loaded Dev's world already, so "Singleplayer" closes it into the game. */
public class TitleScreen extends net.minecraft.client.gui.screens.Screen {
    public TitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    @Override
    protected void m_7856_() {
        this.m_142416_(Button.m_253074_(Component.m_237113_("Singleplayer"), b -> this.f_96541_.m_91152_(null))
                .m_252987_(this.f_96543_ / 2 - 100, this.f_96544_ / 4 + 48, 200, 20).m_253136_());
    }

    @Override
    public boolean m_6913_() {
        return false; // Esc does not leave the title screen
    }
}
