package com.example.datacenter.catalog;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.registry.ModDataComponents;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.shop.UsedMarket;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/**
 * The mod half of the {@code datacenter:part} data-pack registry: it turns the loaded definitions
 * into Shop lines, Shop overrides and stat overrides, and clears them when the server stops or a
 * remote client leaves.
 *
 * <p>A definition whose id names a built-in part edits that part; any other id defines a new part,
 * carried by the generic part item and its part id component.
 *
 * <p><b>Lifetime and threading.</b> The applied state is process-global and replaced wholesale by
 * {@link #apply} and {@link #clear}, which are synchronized. Readers go through volatile snapshot
 * references without locking.
 */
public final class PartPacks {

    public static final ResourceKey<Registry<PartDef>> KEY =
            ResourceKey.createRegistryKey(
                    ResourceLocation.fromNamespaceAndPath("datacenter", "part"));

    /** What a definition does to a Shop line. {@code null} fields leave the line's own value. */
    public record Override(Long price, LocalDate date, boolean hidden) {}

    /**
     * A shared empty map, so overrideOf can return early without a lookup.
     */
    private static final Map<ShopEntry, Override> NO_OVERRIDES = Map.of();

    /**
     * Keyed by identity: a lookup finds an override only with the exact ShopEntry instance that
     * was registered, never with an equal copy.
     */
    private static volatile Map<ShopEntry, Override> overrides = NO_OVERRIDES;
    private static volatile Map<Item, Object> statOverrides = Map.of();
    private static volatile Map<ResourceLocation, Object> packSpecs = Map.of();
    /**
     * True only while a pack changes stats or defines parts; price, date and hidden edits alone
     * leave it false.
     */
    private static volatile boolean active;
    /**
     * Tells readers the snapshot changed; an apply with unchanged definitions leaves it as it is.
     */
    private static volatile long generation;
    /** The definitions last applied, kept so an identical re-delivery changes nothing. */
    private static volatile Map<ResourceLocation, PartDef> applied = Map.of();

    private PartPacks() {
    }

