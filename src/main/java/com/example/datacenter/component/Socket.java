package com.example.datacenter.component;

/**
 * CPU sockets of the mainboards. Constant names are the strings the catalogue rows use.
 */
public enum Socket {
    SLOT_1,
    SLOT_2,
    SLOT_A,
    SOCKET_7,
    SOCKET_370,
    SOCKET_A,
    SOCKET_423,
    SOCKET_478,
    SOCKET_603,
    SOCKET_604,
    SOCKET_754,
    SOCKET_939,
    SOCKET_940,
    SOCKET_F,
    LGA771,
    LGA775,
    AM2,
    AM2_PLUS,
    AM3,
    AM3_PLUS,
    AM4,
    AM5,
    LGA1366,
    LGA1156,
    LGA1155,
    LGA1150,
    LGA1151,
    LGA1200,
    LGA1700,
    LGA1851,
    LGA2011,
    LGA2011_3,
    LGA3647,
    LGA4189,
    LGA4677,
    G34,
    SP3,
    SP5;

    /**
     * Whether a CPU made for this socket seats in a board with {@code boardSocket}. The same
     * socket always fits; besides that only AMD's backward-compatible pairs do: AM2 CPUs on
     * AM2+ boards, AM3 CPUs on AM2+ and AM3+ boards.
     */
    public boolean fits(Socket boardSocket) {
        if (boardSocket == null) return false;
        if (boardSocket == this) return true;
        return switch (this) {
            case AM2 -> boardSocket == AM2_PLUS;
            case AM3 -> boardSocket == AM2_PLUS || boardSocket == AM3_PLUS;
            default -> false;
        };
    }
}
