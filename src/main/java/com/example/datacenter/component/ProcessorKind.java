package com.example.datacenter.component;

/** What a processor is fitted as: a CPU in a socket, or a GPU in a card slot. */
public enum ProcessorKind {
    CPU,
    GPU
}
