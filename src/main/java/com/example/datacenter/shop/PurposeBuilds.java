/*
 * Turns the shop catalog into prebuilt server recipes, one batch per date window. registerAll
 * walks the windows in order and asks compute (twice, with the hosting flag off and on) and one of
 * farm, cpuMiner or gpuMiner per coin for a part list. Each builder reads the shelf at a given
 * date through PrebuiltServers.shelf and returns a list of board-first parts or null when a
 * required part is missing, and only non-null lists are registered. The builders share the
 * cpuAndBoard, bestPerDollar, addCheapest, addFans and addSupplies helpers, and addSupplies runs
 * last because it sizes supplies from the draw the builder has already summed.
 */
package com.example.datacenter.shop;

import com.example.datacenter.component.FanSpec;
import com.example.datacenter.component.MainboardSpec;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.component.PsuSpec;
import com.example.datacenter.component.RamSpec;
import com.example.datacenter.component.RiserKitItem;
import com.example.datacenter.component.StorageSpec;
import com.example.datacenter.mining.ChiaBlockReward;
import com.example.datacenter.mining.EthereumBlockReward;
import com.example.datacenter.mining.KaspaBlockReward;
import com.example.datacenter.mining.LitecoinBlockReward;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MoneroBlockReward;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Generates purpose-built prebuilt servers for each date window: a compute
 * server, a hosting server, and one mining rig per coin that is active
 * during the window.
 */
final class PurposeBuilds {

    /**
     * Only static members are used, so instances are never created.
     */
    private PurposeBuilds() {
    }

    /** A mining coin: the stat it pays on, the rig type, and the dates it can be mined. */
    private record Coin(
            String ticker, ToDoubleFunction<ProcessorSpec> hashrate,
            boolean cpu, boolean farm, LocalDate from, LocalDate until) {
    }

    /**
     * Chia has no hashrate stat; its rigs are storage farms ({@code farm}).
     */
    private static final List<Coin> COINS = List.of(
            new Coin("BTC", ProcessorSpec::getHashesPerSecond, false, false, MiningEra.CRYPTO_ERA, LocalDate.of(2013, 7, 1)),
            new Coin("LTC", ProcessorSpec::getScryptHashesPerSecond, false, false, LitecoinBlockReward.GENESIS, LocalDate.of(2014, 7, 1)),
            new Coin("XMR", ProcessorSpec::getRandomXHashesPerSecond, true, false, MoneroBlockReward.GENESIS, LocalDate.MAX),
            new Coin("ETH", ProcessorSpec::getEthashHashesPerSecond, false, false, EthereumBlockReward.FRONTIER, LocalDate.of(2022, 9, 15)),
            new Coin("XCH", ps -> 0.0, false, true, ChiaBlockReward.GENESIS, LocalDate.MAX),
            new Coin("KAS", ProcessorSpec::getKHeavyHashHashesPerSecond, false, false, KaspaBlockReward.GENESIS, LocalDate.MAX));

    /** Registers the purpose builds for every window and returns how many were added. */
    static int registerAll(List<ShopEntry> catalog, List<LocalDate> windows) {
        // Counts only successful registrations, so a window whose builders all return null adds
        // nothing.
        int builds = 0;
        for (int i = 0; i < windows.size(); i++) {
            LocalDate start = windows.get(i);
            // Each window ends where the next one starts, and the last stays open to
            // LocalDate.MAX; windows [2010-01-01, 2015-01-01] give [2010-01-01, 2015-01-01) and
            // [2015-01-01, MAX).
            LocalDate end = i + 1 < windows.size() ? windows.get(i + 1) : LocalDate.MAX;
            // Both compute and hosting builds pick parts from the shelf as it stands on the
            // window's start date.
            List<PrebuiltServers.Part> compute = compute(catalog, start, false);
            if (compute != null) {
                // No ticker is passed here, unlike the mining registration below.
                PrebuiltServers.register(compute, start, end, "item.datacenter.server.prebuilt.compute", "Compute Server - %s", null);
                builds++;
            }
            List<PrebuiltServers.Part> hosting = compute(catalog, start, true);
            if (hosting != null) {
                PrebuiltServers.register(hosting, start, end, "item.datacenter.server.prebuilt.hosting", "Hosting Server - %s", null);
                builds++;
            }
            for (Coin coin : COINS) {
                // Clips the coin's mining dates to the window; with BTC ending 2013-07-01 and a
                // window of 2013-01-01 to 2014-01-01, s is 2013-01-01 and e is 2013-07-01.
                LocalDate s = coin.from().isAfter(start) ? coin.from() : start;
                LocalDate e = coin.until().isBefore(end) ? coin.until() : end;
                // An empty or inverted interval skips the coin, e.g. BTC in a window starting
                // 2014-01-01 gives s 2014-01-01 after e 2013-07-01.
                if (!s.isBefore(e)) {
                    continue;
                }
                // The farm flag is checked before cpu, and parts are chosen at s, so a coin that
                // launches mid-window is built from the shelf on its launch date.
                List<PrebuiltServers.Part> rig = coin.farm() ? farm(catalog, s)
                        : coin.cpu() ? cpuMiner(catalog, s, coin) : gpuMiner(catalog, s, coin);
                if (rig != null) {
                    // The rig is registered only for the clipped interval, not the whole window.
                    PrebuiltServers.register(rig, s, e, "item.datacenter.server.prebuilt.mining", "%s Mining Server - %s", coin.ticker());
                    builds++;
                }
            }
        }
        return builds;
    }

