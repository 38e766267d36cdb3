// Stand-in for Forge 47: ForgeRegistries.
package net.minecraftforge.registries;

public class ForgeRegistries {
}
