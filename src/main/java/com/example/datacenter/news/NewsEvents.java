/*
 * Builds the game's news feed as one date-ordered list of NewsEvent records. Stories come from
 * fixed coin launch dates, the market and hype tables, operating systems, shortages, the shop
 * catalogue, InternetEvents and events that other code registers. The synchronized all() method
 * caches the built list and rebuilds it when the list has been cleared or PartPacks reports a new
 * generation. registerExternal and unregisterExternal edit the external list under the same lock
 * and clear the cache, so the next all() call includes the change.
 */
package com.example.datacenter.news;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.hosting.InternetEvents;
import com.example.datacenter.mining.ChiaBlockReward;
import com.example.datacenter.mining.DogecoinBlockReward;
import com.example.datacenter.mining.EthereumBlockReward;
import com.example.datacenter.mining.KaspaBlockReward;
import com.example.datacenter.mining.LitecoinBlockReward;
import com.example.datacenter.mining.MiningPolicy;
import com.example.datacenter.mining.MoneroBlockReward;
import com.example.datacenter.shop.Scarcity;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.software.OperatingSystem;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class NewsEvents {
    /**
     * Launch date for the "coin:btc" story; the other coins take their launch dates from their
     * block-reward classes.
     */
    private static final LocalDate BTC_GENESIS = LocalDate.of(2009, 1, 3);
    /**
     * One fixed story: build() turns it into a NewsEvent with the same id and date, translating
     * the key with no arguments.
     */
    private record MarketEvent(String id, LocalDate date, String translationKey) {}
    /**
     * Entries need not be in date order (parity_freeze, 2017, comes after ftx_collapse, 2022),
     * because build() sorts everything by date.
     */
    private static final List<MarketEvent> MARKET_EVENTS = List.of(
            new MarketEvent("market:pools_2010", MiningPolicy.POOLS_SINCE, "news.market.pools_2010"),
            new MarketEvent("market:mtgox_2011", LocalDate.of(2011, 6, 19), "news.market.mtgox_2011"),
            new MarketEvent("market:bubble_2013", LocalDate.of(2013, 4, 10), "news.market.bubble_2013"),
            new MarketEvent("market:silkroad", LocalDate.of(2013, 10, 1), "news.market.silkroad"),
            new MarketEvent("market:mtgox_collapse", LocalDate.of(2014, 2, 28), "news.market.mtgox_collapse"),
            new MarketEvent("market:dao_hack", LocalDate.of(2016, 6, 17), "news.market.dao_hack"),
            new MarketEvent("market:bitfinex_hack", LocalDate.of(2016, 8, 2), "news.market.bitfinex_hack"),
            new MarketEvent("market:coincheck_hack", LocalDate.of(2018, 1, 26), "news.market.coincheck_hack"),
            new MarketEvent("market:black_thursday", LocalDate.of(2020, 3, 12), "news.market.black_thursday"),
            new MarketEvent("market:musk_china_crash", LocalDate.of(2021, 5, 19), "news.market.musk_china_crash"),
            new MarketEvent("market:china_mining_ban", LocalDate.of(2021, 5, 21), "news.market.china_mining_ban"),
            new MarketEvent("market:terra_luna_collapse", LocalDate.of(2022, 5, 12), "news.market.terra_luna_collapse"),
            new MarketEvent("market:celsius_freeze", LocalDate.of(2022, 6, 12), "news.market.celsius_freeze"),
            new MarketEvent("market:ftx_collapse", LocalDate.of(2022, 11, 11), "news.market.ftx_collapse"),
            new MarketEvent("market:parity_freeze", LocalDate.of(2017, 11, 6), "news.market.parity_freeze"),
            new MarketEvent("market:eth_merge", LocalDate.of(2022, 9, 15), "news.market.eth_merge"),
            // Ethereum's road to the Merge: the Beacon Chain launch, the testnet
            // rehearsals, and the scheduling of the mainnet transition.
            new MarketEvent("market:eth_beacon_chain", LocalDate.of(2020, 12, 1), "news.market.eth_beacon_chain"),
            new MarketEvent("market:eth_merge_ropsten", LocalDate.of(2022, 6, 8), "news.market.eth_merge_ropsten"),
            new MarketEvent("market:eth_merge_goerli", LocalDate.of(2022, 8, 10), "news.market.eth_merge_goerli"),
            new MarketEvent("market:eth_merge_scheduled", LocalDate.of(2022, 8, 24), "news.market.eth_merge_scheduled"),
            new MarketEvent("market:eth_merge_bellatrix", LocalDate.of(2022, 9, 6), "news.market.eth_merge_bellatrix"),
            new MarketEvent("market:chia_crash", LocalDate.of(2021, 5, 6), "news.market.chia_crash"),
            new MarketEvent("market:kaspa_flash_crash", LocalDate.of(2025, 2, 10),
                    "news.market.kaspa_flash_crash"),
            new MarketEvent("market:bybit_hack", LocalDate.of(2025, 2, 21),
                    "news.market.bybit_hack")
    );
    // demand-side/media events
    private static final List<MarketEvent> HYPE_EVENTS = List.of(
            new MarketEvent("hype:tesla_btc", LocalDate.of(2021, 2, 8), "news.hype.tesla_btc"),
            new MarketEvent("hype:el_salvador", LocalDate.of(2021, 9, 7), "news.hype.el_salvador"),
            new MarketEvent("hype:btc_ath_2021", LocalDate.of(2021, 11, 10), "news.hype.btc_ath_2021"),
            new MarketEvent("hype:btc_etf", LocalDate.of(2024, 1, 10), "news.hype.btc_etf"),
            new MarketEvent("hype:btc_100k", LocalDate.of(2024, 12, 5), "news.hype.btc_100k")
    );
    /**
     * Last list built by build(); null means the next all() call must rebuild.
     */
    private static List<NewsEvent> cached;
    /**
     * Generation that the cached list was built against, compared with PartPacks.generation() on
     * each all() call.
     */
    private static long cachedGeneration = -1L;

    private NewsEvents() {}

    /**
     * Read and written only inside methods synchronized on this class; build() reads it only from
     * all().
     */
    private static final java.util.List<NewsEvent> EXTERNAL = new java.util.ArrayList<>();

    /** Register an externally-contributed news event (ids must be unique). Invalidates the cache. Returns false if the id already exists. */
    public static synchronized boolean registerExternal(NewsEvent event) {
        // Duplicates are checked only among external events, so an id that clashes with a built-in
        // story is accepted here but later dropped by build().
        for (NewsEvent e : EXTERNAL) if (e.id().equals(event.id())) return false;
        EXTERNAL.add(event);
        // Clearing the cache makes the next all() call rebuild with the new event included.
        cached = null;
        return true;
    }

    /** Unregister an externally-contributed news event by id. Invalidates the cache. */
    public static synchronized void unregisterExternal(String id) {
        // The cache is cleared only when at least one event was actually removed.
        if (EXTERNAL.removeIf(e -> e.id().equals(id))) cached = null;
    }

    /** Sorted oldest-first; rebuilt when the part-pack generation changes. */
    public static synchronized List<NewsEvent> all() {
        // A new part-pack generation can change the shop catalogue, so the list is rebuilt even
        // when it is still cached.
        long generation = PartPacks.generation();
        if (cached == null || cachedGeneration != generation) {
            cached = build();
            cachedGeneration = generation;
        }
        // The same unmodifiable instance is returned on every call until the cache is cleared or
        // the generation changes.
        return cached;
    }

    /**
     * Appends every story in a fixed order and then sorts by date. Because the sort is stable,
     * stories with the same date keep this order: coins, merge mining, operating systems, market,
     * hype, shortages, shop, internet, then external events.
     */
    private static List<NewsEvent> build() {
        List<NewsEvent> events = new ArrayList<>();
        events.add(new NewsEvent("coin:btc", BTC_GENESIS, Component.translatable("news.coin.btc")));
        events.add(new NewsEvent("coin:eth", EthereumBlockReward.FRONTIER,
                Component.translatable("news.coin.eth")));
        events.add(new NewsEvent("coin:kas", KaspaBlockReward.GENESIS,
                Component.translatable("news.coin.kas")));
        events.add(new NewsEvent("coin:xch", ChiaBlockReward.GENESIS,
                Component.translatable("news.coin.xch")));
        events.add(new NewsEvent("coin:xmr", MoneroBlockReward.GENESIS,
                Component.translatable("news.coin.xmr")));
        events.add(new NewsEvent("coin:ltc", LitecoinBlockReward.GENESIS,
                Component.translatable("news.coin.ltc")));
        events.add(new NewsEvent("coin:doge", DogecoinBlockReward.GENESIS,
                Component.translatable("news.coin.doge")));
        // start of Dogecoin merge mining with Litecoin
        events.add(new NewsEvent("doge:merge_mining",
                DogecoinBlockReward.MERGE_MINING_WITH_LITECOIN_START,
                Component.translatable("news.doge.merge_mining")));
        // one release story per non-default operating system
        for (OperatingSystem os : OperatingSystem.values()) {
            // The default operating system gets no release story.
            if (os.isDefault()) continue;
            events.add(new NewsEvent("software:" + os.id(), os.release(),
                    Component.translatable("news.software.released", os.displayName())));
        }
        for (MarketEvent market : MARKET_EVENTS) {
            events.add(new NewsEvent(market.id(), market.date(),
                    Component.translatable(market.translationKey())));
        }
        for (MarketEvent hype : HYPE_EVENTS) {
            events.add(new NewsEvent(hype.id(), hype.date(),
                    Component.translatable(hype.translationKey())));
        }
        // Each shortage adds two stories, ":start" on its start date and ":end" on its end date.
        for (Scarcity.Shortage shortage : Scarcity.SHORTAGES) {
            events.add(new NewsEvent("shortage:" + shortage.id() + ":start", shortage.start(),
                    Component.translatable(shortage.startNewsKey())));
            events.add(new NewsEvent("shortage:" + shortage.id() + ":end", shortage.end(),
                    Component.translatable(shortage.endNewsKey())));
        }
        // generated from the shop catalogue; used, prebuilt and world-start entries get no story
        for (ShopEntry entry : ShopCatalog.entries()) {
            // Used and prebuilt entries, and entries that fromWorldStart reports, are skipped, so
            // only new catalogue items are announced.
            if (entry.category() == ShopCategory.USED || entry.category() == ShopCategory.PREBUILT
                    || ShopCatalog.fromWorldStart(entry)) {
                continue;
            }
            // The stack supplies the hover name shown in the story and the item registry key used
            // when there is no part id.
            ItemStack stack = entry.createStack();
            // For example, an entry with part id "gpu_x" gets "shop:gpu_x", and one without a part
            // id gets "shop:" followed by its item's registry key.
            String id = "shop:" + (entry.partId() != null
                    ? entry.partId()
                    : BuiltInRegistries.ITEM.getKey(stack.getItem()));
            events.add(new NewsEvent(id, entry.releaseDate(),
                    Component.translatable("news.component.new", stack.getHoverName())));
        }
        // InternetEvents appends its own stories to the same list before the external ones are
        // merged.
        InternetEvents.addTo(events);
        if (!EXTERNAL.isEmpty()) {
            // Collects every built-in id, so an external event is added only if its id is new.
            Set<String> taken = new HashSet<>();
            for (NewsEvent e : events) taken.add(e.id());
            // Set.add returns false for an id that is already present, which drops an external
            // event whose id clashes with a built-in story.
            for (NewsEvent e : EXTERNAL) if (taken.add(e.id())) events.add(e);
        }
        // Oldest first by LocalDate order; the stable sort keeps the append order for events on
        // the same day.
        events.sort(Comparator.comparing(NewsEvent::date));
        // Wrapped as unmodifiable because this one instance is shared by every all() caller.
        return Collections.unmodifiableList(events);
    }

}
