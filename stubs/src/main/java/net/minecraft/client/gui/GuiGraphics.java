// Stand-in for the GUI draw context: records every string, fill, item, texture and tooltip it is given.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

public class GuiGraphics {
    /** A string as drawn, at its screen position (pose applied). */
    public record Text(String text, int x, int y, int color, boolean shadow) {}

    /** A filled rectangle in screen coordinates, corners ordered. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    /** An item icon at its screen position. */
    public record Item(ItemStack stack, int x, int y) {}

    /** A texture region drawn at its screen position. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height) {}

    /** A tooltip with its plain lines, anchored at the mouse. */
    public record Tooltip(List<String> lines, int x, int y) {}

    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Object> drawn = new ArrayList<>();

    /**
     * Both arguments are ignored and nothing is sent to a buffer, unlike Minecraft's GuiGraphics,
     * which draws through the buffer source; this stub only records.
     */
    public GuiGraphics(Minecraft minecraft, @Nullable MultiBufferSource.BufferSource buffers) {
    }

    public PoseStack pose() {
        return pose;
    }

    // ----- what was drawn, in order -----

    /** Everything recorded so far, in drawing order (Text, Fill, Item, Blit and Tooltip records). */
    public List<Object> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    public List<Text> texts() {
        return only(Text.class);
    }

    public List<Fill> fills() {
        return only(Fill.class);
    }

    public List<Item> items() {
        return only(Item.class);
    }

    public List<Blit> blits() {
        return only(Blit.class);
    }

    public List<Tooltip> tooltips() {
        return only(Tooltip.class);
    }

    /** The recorded strings joined by line feeds, handy for reading a whole screen. */
    public String allText() {
        StringBuilder sb = new StringBuilder();
        for (Text t : texts()) sb.append(t.text()).append('\n');
        return sb.toString();
    }

    private <T> List<T> only(Class<T> type) {
        List<T> out = new ArrayList<>();
        for (Object o : drawn) if (type.isInstance(o)) out.add(type.cast(o));
        return out;
    }

    // ----- strings -----

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        int[] at = toScreen(x, y);
        // A string is kept or dropped whole by whether its start point lies inside the active
        // clip, unlike a real scissor, which clips drawn pixels, so text crossing a clip edge is
        // partly shown there.
        if (visible(at[0], at[1])) drawn.add(new Text(text, at[0], at[1], color, dropShadow));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    // ----- shapes, textures, items -----

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = toScreen(Math.min(x1, x2), Math.min(y1, y2));
        int[] b = toScreen(Math.max(x1, x2), Math.max(y1, y2));
        int[] clip = scissors.peekLast();
        if (clip != null) {
            a[0] = Math.max(a[0], clip[0]);
            a[1] = Math.max(a[1], clip[1]);
            b[0] = Math.min(b[0], clip[2]);
            b[1] = Math.min(b[1], clip[3]);
        }
        if (a[0] < b[0] && a[1] < b[1]) drawn.add(new Fill(a[0], a[1], b[0], b[1], color));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        int[] at = toScreen(x, y);
        // The u, v and texture size arguments are ignored here, while Minecraft uses them to pick
        // the texture region.
        if (visible(at[0], at[1])) drawn.add(new Blit(texture, at[0], at[1], width, height));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int[] at = toScreen(x, y);
        if (visible(at[0], at[1])) drawn.add(new Item(stack.copy(), at[0], at[1]));
    }

    /** Draws the stack count in the slot's bottom right corner when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        // Only the count is drawn in this stub, while Minecraft's version also draws the
        // durability bar and cooldown overlay.
        drawString(font, count, x + 19 - 2 - font.width(count), y + 6 + 3, 0xFFFFFFFF, true);
    }

    // ----- tooltips -----

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltip(List.of(text.getString()), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        List<String> plain = new ArrayList<>();
        for (FormattedCharSequence line : lines) plain.add(Font.plain(line));
        tooltip(plain, mouseX, mouseY);
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is recorded, whereas Minecraft builds an item tooltip from all of
        // the stack's tooltip lines.
        tooltip(List.of(stack.getHoverName().getString()), mouseX, mouseY);
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        List<String> plain = new ArrayList<>();
        for (Component line : lines) plain.add(line.getString());
        tooltip(plain, mouseX, mouseY);
    }

    private void tooltip(List<String> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int[] at = toScreen(mouseX, mouseY);
        drawn.add(new Tooltip(List.copyOf(lines), at[0], at[1]));
    }

    // ----- clipping -----

    /** Clips later drawing to the rectangle, intersected with any clip already active. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] a = toScreen(x1, y1);
        int[] b = toScreen(x2, y2);
        int[] rect = {a[0], a[1], b[0], b[1]};
        int[] outer = scissors.peekLast();
        if (outer != null) {
            rect = new int[] {Math.max(rect[0], outer[0]), Math.max(rect[1], outer[1]),
                    Math.min(rect[2], outer[2]), Math.min(rect[3], outer[3])};
        }
        scissors.addLast(rect);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    private boolean visible(int x, int y) {
        int[] clip = scissors.peekLast();
        return clip == null || (x >= clip[0] && x < clip[2] && y >= clip[1] && y < clip[3]);
    }

    private int[] toScreen(int x, int y) {
        Vector3f v = pose.last().pose().transformPosition(new Vector3f(x, y, 0.0F));
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }
}
