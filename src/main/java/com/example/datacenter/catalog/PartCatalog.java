package com.example.datacenter.catalog;

import com.example.datacenter.component.FanData;
import com.example.datacenter.component.FanItem;
import com.example.datacenter.component.MainboardData;
import com.example.datacenter.component.MainboardItem;
import com.example.datacenter.component.MiningGpuData;
import com.example.datacenter.component.MiningGpuItem;
import com.example.datacenter.component.ProcessorData;
import com.example.datacenter.component.ProcessorItem;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.PsuData;
import com.example.datacenter.component.PsuItem;
import com.example.datacenter.component.RamData;
import com.example.datacenter.component.RamGeneration;
import com.example.datacenter.component.RamItem;
import com.example.datacenter.component.Socket;
import com.example.datacenter.component.StorageData;
import com.example.datacenter.component.StorageItem;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Reads the bundled JSON part catalogue and registers its parts onto the
 *  deferred item registry. A part type or key that is missing or unknown fails
 *  loudly at load. {@link #keysOf} exposes the closed per-type key set. */
public final class PartCatalog {

	public static final String PARTS = "/datacenter_data/catalog/parts.json";

	/**
	 * Segment names must be unique across both files; a repeat fails when the segments are merged.
	 */
	public static final String PARTS_EARLY = "/datacenter_data/catalog/parts_early.json";

	/** Holders bound at registration, filled by {@link #registerSegment}. */
	private static final Map<String, DeferredHolder<Item, ? extends Item>> HOLDERS = new HashMap<>();
	/**
	 * Built once on first use; access only through the synchronized segments().
	 */
	private static Map<String, JsonArray> segments;

	private PartCatalog() {
	}

	public static JsonObject read(String resource) {
		try (InputStream in = PartCatalog.class.getResourceAsStream(resource)) {
			if (in == null) throw new IllegalStateException("Missing catalogue file " + resource);
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
				// Only format 1 is accepted.
				if (root.get("format").getAsInt() != 1)
					throw new IllegalStateException("Unknown catalogue format in " + resource);
				return root;
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read catalogue file " + resource, e);
		}
	}

	private static synchronized Map<String, JsonArray> segments() {
		if (segments == null) {
			// LinkedHashMap keeps PARTS segments before PARTS_EARLY segments, each in file order.
			Map<String, JsonArray> all = new LinkedHashMap<>();
			for (String file : new String[] {PARTS, PARTS_EARLY})
				for (var e : read(file).getAsJsonObject("segments").entrySet())
					if (all.put(e.getKey(), e.getValue().getAsJsonArray()) != null)
						throw new IllegalStateException("Duplicate catalogue segment " + e.getKey());
			segments = all;
		}
		return segments;
	}

	/**
	 * Registers the rows of one segment in catalogue order. Segments come from
	 * whichever catalogue files define them ({@link #segments()} merges all of
	 * them). A part is resolvable through {@link #holder} only after its segment
	 * was registered.
	 */
	public static void registerSegment(DeferredRegister.Items items, String segment) {
		JsonArray parts = segments().get(segment);
		if (parts == null) throw new IllegalStateException("Unknown catalogue segment " + segment);
		for (var element : parts) {
			JsonObject p = element.getAsJsonObject();
			String id = p.get("id").getAsString();
			// The row is parsed here, so a bad row fails at registration rather than when the item
			// is constructed.
			DeferredHolder<Item, ? extends Item> holder = items.register(id, supplier(p));
			// Part ids must be unique across all segments, not just within one.
			if (HOLDERS.put(id, holder) != null)
				throw new IllegalStateException("Duplicate part id " + id);
		}
	}

	/**
	 * The bound holder of a catalogue part. Fails loudly, naming the part, for an
	 * id that was not registered. Callers pass the precise {@code Item} subtype as
	 * {@code T}; the one unchecked cast is kept here.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Item> DeferredHolder<Item, T> holder(String id) {
		DeferredHolder<Item, ? extends Item> holder = HOLDERS.get(id);
		if (holder == null)
			throw new IllegalStateException("Part " + id + " is not in the catalogue segment registered before it");
		// A wrong T is not caught here; the cast fails later, where the caller uses the item.
		return (DeferredHolder<Item, T>) holder;
	}

	// ------------------------------------------------------------------ shop

	private static final Map<String, JsonObject> FILES = new HashMap<>();

	private static synchronized JsonObject file(String resource) {
		// Parsed files are cached per resource, separately from the segment merge, which reads its
		// files itself.
		return FILES.computeIfAbsent(resource, PartCatalog::read);
	}

	/**
	 * Receives the rows of one shop run in catalogue order: the category, a
	 * supplier of the part's stack, the price in integer cents and the date the
	 * row was first listed.
	 */
	@FunctionalInterface
	public interface RowSink {
		void add(ShopCategory category, java.util.function.Supplier<ItemStack> stack, long cents,
				 LocalDate firstListed);
	}

	public static void shopRun(String resource, String run, RowSink sink) {
		// Touching ModItems.ITEMS makes ModItems initialise when no part is registered yet; the
		// returned name is unused.
		if (HOLDERS.isEmpty()) ModItems.ITEMS.getRegistryName();
		JsonObject shop = file(resource).getAsJsonObject("shop");
		JsonArray rows = shop == null ? null : shop.getAsJsonArray(run);
		if (rows == null) throw new IllegalStateException("Unknown shop run " + run + " in " + resource);
		for (var element : rows) {
			// A row is [category, part id, price in cents, first-listed ISO date such as
			// yyyy-MM-dd].
			JsonArray r = element.getAsJsonArray();
			String id = r.get(1).getAsString();
			// The part must have been registered by its segment before the shop run is read.
			DeferredHolder<Item, ? extends Item> holder = HOLDERS.get(id);
			if (holder == null) throw new IllegalStateException("Shop run " + run + " names unknown part " + id);
			// The category must match a ShopCategory constant name exactly; each stack is built
			// anew from the holder only when the supplier is called.
			sink.add(ShopCategory.valueOf(r.get(0).getAsString()), () -> new ItemStack(holder.get()),
					exactShopCents(r), LocalDate.parse(r.get(3).getAsString()));
		}
	}

	private static long exactShopCents(JsonArray row) {
		// Wrapping the price lets exactLong apply its integer rules and name the part id and the
		// "price" key in its errors.
		JsonObject wrapper = new JsonObject();
		wrapper.addProperty("id", row.get(1).getAsString());
		wrapper.add("price", row.get(2));
		return exactLong(wrapper, "price");
	}

	/** Registers every row of one shop run with the shop catalogue. */
	public static void registerShopRun(String resource, String run) {
		shopRun(resource, run, (category, stack, cents, firstListed) ->
				ShopCatalog.register(new ShopEntry(category, stack, cents, firstListed)));
	}

	// ------------------------------------------------------------------ the per-type key set

	/**
	 * The closed per-type key set. A key present in a row but absent from its
	 * type's set and from the envelope is rejected as unknown.
	 */
	private static final Map<String, Set<String>> KEYS = Map.of(
			"processor", Set.of("compute", "power", "sha256", "ethash", "kheavyhash", "kind", "socket",
					"stability", "memBandwidth"),
			"mininggpu", Set.of("compute", "power", "sha256", "ethash", "kheavyhash"),
			"mainboard", Set.of("psuSlots", "cpuSlots", "gpuSlots", "nativeGpuSlots", "ramSlots", "storageSlots", "fanSlots",
					"socket", "ramGenerations"),
			"ram", Set.of("crashChanceReduction", "computeMultiplier", "generation", "sizeMb"),
			"storage", Set.of("capacityGb", "solidState"),
			"psu", Set.of("maxPowerThroughput", "wasteHeatPerFe", "efficiency", "twelveVoltOnly"),
			"fan", Set.of("airflowCfm"));

	/**
	 * Built once by row(); a repeated id keeps the later row here, while registerSegment rejects
	 * it.
	 */
	private static Map<String, JsonObject> rows;

	/** The closed key set of a part type, or null for an unknown type. */
	public static Set<String> keysOf(String type) {
		return KEYS.get(type);
	}

	public static Set<String> types() {
		return KEYS.keySet();
	}

	/**
	 * Fails loudly, naming id and key, for an unknown part type or for a row
	 * carrying a key outside its type's closed set and the given
	 * {@code envelope} set.
	 */
	public static void checkKeys(String type, String id, JsonObject fields, Set<String> envelope) {
		Set<String> allowed = KEYS.get(type);
		if (allowed == null) throw new IllegalStateException("Unknown part type " + type + " (" + id + ")");
		for (String key : fields.keySet())
			if (!allowed.contains(key) && !envelope.contains(key))
				throw new IllegalStateException("Unknown key '" + key + "' for part type " + type + " (" + id + ")");
	}

	/**
	 * An integer row value: the raw JSON number token is parsed with BigDecimal
	 * so no double round-trip can alter the digits. A missing, non-numeric,
	 * fractional or out-of-range value fails loudly naming the part and key.
	 */
	public static long exactLong(JsonObject p, String key) {
		JsonElement e = p.get(key);
		// The id in the message is the raw JSON element, quoted, or null if the row has no id.
		if (e == null) throw new IllegalStateException("Missing integer field '" + key + "' (" + p.get("id") + ")");
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isNumber())
			throw new IllegalStateException("Field '" + key + "' must be an integer (" + p.get("id") + "), got " + e);
		try {
			// Digits are taken as written: "1e3" and "2.0" give 1000 and 2, while "2.5" or
			// anything past Long.MAX_VALUE fails.
			return new BigDecimal(e.getAsString()).longValueExact();
		} catch (ArithmeticException | NumberFormatException ex) {
			throw new IllegalStateException("Field '" + key + "' must be an integer in range (" + p.get("id")
					+ "), got " + e, ex);
		}
	}

	private static long lng(JsonObject p, String key, long fallback) {
		return p.has(key) ? exactLong(p, key) : fallback;
	}

	/** An integer row value that lands in an int constructor: same exact rules
	 *  as {@link #exactLong} plus a range check — a value that cannot fit an int
	 *  fails loudly instead of truncating. */
	private static int integer(JsonObject p, String key) {
		// Same as exactInt.
		return exactInt(p, key);
	}

	private static int exactInt(JsonObject p, String key) {
		long value = exactLong(p, key);
		// E.g. 3000000000 passes exactLong but fails here instead of wrapping to a negative int.
		if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE)
			throw new IllegalStateException("Field '" + key + "' is out of int range (" + p.get("id") + "): " + value);
		return (int) value;
	}

	private static int intOr(JsonObject p, String key, int fallback) {
		return p.has(key) ? exactInt(p, key) : fallback;
	}

	// ------------------------------------------------------------------ specs

	/** A float row value parsed from the JSON token with Float.parseFloat, or
	 *  the fallback when the key is absent. */
	private static float flt(JsonObject p, String key, float fallback) {
		// A present but non-numeric value throws NumberFormatException without naming the key.
		return p.has(key) ? Float.parseFloat(p.get(key).getAsString()) : fallback;
	}

	/**
	 * Indexes the rows of all catalogue segments by id once and returns a copy
	 * of the row, or null for an unknown id.
	 */
	public static synchronized JsonObject row(String id) {
		if (rows == null) {
			Map<String, JsonObject> all = new HashMap<>();
			for (JsonArray segment : segments().values())
				for (var e : segment) {
					JsonObject o = e.getAsJsonObject();
					all.put(o.get("id").getAsString(), o);
				}
			rows = all;
		}
		JsonObject o = rows.get(id);
		// The cached row is shared, so callers get a deep copy they may change freely.
		return o == null ? null : o.deepCopy();
	}

	/** The parsed spec of a catalogue row, the same one {@link #supplier} registers from. */
	public static Object spec(JsonObject line) {
		return parse(line);
	}

	/** Envelope keys permitted beside every type's key set. */
	private static final Set<String> ENVELOPE = Set.of("id", "type");

	/** Parses a row into its part data: required fields that are missing fail
	 *  loudly, optional ones take their defaults. */
	private static Object parse(JsonObject p) {
		String type = p.get("type").getAsString();
		// Keys are checked before any field is read, so an unknown type or stray key fails with
		// the id named.
		checkKeys(type, p.get("id").getAsString(), p, ENVELOPE);
		return switch (type) {
			// Required: kind and power. Socket may be absent (null); stability defaults to 0 and
			// memBandwidth to 1.
			case "processor" -> new ProcessorData(ProcessorKind.valueOf(p.get("kind").getAsString()),
					lng(p, "compute", 0), integer(p, "power"),
					lng(p, "sha256", 0), lng(p, "ethash", 0), lng(p, "kheavyhash", 0),
					p.has("socket") ? Socket.valueOf(p.get("socket").getAsString()) : null,
					flt(p, "stability", 0), flt(p, "memBandwidth", 1));
			case "mininggpu" -> new MiningGpuData(lng(p, "compute", 0), integer(p, "power"),
					lng(p, "sha256", 0), lng(p, "ethash", 0), lng(p, "kheavyhash", 0));
			case "mainboard" -> {
				int psu = integer(p, "psuSlots");
				int cpu = integer(p, "cpuSlots");
				int gpu = integer(p, "gpuSlots");
				// Without nativeGpuSlots every GPU slot counts as native.
				int nativeGpu = intOr(p, "nativeGpuSlots", gpu);
				int ram = integer(p, "ramSlots");
				int storage = integer(p, "storageSlots");
				int fan = integer(p, "fanSlots");
				Socket socket = Socket.valueOf(p.get("socket").getAsString());
				// ramGenerations is required; an empty array gives a board with no generation
				// listed.
				var gens = p.getAsJsonArray("ramGenerations");
				RamGeneration[] generations = new RamGeneration[gens.size()];
				for (int i = 0; i < generations.length; i++)
					generations[i] = RamGeneration.valueOf(gens.get(i).getAsString());
				yield new MainboardData(psu, cpu, gpu, nativeGpu, ram, storage, fan, socket, generations);
			}
			case "ram" -> new RamData(flt(p, "crashChanceReduction", 0),
					flt(p, "computeMultiplier", 1), RamGeneration.valueOf(p.get("generation").getAsString()),
					intOr(p, "sizeMb", 0));
			case "storage" -> new StorageData(exactLong(p, "capacityGb"),
					p.get("solidState").getAsBoolean());
			case "psu" -> new PsuData(integer(p, "maxPowerThroughput"),
					flt(p, "wasteHeatPerFe", 0), flt(p, "efficiency", 1),
					p.has("twelveVoltOnly") && p.get("twelveVoltOnly").getAsBoolean());
			case "fan" -> new FanData(integer(p, "airflowCfm"));
			default -> throw new IllegalStateException("Unknown part type " + type + " (" + p.get("id") + ")");
		};
	}

	/** Maps parsed part data to the item constructor of its type; an unknown
	 *  spec fails loudly. */
	private static Supplier<Item> supplier(JsonObject p) {
		// Parsing happens once now; the returned lambdas only build items from the already parsed
		// spec.
		Object spec = parse(p);
		return switch (spec) {
			case ProcessorData d -> () -> new ProcessorItem(new Item.Properties().stacksTo(1).durability(200),
					d.kind(), d.compute(), d.power(), d.sha256(), d.ethash(), d.kheavyhash(), d.socket(), d.stability(), d.memBandwidth());
			case MiningGpuData d -> () -> new MiningGpuItem(new Item.Properties().stacksTo(1).durability(200),
					d.compute(), d.power(), d.sha256(), d.ethash(), d.kheavyhash());
			case MainboardData d -> () -> new MainboardItem(new Item.Properties().stacksTo(1).durability(400),
					d.getPsuSlots(), d.getCpuSlots(), d.getGpuSlots(), d.getNativeGpuSlots(), d.getRamSlots(),
					d.getStorageSlots(), d.getFanSlots(), d.getSocket(), d.getRamGenerations());
			case RamData d -> () -> new RamItem(new Item.Properties().stacksTo(1).durability(200),
					d.crashChanceReduction(), d.computeMultiplier(), d.generation());
			case StorageData d -> () -> new StorageItem(new Item.Properties(), d.capacityGb(), d.solidState());
			case PsuData d -> () -> new PsuItem(new Item.Properties().stacksTo(1).durability(200),
					d.maxPowerThroughput(), d.wasteHeatPerFe(), d.efficiency(), d.twelveVoltOnly());
			case FanData d -> () -> new FanItem(new Item.Properties(), d.airflowCfm());
			default -> throw new IllegalStateException("Unknown part spec " + spec);
		};
	}
}