    // ---- shelf helpers --------------------------------------------------

    private static ProcessorSpec proc(ShopEntry e) {
        // Unchecked cast; callers pass only entries already filtered by isCpu or isGpu, or
        // returned by cpuAndBoard.
        return (ProcessorSpec) PrebuiltServers.item(e);
    }

    private static boolean isCpu(ShopEntry e) {
        // The pattern match is false for any non-processor item, so this doubles as the type
        // filter that makes proc's cast hold.
        return PrebuiltServers.item(e) instanceof ProcessorSpec p && p.getKind() == ProcessorKind.CPU;
    }

    private static boolean isGpu(ShopEntry e) {
        return PrebuiltServers.item(e) instanceof ProcessorSpec p && p.getKind() == ProcessorKind.GPU;
    }

    /** The entry with the best positive value per cent, cheapest on ties, or null. */
    private static ShopEntry bestPerDollar(List<ShopEntry> options, ToDoubleFunction<ShopEntry> value) {
        // Entries with no positive value are dropped, giving null when none remain. Price is
        // floored at one cent to avoid dividing by zero. On a ratio tie, such as value 100 for 50
        // cents versus 300 for 150 cents, the reversed price comparator ranks the cheaper entry
        // higher, so max returns the 50-cent one.
        return options.stream()
                .filter(e -> value.applyAsDouble(e) > 0)
                .max(Comparator.comparingDouble((ShopEntry e) -> value.applyAsDouble(e) / Math.max(1L, e.priceUsdCents()))
                        .thenComparing(Comparator.comparingLong(ShopEntry::priceUsdCents).reversed()))
                .orElse(null);
    }

    /** Boards of the category on the shelf at the date that pass the filter. */
    private static List<ShopEntry> boards(List<ShopEntry> catalog, LocalDate date, ShopCategory category,
                                          Predicate<MainboardSpec> fits) {
        // Categories are matched exactly, so MAINBOARD and MAINBOARD_MINING boards never mix in
        // one call.
        return PrebuiltServers.shelf(catalog, date, e -> e.category() == category
                && PrebuiltServers.item(e) instanceof MainboardSpec b && fits.test(b));
    }

    /** The CPU/board pair with the best value·sockets per dollar, as {cpu, board}, or null. */
    private static ShopEntry[] cpuAndBoard(List<ShopEntry> catalog, LocalDate date, ToDoubleFunction<ProcessorSpec> value) {
        ShopEntry bestCpu = null;
        ShopEntry bestBoard = null;
        // Starting at zero means only a pair with a positive score can be chosen.
        double bestScore = 0;
        for (ShopEntry cpu : PrebuiltServers.shelf(catalog, date, PurposeBuilds::isCpu)) {
            ProcessorSpec p = proc(cpu);
            double v = value.applyAsDouble(p);
            // CPUs worth nothing on this metric, such as a zero hashrate, are never paired.
            if (v <= 0) {
                continue;
            }
            for (ShopEntry board : boards(catalog, date, ShopCategory.MAINBOARD,
                    b -> p.getSocket() != null && p.getSocket().fits(b.getSocket()))) {
                // The socket count is clamped to one or two, so a board reporting zero slots
                // counts as one and a four-socket board as two; compute and cpuMiner repeat this
                // clamp so part counts match the score.
                int sockets = Math.max(1, Math.min(2, ((MainboardSpec) PrebuiltServers.item(board)).getCpuSlots()));
                // The score is value per cent of the whole pair. With v 100, a CPU at 20000 cents
                // and a board at 10000, two sockets score 200/50000 = 0.004, while one socket
                // scores 100/30000 ≈ 0.0033, so the dual board wins. Strict > keeps the first pair
                // found on ties.
                double score = v * sockets / (cpu.priceUsdCents() * sockets + board.priceUsdCents());
                if (score > bestScore) {
                    bestScore = score;
                    bestCpu = cpu;
                    bestBoard = board;
                }
            }
        }
        // bestBoard is set together with bestCpu, so it is non-null here.
        return bestCpu == null ? null : new ShopEntry[]{bestCpu, bestBoard};
    }

