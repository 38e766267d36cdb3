// Stand-in for Forge 47: FMLPaths.
package net.minecraftforge.fml.loading;

public enum FMLPaths {
    ;
}
