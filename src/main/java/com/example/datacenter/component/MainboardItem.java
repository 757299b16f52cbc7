/*
 * A mainboard item that carries its own slot counts, socket and RAM generations and implements
 * MainboardSpec directly. The shorter constructor treats every GPU slot as native, so such boards
 * need no riser kits. The tooltip prefers the spec the part catalog holds for the stack and
 * otherwise uses this item. The static helper then writes the same lines for any MainboardSpec,
 * which PartItem also uses.
 */
package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.util.SocketFormat;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A mainboard part: its slot counts, socket and supported RAM generations. GPU slots beyond
 * the native ones need riser kits.
 */
public class MainboardItem extends Item implements MainboardSpec {

    private final int psuSlots;
    private final int cpuSlots;
    private final int gpuSlots;
    private final int ramSlots;
    private final int storageSlots;
    private final int fanSlots;
    private final int nativeGpuSlots;
    private final Socket socket;
    private final RamGeneration[] ramGenerations;

    public MainboardItem(Properties properties, int psuSlots, int cpuSlots, int gpuSlots,
                         int ramSlots, int storageSlots, int fanSlots, Socket socket, RamGeneration... ramGenerations) {
        // Passes gpuSlots as the native count, so getRiserKitSlots returns 0 and the riser tooltip
        // line is left out.
        this(properties, psuSlots, cpuSlots, gpuSlots, gpuSlots, ramSlots,
                storageSlots, fanSlots, socket, ramGenerations);
    }

    public MainboardItem(Properties properties, int psuSlots, int cpuSlots, int gpuSlots,
                         int nativeGpuSlots, int ramSlots, int storageSlots, int fanSlots,
                         Socket socket, RamGeneration... ramGenerations) {
        super(properties);
        this.psuSlots = psuSlots;
        this.cpuSlots = cpuSlots;
        this.gpuSlots = gpuSlots;
        // Same cap as MainboardData: native GPU slots never exceed the total, so the riser-fed
        // count stays zero or more.
        this.nativeGpuSlots = Math.min(nativeGpuSlots, gpuSlots);
        this.ramSlots = ramSlots;
        this.storageSlots = storageSlots;
        this.fanSlots = fanSlots;
        this.socket = socket;
        this.ramGenerations = ramGenerations;
    }

    @Override
    public int getPsuSlots() {
        return psuSlots;
    }

    @Override
    public int getCpuSlots() {
        return cpuSlots;
    }

    @Override
    public int getGpuSlots() {
        return gpuSlots;
    }

    @Override
    public int getRamSlots() {
        return ramSlots;
    }

    @Override
    public int getStorageSlots() {
        return storageSlots;
    }

    @Override
    public int getFanSlots() {
        return fanSlots;
    }

    @Override
    public int getNativeGpuSlots() {
        return nativeGpuSlots;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public RamGeneration[] getRamGenerations() {
        // Returns a copy, so callers cannot edit the board's accepted generations.
        return ramGenerations.clone();
    }

    @Override
    public boolean supportsRam(RamGeneration generation) {
        // An identity scan over the accepted generations; a board with none accepts nothing.
        for (RamGeneration supported : ramGenerations) {
            if (supported == generation) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Uses the catalog's spec only if it is a MainboardSpec; otherwise this item's fields
        // describe the board.
        MainboardSpec spec = PartPacks.spec(stack) instanceof MainboardSpec realized ? realized : this;
        appendSpecTooltip(spec, tooltip);
    }

    /** The translated spec lines, also used by PartItem. */
    public static void appendSpecTooltip(
            MainboardSpec mb,
            List<Component> tooltip) {
        int psuSlots = mb.getPsuSlots();
        int cpuSlots = mb.getCpuSlots();
        int gpuSlots = mb.getGpuSlots();
        int nativeGpuSlots = mb.getNativeGpuSlots();
        int ramSlots = mb.getRamSlots();
        int storageSlots = mb.getStorageSlots();
        int fanSlots = mb.getFanSlots();
        Socket socket = mb.getSocket();
        RamGeneration[] ramGenerations = mb.getRamGenerations();
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_socket", SocketFormat.format(socket))
                .withStyle(ChatFormatting.DARK_AQUA));
        // Joins display names with "/", for example two generations show as "A/B". An empty array
        // gives an empty string.
        String ramList = Arrays.stream(ramGenerations)
                .map(RamGeneration::displayName)
                .collect(Collectors.joining("/"));
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_ram_generation", ramList)
                .withStyle(ChatFormatting.DARK_AQUA));
        // The socket and RAM lines come first in dark aqua, then the slot counts in gray, with the
        // gold riser line between GPU and RAM.
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_psu", psuSlots)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_cpu", cpuSlots)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_gpu", gpuSlots)
                .withStyle(ChatFormatting.GRAY));
        // Uses the interface default. For 12 GPU slots with 4 native, 8 are riser-fed, and (8 + 5)
        // / 6 = 2 kits. The line then shows 4 native, 8 riser-fed and 2 kits.
        if (mb.getRiserKitSlots() > 0) {
            tooltip.add(Component.translatable("tooltip.datacenter.mainboard_riser",
                    nativeGpuSlots, gpuSlots - nativeGpuSlots, mb.getRiserKitSlots())
                    .withStyle(ChatFormatting.GOLD));
        }
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_ram", ramSlots)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_storage", storageSlots)
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.datacenter.mainboard_fan", fanSlots)
                .withStyle(ChatFormatting.GRAY));
    }
}
