// Stand-in for Minecraft 1.20.1: CreativeModeTabs.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
