// Stand-in for Forge 47: FMLJavaModLoadingContext.
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
