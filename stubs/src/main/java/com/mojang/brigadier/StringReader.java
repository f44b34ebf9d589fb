// Stand-in for Brigadier's StringReader: a cursor over the command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return this.string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return this.cursor < this.string.length();
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public void skip() {
        this.cursor++;
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = this.cursor;
        while (this.canRead() && isAllowedInUnquotedString(this.peek())) {
            this.skip();
        }
        return this.string.substring(start, this.cursor);
    }

    /**
     * An unquoted word, or a string in double or single quotes where a backslash escapes the next
     * character.
     */
    public String readString() throws CommandSyntaxException {
        if (!this.canRead() || this.peek() != '"' && this.peek() != '\'') {
            return this.readUnquotedString();
        }
        char quote = this.peek();
        this.skip();
        StringBuilder result = new StringBuilder();
        boolean escaped = false;
        while (this.canRead()) {
            char c = this.string.charAt(this.cursor++);
            // Any character after a backslash is kept here, whereas Brigadier's StringReader
            // accepts only the quote or a backslash there and throws on other escapes.
            if (escaped) {
                result.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == quote) {
                return result.toString();
            } else {
                result.append(c);
            }
        }
        throw new CommandSyntaxException("Unclosed quoted string");
    }

    public float readFloat() throws CommandSyntaxException {
        int start = this.cursor;
        while (this.canRead() && (Character.isDigit(this.peek()) || this.peek() == '.' || this.peek() == '-')) {
            this.skip();
        }
        String number = this.string.substring(start, this.cursor);
        try {
            return Float.parseFloat(number);
        } catch (NumberFormatException error) {
            this.cursor = start;
            throw new CommandSyntaxException(number.isEmpty() ? "Expected float" : "Invalid float '" + number + "'");
        }
    }
}
