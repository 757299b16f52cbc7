// Stand-in for the GUI font: measures text at a fixed width per character and wraps it by words.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width of every character in GUI pixels. */
    public static final int CHAR_WIDTH = 6;

    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter(this);

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** The longest head of {@code text} that fits in {@code width}. */
    public String plainSubstrByWidth(String text, int width) {
        int chars = Math.max(0, width / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (chars >= count) return text;
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /** Word-wraps {@code text} into lines no wider than {@code width}. */
    public List<FormattedCharSequence> split(FormattedText text, int width) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(text.getString(), width)) {
            out.add(FormattedCharSequence.forward(line, Style.EMPTY));
        }
        return out;
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    /** Greedy word wrap: breaks at spaces and at line feeds, and inside a word that is too long. */
    List<String> wrap(String text, int width) {
        int maxChars = Math.max(1, width / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int extra = line.isEmpty() ? word.length() : line.length() + 1 + word.length();
                if (extra <= maxChars) {
                    if (!line.isEmpty()) line.append(' ');
                    line.append(word);
                    continue;
                }
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                String rest = word;
                while (rest.length() > maxChars) {
                    lines.add(rest.substring(0, maxChars));
                    rest = rest.substring(maxChars);
                }
                line.append(rest);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The characters of a sequence as a plain string. */
    static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
