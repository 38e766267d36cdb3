// Stand-in for Forge 47: RegisterGuiOverlaysEvent.
package net.minecraftforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/** Registers HUD overlays with the client's GUI. */
public class RegisterGuiOverlaysEvent extends net.minecraftforge.eventbus.api.Event {
    /**
     * A repeated id silently replaces the earlier overlay; Forge rejects a repeated id.
     */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        Minecraft.m_91087_().gui.addOverlay(id, overlay);
    }
}
