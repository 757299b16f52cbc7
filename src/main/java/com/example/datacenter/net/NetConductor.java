package com.example.datacenter.net;

import org.jetbrains.annotations.Nullable;

/**
 * A block that carries the compute net, such as a cable or a switch.
 */
public interface NetConductor {

    /**
     * Null for a conductor without a cable grade, such as a switch.
     */
    @Nullable
    CableGrade cableGrade();
}
