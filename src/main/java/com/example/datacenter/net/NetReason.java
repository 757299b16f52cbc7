package com.example.datacenter.net;

/**
 * Why a node does or does not deliver.
 */
public enum NetReason {
    /**
     * NetLink syncs this ordinal to the client, so reordering the constants changes what the GUI
     * shows.
     */
    OK,
    NOT_CONNECTED,
    TOO_LARGE,
    NO_PRODUCER,
    NO_CONSUMER,
    OWNER_MISMATCH,
    LINE_LIMITED,
    PRODUCTION_SHORT
}
