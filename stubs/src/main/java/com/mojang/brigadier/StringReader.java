// Stand-in for brigadier's StringReader: a cursor over the command text that argument types read from.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader implements ImmutableStringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    @Override
    public String getRemaining() {
        return string.substring(cursor);
    }

    @Override
    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Brigadier stops at the first character that is not a letter, digit, _, -, . or +, but
        // this stub reads every character up to a space.
        int start = cursor;
        while (canRead() && peek() != ' ') cursor++;
        return string.substring(start, cursor);
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        // Brigadier reads only digits, '.' and '-', so "1e5" gives 1.0 and leaves "e5"; here the
        // whole word fails.
        String word = readUnquotedString();
        try {
            if (!word.matches("-?[0-9]*\\.?[0-9]+|-?[0-9]+\\.")) throw new NumberFormatException();
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            cursor = start;
            throw new SimpleCommandExceptionType(new LiteralMessage("Invalid double '" + word + "'")).createWithContext(this);
        }
    }
}
