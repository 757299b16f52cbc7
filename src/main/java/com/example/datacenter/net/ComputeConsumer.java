package com.example.datacenter.net;

/**
 * A compute-consuming machine joining a compute net.
 */
public interface ComputeConsumer extends NetPart {

    /** The compute this node asks of the net each tick. */
    long netDemand();

    /** Whether this consumer's demand is fixed; false by default. */
    default boolean fixedDemand() {
        // A consumer that does not override this has variable demand.
        return false;
    }

    /** The consumer's load step; 0 by default. */
    default int loadStep() {
        return 0;
    }
}
