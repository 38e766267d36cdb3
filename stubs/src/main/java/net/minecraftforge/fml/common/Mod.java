// Stand-in for Forge 47: Mod.
package net.minecraftforge.fml.common;

public @interface Mod {
}
