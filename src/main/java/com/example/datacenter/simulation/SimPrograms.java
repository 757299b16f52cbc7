package com.example.datacenter.simulation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;

/**
 * The datapack registry of simulation programs, keyed by file id and synced
 * to clients with {@link SimProgram#NETWORK_CODEC}.
 */
public final class SimPrograms {

    public static final ResourceKey<Registry<SimProgram>> KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("datacenter", "simulation"));

    public static final ResourceLocation DEFAULT = ResourceLocation.fromNamespaceAndPath("datacenter", "miner");

    private SimPrograms() {
    }

    public static void registerRegistry(DataPackRegistryEvent.NewRegistry event) {
        // Files are decoded with CODEC, and clients receive programs through NETWORK_CODEC.
        event.dataPackRegistry(KEY, SimProgram.CODEC, SimProgram.NETWORK_CODEC);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("datacenter", path);
    }

    /**
     * The valid program with {@code id} on this level, or {@code null} if
     * either argument is null or there is no valid program with that id.
     */
    public static SimProgram get(Level level, ResourceLocation id) {
        if (level == null || id == null) return null;
        return get(level.registryAccess(), id);
    }

    /** The same lookup through a bare registry access. */
    public static SimProgram get(RegistryAccess access, ResourceLocation id) {
        Registry<SimProgram> reg = access.registry(KEY).orElse(null);
        if (reg == null) return null;
        SimProgram p = reg.get(id);
        // Invalid programs stay in the registry, but every lookup treats them as absent.
        return p == null || p.invalidReason() != null ? null : p;
    }

    /**
     * The ids of the valid programs, sorted by {@code order}, then by id.
     */
    public static List<ResourceLocation> sortedIds(RegistryAccess access) {
        Registry<SimProgram> reg = access.registry(KEY).orElse(null);
        List<ResourceLocation> ids = new ArrayList<>();
        if (reg == null) return ids;
        for (ResourceLocation id : reg.keySet()) {
            SimProgram p = reg.get(id);
            if (p == null) continue;
            if (p.invalidReason() != null) continue;
            ids.add(id);
        }
        // reg.get cannot be null here because only present ids were collected. Equal orders fall
        // back to the id's string form.
        ids.sort(Comparator.comparingInt((ResourceLocation i) -> reg.get(i).order())
                .thenComparing((ResourceLocation a) -> a.toString()));
        return ids;
    }

    /**
     * The previous or next program around {@code current}, wrapping. A current
     * id no longer present starts over at the first.
     */
    public static ResourceLocation step(RegistryAccess access, ResourceLocation current, int delta) {
        List<ResourceLocation> ids = sortedIds(access);
        // With no valid programs, current is returned unchanged, even if it is null.
        if (ids.isEmpty()) return current;
        int i = ids.indexOf(current);
        if (i < 0) return ids.get(0);
        // floorMod keeps negative steps in range: index 0 with delta -1 in a list of 3 gives 2.
        return ids.get(Math.floorMod(i + delta, ids.size()));
    }

    /**
     * The program's own {@code name} as a literal, or else the translation key
     * {@code simulation.<namespace>.<path with / as .>}.
     */
    public static Component displayName(SimProgram program, ResourceLocation id) {
        if (program != null && program.literalName() != null) {
            return Component.literal(program.literalName());
        }
        // For example, id datacenter:tools/miner gives simulation.datacenter.tools.miner.
        return Component.translatable(
                "simulation." + id.getNamespace() + "." + id.getPath().replace('/', '.'));
    }
}
