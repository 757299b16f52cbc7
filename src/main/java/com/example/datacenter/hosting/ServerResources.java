package com.example.datacenter.hosting;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.RamItem;
import com.example.datacenter.component.RamSpec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Server resources: RAM in MB, read from the catalogue spec when the stack
 * has one, otherwise parsed from the item id and cached per item.
 */
public final class ServerResources {

    private static final Pattern GB_NAME = Pattern.compile(
            "^(kingsley|gforce)_ddr[2-5]_(\\d+)$");
    private static final Pattern TRAILING_NUMBER =
            Pattern.compile("_(\\d+)$");

    /**
     * One parse per item, zero results included. The concurrent map allows lookups from any
     * thread.
     */
    private static final Map<Item, Integer> CACHE = new ConcurrentHashMap<>();

    private ServerResources() {
    }

    /** RAM in MB — 0 for anything that is not RAM. */
    public static int ramMb(ItemStack stack) {
        // A catalogue spec wins only when its size is positive. Zero or less falls back to the
        // item id.
        if (PartPacks.spec(stack) instanceof RamSpec spec && spec.getSizeMb() > 0) {
            return spec.getSizeMb();
        }
        return stack.getItem() instanceof RamItem ram ? ramMb(ram) : 0;
    }

    public static int ramMb(RamItem ram) {
        return CACHE.computeIfAbsent(ram,
                item -> parse(BuiltInRegistries.ITEM.getKey(item).getPath()));
    }

    /** id path → MB: names matching {@link #GB_NAME} give their size in GiB;
     *  otherwise a trailing number is the size in MB, and no number gives 0. */
    static int parse(String path) {
        Matcher gb = GB_NAME.matcher(path);
        if (gb.matches()) {
            // A matching path ending _16 gives 16 × 1024 = 16384 MB.
            return Integer.parseInt(gb.group(2)) * 1024;
        }
        Matcher mb = TRAILING_NUMBER.matcher(path);
        // find() accepts any prefix, so a path ending _512 gives 512. A number beyond int range
        // makes parseInt throw.
        return mb.find() ? Integer.parseInt(mb.group(1)) : 0;
    }
}
