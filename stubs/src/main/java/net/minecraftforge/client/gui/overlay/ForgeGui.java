// Stand-in for Forge 47: ForgeGui.
package net.minecraftforge.client.gui.overlay;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** The in-game HUD: the registered overlays, drawn in registration order. */
public class ForgeGui {
    private final Minecraft minecraft;
    private final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();

    public ForgeGui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addOverlay(String id, IGuiOverlay overlay) {
        this.overlays.put(id, overlay);
    }

    public void render(GuiGraphics graphics, float partialTick) {
        // Draws only the overlays added here; in Forge the vanilla HUD parts are drawn as overlays
        // too.
        for (IGuiOverlay overlay : this.overlays.values()) {
            overlay.render(this, graphics, partialTick, this.minecraft.guiWidth(), this.minecraft.guiHeight());
        }
    }
}
