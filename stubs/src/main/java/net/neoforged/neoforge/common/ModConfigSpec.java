// Stand-in for NeoForge's ModConfigSpec: typed config values with defaults and checks, filled from a night-config TOML file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Config spec;
    private final List<ConfigValue<?>> values;
    private CommentedConfig loaded;

    private ModConfigSpec(Config spec, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.values = values;
        values.forEach(v -> v.owner = this);
    }

    /** The spec tree: each defined dotted path leads to its value definition. */
    public UnmodifiableConfig getSpec() {
        return spec.unmodifiable();
    }

    @Override
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            if (!value.accepts(raw)) {
                // Any rejected value, an out-of-range number included, is reset to its default
                // here, while NeoForge clamps an out-of-range number to the nearest bound.
                config.set(value.path, value.defaultValue);
                changed = true;
            }
            if (!Objects.equals(config.getComment(value.path), value.comment)) {
                if (value.comment == null) {
                    config.removeComment(value.path);
                } else {
                    config.setComment(value.path, value.comment);
                }
                changed = true;
            }
        }
        return removeUnknown(config, "") || changed;
    }

    /** Drops entries that the spec does not define (a section survives while it still holds defined entries). */
    private boolean removeUnknown(Config config, String prefix) {
        boolean changed = false;
        for (String key : new ArrayList<>(config.valueMap().keySet())) {
            String path = prefix + key;
            Object value = config.valueMap().get(key);
            Object defined = spec.get(path);
            if (defined instanceof Config && value instanceof Config inner) {
                changed |= removeUnknown(inner, path + ".");
            } else if (!(defined instanceof ConfigValue<?>)) {
                config.valueMap().remove(key);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        this.loaded = config;
        values.forEach(ConfigValue::clearCache);
    }

    public static class Builder {
        private final Config spec = Config.inMemory();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue, raw -> raw instanceof Boolean), null);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return define(path, defaultValue, type::isInstance);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path, defaultValue, raw -> raw != null && validator.test(raw)), null);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue,
                    raw -> isWhole(raw) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max),
                    "Range: " + min + " ~ " + max);
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(path, defaultValue,
                    raw -> isWhole(raw) && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max),
                    "Range: " + min + " ~ " + max);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue,
                    raw -> raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max),
                    "Range: " + min + " ~ " + max);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            // A list holding any invalid element is replaced whole by the default here, while
            // NeoForge drops only the invalid elements and falls back to the default if none
            // remain.
            return add(new ConfigValue<>(path, defaultValue,
                    raw -> raw instanceof List<?> list && !list.isEmpty() && list.stream().allMatch(elementValidator)),
                    null);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path, defaultValue,
                    raw -> raw instanceof List<?> list && list.stream().allMatch(elementValidator)),
                    null);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(spec, List.copyOf(values));
        }

        private static boolean isWhole(Object raw) {
            return raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte;
        }

        private <V extends ConfigValue<?>> V add(V value, String rangeNote) {
            if (spec.contains(value.path)) {
                throw new IllegalArgumentException("Config value " + value.path + " is defined twice");
            }
            String text = comment;
            if (rangeNote != null) {
                text = text == null ? rangeNote : text + "\n" + rangeNote;
            }
            value.comment = text;
            comment = null;
            spec.set(value.path, value);
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final T defaultValue;
        private final Predicate<Object> check;
        String comment;
        ModConfigSpec owner;
        private T cached;

        ConfigValue(String path, T defaultValue, Predicate<Object> check) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.check = check;
        }

        boolean accepts(Object raw) {
            return raw != null && check.test(raw);
        }

        void clearCache() {
            cached = null;
        }

        /** Turns the stored file value into this value's type (numbers may arrive as another width). */
        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        @Override
        public T get() {
            if (owner == null || owner.loaded == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            if (cached == null) {
                Object raw = owner.loaded.get(path);
                cached = accepts(raw) ? convert(raw) : defaultValue;
            }
            return cached;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(String path, Boolean defaultValue, Predicate<Object> check) {
            super(path, defaultValue, check);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(String path, Integer defaultValue, Predicate<Object> check) {
            super(path, defaultValue, check);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }

        @Override
        public int getAsInt() {
            return get();
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(String path, Long defaultValue, Predicate<Object> check) {
            super(path, defaultValue, check);
        }

        @Override
        Long convert(Object raw) {
            return ((Number) raw).longValue();
        }

        @Override
        public long getAsLong() {
            return get();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(String path, Double defaultValue, Predicate<Object> check) {
            super(path, defaultValue, check);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }

        @Override
        public double getAsDouble() {
            return get();
        }
    }
}
