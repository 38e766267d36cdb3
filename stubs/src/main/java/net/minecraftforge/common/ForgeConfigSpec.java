// Stand-in for Forge 47: ForgeConfigSpec.
package net.minecraftforge.common;

public class ForgeConfigSpec {
}
