// Stand-in for Brigadier's LiteralArgumentBuilder: a node matched by its exact word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return this.literal;
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }

    /**
     * A word followed by more letters still matches here, unlike Brigadier, whose literal node
     * needs a space or the end of input after it.
     */
    @Override
    public boolean parse(StringReader reader, CommandContext<S> context) {
        if (!reader.getString().startsWith(this.literal, reader.getCursor())) {
            return false;
        }
        reader.setCursor(reader.getCursor() + this.literal.length());
        return true;
    }
}
