package com.example.datacenter.catalog;

import com.example.datacenter.shop.ShopCategory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Set;

/**
 * One file of the {@code datacenter:part} data-pack registry: a part a data pack adds ("define") or
 * an edit to a built-in part ("override").
 *
 * <p>Every field other than {@link #json} is an optional projection of the file. When a
 * {@code type} is given, the {@code stats} object is checked against the keys a
 * {@code PartCatalog} row of that type accepts. Instances are built by {@link #parse}, which
 * rejects unknown keys and mistyped values.
 *
 * <p>The original JSON tree is kept in {@link #json} and {@link #toJson()} hands it back, so
 * re-encoding a definition returns the file as it was read.
 */
public final class PartDef {

    /**
     * Counted in UTF-16 units, as String.length reports, so 64 units pass and 65 are rejected; a
     * character outside the basic plane counts as two.
     */
    public static final int MAX_NAME = 64;
    /**
     * The only keys a file may carry at the top level; parse throws on any other, so a misspelt
     * key cannot be silently ignored.
     */
    private static final Set<String> TOP_KEYS = Set.of("type", "name", "stats", "shop");
    private static final Set<String> SHOP_KEYS = Set.of("category", "price", "date", "hidden");

    /** The file as authored, kept whole so rewriting a file from this record never loses anything. */
    private final JsonObject json;

    /** {@code null} for an override, which edits a built-in part and redefines nothing. */
    private final String type;
    /** {@code null} for an override, which leaves the stock name in place. */
    private final String name;
    /** The keys the {@code stats} object actually carried; always present, possibly empty. */
    private final JsonObject stats;
    private final ShopCategory category;
    /**
     * Boxed so an absent price stays null; an override then keeps the line's own price, and define
     * can insist that one is given.
     */
    private final Long price;
    private final LocalDate date;
    private final boolean hidden;
    /** Non-null when the file must not apply, and why. */
    private final String invalid;

    private PartDef(JsonObject json, String type, String name, JsonObject stats,
                    ShopCategory category, Long price, LocalDate date, boolean hidden) {
        // A null reason marks a definition that may apply.
        this(json, type, name, stats, category, price, date, hidden, null);
    }

    private PartDef(JsonObject json, String type, String name, JsonObject stats,
                    ShopCategory category, Long price, LocalDate date, boolean hidden,
                    String invalid) {
        this.invalid = invalid;
        this.json = json;
        this.type = type;
        this.name = name;
        this.stats = stats;
        this.category = category;
        this.price = price;
        this.date = date;
        this.hidden = hidden;
    }

    /**
     * Why this definition must not apply, or {@code null} when it may.
     *
     * <p>A file that cannot be parsed still decodes, to a definition carrying this reason, and is
     * skipped when the definitions are applied.
     */
    public String invalidReason() {
        return invalid;
    }

    /**
     * A definition naming itself broken, keeping the raw object when there is one. Falls back to
     * {@code "unreadable"} when no reason is given.
     */
    public static PartDef invalid(String reason, JsonElement raw) {
        // Copied so later changes to the decoded tree cannot reach the stored file; anything that
        // is not an object is kept as an empty object.
        JsonObject json = raw != null && raw.isJsonObject()
                ? raw.getAsJsonObject().deepCopy() : new JsonObject();
        return new PartDef(json, null, null, new JsonObject(), null, null, null, false,
                reason != null && !reason.isEmpty() ? reason : "unreadable");
    }

    /** The part type when the file defines a new part, otherwise {@code null}. */
    public String type() {
        return type;
    }

    /** The displayed name when the file defines a new part, otherwise {@code null}. */
    public String name() {
        return name;
    }

    /** Only the stat keys the file set. */
    public JsonObject stats() {
        return stats;
    }

    public ShopCategory category() {
        return category;
    }

    /** The price in USD cents, an override when the part is from the built-in pack, else new. */
    public Long price() {
        return price;
    }

    /** The release date, an override when the part is from the built-in pack, else new. */
    public LocalDate date() {
        return date;
    }

    /** Whether the {@code "shop"} block hides the part. */
    public boolean hidden() {
        return hidden;
    }

    /** The file as the pack author wrote it. */
    public JsonObject toJson() {
        return json;
    }

    @Override
    public boolean equals(Object o) {
        // Definitions read from identical files are equal, which lets PartPacks.apply skip an
        // identical re-delivery; an invalid one never equals a valid one with the same JSON.
        return o instanceof PartDef d && d.json.equals(json)
                && Objects.equals(d.invalid, invalid);
    }

    @Override
    public int hashCode() {
        // The reason is left out, which stays consistent with equals because equal definitions
        // share their JSON.
        return json.hashCode();
    }

