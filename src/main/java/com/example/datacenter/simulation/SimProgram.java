package com.example.datacenter.simulation;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Dynamic;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * A simulation program read from a datapack JSON file: a positive
 * {@code cost} per roll, an optional {@code accent} colour (number or hex
 * string), {@code order}, {@code name}, and a weighted {@code loot} list of
 * item ids.
 *
 * <p>A file that fails to parse becomes an invalid program that keeps its
 * JSON and a reason; it has no cost and no loot. Equality is by the JSON.</p>
 */
public final class SimProgram {

    private record Entry(ResourceLocation id, double weight) {}

    private final JsonObject json;
    private final long cost;
    private final int accent;
    private final int order;
    private final String name;
    private final List<Entry> entries;
    private final String invalid;

    /**
     * Resolved lazily; concurrent first calls may each resolve, and all of them produce the same
     * contents.
     */
    private volatile Item[] items;
    private volatile double[] weights;

    private SimProgram(JsonObject json, long cost, int accent, int order,
                       String name, List<Entry> entries, String invalid) {
        this.json = json;
        this.cost = cost;
        this.accent = accent;
        this.order = order;
        this.name = name;
        this.entries = entries;
        this.invalid = invalid;
    }

    /**
     * An invalid program holding a copy of {@code source} if it is an
     * object, with {@code reason} (or "unreadable") as its reason.
     */
    public static SimProgram invalid(String reason, JsonElement source) {
        JsonObject json = source != null && source.isJsonObject()
                ? source.getAsJsonObject().deepCopy() : new JsonObject();
        return new SimProgram(json, 0L, 0xFFFFFF, 1000, null, List.of(),
                reason == null || reason.isEmpty() ? "unreadable" : reason);
    }

    /** Why this program is invalid, or {@code null} if it is valid. */
    public String invalidReason() {
        return invalid;
    }

    public long cost() {
        return cost;
    }

    public int accent() {
        return accent;
    }

    public int order() {
        return order;
    }

    /** The file's {@code name}, or {@code null} when it has none. */
    public String literalName() {
        return name;
    }

    public JsonObject toJson() {
        return json;
    }

    /**
     * Resolves the loot ids to items once, skipping ids that are not
     * registered.
     */
    private void resolve() {
        if (items != null) {
            return;
        }
        List<Item> its = new ArrayList<>();
        List<Double> ws = new ArrayList<>();
        for (Entry e : entries) {
            Item item = BuiltInRegistries.ITEM.get(e.id());
            // The item registry answers unknown ids with air, so air marks an id to skip.
            if (item == Items.AIR) {
                continue;
            }
            its.add(item);
            ws.add(e.weight());
        }
        double[] w = new double[ws.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = ws.get(i);
        }
        // Weights are published before items, so a thread that sees items non-null also sees the
        // matching weights.
        weights = w;
        items = its.toArray(new Item[0]);
    }

    public boolean hasLoot() {
        // Invalid programs have no entries anyway; this check skips resolving them.
        if (invalid != null) return false;
        resolve();
        return items.length > 0;
    }

    /** How many resolved items the loot pool holds. */
    public int poolSize() {
        resolve();
        return items.length;
    }

    /**
     * One item picked by weight, or {@code null} if the program is invalid
     * or has no loot.
     */
    public Item roll(Random random) {
        if (invalid != null) return null;
        resolve();
        Item[] its = items;
        double[] ws = weights;
        if (its.length == 0) {
            return null;
        }
        double total = 0;
        for (double w : ws) {
            total += w;
        }
        // For weights 1 and 3 the total is 4: r in [0,1) picks the first item, and r in [1,4)
        // picks the second.
        double r = random.nextDouble() * total;
        double cumulative = 0;
        for (int i = 0; i < its.length; i++) {
            cumulative += ws[i];
            if (r < cumulative) {
                return its[i];
            }
        }
        // Reached only if rounding leaves r at or above the final cumulative sum.
        return its[its.length - 1];
    }

