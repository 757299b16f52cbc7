// Stand-in for the font's line splitter: wraps text at the font's fixed character width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final Font font;

    StringSplitter(Font font) {
        this.font = font;
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (String line : font.wrap(text.getString(), maxWidth)) {
            out.add(FormattedText.of(line, style));
        }
        return out;
    }
}
