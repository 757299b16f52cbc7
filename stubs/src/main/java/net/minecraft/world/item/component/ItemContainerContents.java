// Stand-in for Minecraft's ItemContainerContents: the item stacks kept inside an item, slot by slot.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemContainerContents {
    public static final ItemContainerContents EMPTY = new ItemContainerContents(List.of());

    /** A list of {slot, item} entries for the non-empty slots, as the game stores it. */
    public static final Codec<ItemContainerContents> CODEC = Codec.of(
            new Codec.Encode<>() {
                @Override
                public <T> DataResult<T> encode(ItemContainerContents input, DynamicOps<T> ops) {
                    ListTag list = new ListTag();
                    for (int i = 0; i < input.items.size(); i++) {
                        ItemStack stack = input.items.get(i);
                        if (stack.isEmpty()) continue;
                        CompoundTag entry = new CompoundTag();
                        entry.putInt("slot", i);
                        entry.put("item", stack.save(RegistryAccess.EMPTY));
                        list.add(entry);
                    }
                    return DataResult.success(NbtOps.INSTANCE.convertTo(ops, list));
                }
            },
            new Codec.Decode<>() {
                @Override
                public <T> DataResult<ItemContainerContents> decode(DynamicOps<T> ops, T input) {
                    Tag tag = ops.convertTo(NbtOps.INSTANCE, input);
                    if (!(tag instanceof ListTag list)) return DataResult.error(() -> "Not a list: " + tag);
                    int size = 0;
                    // The game's codec allows at most 256 entries, with slots from 0 to 255, and
                    // gives an error otherwise; this stub makes no such range or count check.
                    for (int i = 0; i < list.size(); i++) size = Math.max(size, list.getCompound(i).getInt("slot") + 1);
                    List<ItemStack> items = new ArrayList<>();
                    for (int i = 0; i < size; i++) items.add(ItemStack.EMPTY);
                    HolderLookup.Provider registries = ItemEnchantments.DECODING_REGISTRIES.get();
                    if (registries == null) registries = RegistryAccess.EMPTY;
                    for (int i = 0; i < list.size(); i++) {
                        CompoundTag entry = list.getCompound(i);
                        items.set(entry.getInt("slot"), ItemStack.parseOptional(registries, entry.getCompound("item")));
                    }
                    return DataResult.success(fromItems(items));
                }
            });

    /** Sent as the same slot list, as NBT. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemContainerContents> STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                // The game sends the contents as a list of optional item stacks over the network;
                // this stub sends them as the NBT slot list wrapped in a compound under "items".
                CompoundTag wrapper = new CompoundTag();
                wrapper.put("items", CODEC.encodeStart(NbtOps.INSTANCE, value).getOrThrow());
                buf.writeNbt(wrapper);
            },
            buf -> {
                HolderLookup.Provider previous = ItemEnchantments.DECODING_REGISTRIES.get();
                ItemEnchantments.DECODING_REGISTRIES.set(buf.registryAccess());
                try {
                    return CODEC.parse(NbtOps.INSTANCE, buf.readNbt().get("items")).getOrThrow();
                } finally {
                    ItemEnchantments.DECODING_REGISTRIES.set(previous);
                }
            });

    private final List<ItemStack> items;

    private ItemContainerContents(List<ItemStack> items) {
        this.items = items;
    }

    /** Copies the stacks; trailing empty slots are dropped. */
    public static ItemContainerContents fromItems(List<ItemStack> items) {
        int last = items.size() - 1;
        while (last >= 0 && items.get(last).isEmpty()) last--;
        if (last < 0) return EMPTY;
        List<ItemStack> copy = new ArrayList<>(last + 1);
        for (int i = 0; i <= last; i++) copy.add(items.get(i).copy());
        return new ItemContainerContents(List.copyOf(copy));
    }

    /** Copies the stacks into the list from its start; leftover list slots are cleared. */
    public void copyInto(NonNullList<ItemStack> list) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, i < items.size() ? items.get(i).copy() : ItemStack.EMPTY);
        }
    }

    public int getSlots() {
        return items.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
    }

    public Iterable<ItemStack> nonEmptyItems() {
        return items.stream().filter(s -> !s.isEmpty()).toList();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemContainerContents other) || other.items.size() != items.size()) return false;
        for (int i = 0; i < items.size(); i++) {
            if (!ItemStack.matches(items.get(i), other.items.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int h = 1;
        for (ItemStack stack : items) h = 31 * h + (stack.isEmpty() ? 0 : stack.getItem().hashCode() * 31 + stack.getCount());
        return h;
    }
}
