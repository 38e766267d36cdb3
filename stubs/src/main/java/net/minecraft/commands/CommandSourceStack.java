// Stand-in for Minecraft 1.20.1: CommandSourceStack.
package net.minecraft.commands;

public class CommandSourceStack {
}
