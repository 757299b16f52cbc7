// Stand-in for Minecraft's MutableComponent: a Component whose style and siblings can be changed.
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.ChatFormatting;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, String fallback, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    /** This component's own text, without siblings. */
    private String ownText() {
        if (literal != null) return literal;
        // Keys are looked up only in the mod's bundled en_us.json, whereas Minecraft reads them
        // from the game's current Language; if that file is absent the table stays empty and every
        // key falls back.
        String pattern = Translations.get(key);
        if (pattern == null) pattern = fallback != null ? fallback : key;
        return Translations.format(pattern, args);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(ownText());
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public MutableComponent copy() {
        // Siblings and component arguments are copied deeply here, while Minecraft's copy puts the
        // same sibling objects into a new list.
        Object[] copiedArgs = Arrays.stream(args).map(a -> a instanceof Component c ? c.copy() : a).toArray();
        MutableComponent copy = new MutableComponent(literal, key, fallback, copiedArgs);
        copy.style = style;
        for (Component sibling : siblings) copy.siblings.add(sibling.copy());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(literal, c.literal) && Objects.equals(key, c.key)
                && Objects.equals(fallback, c.fallback) && Arrays.equals(args, c.args) && style.equals(c.style)
                && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, fallback, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        // Gives only the plain text, where Minecraft's toString shows the component's contents,
        // style and siblings.
        return getString();
    }

    /** The mod's English lang table, loaded from the classpath on first use. */
    private static final class Translations {
        private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([-#+ 0,(]*\\d*(?:\\.\\d+)?)([a-zA-Z%])");
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) table = load("assets/datacenter/lang/en_us.json");
            return table.get(key);
        }

        private static Map<String, String> load(String path) {
            Map<String, String> map = new HashMap<>();
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = MutableComponent.class.getClassLoader();
            try (InputStream in = loader.getResourceAsStream(path)) {
                if (in == null) return map;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
                json.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
            return map;
        }

        /** Fills %s, %d, %1$s (and %%) from the arguments; a component argument gives its text. */
        static String format(String pattern, Object[] args) {
            Matcher m = ARG.matcher(pattern);
            StringBuilder out = new StringBuilder();
            int next = 0;
            while (m.find()) {
                String replacement;
                if (m.group(3).equals("%")) {
                    replacement = "%";
                } else {
                    int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                    Object arg = index >= 0 && index < args.length ? args[index] : null;
                    if (arg instanceof Component c) arg = c.getString();
                    String conv = m.group(3);
                    if (arg == null) {
                        replacement = "";
                    } else if (conv.equals("s") && m.group(2).isEmpty()) {
                        replacement = String.valueOf(arg);
                    } else {
                        try {
                            replacement = String.format("%" + m.group(2) + conv, arg);
                        } catch (RuntimeException e) {
                            replacement = String.valueOf(arg);
                        }
                    }
                }
                m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(out);
            return out.toString();
        }
    }
}
