package com.example.datacenter.net;

import com.example.datacenter.api.AcceleratorHost;

import java.util.Map;

/**
 * A net part that puts compute on its net.
 */
public interface ComputeProducer extends NetPart {
    /** What the device puts on the line this tick. */
    long netOutput();

    /** Accelerator units this producer offers to its net, by model; read only for AI-pooled producers. */
    default Map<AcceleratorHost, Long> netAcceleratorOutput() {
        // The default offers nothing, so a producer that does not override this never becomes an
        // accelerator source.
        return Map.of();
    }

    /** Whether this producer is an accelerator rack, pooled with its owner's AI machines. */
    default boolean netAcceleratorRack() {
        return false;
    }
}
