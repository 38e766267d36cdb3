// Stand-in for Minecraft 1.20.1: SignText.
package net.minecraft.world.level.block.entity;

public class SignText {
}
