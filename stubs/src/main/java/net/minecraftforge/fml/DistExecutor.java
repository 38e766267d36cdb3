// Stand-in for Forge 47: DistExecutor.
package net.minecraftforge.fml;

public class DistExecutor {
}
