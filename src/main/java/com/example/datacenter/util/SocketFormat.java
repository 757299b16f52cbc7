/*
 * Maps a socket constant to the label it is sold under, printing "-" for a null socket; constants
 * whose label needs a space, "+" or "-" are spelled out, and the rest are derived from the
 * constant's name.
 */
package com.example.datacenter.util;

import com.example.datacenter.component.Socket;

/**
 * The label a socket is sold under, e.g. "Socket 478", "Slot A", "AM2+", "LGA 2011-3" or
 * "SP5".
 */
public final class SocketFormat {

    private SocketFormat() {
    }

    public static String format(Socket socket) {
        // A switch over a null enum would throw, so the missing socket is handled before it.
        if (socket == null) return "-";
        return switch (socket) {
            case SLOT_1 -> "Slot 1";
            case SLOT_2 -> "Slot 2";
            case SLOT_A -> "Slot A";
            case SOCKET_7 -> "Socket 7";
            case SOCKET_370 -> "Socket 370";
            case SOCKET_A -> "Socket A";
            case SOCKET_423 -> "Socket 423";
            case SOCKET_478 -> "Socket 478";
            case SOCKET_603 -> "Socket 603";
            case SOCKET_604 -> "Socket 604";
            case SOCKET_754 -> "Socket 754";
            case SOCKET_939 -> "Socket 939";
            case SOCKET_940 -> "Socket 940";
            case SOCKET_F -> "Socket F";
            case AM2_PLUS -> "AM2+";
            case AM3_PLUS -> "AM3+";
            case LGA2011_3 -> "LGA 2011-3";
            // LGA2011_3 would come out as "LGA 2011_3" here, which is why it has its own case
            // above.
            default -> {
                String name = socket.name();
                // LGA1155 -> "LGA 1155"; AM4, G34, SP3 print as named.
                yield name.startsWith("LGA") ? "LGA " + name.substring(3) : name;
            }
        };
    }
}
