package com.example.datacenter.staff;

/**
 * A machine that can be put under a {@link ServiceContract}: it keeps the contract and reports its
 * state and fee for the machine screen.
 */
public interface ServiceContractMachine {

    /** The machine's contract, never null. */
    ServiceContract getServiceContract();

    /** The contract state packed for the screen, see {@link ServiceContract#packStatus}. */
    int serviceContractStatus();

    /** The fee in cents per server per fictional day. */
    int serviceContractFee();
}