    // ---- builds ----------------------------------------------------------

    /**
     * A compute-per-dollar rig. Compute builds take the RAM with the best
     * compute multiplier and one cheap drive; hosting builds weight
     * datacenter-grade silicon up, take more of the cheapest RAM, and fill
     * every bay with the best capacity-per-dollar drive.
     */
    private static List<PrebuiltServers.Part> compute(List<ShopEntry> catalog, LocalDate date, boolean hosting) {
        // Weight applied to datacenter-grade processors in hosting builds.
        double premium = 3.0;
        // Hosting multiplies datacenter-grade compute by the premium, so a datacenter part with 4
        // compute (12 weighted) beats a plain part with 10.
        ToDoubleFunction<ProcessorSpec> value = p -> p.getComputePerTick()
                * (hosting && p.isDatacenterGrade() ? premium : 1.0);
        // The same weighted value later picks the GPU, so hosting favors datacenter-grade GPUs
        // too.
        ShopEntry[] pair = cpuAndBoard(catalog, date, value);
        if (pair == null) {
            return null;
        }
        MainboardSpec board = (MainboardSpec) PrebuiltServers.item(pair[1]);
        List<PrebuiltServers.Part> parts = new ArrayList<>();
        parts.add(new PrebuiltServers.Part(pair[1], 1));
        int sockets = Math.max(1, Math.min(2, board.getCpuSlots()));
        parts.add(new PrebuiltServers.Part(pair[0], sockets));
        // Draw covers only the CPUs and GPUs, which is what addSupplies sizes against.
        int draw = proc(pair[0]).getPowerDrawPerTick() * sockets;
        int gpuSlots = Math.min(20, board.getNativeGpuSlots());
        if (gpuSlots > 0) {
            List<ShopEntry> gpus = PrebuiltServers.shelf(catalog, date,
                    e -> isGpu(e) && e.category() != ShopCategory.GPU_MINING);
            ShopEntry gpu = bestPerDollar(gpus, e -> value.applyAsDouble(proc(e)));
            if (gpu != null) {
                int n = Math.min(gpuSlots, 4);
                parts.add(new PrebuiltServers.Part(gpu, n));
                draw += proc(gpu).getPowerDrawPerTick() * n;
            }
        }
        int ramSlots = Math.min(24, board.getRamSlots());
        List<ShopEntry> ramShelf = PrebuiltServers.shelf(catalog, date,
                e -> PrebuiltServers.item(e) instanceof RamSpec r && board.supportsRam(r.getGeneration()));
        // Hosting takes the first RAM on the shelf, while compute takes the highest compute
        // multiplier, cheapest on ties.
        ShopEntry ram = hosting
                ? ramShelf.isEmpty() ? null : ramShelf.get(0)   // cheapest on-window sticks
                : ramShelf.stream().max(Comparator
                        .comparingDouble((ShopEntry e) -> ((RamSpec) PrebuiltServers.item(e)).getComputeMultiplier())
                        .thenComparing(Comparator.comparingLong(ShopEntry::priceUsdCents).reversed()))
                        .orElse(null);
        if (ram != null && ramSlots > 0) {
            // Hosting fits up to 8 sticks and compute up to 4, both capped by the board's slots
            // (at most 24).
            parts.add(new PrebuiltServers.Part(ram, Math.min(ramSlots, hosting ? 8 : 4)));
        }
        int driveSlots = Math.min(12, board.getStorageSlots());
        List<ShopEntry> driveShelf = PrebuiltServers.shelf(catalog, date, e -> PrebuiltServers.item(e) instanceof StorageSpec);
        // Hosting picks the drive with the most capacity per cent, while compute takes the first
        // drive on the shelf.
        ShopEntry drive = hosting
                ? bestPerDollar(driveShelf, e -> ((StorageSpec) PrebuiltServers.item(e)).getCapacityGb())
                : driveShelf.isEmpty() ? null : driveShelf.get(0);
        if (drive != null && driveSlots > 0) {
            // Hosting fills every bay up to 12, while compute uses one drive.
            parts.add(new PrebuiltServers.Part(drive, hosting ? driveSlots : 1));
        }
        addFans(parts, catalog, date, board, hosting ? 2 : 1);
        // Compute builds never use 12 V-only supplies.
        addSupplies(parts, catalog, date, board, draw, false);
        return parts;
    }

