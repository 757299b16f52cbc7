package com.example.datacenter.net;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * The identity half of a device — what the BlockEntity says about its owner.
 */
public interface NetPart {

    /** The owner key; null when unknown. */
    @Nullable
    UUID netOwner();

    /** The owning player's id, if known. */
    @Nullable
    default UUID netOwnerPlayer() {
        // By default the owning player's id is not known.
        return null;
    }

    /** Display name of the owner. */
    default String netOwnerName() {
        // By default the owner name is empty. The default netAdopt below ignores the request.
        return "";
    }

    /** Hands an ownerless device to the given player. */
    default void netAdopt(UUID player, String name) {
    }
}
