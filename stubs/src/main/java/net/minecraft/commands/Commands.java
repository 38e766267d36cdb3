// Stand-in for Minecraft 1.20.1: Commands.
package net.minecraft.commands;

public class Commands {
}