    // -- event wiring ----------------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        apply(event.getServer().registryAccess().registryOrThrow(KEY));
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clear();
    }

    /** Registers the registry with its file codec and its network codec, so clients receive it. */
    public static void registerRegistry(DataPackRegistryEvent.NewRegistry event) {
        event.dataPackRegistry(KEY, PartDef.CODEC, PartDef.NETWORK_CODEC);
    }

    // -- read API ----------------------------------------------------------------------------------

    /** The definition-file edit covering a Shop line, or {@code null} when none does. */
    public static Override overrideOf(ShopEntry entry) {
        Map<ShopEntry, Override> m = overrides;
        return m.isEmpty() ? null : m.get(entry);
    }

    /** Whether a definition file hides this Shop line. */
    public static boolean hidden(ShopEntry entry) {
        Override o = overrideOf(entry);
        return o != null && o.hidden();
    }

    /** The part id stamped on a {@code datacenter:part} stack, or {@code null} for anything else. */
    public static ResourceLocation partId(ItemStack stack) {
        // A part id component on any other item is ignored.
        return stack.getItem() == ModItems.PART.get()
                ? stack.get(ModDataComponents.PART_ID.get()) : null;
    }

    /** The id a stack's model is looked up by: the carried part id, else the item's registry id. */
    public static ResourceLocation modelId(ItemStack stack) {
        ResourceLocation id = partId(stack);
        return id != null ? id : BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * What a stack's stats come from: the pack spec for a pack-defined part, the stat override for
     * a built-in item, otherwise the item itself (always the item while no pack changes stats).
     */
    public static Object spec(ItemStack stack) {
        Item item = stack.getItem();
        // While no pack changes stats, even a pack part stack falls back to the generic item.
        if (!active)
            return item;
        if (item == ModItems.PART.get()) {
            ResourceLocation id = stack.get(ModDataComponents.PART_ID.get());
            // A stack with no id, or with an id not installed, falls back to the item.
            Object spec = id == null ? null : packSpecs.get(id);
            return spec != null ? spec : item;
        }
        Object spec = statOverrides.get(item);
        return spec != null ? spec : item;
    }

    /** True for a pack part stack whose definition is not currently loaded. */
    public static boolean isOrphan(ItemStack stack) {
        if (stack.isEmpty() || stack.getItem() != ModItems.PART.get())
            return false;
        ResourceLocation id = stack.get(ModDataComponents.PART_ID.get());
        // Does not consult active, so after clear every pack part stack counts as an orphan.
        return id == null || !packSpecs.containsKey(id);
    }

    // -- client connection lifecycle ---------------------------------------------------------------

    /**
     * A joining client installs the synced registry, unless the connection is in memory: then it
     * shares the integrated server's state, which the server has already applied.
     */
    public static void onClientJoin(Registry<PartDef> registry, boolean memoryConnection) {
        // Applying here would replace the process-global state the integrated server already
        // installed.
        if (!memoryConnection)
            apply(registry);
    }

    /** Client-side teardown, the counterpart of the join above; in-memory connections keep the state. */
    public static void onClientLeave(boolean memoryConnection) {
        // Clearing here would wipe the state the integrated server in this process still uses.
        if (!memoryConnection)
            clear();
    }

    // -- item-model reverse lookups -------------------------------------------------------------

    /** Whether two stacks are the same item with the same part id. */
    public static boolean sameModel(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && Objects.equals(partId(a), partId(b));
    }

    /** Whether the stack is the given item carrying the given part id. */
    public static boolean isModel(ItemStack stack, Item item, ResourceLocation partId) {
        return stack.getItem() == item && Objects.equals(partId(stack), partId);
    }

    // -- pack snapshot accessors -------------------------------------------------------------------

    /** Bumped on every {@link #clear} and every {@link #apply} that changes the definitions. */
    public static long generation() {
        return generation;
    }

    /** The pack spec installed under an id, or {@code null}. */
    public static Object packSpec(ResourceLocation id) {
        return packSpecs.get(id);
    }

    /** Ids of every pack-defined part. */
    public static List<ResourceLocation> packPartIds() {
        // A copy in hash-map order, which is unspecified; sort it where order matters.
        return Collections.unmodifiableList(new ArrayList<>(packSpecs.keySet()));
    }

    // -- apply and clear ---------------------------------------------------------------------------

    /** Drops every override, stat override and pack line. */
    public static synchronized void clear() {
        overrides = NO_OVERRIDES;
        statOverrides = Map.of();
        packSpecs = Map.of();
        applied = Map.of();
        active = false;
        // Bumped even when nothing was applied, so every clear reads as a change.
        generation++;
        ShopCatalog.setPackEntries(List.of());
    }

    /** Installs a registry's contents. */
    public static void apply(Registry<PartDef> registry) {
        // Sorted by id, so definitions apply in a fixed order whatever order the registry yields.
        Map<ResourceLocation, PartDef> defs = new TreeMap<>();
        for (Map.Entry<net.minecraft.resources.ResourceKey<PartDef>, PartDef> e : registry.entrySet())
            defs.put(e.getKey().location(), e.getValue());
        apply(defs);
    }

    /**
     * Installs definitions, in id order. Definitions equal to those already applied change nothing.
     * A definition that cannot apply is skipped with a warning; the rest still apply.
     */
    public static synchronized void apply(Map<ResourceLocation, PartDef> definitions) {
        // A sorted copy; the comparison relies on PartDef.equals, so identical files sent again
        // return here without touching the state or the generation.
        Map<ResourceLocation, PartDef> defs = new TreeMap<>(definitions);
        if (defs.equals(applied))
            return;

        // Built aside and published together below; readers keep the old snapshot until then.
        Map<ShopEntry, Override> newOverrides = new IdentityHashMap<>();
        Map<Item, Object> newStats = new HashMap<>();
        Map<ResourceLocation, Object> newSpecs = new HashMap<>();
        List<ShopEntry> lines = new ArrayList<>();

        for (Map.Entry<ResourceLocation, PartDef> e : defs.entrySet()) {
            try {
                ResourceLocation id = e.getKey();
                PartDef def = e.getValue();
                // A definition that failed to parse carries its reason and is skipped like any
                // other failure.
                if (def.invalidReason() != null)
                    throw new IllegalStateException(def.invalidReason());
                // Only a datacenter id naming a mod item counts as an edit; a datacenter id naming
                // no item goes to define, which rejects that namespace.
                Item builtin = builtin(id);
                if (builtin != null)
                    override(id, def, builtin, newOverrides, newStats);
                else
                    define(id, def, newSpecs, lines, newOverrides);
            } catch (RuntimeException ex) {
                // A bad definition loses only itself; the others still apply.
                DataCenterMod.LOGGER.warn("Data pack part {} ignored: {}", e.getKey(), ex.getMessage());
            }
        }

        // Each pack line in a category the used market covers gets a used twin that keeps the
        // line's part id.
        List<ShopEntry> twins = new ArrayList<>();
        for (ShopEntry line : lines) {
            if (!UsedMarket.ELIGIBLE.contains(line.category()))
                continue;
            ShopEntry plain = UsedMarket.usedTwin(line);
            ShopEntry twin = new ShopEntry(plain.category(), plain.stackFactory(),
                    plain.basePriceUsdCents(), plain.baseReleaseDate(), line.partId());
            twins.add(twin);
            // A twin of a hidden line stays hidden.
            if (newOverrides.containsKey(line))
                newOverrides.put(twin, newOverrides.get(line));
        }
        // Added after the loop, so twins never get twins of their own.
        lines.addAll(twins);

        overrides = newOverrides.isEmpty() ? NO_OVERRIDES : newOverrides;
        statOverrides = newStats;
        packSpecs = newSpecs;
        applied = defs;
        generation++;
        // Only stat overrides and new parts switch on the spec lookup; Shop-only edits are read
        // through overrides.
        active = !newStats.isEmpty() || !newSpecs.isEmpty();
        // The Shop's pack lines are swapped last, after the maps they are looked up in.
        ShopCatalog.setPackEntries(lines);

        if (!defs.isEmpty())
            DataCenterMod.LOGGER.info(
                    "Data pack parts: {} definitions, {} price/date changes, {} stat overrides, {} new parts",
                    defs.size(), newOverrides.size(), newStats.size(), newSpecs.size());
    }

    /**
     * The built-in item a {@code datacenter} id names, or {@code null} when the id names no item
     * of the mod, which makes it a new part.
     *
     * @throws IllegalStateException when the item exists but is not a catalog part
     */
    private static Item builtin(ResourceLocation id) {
        // No other namespace names a built-in part, so every such id is a new part.
        if (!"datacenter".equals(id.getNamespace()))
            return null;
        Item item = BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        if (item == null)
            return null;
        // An item of the mod that has no catalog row cannot be edited as a part.
        if (PartCatalog.row(id.getPath()) == null)
            throw new IllegalStateException("is a built-in item but not a part, so it cannot be "
                    + "overridden or redefined");
        return item;
    }

    /** An edit to a built-in part: its stats and its Shop price, date and visibility. */
    private static void override(ResourceLocation id, PartDef def, Item builtin,
                                 Map<ShopEntry, Override> newOverrides, Map<Item, Object> newStats) {
        // These only describe a new part, so they are refused here rather than ignored.
        if (def.type() != null || def.name() != null || def.category() != null)
            throw new IllegalStateException(
                    "overrides a built-in part, so 'type', 'name' and 'category' cannot be given");

        Object spec = null;
        if (!def.stats().keySet().isEmpty()) {
            // Check the given stats, lay them over the part's catalog row and build the spec
            // from the result.
            JsonObject line = PartCatalog.row(id.getPath());
            String type = line.get("type").getAsString();
            JsonObject probe = def.stats().deepCopy();
            // The probe is shaped like a catalog row, with the part's own path as its id.
            probe.addProperty("id", id.getPath());
            // Checked before merging, so an unknown stat key rejects the whole file.
            PartCatalog.checkKeys(type, id.toString(), probe, Set.of("id"));
            for (Map.Entry<String, JsonElement> s : def.stats().entrySet())
                line.add(s.getKey(), s.getValue());
            spec = PartCatalog.spec(line);
        }

        // A hidden of false alone is no change; an override can hide a line but never needs to
        // unhide one.
        boolean shopChange = def.price() != null || def.date() != null || def.hidden();
        List<ShopEntry> matches = new ArrayList<>();
        if (shopChange) {
            for (ShopEntry entry : ShopCatalog.staticEntries()) {
                // Prebuilt lines are never matched, even when their stack is the same item.
                if (entry.category() == ShopCategory.PREBUILT)
                    continue;
                if (entry.createStack().getItem() == builtin)
                    matches.add(entry);
            }
            // Thrown before anything is recorded, so a rejected file leaves neither a stat nor a
            // Shop change behind.
            if (matches.isEmpty())
                throw new IllegalStateException(
                        "is not for sale in the Shop, so price, date and 'hidden' cannot be set");
        }

        // Both maps are written only after every check has passed.
        if (spec != null)
            newStats.put(builtin, spec);
        for (ShopEntry entry : matches)
            newOverrides.put(entry, new Override(def.price(), def.date(), def.hidden()));
    }

    /** A new part, defined entirely by the pack in its own namespace. */
    private static void define(ResourceLocation id, PartDef def,
                               Map<ResourceLocation, Object> specs, List<ShopEntry> lines,
                               Map<ShopEntry, Override> hidden) {
        // The mod's namespace holds built-in parts only; a datacenter id that reaches here named
        // no mod item.
        if ("datacenter".equals(id.getNamespace()))
            throw new IllegalStateException(
                    "is a new part in the namespace 'datacenter', which belongs to the mod; use your own namespace");
        // A new part has no Shop line to fall back on, so every value a line needs must be given;
        // hidden stays optional.
        if (def.type() == null || def.name() == null || def.category() == null
                || def.price() == null || def.date() == null)
            throw new IllegalStateException(
                    "is a new part (no built-in part has this id), so 'type', 'name' and a 'shop' with "
                            + "'category', 'price' and 'date' are all required");

        JsonObject line = def.stats().deepCopy();
        line.addProperty("id", id.toString());
        line.addProperty("type", def.type());
        if ("ram".equals(def.type()) && !def.stats().has("sizeMb"))
            throw new IllegalStateException("is a new RAM part, so 'stats' needs 'sizeMb' "
                    + "(the memory size in MB)");
        // Built before anything is recorded, so a spec that fails leaves no half-defined part.
        Object spec = PartCatalog.spec(line);
        Component name = Component.literal(def.name());

        specs.put(id, spec);
        // The supplier captures the spec and name once; each call builds a fresh stack.
        ShopEntry entry = new ShopEntry(def.category(), () -> stackFor(id, spec, name),
                def.price(), def.date(), id);
        lines.add(entry);
        // A pack line's override only hides it; its price and date are the line's own.
        if (def.hidden())
            hidden.put(entry, new Override(null, null, true));
    }

    /**
     * One stack of a pack-defined part: the generic part item carrying the part id and a literal
     * name. Mainboards take 400 damage, processors, RAM and power supplies 200, and these stack to
     * one; everything else stacks to 64.
     */
    static ItemStack stackFor(ResourceLocation id, Object spec, Component name) {
        ItemStack stack = new ItemStack(ModItems.PART.get());
        stack.set(ModDataComponents.PART_ID.get(), id);
        stack.set(DataComponents.ITEM_NAME, name);
        // For example, a mainboard gets 400 and a power supply 200; any other spec gets 0 and
        // stays stackable.
        int durability = spec instanceof MainboardSpec ? 400
                : spec instanceof ProcessorSpec || spec instanceof RamSpec || spec instanceof PsuSpec
                ? 200 : 0;
        if (durability > 0) {
            // Damageable parts stack to one.
            stack.set(DataComponents.MAX_STACK_SIZE, 1);
            stack.set(DataComponents.MAX_DAMAGE, durability);
            stack.set(DataComponents.DAMAGE, 0);
        } else {
            stack.set(DataComponents.MAX_STACK_SIZE, 64);
        }
        return stack;
    }
}
