// Stand-in for Minecraft's FormattedText: text with a style, as line splitting hands it out.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    default Style getStyle() {
        return Style.EMPTY;
    }

    static FormattedText of(String text, Style style) {
        return new FormattedText() {
            @Override
            public String getString() {
                return text;
            }

            @Override
            public Style getStyle() {
                return style;
            }

            @Override
            public String toString() {
                return text;
            }
        };
    }
}