    /**
     * A GPU miner: the slot-richest board (mining boards preferred), the
     * cheapest CPU for its socket, the coin's best hashrate-per-dollar GPU in
     * every GPU slot, riser kits, and the cheapest fitting RAM, storage and fans.
     */
    private static List<PrebuiltServers.Part> gpuMiner(List<ShopEntry> catalog, LocalDate date, Coin coin) {
        // Only GPUs that produce this coin's hash are considered, so a missing GPU aborts the rig.
        List<ShopEntry> gpus = PrebuiltServers.shelf(catalog, date,
                e -> isGpu(e) && coin.hashrate().applyAsDouble(proc(e)) > 0);
        ShopEntry gpu = bestPerDollar(gpus, e -> coin.hashrate().applyAsDouble(proc(e)));
        if (gpu == null) {
            return null;
        }
        List<ShopEntry> miningBoards = boards(catalog, date, ShopCategory.MAINBOARD_MINING, b -> true);
        // Mining boards are used whenever any exist, even when a regular board has more GPU slots.
        List<ShopEntry> pool = miningBoards.isEmpty() ? boards(catalog, date, ShopCategory.MAINBOARD, b -> true)
                : miningBoards;
        // Slot-richest board, cheapest on ties.
        ShopEntry board = pool.stream()
                .max(Comparator.comparingInt((ShopEntry e) -> ((MainboardSpec) PrebuiltServers.item(e)).getGpuSlots())
                        .thenComparing(Comparator.comparingLong(ShopEntry::priceUsdCents).reversed()))
                .orElse(null);
        if (board == null) {
            return null;
        }
        MainboardSpec b = (MainboardSpec) PrebuiltServers.item(board);
        // Takes the first socket-compatible CPU on the shelf. Its performance is ignored because
        // the GPUs do the mining.
        ShopEntry cpu = PrebuiltServers.shelf(catalog, date,
                e -> isCpu(e) && proc(e).getSocket() != null && proc(e).getSocket().fits(b.getSocket()))
                .stream().findFirst().orElse(null);
        if (cpu == null) {
            return null;
        }
        List<PrebuiltServers.Part> parts = new ArrayList<>();
        parts.add(new PrebuiltServers.Part(board, 1));
        parts.add(new PrebuiltServers.Part(cpu, 1));
        int n = Math.min(20, b.getGpuSlots());
        parts.add(new PrebuiltServers.Part(gpu, n));
        // Up to four riser kits, all copies of the first riser on the shelf; none are added when
        // no riser is on the shelf.
        int kits = Math.min(4, b.getRiserKitSlots());
        if (kits > 0) {
            ShopEntry riser = PrebuiltServers.shelf(catalog, date,
                    e -> PrebuiltServers.item(e) instanceof RiserKitItem).stream().findFirst().orElse(null);
            if (riser != null) {
                parts.add(new PrebuiltServers.Part(riser, kits));
            }
        }
        // At most two sticks; a board with no RAM slots yields count 0, which addCheapest ignores.
        addCheapest(parts, catalog, date, e -> PrebuiltServers.item(e) instanceof RamSpec r && b.supportsRam(r.getGeneration()),
                Math.min(2, Math.min(24, b.getRamSlots())));
        // One drive when the board has any bay, otherwise none.
        addCheapest(parts, catalog, date, e -> PrebuiltServers.item(e) instanceof StorageSpec,
                Math.min(1, b.getStorageSlots()));
        addFans(parts, catalog, date, b, 2);
        // Draw counts one CPU plus all n GPUs, matching the parts added above.
        int draw = proc(cpu).getPowerDrawPerTick() + proc(gpu).getPowerDrawPerTick() * n;
        // GPU miners may split the load onto 12 V-only supplies.
        addSupplies(parts, catalog, date, b, draw, true);
        return parts;
    }

