// Stand-in for Minecraft's ItemEnchantments: the enchantments on a stack with their levels.
package net.minecraft.world.item.enchantment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    /**
     * The registries that decoding resolves enchantment ids against. ItemStack sets it while it
     * loads a stack (the game passes them inside its registry-aware ops instead).
     */
    public static final ThreadLocal<HolderLookup.Provider> DECODING_REGISTRIES = new ThreadLocal<>();

    /** {"namespace:enchantment": level, ...}. */
    public static final Codec<ItemEnchantments> CODEC = Codec.of(
            new Codec.Encode<>() {
                @Override
                public <T> DataResult<T> encode(ItemEnchantments input, DynamicOps<T> ops) {
                    return DataResult.success(NbtOps.INSTANCE.convertTo(ops, input.toTag()));
                }
            },
            new Codec.Decode<>() {
                @Override
                public <T> DataResult<ItemEnchantments> decode(DynamicOps<T> ops, T input) {
                    Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
                    if (!(tag instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + tag);
                    return fromTag(compound, DECODING_REGISTRIES.get());
                }
            });

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemEnchantments> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> buf.writeNbt(value.toTag()),
            buf -> fromTag(buf.readNbt(), buf.registryAccess()).getOrThrow());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        enchantments.forEach((holder, level) -> holder.unwrapKey()
                .ifPresent(key -> tag.putInt(key.location().toString(), level)));
        return tag;
    }

    private static DataResult<ItemEnchantments> fromTag(CompoundTag tag, @Nullable HolderLookup.Provider registries) {
        if (tag.isEmpty()) return DataResult.success(EMPTY);
        if (registries == null) return DataResult.error(() -> "Enchantments need registries to load");
        HolderLookup.RegistryLookup<Enchantment> lookup = registries.lookupOrThrow(Registries.ENCHANTMENT);
        Mutable mutable = new Mutable(EMPTY);
        for (String id : tag.getAllKeys()) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location == null) return DataResult.error(() -> "Bad enchantment id " + id);
            var holder = lookup.get(ResourceKey.create(Registries.ENCHANTMENT, location));
            if (holder.isEmpty()) return DataResult.error(() -> "Unknown enchantment " + id);
            // A level of 0 or less drops the entry and one above 255 is capped, where the game's
            // codec rejects a level above 255 as an error.
            mutable.set(holder.get(), tag.getInt(id));
        }
        return DataResult.success(mutable.toImmutable());
    }

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = Collections.unmodifiableMap(new LinkedHashMap<>(enchantments));
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return enchantments.keySet();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    @Override
    public String toString() {
        return "ItemEnchantments" + enchantments;
    }

    /** A changeable copy, turned back into an ItemEnchantments when done. */
    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new LinkedHashMap<>(from.enchantments);
        }

        public void set(Holder<Enchantment> enchantment, int level) {
            if (level <= 0) enchantments.remove(enchantment);
            else enchantments.put(enchantment, Math.min(level, 255));
        }

        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) enchantments.merge(enchantment, Math.min(level, 255), Math::max);
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(enchantments);
        }
    }
}
