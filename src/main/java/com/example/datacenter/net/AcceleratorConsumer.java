package com.example.datacenter.net;

import com.example.datacenter.api.AcceleratorHost;

/**
 * A compute consumer that can take accelerator hardware.
 */
public interface AcceleratorConsumer extends ComputeConsumer {

    /** Whether this node can install/use this piece of hardware at all. */
    boolean acceptsAccelerator(AcceleratorHost accelerator);
}
