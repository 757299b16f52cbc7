package com.example.datacenter.api;

import com.example.datacenter.net.NetLink;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Accelerator-demand handle; drive it from the owning BE lifecycle. */
public final class AcceleratorPort {
    /**
     * Every method forwards to this link and keeps no state of its own.
     */
    private final NetLink link;

    /**
     * Package-private, so ports are created only through DataCenterApi.
     */
    AcceleratorPort(NetLink link) {
        this.link = link;
    }

    /** Call from the BE's {@code onLoad}. */
    public void onLoad() {
        link.onLoad();
    }

    /** Call from the BE's {@code setRemoved} / {@code onChunkUnloaded}. */
    public void onRemoved() {
        link.onRemoved();
    }

    /** Call when this BE's owner changes. */
    public void ownerChanged() {
        link.ownerChanged();
    }

    /** Call when a filter input changes. */
    public void filterChanged() {
        link.acceleratorFilterChanged();
    }

    /** Accelerator compute currently granted to this port. */
    public long granted() {
        return link.granted();
    }

    /** True while the link is connected to a network. */
    public boolean connected() {
        return link.connected();
    }

    /** Eligible accelerator compute for this BE's owner after filters. */
    public long eligible() {
        return link.acceleratorEligible();
    }

    /** Eligible accelerator supply by card. */
    public Map<ResourceLocation, Long> supply() {
        return link.acceleratorSupply();
    }

    /** Eligible host groups by card and capacities. */
    public Map<AcceleratorHost, Long> hosts() {
        return link.acceleratorHosts();
    }

    /** Call while the owning machine works: refreshes the network link. */
    public void tick() {
        // Refreshes the link only when called, so an idle machine leaves it as it was.
        link.refresh();
    }
}
