package com.example.datacenter.sim;

/**
 * A machine that spends network bytes toward a cost: its activity, the cost of one run and the
 * colour its progress is shown in.
 */
public interface SimNode {

    SimActivity getActivity();

    /** Bytes one run (roll or job) costs; 0 when there is none. */
    long getRollCostBytes();

    /** Accent colour, 0xRRGGBB. */
    int getAccentRgb();
}
