/*
 * Keeps the shop's remembered choices as string properties in one file in the game's config
 * directory, so they survive restarts. Every getter and setter goes through load, which reads the
 * file once on first use and then keeps the same Properties in memory. Setters only change memory
 * and raise the dirty flag when a value actually changes. The file is rewritten only when save is
 * called and something changed.
 */
package com.example.datacenter.client;

import com.example.datacenter.DataCenterMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

/**
 * The shop's remembered choices (group, category, sort, filters), kept on the client in
 * {@code config/datacenter-shop.properties}. Read on first use, written by {@link #save()}.
 */
public final class ShopPrefs {

    /**
     * File name, resolved against the config directory by path().
     */
    private static final String FILE = "datacenter-shop.properties";

    /**
     * Null until the first load; after that the single in-memory copy that all calls share.
     */
    private static Properties props;
    /**
     * Set by put when a value differs from the stored one, and cleared only after a successful
     * write.
     */
    private static boolean dirty;

    private ShopPrefs() {
    }

    public static String get(String key, String def) {
        return load().getProperty(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = load().getProperty(key);
        return value == null ? def : Boolean.parseBoolean(value.trim());
    }

    public static void put(String key, String value) {
        // A null value is ignored rather than stored, because Properties rejects null values.
        if (value == null) return;
        // setProperty returns the previous value, or null for a new key, so a new key or a changed
        // value marks the prefs dirty and rewriting the same value does not.
        if (!value.equals(load().setProperty(key, value))) dirty = true;
    }

    public static void putBoolean(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    /** Writes the file when something changed since it was read or last written. */
    public static void save() {
        if (!dirty) return;
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            try (Writer out = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                load().store(out, "Data Center shop choices");
            }
            // Cleared only after the write succeeded, so a failed save is tried again on the next
            // call.
            dirty = false;
        } catch (IOException e) {
            DataCenterMod.LOGGER.warn("Could not save {}: {}", path, e.toString());
        }
    }

    private static synchronized Properties load() {
        // props is assigned before the read, so a failed or partial read is not retried and the
        // defaults or the part already read stay in use.
        if (props == null) {
            props = new Properties();
            Path path = path();
            if (Files.isRegularFile(path)) {
                try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    props.load(in);
                } catch (IOException | IllegalArgumentException e) {
                    DataCenterMod.LOGGER.warn("Could not read {}: {}", path, e.toString());
                }
            }
        }
        return props;
    }

    private static Path path() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE);
    }
}
