package com.example.datacenter.hosting;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The customer book of every hosting owner, per product: how many customers of each
 * {@link CustomerSegment} they have, how many places their racks offered last tick, and the
 * recent rate of orders and cancellations. World data, kept in the overworld's storage.
 *
 * <p>New orders fill a share of the free places every fictional hour; customers cancel at the
 * product's monthly churn, faster when there are more customers than places, and a crash
 * drives a few of the affected customers away at once.
 */
public final class HostingCustomers extends SavedData {

    private static final String NAME = "datacenter_hosting_customers";
    /** Map key for owners that are not known. */
    private static final UUID NOBODY = new UUID(0, 0);

    /** Half the free places are taken in this many fictional hours (about two months). */
    private static final double FILL_HALF_LIFE_HOURS = 1460.0;
    /** Customers beyond the offered places leave at this share per fictional hour. */
    private static final double EXCESS_LEAVE_PER_HOUR = 0.01;
    /** Share of the customers hit by a crash who cancel at once. */
    private static final double OUTAGE_LOSS = 0.03;
    /** Time constant of the order and cancellation rates, in fictional hours (a week). */
    private static final double FLOW_HOURS = 168.0;

    /** Orders and cancellations, in customers per fictional month. */
    public record Flow(double orders, double cancellations) {
        static final Flow NONE = new Flow(0, 0);
    }

    record Key(UUID owner, HostingProduct product) {
        static Key of(@Nullable UUID owner, HostingProduct product) {
            return new Key(owner == null ? NOBODY : owner, product);
        }
    }

    private static final class Book {
        final double[] segments = new double[CustomerSegment.values().length];
        double places;
        double ordersPerMonth;
        double cancelsPerMonth;
        /** Cancellations booked by outages since the last advance. */
        double pendingLoss;

        double stock() {
            double s = 0;
            for (double v : segments) s += v;
            return s;
        }
    }

    private final Map<Key, Book> books = new HashMap<>();

    public static HostingCustomers get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(HostingCustomers::new, HostingCustomers::load, null), NAME);
    }

    /** Places the owner's racks offered for the product at the last market close. */
    public double placesTotal(@Nullable UUID owner, HostingProduct product) {
        Book book = books.get(Key.of(owner, product));
        return book == null ? 0.0 : book.places;
    }

    /** Customers per {@link CustomerSegment} ordinal; a fresh array, never null. */
    public double[] segments(@Nullable UUID owner, HostingProduct product) {
        Book book = books.get(Key.of(owner, product));
        return book == null ? new double[CustomerSegment.values().length] : book.segments.clone();
    }

    public Flow flow(@Nullable UUID owner, HostingProduct product) {
        Book book = books.get(Key.of(owner, product));
        return book == null ? Flow.NONE : new Flow(book.ordersPerMonth, book.cancelsPerMonth);
    }

    /** A crash while serving {@code customers}: a share of them cancel at once. */
    public void outage(@Nullable UUID owner, HostingProduct product, double customers) {
        if (product == null || customers <= 0) return;
        Book book = books.get(Key.of(owner, product));
        if (book == null) return;
        double stock = book.stock();
        if (stock <= 0) return;
        double lost = Math.min(stock, customers * OUTAGE_LOSS);
        scale(book.segments, (stock - lost) / stock);
        book.pendingLoss += lost;
        setDirty();
    }

    /**
     * Closes a market tick: every book with places or customers gains orders and loses
     * cancellations for {@code hours} fictional hours. {@code places} holds the places offered
     * per owner and product this tick; books missing from it offered none.
     */
    void advance(Map<Key, Double> places, double hours, LocalDate date) {
        if (hours <= 0) return;
        for (Map.Entry<Key, Double> e : places.entrySet()) books.computeIfAbsent(e.getKey(), k -> new Book());
        double fillPerHour = Math.log(2) / FILL_HALF_LIFE_HOURS;
        double alpha = Math.min(1.0, hours / FLOW_HOURS);
        Iterator<Map.Entry<Key, Book>> it = books.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Key, Book> e = it.next();
            HostingProduct product = e.getKey().product();
            Book book = e.getValue();
            book.places = Math.max(0.0, places.getOrDefault(e.getKey(), 0.0));
            double stock = book.stock();
            double free = Math.max(0.0, book.places - stock);
            double orders = Math.min(free, free * (1.0 - Math.exp(-fillPerHour * hours)));
            double churn = stock * churnPerMonth(product) / HostingRates.HOURS_PER_MONTH * hours
                    + Math.max(0.0, stock - book.places) * EXCESS_LEAVE_PER_HOUR * hours;
            churn = Math.min(stock, churn);
            if (stock > 0) scale(book.segments, (stock - churn) / stock);
            if (orders > 0) {
                double[] mix = HostingGrowth.orderMix(product, date);
                for (int i = 0; i < mix.length; i++) book.segments[i] += orders * mix[i];
            }
            double months = hours / HostingRates.HOURS_PER_MONTH;
            book.ordersPerMonth += alpha * (orders / months - book.ordersPerMonth);
            book.cancelsPerMonth += alpha * ((churn + book.pendingLoss) / months - book.cancelsPerMonth);
            book.pendingLoss = 0;
            // A book with nothing left to track is dropped.
            if (book.places <= 0 && book.stock() < 1e-6 && book.ordersPerMonth < 1e-6 && book.cancelsPerMonth < 1e-3) {
                it.remove();
            }
            setDirty();
        }
    }

    /** Monthly share of customers that cancel on their own. */
    private static double churnPerMonth(HostingProduct product) {
        return switch (product) {
            case SHARED_WEB -> 0.03;
            case SHARED_MAIL -> 0.02;
            case SHARED_RESELLER -> 0.02;
            case SHARED_GAME -> 0.06;
            case VPS -> 0.04;
            case COLOCATION -> 0.015;
        };
    }

    private static void scale(double[] values, double factor) {
        for (int i = 0; i < values.length; i++) values[i] *= Math.max(0.0, factor);
    }

    private static HostingCustomers load(CompoundTag tag, HolderLookup.Provider registries) {
        HostingCustomers data = new HostingCustomers();
        for (Tag t : tag.getList("books", Tag.TAG_COMPOUND)) {
            CompoundTag e = (CompoundTag) t;
            HostingProduct product;
            try {
                product = HostingProduct.valueOf(e.getString("product"));
            } catch (IllegalArgumentException unknown) {
                continue;
            }
            Book book = new Book();
            CompoundTag seg = e.getCompound("segments");
            for (CustomerSegment s : CustomerSegment.values()) book.segments[s.ordinal()] = seg.getDouble(s.name());
            book.places = e.getDouble("places");
            book.ordersPerMonth = e.getDouble("orders");
            book.cancelsPerMonth = e.getDouble("cancellations");
            data.books.put(new Key(e.getUUID("owner"), product), book);
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        books.forEach((key, book) -> {
            CompoundTag e = new CompoundTag();
            e.putUUID("owner", key.owner());
            e.putString("product", key.product().name());
            CompoundTag seg = new CompoundTag();
            for (CustomerSegment s : CustomerSegment.values()) seg.putDouble(s.name(), book.segments[s.ordinal()]);
            e.put("segments", seg);
            e.putDouble("places", book.places);
            e.putDouble("orders", book.ordersPerMonth);
            e.putDouble("cancellations", book.cancelsPerMonth);
            list.add(e);
        });
        tag.put("books", list);
        return tag;
    }
}
