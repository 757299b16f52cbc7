// Stand-in for the single-line text field: value, caret, filter, length limit, responder and hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private static final int KEY_BACKSPACE = 259;
    private static final int KEY_DELETE = 261;
    private static final int KEY_RIGHT = 262;
    private static final int KEY_LEFT = 263;
    private static final int KEY_HOME = 268;
    private static final int KEY_END = 269;

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private int textColor = 0xE0E0E0;
    @Nullable private Component hint;
    @Nullable private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text when the filter accepts it, cut to the length limit. */
    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = Math.min(cursor, length);
            changed();
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    private void deleteChars(int count) {
        int from = Math.max(0, Math.min(cursor, cursor + count));
        int to = Math.min(value.length(), Math.max(cursor, cursor + count));
        if (from == to) return;
        String next = value.substring(0, from) + value.substring(to);
        if (!filter.test(next)) return;
        value = next;
        cursor = from;
        changed();
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private boolean canConsumeInput() {
        return visible && isFocused();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Modifiers are ignored here, so there is no selection, clipboard or word jumping, all of
        // which Minecraft's EditBox handles.
        if (!canConsumeInput()) return false;
        switch (keyCode) {
            case KEY_BACKSPACE -> deleteChars(-1);
            case KEY_DELETE -> deleteChars(1);
            case KEY_LEFT -> cursor = Math.max(0, cursor - 1);
            case KEY_RIGHT -> cursor = Math.min(value.length(), cursor + 1);
            case KEY_HOME -> cursor = 0;
            case KEY_END -> cursor = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Inserts a typed character at the caret while focused, within the filter and length limit. */
    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // This stub rejects only characters below space, and it returns false when the box is
        // full, while Minecraft filters by its allowed chat characters and cuts an insertion to
        // the remaining length.
        if (!canConsumeInput() || codePoint < ' ' || value.length() >= maxLength) return false;
        String next = value.substring(0, cursor) + codePoint + value.substring(cursor);
        if (!filter.test(next)) return false;
        value = next;
        cursor++;
        changed();
        return true;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        int offset = (int) ((mouseX - getX() - 4) / Font.CHAR_WIDTH);
        cursor = Math.max(0, Math.min(value.length(), offset));
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        int x = getX();
        int y = getY();
        guiGraphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        guiGraphics.fill(x, y, x + width, y + height, 0xFF000000);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            guiGraphics.drawString(font, hint, x + 4, textY, textColor);
        } else {
            // The head of the value is always shown, with no scrolling toward the caret and no
            // caret or selection drawn, unlike Minecraft's EditBox.
            guiGraphics.drawString(font, font.plainSubstrByWidth(value, width - 8), x + 4, textY, textColor);
        }
    }
}
