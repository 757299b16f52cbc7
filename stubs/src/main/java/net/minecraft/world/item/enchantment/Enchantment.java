// Stand-in for Minecraft's Enchantment: a described enchantment with its items, levels, anvil cost and exclusive set.
package net.minecraft.world.item.enchantment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The game's Enchantment also carries a map of effect components, and its definition also holds
 * weight, costs, primary items and equipment slots; this stub keeps only the description, the
 * supported items, the maximum level, the anvil cost and the exclusive set.
 */
public record Enchantment(Component description, EnchantmentDefinition definition, HolderSet<Enchantment> exclusiveSet) {
    /**
     * The data-file form: description (text, or {"translate", "fallback"}), supported_items and exclusive_set
     * (an id, a #tag or a list of ids), max_level and anvil_cost. Other fields of a data file are not read.
     */
    public static final Codec<Enchantment> DIRECT_CODEC = Codec.of(new Codec.Encode<>() {
        @Override
        public <T> DataResult<T> encode(Enchantment input, DynamicOps<T> ops) {
            if (!(input.definition.supportedItems() instanceof Listed<Item> items)
                    || !(input.exclusiveSet instanceof Listed<Enchantment> exclusive)) {
                // The game's codec encodes any enchantment; this stub encodes only enchantments
                // whose supported items and exclusive set came from this codec's decoder.
                return DataResult.error(() -> "Only enchantments read from data files encode");
            }
            JsonObject json = new JsonObject();
            json.addProperty("description", input.description.getString());
            json.add("supported_items", items.toJson());
            json.addProperty("max_level", input.getMaxLevel());
            json.addProperty("anvil_cost", input.getAnvilCost());
            if (exclusive.tag() != null || !exclusive.ids().isEmpty()) json.add("exclusive_set", exclusive.toJson());
            return DataResult.success(JsonOps.INSTANCE.convertTo(ops, json));
        }
    }, new Codec.Decode<>() {
        @Override
        public <T> DataResult<Enchantment> decode(DynamicOps<T> ops, T input) {
            try {
                JsonObject json = ops.convertTo(JsonOps.INSTANCE, input).getAsJsonObject();
                JsonElement text = json.get("description");
                Component description = text.isJsonPrimitive() ? Component.literal(text.getAsString())
                        : Component.translatableWithFallback(text.getAsJsonObject().get("translate").getAsString(),
                                text.getAsJsonObject().has("fallback")
                                        ? text.getAsJsonObject().get("fallback").getAsString() : null);
                int maxLevel = json.get("max_level").getAsInt();
                if (maxLevel < 1 || maxLevel > 255) return DataResult.error(() -> "max_level outside 1..255: " + maxLevel);
                EnchantmentDefinition definition = new EnchantmentDefinition(
                        Listed.parse(Registries.ITEM, json.get("supported_items")), maxLevel,
                        json.get("anvil_cost").getAsInt());
                return DataResult.success(new Enchantment(description, definition,
                        Listed.parse(Registries.ENCHANTMENT, json.get("exclusive_set"))));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad enchantment: " + e);
            }
        }
    });

    public int getMaxLevel() {
        return definition.maxLevel();
    }

    public int getAnvilCost() {
        return definition.anvilCost();
    }

    /** Two different enchantments go together unless either lists the other as exclusive. */
    public static boolean areCompatible(Holder<Enchantment> first, Holder<Enchantment> second) {
        return !first.equals(second) && !first.value().exclusiveSet().contains(second)
                && !second.value().exclusiveSet().contains(first);
    }

    public boolean isSupportedItem(ItemStack stack) {
        return definition.supportedItems().contains(stack.getItemHolder());
    }

    public boolean canEnchant(ItemStack stack) {
        return isSupportedItem(stack);
    }

    /** The name with its level, e.g. "Sharpness III"; a single-level enchantment shows no level. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        Component name = enchantment.value().description();
        if (level == 1 && enchantment.value().getMaxLevel() == 1) return name;
        // The game colours the name red for curses and gray for other enchantments; this stub adds
        // no style.
        return Component.empty().append(name).append(" ").append(Component.translatable("enchantment.level." + level));
    }

    /** Which items take the enchantment, its highest level and its anvil cost per level. */
    public record EnchantmentDefinition(HolderSet<Item> supportedItems, int maxLevel, int anvilCost) {
    }

    /** A holder set written in a data file: a #tag, or ids (one or a list); membership goes by registry id. */
    private record Listed<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation tag, List<ResourceLocation> ids)
            implements HolderSet<T> {
        static <T> Listed<T> parse(ResourceKey<? extends Registry<T>> registry, JsonElement json) {
            List<ResourceLocation> ids = new ArrayList<>();
            if (json == null) return new Listed<>(registry, null, ids);
            if (json.isJsonPrimitive() && json.getAsString().startsWith("#")) {
                return new Listed<>(registry, ResourceLocation.parse(json.getAsString().substring(1)), ids);
            }
            for (JsonElement id : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
                ids.add(ResourceLocation.parse(id.getAsString()));
            }
            return new Listed<>(registry, null, List.copyOf(ids));
        }

        @Override
        public boolean contains(Holder<T> holder) {
            return holder.unwrapKey().map(key -> tag != null ? TagKey.create(registry, tag).contains(key.location())
                    : ids.contains(key.location())).orElse(false);
        }

        JsonElement toJson() {
            if (tag != null) return new JsonPrimitive("#" + tag);
            JsonArray list = new JsonArray();
            ids.forEach(id -> list.add(id.toString()));
            return list;
        }
    }
}
