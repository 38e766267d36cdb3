// Stand-in for Forge 47: IGuiOverlay.
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {
}
