package com.example.datacenter.hosting;

/**
 * What a hosting rack sells outside dedicated mode: one entry per shared offer, plus VPS and
 * colocation. Dedicated has no product ({@code null}), because it has no customer market.
 */
public enum HostingProduct {

    SHARED_WEB(HostingMode.SHARED, SharedOffer.WEB),
    SHARED_MAIL(HostingMode.SHARED, SharedOffer.MAIL),
    SHARED_RESELLER(HostingMode.SHARED, SharedOffer.RESELLER),
    SHARED_GAME(HostingMode.SHARED, SharedOffer.GAME),
    /** VPS and colocation always carry the web offer. */
    VPS(HostingMode.VPS, SharedOffer.WEB),
    COLOCATION(HostingMode.COLOCATION, SharedOffer.WEB);

    private final HostingMode mode;
    private final SharedOffer offer;

    HostingProduct(HostingMode mode, SharedOffer offer) {
        this.mode = mode;
        this.offer = offer;
    }

    public HostingMode mode() {
        return mode;
    }

    public SharedOffer offer() {
        return offer;
    }

    /** The product of a mode and offer; {@code null} for dedicated. The offer only counts in shared mode. */
    public static HostingProduct of(HostingMode mode, SharedOffer offer) {
        if (mode == null) return null;
        return switch (mode) {
            case DEDICATED -> null;
            case SHARED -> switch (offer == null ? SharedOffer.WEB : offer) {
                case WEB -> SHARED_WEB;
                case MAIL -> SHARED_MAIL;
                case RESELLER -> SHARED_RESELLER;
                case GAME -> SHARED_GAME;
            };
            case VPS -> VPS;
            case COLOCATION -> COLOCATION;
        };
    }
}