    /** A CPU miner: the best hashrate-per-dollar CPU and board pair, every socket filled. */
    private static List<PrebuiltServers.Part> cpuMiner(List<ShopEntry> catalog, LocalDate date, Coin coin) {
        // The coin's hashrate is the value, so only CPUs that mine this coin can be paired.
        ShopEntry[] pair = cpuAndBoard(catalog, date, coin.hashrate());
        if (pair == null) {
            return null;
        }
        MainboardSpec b = (MainboardSpec) PrebuiltServers.item(pair[1]);
        int sockets = Math.max(1, Math.min(2, b.getCpuSlots()));
        List<PrebuiltServers.Part> parts = new ArrayList<>();
        parts.add(new PrebuiltServers.Part(pair[1], 1));
        parts.add(new PrebuiltServers.Part(pair[0], sockets));
        // Up to four sticks of the first compatible RAM.
        addCheapest(parts, catalog, date, e -> PrebuiltServers.item(e) instanceof RamSpec r && b.supportsRam(r.getGeneration()),
                Math.min(4, Math.min(24, b.getRamSlots())));
        addCheapest(parts, catalog, date, e -> PrebuiltServers.item(e) instanceof StorageSpec,
                Math.min(1, b.getStorageSlots()));
        addFans(parts, catalog, date, b, 2);
        // Supplies are sized for every installed CPU and nothing else.
        addSupplies(parts, catalog, date, b, proc(pair[0]).getPowerDrawPerTick() * sockets, false);
        return parts;
    }

    /**
     * A Chia farm: the board and CPU with the lowest price per drive bay,
     * every bay filled with the best capacity-per-dollar drive.
     */
    private static List<PrebuiltServers.Part> farm(List<ShopEntry> catalog, LocalDate date) {
        ShopEntry bestBoard = null;
        ShopEntry bestCpu = null;
        // Lower is better here, so the first board with a usable CPU always replaces this start
        // value.
        double bestScore = Double.MAX_VALUE;
        // Boards without bays can't farm and are skipped.
        for (ShopEntry board : boards(catalog, date, ShopCategory.MAINBOARD, b -> b.getStorageSlots() > 0)) {
            MainboardSpec b = (MainboardSpec) PrebuiltServers.item(board);
            ShopEntry cpu = PrebuiltServers.shelf(catalog, date,
                    e -> isCpu(e) && proc(e).getSocket() != null && proc(e).getSocket().fits(b.getSocket()))
                    .stream().findFirst().orElse(null);
            if (cpu == null) {
                continue;
            }
            int bays = Math.min(12, b.getStorageSlots());
            // The score is board plus CPU price per usable bay, capped at 12. A 30000 + 10000 cent
            // pair with 8 bays scores 5000, and beats a 60000 + 10000 pair with 12 bays at about
            // 5833.
            double score = (board.priceUsdCents() + cpu.priceUsdCents()) / (double) bays;
            if (score < bestScore) {
                bestScore = score;
                bestBoard = board;
                bestCpu = cpu;
            }
        }
        if (bestBoard == null) {
            return null;
        }
        MainboardSpec board = (MainboardSpec) PrebuiltServers.item(bestBoard);
        // No drive with positive capacity means no farm is built.
        ShopEntry drive = bestPerDollar(
                PrebuiltServers.shelf(catalog, date, e -> PrebuiltServers.item(e) instanceof StorageSpec),
                e -> ((StorageSpec) PrebuiltServers.item(e)).getCapacityGb());
        if (drive == null) {
            return null;
        }
        List<PrebuiltServers.Part> parts = new ArrayList<>();
        parts.add(new PrebuiltServers.Part(bestBoard, 1));
        parts.add(new PrebuiltServers.Part(bestCpu, 1));
        parts.add(new PrebuiltServers.Part(drive, Math.min(12, board.getStorageSlots())));
        addCheapest(parts, catalog, date, e -> PrebuiltServers.item(e) instanceof RamSpec r && board.supportsRam(r.getGeneration()),
                Math.min(2, Math.min(24, board.getRamSlots())));
        addFans(parts, catalog, date, board, 2);
        // Only the CPU's draw is counted, so drives and fans add nothing to supply sizing.
        addSupplies(parts, catalog, date, board, proc(bestCpu).getPowerDrawPerTick(), false);
        return parts;
    }

