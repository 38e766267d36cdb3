// Stand-in for Brigadier: CommandDispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    /**
     * This is Minecraft's wording; Brigadier's own dispatcher reports "Unknown command", both for
     * an unknown first word and for a line that stops at a node with no command.
     */
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private final LiteralArgumentBuilder<S> root = new LiteralArgumentBuilder<>("");

    /** Adds a top-level command; one already known by that name gets the new branches merged in. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Parses the line (without the leading slash) from the root and runs the command it reaches. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        while (reader.canRead()) {
            ArgumentBuilder<S, ?> next = next(node, reader, context, source);
            if (next == null) {
                throw new CommandSyntaxException(node == root ? UNKNOWN : "Incorrect argument for command");
            }
            node = next;
            if (reader.canRead()) {
                if (reader.peek() != ' ') {
                    throw new CommandSyntaxException(
                            "Expected whitespace to end one argument, but found trailing data");
                }
                reader.skip();
            }
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN);
        }
        return node.getCommand().run(context);
    }

    /** The child matching at the cursor: a matching literal wins over arguments, as in the game. */
    private ArgumentBuilder<S, ?> next(ArgumentBuilder<S, ?> node, StringReader reader, CommandContext<S> context,
            S source) throws CommandSyntaxException {
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        for (boolean literals : new boolean[] {true, false}) {
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                if ((child instanceof LiteralArgumentBuilder) != literals || !child.getRequirement().test(source)) {
                    continue;
                }
                try {
                    if (child.parse(reader, context)) {
                        return child;
                    }
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                }
                reader.setCursor(start);
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }
}