    /**
     * Parses one definition, rejecting anything a pack file could mistype without effect.
     *
     * @throws IllegalStateException naming the fault, so the log points the author straight at it
     */
    public static PartDef parse(JsonObject json) {
        for (String key : json.keySet()) {
            if (!TOP_KEYS.contains(key))
                throw new IllegalStateException("Unknown key '" + key + "' in part definition");
        }

        String type = text(json, "type");
        String name = text(json, "name");
        if (name != null && name.length() > MAX_NAME)
            throw new IllegalStateException("'name' is longer than " + MAX_NAME + " characters");

        JsonObject stats = new JsonObject();
        if (json.has("stats")) {
            if (!json.get("stats").isJsonObject())
                throw new IllegalStateException("'stats' must be an object");
            // This aliases the caller's tree; the kept copy is taken only at the end.
            stats = json.getAsJsonObject("stats");
        }

        ShopCategory category = null;
        Long price = null;
        LocalDate date = null;
        boolean hidden = false;
        if (json.has("shop")) {
            if (!json.get("shop").isJsonObject())
                throw new IllegalStateException("'shop' must be an object");
            JsonObject shop = json.getAsJsonObject("shop");
            for (String key : shop.keySet()) {
                if (!SHOP_KEYS.contains(key))
                    throw new IllegalStateException("Unknown key '" + key + "' in 'shop'");
            }
            String cat = text(shop, "category");
            if (cat != null) {
                try {
                    // valueOf is exact and case-sensitive, so the text must match a constant name
                    // as written.
                    category = ShopCategory.valueOf(cat);
                } catch (IllegalArgumentException e) {
                    throw new IllegalStateException("Unknown shop category '" + cat + "'");
                }
            }
            if (shop.has("price")) {
                // A temporary 'id' lets exactLong read the shop block like a catalog row.
                shop.addProperty("id", "shop");
                try {
                    price = PartCatalog.exactLong(shop, "price");
                } finally {
                    // Removed once the price is read, before the tree is copied for keeping.
                    shop.remove("id");
                }
                // Zero is allowed; only a negative price is rejected.
                if (price < 0)
                    throw new IllegalStateException("'price' must not be negative");
            }
            String d = text(shop, "date");
            if (d != null) {
                try {
                    // Only the ISO form is read; a well-shaped text naming a day the calendar
                    // lacks is rejected too.
                    date = LocalDate.parse(d);
                } catch (DateTimeParseException e) {
                    throw new IllegalStateException("'date' must be YYYY-MM-DD, got '" + d + "'");
                }
            }
            if (shop.has("hidden")) {
                JsonElement h = shop.get("hidden");
                // A quoted "true" is text, not a boolean, and is rejected.
                if (!h.isJsonPrimitive() || !h.getAsJsonPrimitive().isBoolean())
                    throw new IllegalStateException("'hidden' must be true or false");
                hidden = h.getAsBoolean();
            }
        }

        // Check the stats against the keys a catalog row of this type accepts.
        if (type != null) {
            // Checked on a copy with an id added, so the kept stats never gain that key.
            JsonObject probe = stats.deepCopy();
            probe.addProperty("id", "pack");
            PartCatalog.checkKeys(type, "pack", probe, Set.of("id"));
        }

        // This also runs for overrides, which skip the type check above; both keys are set by the
        // loader itself.
        for (String key : stats.keySet()) {
            if (key.equals("id") || key.equals("type"))
                throw new IllegalStateException(
                        "'" + key + "' does not belong in 'stats'");
        }

        // Both copies are taken here, so the result shares no tree with the caller.
        return new PartDef(json.deepCopy(), type, name, stats.deepCopy(), category, price,
                date, hidden);
    }

    private static String text(JsonObject o, String key) {
        if (!o.has(key))
            return null;
        JsonElement e = o.get(key);
        // Numbers and booleans are rejected too, never converted to text.
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString())
            throw new IllegalStateException("'" + key + "' must be text");
        return e.getAsString();
    }

    // -- registry codec ------------------------------------------------------------------------

    private static com.mojang.serialization.DataResult<PartDef> parseResult(JsonElement e) {
        // Every outcome is a success: a bad file becomes an invalid definition, so loading carries
        // on and apply logs and skips it.
        if (e == null || !e.isJsonObject())
            return com.mojang.serialization.DataResult.success(
                    invalid("A part definition must be an object", e));
        try {
            return com.mojang.serialization.DataResult.success(parse(e.getAsJsonObject()));
        } catch (RuntimeException ex) {
            return com.mojang.serialization.DataResult.success(invalid(ex.getMessage(), e));
        }
    }

    /** Bridges a codec's {@link com.mojang.serialization.Dynamic} to the plain {@link JsonElement}. */
    private static final com.mojang.serialization.Codec<JsonElement> JSON =
            com.mojang.serialization.Codec.PASSTHROUGH.xmap(
                    d -> d.convert(com.mojang.serialization.JsonOps.INSTANCE).getValue(),
                    j -> new com.mojang.serialization.Dynamic<JsonElement>(
                            com.mojang.serialization.JsonOps.INSTANCE, j));

    /**
     * The on-disk form. A file that fails {@link #parse} still decodes, to an {@link #invalid}
     * definition that keeps its own text, so one bad file does not fail the decode.
     */
    public static final com.mojang.serialization.Codec<PartDef> CODEC =
            JSON.comapFlatMap(PartDef::parseResult, PartDef::toJson);

    /**
     * The definition as JSON text. Text that is not valid JSON decodes to an {@link #invalid}
     * definition rather than failing.
     */
    private static final com.mojang.serialization.Codec<PartDef> TEXT_CODEC =
            com.mojang.serialization.Codec.STRING.comapFlatMap(
                    s -> {
                        try {
                            // parseString throws on malformed text; the catch turns that into an
                            // invalid definition with an empty tree.
                            return parseResult(com.google.gson.JsonParser.parseString(s));
                        } catch (RuntimeException ex) {
                            return com.mojang.serialization.DataResult.success(
                                    invalid("Bad part definition text: " + ex.getMessage(), null));
                        }
                    },
                    d -> d.toJson().toString()
            );

    /** The synced form: the text codec, with the object codec as the alternative. */
    public static final com.mojang.serialization.Codec<PartDef> NETWORK_CODEC =
            com.mojang.serialization.Codec.withAlternative(TEXT_CODEC, CODEC);
}
