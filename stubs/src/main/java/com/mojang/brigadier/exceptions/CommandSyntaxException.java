// Stand-in for Brigadier: CommandSyntaxException.
package com.mojang.brigadier.exceptions;

/** A command that failed to parse or run; the message reads as the game shows it. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
