package com.example.datacenter.wallet;

/** A block entity that records who placed it, for its wallet and for who may control it. */
public interface OwnedMachine {

    MachineOwner getOwner();
}