    private static void addCheapest(List<PrebuiltServers.Part> parts, List<ShopEntry> catalog, LocalDate date,
                                    Predicate<ShopEntry> fits, int count) {
        // A zero or negative count adds nothing; this is how boards lacking a slot type skip that
        // part.
        if (count <= 0) {
            return;
        }
        // The first matching shelf entry is used; nothing is added when none matches.
        PrebuiltServers.shelf(catalog, date, fits).stream().findFirst()
                .ifPresent(e -> parts.add(new PrebuiltServers.Part(e, count)));
    }

    private static void addFans(List<PrebuiltServers.Part> parts, List<ShopEntry> catalog, LocalDate date,
                                MainboardSpec board, int want) {
        // Fan count is the smallest of the request, four and the board's fan slots.
        addCheapest(parts, catalog, date, e -> PrebuiltServers.item(e) instanceof FanSpec,
                Math.min(want, Math.min(4, board.getFanSlots())));
    }

    /**
     * Adds power supplies sized to the draw plus 25 % headroom. A single
     * non-12 V supply that covers it is preferred. Otherwise, when
     * {@code split} is set and there are at least two PSU slots, the
     * cheapest non-12 V supply is paired with as many of the largest 12 V-only
     * supplies as needed and fit. Failing that, the largest non-12 V supply
     * is used, as many as needed up to the slot limit.
     */
    private static void addSupplies(List<PrebuiltServers.Part> parts, List<ShopEntry> catalog, LocalDate date,
                                    MainboardSpec board, int draw, boolean split) {
        int slotCap = Math.min(4, board.getPsuSlots());
        // A board with no PSU slots gets no supply at all.
        if (slotCap <= 0) {
            return;
        }
        // Rounds the padded draw up; with the 25 % headroom, a draw of 800 needs 1000.
        int required = (int) Math.ceil(draw * PrebuiltServers.PSU_HEADROOM);
        List<ShopEntry> shelf = PrebuiltServers.shelf(catalog, date,
                e -> PrebuiltServers.item(e) instanceof PsuSpec p && !p.isTwelveVoltOnly());
        // With no regular supply on the shelf, nothing is added, even if 12 V-only supplies exist.
        if (shelf.isEmpty()) {
            return;
        }
        // Takes the first shelf supply that covers the load alone.
        ShopEntry single = shelf.stream()
                .filter(e -> watts(e) >= required)
                .findFirst().orElse(null);
        if (single != null) {
            parts.add(new PrebuiltServers.Part(single, 1));
            return;
        }
        // 12 V-only supplies are considered only for split builds with room for a second supply.
        List<ShopEntry> injectors = split && slotCap > 1
                ? PrebuiltServers.shelf(catalog, date,
                e -> PrebuiltServers.item(e) instanceof PsuSpec p && p.isTwelveVoltOnly())
                : List.of();
        if (!injectors.isEmpty()) {
            // One regular supply plus 12 V-only supplies for the remaining load.
            ShopEntry core = shelf.get(0);
            ShopEntry gpuBus = injectors.stream().max(Comparator.comparingInt(PurposeBuilds::watts)).orElseThrow();
            // need is how much the core supply leaves uncovered. Bricks is that amount divided by
            // the brick size, rounded up and held between one and the remaining slots. Required
            // 3000 with a 1000 W core and 1200 W bricks gives need 2000, so two bricks, which fits
            // when slotCap is 4.
            int need = Math.max(0, required - watts(core));
            int bricks = Math.min(slotCap - 1, Math.max(1, (need + watts(gpuBus) - 1) / watts(gpuBus)));
            parts.add(new PrebuiltServers.Part(core, 1));
            parts.add(new PrebuiltServers.Part(gpuBus, bricks));
            return;
        }
        // The largest regular supply, as many as needed up to the slot limit.
        ShopEntry big = shelf.stream().max(Comparator.comparingInt(PurposeBuilds::watts)).orElseThrow();
        // Count is required divided by the supply size, rounded up and held between one and
        // slotCap; 2500 over a 1000 W supply gives 3, or 2 if slotCap is 2.
        parts.add(new PrebuiltServers.Part(big, Math.max(1, Math.min(slotCap,
                (required + watts(big) - 1) / watts(big)))));
    }

    private static int watts(ShopEntry e) {
        // The floor of one watt keeps the rounded-up divisions above from dividing by zero for a
        // supply reporting 0 W.
        return Math.max(1, ((PsuSpec) PrebuiltServers.item(e)).getMaxPowerThroughput());
    }
}
