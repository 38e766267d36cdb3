// Stand-in for Forge 47: SimpleChannel.
package net.minecraftforge.network.simple;

public class SimpleChannel {
}
