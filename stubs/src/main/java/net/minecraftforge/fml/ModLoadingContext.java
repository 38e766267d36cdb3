// Stand-in for Forge 47: ModLoadingContext.
package net.minecraftforge.fml;

public class ModLoadingContext {
}
