// Stand-in for Forge 47: ForgeGui.
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
