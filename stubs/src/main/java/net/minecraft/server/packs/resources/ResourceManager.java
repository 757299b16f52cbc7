// Stand-in for the resource manager: finds pack files (assets or data) by id.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** Every file under {@code path} (any namespace) whose id passes the filter, keyed by id. */
    Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter);
}