    private static SimProgram parse(JsonObject o) {
        if (!o.has("cost") || !o.get("cost").isJsonPrimitive()) {
            throw new IllegalArgumentException("cost (bytes per roll) is missing");
        }
        // A non-numeric cost throws here; parseResult turns that into an invalid program.
        long cost = o.get("cost").getAsLong();
        if (cost <= 0) {
            throw new IllegalArgumentException("cost must be positive");
        }
        int accent = 0xFFFFFF;
        if (o.has("accent")) {
            JsonElement a = o.get("accent");
            // A non-primitive accent throws, which also makes the program invalid.
            if (a.getAsJsonPrimitive().isNumber()) {
                // Only the low 24 bits are kept: 0xFF112233 becomes 0x112233, and "#1a2b3c"
                // becomes 0x1A2B3C.
                accent = a.getAsInt() & 0xFFFFFF;
            } else {
                String s = a.getAsString().trim();
                if (s.startsWith("#")) s = s.substring(1);
                accent = (int) (Long.parseLong(s, 16) & 0xFFFFFF);
            }
        }
        int order = o.has("order") ? o.get("order").getAsInt() : 1000;
        String name = o.has("name") ? o.get("name").getAsString() : null;

        List<Entry> entries = new ArrayList<>();
        if (o.has("loot") && o.get("loot").isJsonArray()) {
            JsonArray loot = o.getAsJsonArray("loot");
            for (JsonElement e : loot) {
                JsonObject eo = e.getAsJsonObject();
                ResourceLocation id = ResourceLocation.parse(eo.get("item").getAsString());
                double weight = eo.get("weight").getAsDouble();
                // Written as a negation so that NaN is rejected along with zero and negatives.
                if (!(weight > 0)) {
                    throw new IllegalArgumentException("weight of " + id + " must be positive");
                }
                entries.add(new Entry(id, weight));
            }
        } else {
            throw new IllegalArgumentException("loot must be a list");
        }
        // The copy keeps equality and encoding independent of later changes to the parsed object.
        return new SimProgram(o.deepCopy(), cost, accent, order, name, entries, null);
    }

    /**
     * Always succeeds: a file that cannot be parsed becomes an
     * {@link #invalid(String, JsonElement)} program carrying the reason.
     */
    private static DataResult<SimProgram> parseResult(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return DataResult.success(invalid("A simulation program must be an object", e));
        }
        try {
            return DataResult.success(parse(e.getAsJsonObject()));
        } catch (RuntimeException ex) {
            // A null exception message becomes the reason "null".
            return DataResult.success(invalid(String.valueOf(ex.getMessage()), e));
        }
    }

    /**
     * PASSTHROUGH accepts any dynamic format and converts it to JSON, so CODEC also decodes data
     * that is not JSON.
     */
    private static final Codec<JsonElement> JSON = Codec.PASSTHROUGH.xmap(
            d -> d.convert(JsonOps.INSTANCE).getValue(), j -> new Dynamic<>(JsonOps.INSTANCE, j));

    /** Datapack codec: decodes the file's JSON and encodes the kept JSON. */
    public static final Codec<SimProgram> CODEC = JSON.comapFlatMap(SimProgram::parseResult, SimProgram::toJson);

    /** The same JSON carried as a string. */
    private static final Codec<SimProgram> TEXT_CODEC = Codec.STRING.comapFlatMap(
            s -> {
                try {
                    // Malformed text throws from the parser; it becomes an invalid program with an
                    // empty JSON object.
                    return parseResult(JsonParser.parseString(s));
                } catch (RuntimeException ex) {
                    return DataResult.success(invalid("Bad simulation program text: " + ex.getMessage(), null));
                }
            },
            p -> p.toJson().toString());

    /** Network codec: the JSON as text, falling back to {@link #CODEC}. */
    public static final Codec<SimProgram> NETWORK_CODEC = Codec.withAlternative(TEXT_CODEC, CODEC);

    @Override
    public boolean equals(Object o) {
        // Invalid programs built from the same JSON are equal even when their reasons differ.
        return o instanceof SimProgram p && p.json.equals(json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }
}
