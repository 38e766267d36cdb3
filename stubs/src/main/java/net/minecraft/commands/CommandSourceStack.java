// Stand-in for Minecraft 1.20.1: CommandSourceStack.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player (or null for the server console) and its permission level. */
public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** sendSuccess: a system message to the player who ran it. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored, unlike in the game.
        if (player != null) {
            player.m_213846_(message.get());
        } else {
            host.Out.println("[chat] " + message.get().getString());
        }
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        // Never sent to the player, unlike in the game.
        host.Out.println("[error] " + message.getString());
    }
}
