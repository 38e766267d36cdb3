// Stand-in for Brigadier: LiteralArgumentBuilder.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    @Override
    String name() {
        return literal;
    }

    /**
     * Brigadier's builders have no parse; its LiteralCommandNode matches the literal instead.
     */
    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        int start = reader.getCursor();
        if (reader.readUnquotedString().equals(literal)) {
            return true;
        }
        reader.setCursor(start);
        return false;
    }
}
