/*
 * Builds one NeoForge ModConfigSpec from a single shared builder. Each public static field
 * registers a typed setting with its dotted key, default, allowed range or validator and help
 * text, and its current value is read through the field's get(), as startDateForNewWorlds does.
 * Java initialises static fields in textual order, so BUILDER must come first and SPEC last, and
 * every define runs before build(). The only logic is the start date: parseStart checks a
 * YYYY-MM-DD string against the EARLIEST_START to LATEST_START window, acting both as that
 * setting's validator and inside startDateForNewWorlds, which falls back to
 * MiningEra.LEGACY_START.
 */
package com.example.datacenter;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.shop.ShopCatalog;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's configuration values, all built into a single spec.
 */
public final class Config {

    /**
     * Every field initializer below calls into this builder, and each define adds one entry whose
     * dotted key names its section, so calendar.fictionalDaysPerMcDay sits in section calendar. It
     * must be declared above them, and SPEC built below them, because static initializers run top
     * to bottom.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- The in-world calendar ---

    public static final ModConfigSpec.IntValue FICTIONAL_DAYS_PER_MC_DAY = BUILDER
            .comment(
                    "How many days the in-world calendar advances per Minecraft day.",
                    "This drives everything dated: which hardware the Shop will sell, which coins",
                    "exist yet, and how fast real historical prices and mining difficulty move.",
                    "",
                    "WARNING: changing this on a world that is already in progress moves its date",
                    "retroactively, because the date is computed from elapsed Minecraft days rather",
                    "than stored. Halving this value halves the current in-world date, which can",
                    "un-release hardware a player already owns and reprice their whole inventory.",
                    "Safe to set before the first world; think twice afterwards.")
            .defineInRange("calendar.fictionalDaysPerMcDay", 12, 1, 365);

    /** The earliest permissible starting date: the catalogue begins there with processors. */
    public static final LocalDate EARLIEST_START = LocalDate.of(1998, 8, 24);
    /** The latest permissible starting date. */
    public static final LocalDate LATEST_START = LocalDate.of(2008, 12, 31);

    /**
     * Held as a raw string, and its validator is parseStart, so only a trimmed ISO date from
     * EARLIEST_START (1998-08-24) to LATEST_START (2008-12-31), both ends included, is accepted.
     * Both constants are initialised above this field, so they exist before any check runs. The
     * default, 2008-12-31, is the upper bound itself.
     */
    public static final ModConfigSpec.ConfigValue<String> START_DATE_FOR_NEW_WORLDS = BUILDER
            .comment(
                    "The first day of the calendar for NEW worlds, as YYYY-MM-DD (1998-08-24 to 2008-12-31).",
                    "The hardware catalogue begins on 1998-08-24 with its first processors.",
                    "Read once, when a world runs for the first time, and stored with that world -",
                    "changing it later never moves a world that exists. Worlds that ran before this",
                    "setting existed keep 2008-12-31.",
                    "Before 2009-01-03 there is no Bitcoin yet: the Shop, hosting and compute work,",
                    "mining starts with the real first block.",
                    "With Tycoon Calendar installed its start is used instead (calendar.startDate /",
                    "calendar.fixedStartDate in tycooncalendar-common.toml).")
            .define("calendar.startDateForNewWorlds", "2008-12-31",
                    value -> parseStart(value) != null);

    /**
     * Returns the parsed date, or null for anything unusable, and callers read null as rejection.
     * It takes Object rather than String so it can serve directly as the spec's validator, which
     * receives untyped values.
     */
    private static LocalDate parseStart(Object value) {
        // A number or list read from the file fails here rather than throwing a
        // ClassCastException; the pattern variable text is the value already cast to String.
        if (!(value instanceof String text)) {
            return null;
        }
        // LocalDate.parse uses the strict ISO format, so the text must be exactly YYYY-MM-DD:
        // "2005-6-1" and "2005-02-30" both throw and land in the catch.
        try {
            // Trimming first means " 2005-06-01 " in a hand-edited file is still accepted.
            LocalDate parsed = LocalDate.parse(text.trim());
            // isBefore and isAfter are strict comparisons, so both bound dates pass. 1998-08-24
            // returns a date, while 1998-08-23 and 2009-01-01 return null.
            return parsed.isBefore(EARLIEST_START) || parsed.isAfter(LATEST_START) ? null : parsed;
        } catch (DateTimeParseException e) {
            // A malformed string gives the same null as an out-of-range date, so callers need not
            // tell the two apart.
            return null;
        }
    }

    /** The in-world start date a new world begins at. */
    public static LocalDate startDateForNewWorlds() {
        // Runs the same check again on the value read now, so a value that fails it falls back
        // below instead of reaching callers.
        LocalDate parsed = parseStart(START_DATE_FOR_NEW_WORLDS.get());
        // MiningEra.LEGACY_START is used whenever parseStart answered null.
        return parsed != null ? parsed : MiningEra.LEGACY_START;
    }

    // --- Economy ---

    public static final ModConfigSpec.DoubleValue MARKET_DEPTH_IMPACT = BUILDER
            .comment(
                    "How hard a large sale pushes down its own price.",
                    "",
                    "The day's historical price is what a small order gets. A large one is measured",
                    "against that day's real traded volume: at strength 1.0 an order the size of a",
                    "whole day's trading is filled at half the price, a tenth of a day's volume at",
                    "about 91%, a hundredth at 99%. The world's price never moves - only what your",
                    "own order is filled at, while it is being filled.",
                    "",
                    "This is what stops a hundred thousand Bitcoin mined in 2011 being sold into a",
                    "market that really turned over a few thousand dollars a day. Set to 0 to switch",
                    "it off and fill every order at the historical price, as before.")
            .defineInRange("economy.marketDepthImpact", 1.0, 0.0, 100.0);

    /**
     * Range 0 to 0.95. The ceiling stops one year from taking the whole value, and
     * economy.usedFloor below is the lowest price a used part reaches.
     */
    public static final ModConfigSpec.DoubleValue ANNUAL_DEPRECIATION = BUILDER
            .comment(
                    "How much of its value hardware loses per year after its real release date.",
                    "Prices are real launch MSRPs; 0.30 = 30% a year, the real second-hand shape.")
            .defineInRange("economy.annualDepreciation", 0.30, 0.0, 0.95);

    /**
     * Whole years from 1 to 30, counted on the in-world calendar. At the default 3, a part
     * released on 2001-03-01 is sold new until 2004-03-01.
     */
    public static final ModConfigSpec.IntValue NEW_STOCK_YEARS = BUILDER
            .comment(
                    "How many years after its real release a component is still sold new.",
                    "After that only the used listing remains, as in reality.")
            .defineInRange("economy.newStockYears", 3, 1, 30);

    /**
     * A fraction of launch price from 0 to 1. At 0.02 a part launched at $500 never lists below
     * $10 used, and 0 lets used parts fall to nothing.
     */
    public static final ModConfigSpec.DoubleValue USED_FLOOR = BUILDER
            .comment("Scrap value: the lowest fraction of launch price a used part ever falls to.")
            .defineInRange("economy.usedFloor", 0.02, 0.0, 1.0);

    /**
     * Range 0 to 1.0. A part the Shop sells today for $100 pays $80 back at the default 0.8,
     * before the item's condition and the catalog-price cap described in the help text.
     */
    public static final ModConfigSpec.DoubleValue SELL_BACK_FACTOR = BUILDER
            .comment(
                    "Fraction of today's buy price paid when selling hardware back to the Shop,",
                    "before the item's own remaining condition is applied. 0.8 is 80%.",
                    "A payout is additionally capped at the item's un-inflated catalog price, so",
                    "raising this above 1.0 will not turn hoarding into a profit.")
            .defineInRange("economy.sellBackFactor", 0.80, 0.0, 1.0);

    /**
     * Range 1 to 1,000,000 dollars. The help text's total follows from the floor below: the part
     * of the price that can fall is 1 − 0.10 = 0.9 of the opening price, and halving every 2,000
     * dollars sums to 0.9 × 2000 / ln 2 ≈ $2,597.
     */
    public static final ModConfigSpec.DoubleValue TIMBER_HALF_LIFE_USD = BUILDER
            .comment(
                    "The Log Buyer's demand: every dollar of wood sold (at opening prices) pushes its prices",
                    "down, permanently, towards the floor below. This is how many dollars of sales halve",
                    "the distance to that floor. 2000 means the falling part pays about $2,600 in total and",
                    "the floor is reached after roughly 3,000 logs.")
            .defineInRange("economy.timberHalfLifeUsd", 2000.0, 1.0, 1_000_000.0);

    /**
     * At 0 demand can fall away entirely. At 1.0 the floor equals the opening price, so there is
     * no distance left to halve and prices stay where they opened.
     */
    public static final ModConfigSpec.DoubleValue TIMBER_DEMAND_FLOOR = BUILDER
            .comment(
                    "Where the Log Buyer's demand settles, as a fraction of its opening prices.",
                    "0.10 leaves a $5 log at 50 cents for the rest of the world's life.")
            .defineInRange("economy.timberDemandFloor", 0.10, 0.0, 1.0);

    /**
     * Given in percent, not as a fraction: at 2.0 a pool payout of 1.0 coin becomes 0.98. Capped
     * at 50.
     */
    public static final ModConfigSpec.DoubleValue POOL_FEE_PERCENT = BUILDER
            .comment(
                    "Mining pool fee in percent, taken off every pool payout. 2 is what Slush's Pool",
                    "charged in 2010 and what the big pools charge today. Solo mining pays no fee.")
            .defineInRange("economy.poolFeePercent", 2.0, 0.0, 50.0);

    /**
     * The lower bound is 0.001 rather than 0, so no price can reach zero. The help text's factor
     * of 9 is plain multiplication: prices divided by 3 and income times 3 improve the ratio by 3
     * × 3.
     */
    public static final ModConfigSpec.DoubleValue PRICE_MULTIPLIER = BUILDER
            .comment(
                    "Scales every price in the Shop - what you pay to buy and, through the same",
                    "figure, what you are paid to sell back, so the two never drift apart.",
                    "1.0 is the real launch price of the real hardware. Lower it for a faster game;",
                    "note that lowering prices and raising incomes multiply together, so moving both",
                    "by 3 is a factor of 9, not 6.")
            .defineInRange("economy.priceMultiplier", 1.0, 0.001, 100.0);

    /**
     * Unlike the price multiplier, this one may be 0, which leaves mining paying nothing. The
     * upper bound is 1000.
     */
    public static final ModConfigSpec.DoubleValue MINING_INCOME_MULTIPLIER = BUILDER
            .comment(
                    "Scales what mining pays out, every coin and every machine alike - the Mining",
                    "Rig, the ASIC miners and the Mining Container. 1.0 is the real share of the real",
                    "network at the real block reward. Hashrate itself is untouched, so the Mining",
                    "Records ladder still asks for the same real hashrate (see mining.milestoneScale",
                    "for that side).")
            .defineInRange("economy.miningIncomeMultiplier", 1.0, 0.0, 1000.0);

    /**
     * Defaults to true, so players dilute each other's share unless a server turns this off.
     */
    public static final ModConfigSpec.BooleanValue PLAYERS_COUNT_TOWARD_NETWORK = BUILDER
            .comment(
                    "Whether every machine on the server counts toward the network a miner competes",
                    "against. On: the denominator is the weighted real network plus the hashrate of",
                    "everyone on the server, so players dilute each other and their own machines.",
                    "Off restores the pre-1.7.0 behaviour, where each machine raced only the history",
                    "books - on a server that paid ten rigs ten times the whole chain's emission.")
            .define("mining.playersCountTowardNetwork", true);

    /**
     * The exponent p of the help text, from 0.5 to 1.0. Worked case: a network grown to 1,000,000
     * times its anchor counts as 1,000,000^0.85 ≈ 126,000 times the anchor at the default, 1,000
     * times at 0.5 and the full million at 1.0. For any positive p, (real/anchor)^p rises whenever
     * the real figure rises.
     */
    public static final ModConfigSpec.DoubleValue HISTORY_COMPRESSION = BUILDER
            .comment(
                    "How hard the real historical network is held back as it grows, as an exponent.",
                    "Each chain is measured from its own first day, where the real figure is used",
                    "untouched; from there the network counts as anchor * (real/anchor)^p.",
                    "",
                    "1.0 is the real history, to the hash - late game nothing a player builds matters,",
                    "because a thousand modern ASICs are 0.03% of the real 2026 Bitcoin network.",
                    "0.85 (default) keeps the early years exactly as they were and leaves a hundred",
                    "era-appropriate ASICs about 4% of the chain from 2016 on.",
                    "0.80 roughly doubles a late-game farm's share again.",
                    "",
                    "It is a power rather than a decay on purpose: the result can never shrink as the",
                    "calendar advances, so mining later is never easier than mining earlier.")
            .defineInRange("mining.historyCompression", 0.85, 0.5, 1.0);

    /**
     * Only an on/off switch; the caps listed in the help text are not settings here.
     */
    public static final ModConfigSpec.BooleanValue ENFORCE_SUPPLY_CAP = BUILDER
            .comment(
                    "Whether a coin's hard cap is enforced against what this world has actually paid",
                    "out: 21 million BTC, 84 million LTC, 28.7 billion KAS, 18.4 million XMR. With it",
                    "on, mining stops paying that coin once the world has emitted its cap, however",
                    "many miners are running. ETH, DOGE and XCH have no cap, as in reality.")
            .define("mining.enforceSupplyCap", true);

    /**
     * On by default; turning it off lets every miner keep mining whatever its memory.
     */
    public static final ModConfigSpec.BooleanValue MINING_MEMORY_LIMITS = BUILDER
            .comment(
                    "Whether miners stop when their work outgrows their memory, as they did for real:",
                    "Ethash and KawPow need a dataset (DAG) that grows over time, and a card or ASIC whose",
                    "memory is smaller cannot mine that chain at all (2 GB cards in 2017, 4 GB cards and",
                    "the first Ethash ASIC at the end of 2020). Off: every miner keeps mining.")
            .define("mining.memoryLimits", true);

    /**
     * Range 0 to 100, and 0 switches hosting income off altogether.
     */
    public static final ModConfigSpec.DoubleValue HOSTING_INCOME_MULTIPLIER = BUILDER
            .comment(
                    "Scales what a Hosting Rack earns. 1.0 is the default balance.",
                    "The one income source with no real-world dataset behind it, so it is the",
                    "sensible knob for a server that wants a faster or slower economy.")
            .defineInRange("economy.hostingIncomeMultiplier", 1.0, 0.0, 100.0);

    /**
     * The range tops out at 1.0, so the targets can be made smaller than the real machines but
     * never larger. The lower bound is 0.001.
     */
    public static final ModConfigSpec.DoubleValue MILESTONE_SCALE = BUILDER
            .comment(
                    "How much of a real machine's (or network's) performance the Hall of Fame and the",
                    "Mining Records ask for. 1.0 = the real thing: Frontier is ~13,000 flagship GPUs,",
                    "the 2024 Bitcoin network needs ~900,000 hydro ASICs and ten gigawatts. That is the",
                    "default on purpose - this is an expert mod and energy is meant to be the wall.",
                    "Lower it for a shorter game: 0.05 puts Frontier at ~670 GPUs, eleven racks.")
            .defineInRange("mining.milestoneScale", 1.0, 0.001, 1.0);

    // --- Power delivery ---

    public static final ModConfigSpec.BooleanValue PASS_ENERGY_DOWN = BUILDER
            .comment(
                    "No longer used by Racks, rigs, hosting racks and ASIC miners since 2.0.0: machines that touch",
                    "share one busway, and a UPS is part of it. Still read by the ASIC shelf.")
            .define("machines.passEnergyDown", true);

    /**
     * Range 1,000 to 100,000,000 FE. With the defaults, an empty 160,000 FE buffer fills in two
     * calls of 80,000, and a full one drawn at 76,000 FE/t empties in just over two ticks.
     */
    public static final ModConfigSpec.IntValue POWER_RACK_BUFFER_FE = BUILDER
            .comment(
                    "Energy buffer of a Rack and a Mining Rig, in FE. Stored energy of existing machines is kept",
                    "(a buffer made smaller only cuts what no longer fits).")
            .defineInRange("power.rackBufferFe", 160_000, 1_000, 100_000_000);

    /**
     * Range 1 to 100,000,000 FE/t; the default is half of the Rack buffer above.
     */
    public static final ModConfigSpec.IntValue POWER_RACK_RECEIVE_FE = BUILDER
            .comment("How much a Rack or Mining Rig buffer takes in per call, in FE/t.")
            .defineInRange("power.rackReceiveFePerTick", 80_000, 1, 100_000_000);

    /**
     * The default 76,000 sits just below the 80,000 intake per call, so with one call a tick
     * intake can keep up with the full draw.
     */
    public static final ModConfigSpec.IntValue POWER_RACK_EXTRACT_FE = BUILDER
            .comment("How much a Rack or Mining Rig can draw from its buffer per tick, in FE/t (above the draw of a full cabinet).")
            .defineInRange("power.rackExtractFePerTick", 76_000, 1, 100_000_000);

    /**
     * Half the Rack's default, 80,000 FE, which the default 48,000 FE/t draw empties in under two
     * ticks.
     */
    public static final ModConfigSpec.IntValue POWER_HOSTING_BUFFER_FE = BUILDER
            .comment("Energy buffer of a Hosting Rack (and the server shelf and cabinet), in FE.")
            .defineInRange("power.hostingBufferFe", 80_000, 1_000, 100_000_000);

    /**
     * The default 40,000 is below the 48,000 FE/t extract limit defined next.
     */
    public static final ModConfigSpec.IntValue POWER_HOSTING_RECEIVE_FE = BUILDER
            .comment("How much a Hosting Rack buffer takes in per call, in FE/t.")
            .defineInRange("power.hostingReceiveFePerTick", 40_000, 1, 100_000_000);

    /**
     * Same range as the other rates, 1 to 100,000,000 FE/t.
     */
    public static final ModConfigSpec.IntValue POWER_HOSTING_EXTRACT_FE = BUILDER
            .comment("How much a Hosting Rack can draw from its buffer per tick, in FE/t.")
            .defineInRange("power.hostingExtractFePerTick", 48_000, 1, 100_000_000);

    /**
     * An int up to 2,000,000,000 FE, close to the top of Java's int range. At the defaults,
     * 4,000,000 FE discharged at 80,000 FE/t lasts 50 ticks, 2.5 seconds at 20 ticks a second.
     */
    public static final ModConfigSpec.IntValue POWER_UPS_CAPACITY_FE = BUILDER
            .comment("Capacity of one UPS cabinet, in FE.")
            .defineInRange("power.upsCapacityFe", 4_000_000, 1_000, 2_000_000_000);

    /**
     * The help text's one-Rack claim rests on this matching power.rackReceiveFePerTick, both
     * 80,000 by default; raising the Rack's intake alone breaks that match.
     */
    public static final ModConfigSpec.IntValue POWER_UPS_TRANSFER_FE = BUILDER
            .comment(
                    "What one UPS cabinet charges and discharges per tick, in FE/t. A Rack takes 80,000 per call,",
                    "so the default carries one full Rack through a gap in the feed.")
            .defineInRange("power.upsTransferFePerTick", 80_000, 1, 100_000_000);

    // --- Performance ---

    public static final ModConfigSpec.BooleanValue MACHINE_DEBUG_LOG = BUILDER
            .comment(
                    "Every Rack, Mining Rig, Hosting Rack, ASIC miner and Synthesizer writes its state to the",
                    "log once a second - temperature, power, compute, hashrate. For finding a bug in one",
                    "machine, not for running a server: on the public server it was 99.6% of the log, 32 MB",
                    "in two hours, and buried every real message. Off unless you are debugging.")
            .define("features.machineDebugLog", false);

    /**
     * On by default, unlike features.machineDebugLog just above, which is off by default.
     */
    public static final ModConfigSpec.BooleanValue HEAT_ENABLED = BUILDER
            .comment(
                    "The whole thermal model: machine temperature, throttling, thermal crashes, room",
                    "heating, air conditioning, water cooling and the heat side of wear.",
                    "Turn it off and every machine runs at a fixed comfortable temperature forever -",
                    "cooling hardware still places and still draws power, it simply has nothing left",
                    "to do, and the Certification Terminal's temperature and airflow criteria always",
                    "pass. Also measurably cheaper to tick, since the room lookups stop happening.",
                    "This is the single biggest lever for a lighter game; it removes a whole layer.")
            .define("features.heat", true);

    /**
     * Its own switch, on by default.
     */
    public static final ModConfigSpec.BooleanValue DUST_ENABLED = BUILDER
            .comment(
                    "Dust: machines accumulating it over time, losing cooling capacity and wearing",
                    "faster, and needing an Air Duster or a Dust Filter. Off means no machine ever",
                    "collects any. The filter criterion of a Tier II certification then always passes.")
            .define("features.dust", true);

    // --- Grid connection ---

    public static final ModConfigSpec.DoubleValue GRID_PRICE_MULTIPLIER = BUILDER
            .comment(
                    "Scales the Grid Connection's electricity price. 1.0 is the real US industrial",
                    "rate for the in-world date (about 7 cents/kWh in 2009, 8.5 in 2025).",
                    "A German industrial customer pays roughly 2.0-2.5 times that.")
            .defineInRange("economy.gridPriceMultiplier", 1.0, 0.0, 100.0);

    /**
     * 0 is accepted and means no site limit, which is why the range starts at 0. Using the help
     * text's 1 kW = 1,000 FE/t, the default 10,000 kW is 10,000,000 FE/t shared by every
     * connection.
     */
    public static final ModConfigSpec.IntValue GRID_SITE_CAPACITY_KW = BUILDER
            .comment(
                    "The whole world's grid interconnect in kW, shared by every Grid Connection.",
                    "10,000 (10 MW) is a serious commercial site; the exaflop machines need 20 MW to",
                    "over 1 GW and must generate their own. 0 = unlimited.")
            .defineInRange("power.gridSiteCapacityKw", 10_000, 0, 100_000_000);

    /**
     * At the default 0, only the site-wide limit above constrains a connection. A figure of 500
     * would allow 500,000 FE/t per hookup.
     */
    public static final ModConfigSpec.IntValue GRID_CONNECTION_KW = BUILDER
            .comment(
                    "Contracted capacity of one Grid Connection in kW (1 kW = 1,000 FE/t).",
                    "0 (the default) is unlimited: the grid delivers whatever is drawn and bills it.",
                    "Set a figure for a server that wants sites to buy several hookups.")
            .defineInRange("power.gridConnectionKw", 0, 0, 1_000_000);

    // --- Green premium ---

    public static final ModConfigSpec.BooleanValue GREEN_PREMIUM_ENABLED = BUILDER
            .comment(
                    "Customers pay a premium for a site that runs on its own generation rather than",
                    "the utility grid - up to 8% on hosting income at a fully self-supplied site.",
                    "The mod cannot see what a foreign mod's generator burns, so this measures",
                    "self-supply against utility supply rather than carbon; see power.SitePower.")
            .define("features.greenPremium", true);

    /**
     * Rent and tariff follow the same clock. At 18:00 a rent of 100 becomes 115 while a 10-cent
     * kWh becomes 12.5 cents; at 06:00 they are 85 and 7.5.
     */
    public static final ModConfigSpec.BooleanValue LOAD_CURVE_ENABLED = BUILDER
            .comment(
                    "Hosting demand and the electricity tariff both follow the time of day: rent",
                    "swings +/-15% and the price per kWh +/-25%, both peaking at 18:00 and troughing",
                    "at 06:00, as real interactive load and real time-of-use pricing do. The hours",
                    "you earn most are the hours you pay most. See hosting.LoadCurve.")
            .define("features.loadCurve", true);

    /**
     * At the quoted 1.8 litres per kWh, rejecting 1 MWh by evaporation uses about 1,800 litres of
     * water.
     */
    public static final ModConfigSpec.BooleanValue EVAPORATIVE_COOLING_ENABLED = BUILDER
            .comment(
                    "Lets a Heat Exchanger run wet: far more heat rejected for the same fans, paid",
                    "for in evaporated water at the industry's real ~1.8 litres per kWh. Turn it off",
                    "and every exchanger stays a dry cooler. See cooling.Evaporative.")
            .define("features.evaporativeCooling", true);

    /**
     * On by default; off, every machine runs the free default software.
     */
    public static final ModConfigSpec.BooleanValue SOFTWARE_ENABLED = BUILDER
            .comment(
                    "The software layer: researching operating systems at a Software Lab and choosing",
                    "one per Rack, Hosting Rack and Mining Rig. Each is a real system with its real",
                    "release date, and each is a trade - throughput, power, stability, hosting income,",
                    "a developer fee or a monthly licence. Turned off, every machine runs the free",
                    "default with no effects, no licences and no software crashes; the Software Lab",
                    "still places and opens, it simply has nothing to do.")
            .define("features.software", true);

    /**
     * Politics can be switched off two ways: this flag, or features.politicsFrequency at 0.
     */
    public static final ModConfigSpec.BooleanValue POLITICS_ENABLED = BUILDER
            .comment(
                    "Politics: the state of the renewable subsidy, a carbon levy on grid power, a",
                    "moratorium on new grid connections, mining regulation, water restrictions and a",
                    "local-hosting mandate. Each is a state that changes at random times and never",
                    "twice to the same thing running - see politics.Politics.")
            .define("features.politics", true);

    /**
     * Range 0 to 100. At 0.5 the rate halves, to about one change every four fictional years per
     * area.
     */
    public static final ModConfigSpec.DoubleValue POLITICS_FREQUENCY = BUILDER
            .comment(
                    "Scales how often policy changes. 1.0 means about one change every two",
                    "fictional years per area; 2.0 doubles that, 0 is the same as turning it off.")
            .defineInRange("features.politicsFrequency", 1.0, 0.0, 100.0);

    /**
     * Like politics, this is paired with a frequency setting whose 0 also switches it off.
     */
    public static final ModConfigSpec.BooleanValue INCIDENTS_ENABLED = BUILDER
            .comment(
                    "Things going wrong on their own: grid outages, DDoS attacks, seized fans,",
                    "coolant leaks and tripped power supplies. An incident costs uptime, income and",
                    "hosting reputation until it is dealt with, and never damages a component.",
                    "Turn it off for a purely constructive game.")
            .define("features.incidents", true);

    /**
     * Capped at 20. By the stated doubling per 10 K, a machine's ~30% yearly chance of a seized
     * fan becomes ~60% ten kelvin hotter and ~120% twenty kelvin hotter, more than one expected
     * failure a year.
     */
    public static final ModConfigSpec.DoubleValue INCIDENT_FREQUENCY = BUILDER
            .comment(
                    "Scales how often incidents happen. 1.0 is the real rate: 1.3 utility",
                    "interruptions a year (the US SAIFI average), four DDoS attacks, and per running",
                    "machine roughly 30% a year for a seized fan (real fan MTBF at 40 C), 15% for a",
                    "tripped supply and 10% for a coolant leak - all of them doubling for every 10 K",
                    "the machine runs hotter. A site of ten machines sees something every couple of",
                    "hours. 0 disables incidents entirely, as does features.incidents = false.")
            .defineInRange("features.incidentFrequency", 1.0, 0.0, 20.0);

    /**
     * On by default; features.starterKitCommand below decides which command hands the kit over.
     */
    public static final ModConfigSpec.BooleanValue GIVE_STARTER_KIT = BUILDER
            .comment(
                    "Give each player a Rack, Mining Rig, Hosting Rack, two assembled Servers,",
                    "cabling and a solar panel when they create their island - see",
                    "features.starterKitCommand for which command that is.",
                    "On a SkyBlock world this is load-bearing rather than generous: without a",
                    "working Mining Rig there is no legitimate path to the first dollar, and the",
                    "whole Shop economy is unreachable. Turn it off for a normal world, or when",
                    "the pack hands out its own starting gear.")
            .define("features.starterKit", true);

    /**
     * A plain string with no validator, so any text, the empty string included, is accepted.
     * Because case and a leading slash are ignored, "/Island Create Home" also matches the
     * default.
     */
    public static final ModConfigSpec.ConfigValue<String> STARTER_KIT_COMMAND = BUILDER
            .comment(
                    "The command whose use hands the starter kit over. Until 1.7.8 the kit arrived",
                    "on a player's first login, which is right in a SkyBlock pack but wrong anywhere",
                    "else: an instance with no island system at all handed every newcomer a large",
                    "pile of free hardware nobody had asked for. Now the kit belongs to the moment a",
                    "player actually starts: the creation of their island.",
                    "Matched against the whole command line, so \"island create\" also matches",
                    "\"/island create Home\". A leading slash and capitals do not matter.",
                    "Default is \"island create\", the SkyWorlds mod's command - with that mod",
                    "installed the kit waits for the island to really stand, not just for the",
                    "command to be typed. A pack driving its islands with Skyblock Builder would set",
                    "\"sky create\" instead, and no mod dependency of any kind is needed for that -",
                    "any command of any mod works.",
                    "Empty means the kit is never handed out by itself. An operator can always hand",
                    "it over with /datacenter starterkit [player].")
            .define("features.starterKitCommand", "island create");

    // --- Shop ---

    public static final ModConfigSpec.BooleanValue ARCADE_CATALOG = BUILDER
            .comment(
                    "Sell the Arcade catalog in the Shop: every Solar Flux panel tier including the",
                    "top three, and every Mekanism transport tier - cables, pipes, tubes, transporters",
                    "and conductors, basic through ultimate. Off by default, because a bought solar",
                    "field of the top tier beats building a reactor at all, which is the wrong shape",
                    "for the expert game and exactly right for a lighter one.",
                    "The entries exist either way; this only decides whether they can be seen and bought.")
            .define("shop.arcadeCatalog", false);

    // --- Chip Foundry hook ---

    public static final ModConfigSpec.ConfigValue<List<? extends String>> CRAFTED_CATEGORIES = BUILDER
            .comment(
                    "Shop categories whose parts are made, not bought - for a pack in which another mod builds the",
                    "hardware (Chip Foundry makes processors, graphics cards, memory, drives and mainboards from chips).",
                    "The Shop neither shows nor sells them, staff cannot order them, and they cannot be sold back -",
                    "a part that can be made must not turn into money. Empty by default: the Shop sells everything.",
                    "Names as in the Shop's code: CPU_AMD, CPU_INTEL, CPU_SERVER, GPU_NVIDIA, GPU_AMD, GPU_DATACENTER,",
                    "GPU_MINING, RAM, STORAGE, MAINBOARD, MAINBOARD_MINING, FPGA, ASIC - and USED and PREBUILT, which",
                    "would otherwise still hand out the same parts second-hand or inside a complete server.",
                    "Client and server need the same list.")
            .defineListAllowEmpty(
                    "shop.craftedCategories",
                    List.of(),
                    () -> "",
                    name -> name instanceof String text && ShopCatalog.categoryNamed(text) != null);

    /**
     * Ignored while shop.craftedCategories is empty, which is its default. That list accepts only
     * strings that ShopCatalog.categoryNamed resolves, so a misspelt name fails validation. A part
     * priced at $300 today costs $300 as a blueprint at factor 1.0 and $30 at 0.1; the range is
     * 0.01 to 1000.
     */
    public static final ModConfigSpec.DoubleValue BLUEPRINT_PRICE_FACTOR = BUILDER
            .comment(
                    "Only matters with shop.craftedCategories: in such a category the Shop sells a blueprint (a licence)",
                    "for each part instead of the part itself. Its price is the part's current price times this factor.",
                    "1.0 = the blueprint costs as much as the part would. A blueprint cannot be sold back.",
                    "Client and server need the same value.")
            .defineInRange("shop.blueprintPriceFactor", 1.0, 0.01, 1000.0);

    /**
     * The help text's figures fit a premium of 4 × 0.5^(days / half-life) added to the base price:
     * 1 + 4 = 5 at launch, 1 + 2 = 3 after 365 days, 1 + 1 = 2 after 730.
     */
    public static final ModConfigSpec.DoubleValue BLUEPRINT_LAUNCH_PREMIUM = BUILDER
            .comment(
                    "Only matters with shop.craftedCategories: a blueprint costs more the newer its product is.",
                    "Extra charge on release day, as a multiple of the normal blueprint price: 4.0 = five times the price at launch.",
                    "It halves every shop.blueprintPremiumHalfLifeDays and fades smoothly towards the normal price.",
                    "0 = no launch premium. Client and server need the same value.")
            .defineInRange("shop.blueprintLaunchPremium", 4.0, 0.0, 100.0);

    /**
     * After five years this gives 1 + 4 / 32 = 1.125, the help text's "about 1.1". The range runs
     * from 1 day to 36,500 days, a hundred years, so the premium always fades at some rate.
     */
    public static final ModConfigSpec.DoubleValue BLUEPRINT_PREMIUM_HALF_LIFE_DAYS = BUILDER
            .comment(
                    "Only matters with shop.craftedCategories: in-game days after which the launch premium of a blueprint",
                    "(shop.blueprintLaunchPremium) has halved. 365 = about a year: five times the price at launch,",
                    "three times after one year, twice after two, about 1.1 times after five.",
                    "Client and server need the same value.")
            .defineInRange("shop.blueprintPremiumHalfLifeDays", 365.0, 1.0, 36500.0);

    // --- Automated builds ---

    public static final ModConfigSpec.IntValue ASSEMBLY_TICKS_PER_PART = BUILDER
            .comment(
                    "Assembly Line: ticks one Robot Arm needs to fit one part into the server on the belt.",
                    "Every further arm on the line shortens this - two arms take half as long, eight an eighth.",
                    "60 = three seconds per part with a single arm.")
            .defineInRange("machines.assemblyLineTicksPerPart", 60, 1, 12000);

    /**
     * Works with machines.assemblyLineTicksPerPart above, whose range is 1 to 12,000 ticks. Energy
     * per part stays fixed because time and draw scale in opposite directions: one arm takes 60
     * ticks at 40 FE = 2,400 FE, and four arms take 15 ticks at 4 × 40 = 160 FE/t, again 2,400 FE.
     */
    public static final ModConfigSpec.IntValue ASSEMBLY_ENERGY_PER_TICK = BUILDER
            .comment(
                    "Assembly Line: FE per tick for every Robot Arm, drawn only while a part is being fitted.",
                    "With the defaults one part costs 2400 FE however many arms there are - more arms are faster,",
                    "not cheaper. 0 = the line runs without power.")
            .defineInRange("machines.assemblyLineEnergyPerTick", 40, 0, 10_000);

    /**
     * Range 1 to 100 percent. With 25 GPUs fitted in a room, the default 10 gives 2.5 spares
     * before rounding, and staff.depotMaxStockPerPart below caps the result.
     */
    public static final ModConfigSpec.IntValue PARTS_DEPOT_AUTO_STOCK_PERCENT = BUILDER
            .comment(
                    "Spare Parts Depot: the stock a bin holds by itself, as a share of the parts of that kind fitted",
                    "in the room - always at least one. 10 = one spare for every ten fitted. A bin set by hand ignores this.")
            .defineInRange("staff.depotAutoStockPercent", 10, 1, 100);

    /**
     * Range 1 to 1,024 parts per bin.
     */
    public static final ModConfigSpec.IntValue PARTS_DEPOT_MAX_STOCK = BUILDER
            .comment("Spare Parts Depot: the most parts one bin holds, whether set by hand or worked out.")
            .defineInRange("staff.depotMaxStockPerPart", 64, 1, 1024);

    // --- Upkeep ---

    public static final ModConfigSpec.IntValue RELIABILITY_COOLING_MAX_PERCENT = BUILDER
            .comment(
                    "Upkeep: how much a well cooled machine takes off the wear and the sudden failures of its parts, in",
                    "percent, at reliability.coolingFullC and cooler. This comes on top of the temperature rule the mod",
                    "always had (every 10 degrees hotter halves a part's life). 0 = no such discount.")
            .defineInRange("reliability.coolingMaxPercent", 20, 0, 90);

    /**
     * Together with reliability.coolingMaxPercent above (0 to 90) and coolingStartC below, this
     * defines a ramp. At the defaults a machine gets 20% off at 45 C or cooler, nothing at 65 C or
     * hotter, and 10% at 55 C, halfway between.
     */
    public static final ModConfigSpec.IntValue RELIABILITY_COOLING_FULL_C = BUILDER
            .comment("Upkeep: machine temperature (degrees C) at and below which the cooling discount is at its full value.")
            .defineInRange("reliability.coolingFullC", 45, 0, 150);

    /**
     * The ramp needs this temperature above coolingFullC; the spec checks each of the two only
     * against its own range of 0 to 150.
     */
    public static final ModConfigSpec.IntValue RELIABILITY_COOLING_START_C = BUILDER
            .comment(
                    "Upkeep: machine temperature (degrees C) at and above which there is no cooling discount. Between this",
                    "and reliability.coolingFullC the discount grows evenly. A machine this hot or hotter, with no",
                    "technician, wears exactly as it did before 1.10.15.")
            .defineInRange("reliability.coolingStartC", 65, 0, 150);

    /**
     * Needs both a paid technician and a stocked depot in the room;
     * reliability.careMinStockPercent below decides what counts as stocked.
     */
    public static final ModConfigSpec.IntValue RELIABILITY_CARE_PERCENT = BUILDER
            .comment(
                    "Upkeep: discount on wear and failures, in percent, for machines in the room of a paid technician",
                    "whose room also has a stocked Spare Parts Depot. 0 = no such discount.")
            .defineInRange("reliability.carePercent", 15, 0, 90);

    /**
     * At the default 50, a depot whose bins ask for 40 parts counts as stocked once it holds 20.
     */
    public static final ModConfigSpec.IntValue RELIABILITY_CARE_MIN_STOCK_PERCENT = BUILDER
            .comment(
                    "Upkeep: how full a Spare Parts Depot has to be to count as stocked - what it holds as a share of",
                    "what its bins ask for. 100 = nothing may be missing.")
            .defineInRange("reliability.careMinStockPercent", 50, 1, 100);

    /**
     * Stacks with the cooling and care discounts, up to the total cap below.
     */
    public static final ModConfigSpec.IntValue RELIABILITY_SKILL_PERCENT = BUILDER
            .comment(
                    "Upkeep: discount on wear and failures, in percent, for machines in the room of a paid technician",
                    "who has learnt Preventive maintenance. 0 = the course does nothing.")
            .defineInRange("reliability.skillPercent", 15, 0, 90);

    /**
     * The three defaults add up to 20 + 15 + 15 = 50%, so the default cap of 40 trims a cool,
     * cared-for room with a trained technician to 40%. Every percent here stops at 90, so no
     * discount can reach 100.
     */
    public static final ModConfigSpec.IntValue RELIABILITY_MAX_TOTAL_PERCENT = BUILDER
            .comment("Upkeep: the most cooling, care and the course take off together, in percent.")
            .defineInRange("reliability.maxTotalPercent", 40, 0, 90);

    // --- Service contract ---

    public static final ModConfigSpec.BooleanValue SERVICE_CONTRACT_ENABLED = BUILDER
            .comment(
                    "Service contract: whether Racks, Mining Rigs and Hosting Racks can be put under one at all.",
                    "Off, nothing new can be signed and existing contracts neither bill nor repair.")
            .define("staff.serviceContractEnabled", true);

    /**
     * In cents per Server per fictional day. At the default 50, eight Servers cost 400 a day,
     * under the technician's 425, and nine cost 450, over it, which is the help text's break-even.
     */
    public static final ModConfigSpec.IntValue SERVICE_CONTRACT_FEE_PER_SERVER_CENTS = BUILDER
            .comment(
                    "Service contract: the fee per Server in the machine and fictional day, in cents.",
                    "A technician who buys parts costs 425 a day for the whole room - the contract is the dearer way",
                    "from about nine Servers on.")
            .defineInRange("staff.serviceContractFeePerServerCents", 50, 0, 1_000_000);

    /**
     * The range starts at 100, so a contract never bills a part below the day's Shop price: a $200
     * part at 125 costs $250.
     */
    public static final ModConfigSpec.IntValue SERVICE_CONTRACT_PART_PRICE_PERCENT = BUILDER
            .comment("Service contract: what a replaced part is billed at, in percent of the Shop price of the day.")
            .defineInRange("staff.serviceContractPartPricePercent", 125, 100, 1000);

    /**
     * With ten Servers at the default fee, signing prepays 3 × 10 × 50 = 1,500 cents, which is
     * $15.
     */
    public static final ModConfigSpec.IntValue SERVICE_CONTRACT_SIGNUP_DAYS = BUILDER
            .comment(
                    "Service contract: fictional days of fee paid in advance on signing, not refunded on cancelling.",
                    "Keeps a contract from being signed only for the minute a part has died.")
            .defineInRange("staff.serviceContractSignupDays", 3, 0, 30);

    /**
     * Capped at 24,000 ticks, one Minecraft day; 0 fits the new part at once.
     */
    public static final ModConfigSpec.IntValue SERVICE_CONTRACT_RESPONSE_TICKS = BUILDER
            .comment("Service contract: ticks between a part dying and the service fitting the new one (600 = 30 seconds).")
            .defineInRange("staff.serviceContractResponseTicks", 600, 0, 24000);

    // --- Ready-made machines ---

    public static final ModConfigSpec.IntValue PREBUILT_WEAR_RATE_PERCENT = BUILDER
            .comment(
                    "Ready-made miners (ASIC, FPGA): how fast a unit ages, in percent of the reliability model's pace",
                    "(a unit lasts about 5 fictional years at 40 C and half that for every 10 K hotter). 0 = units never age.")
            .defineInRange("machines.prebuiltWearRatePercent", 100, 0, 10000);

    /**
     * When machines.prebuiltWearRatePercent above is 0, units never age and this curve is never
     * reached. Between the thresholds performance falls on a straight line: at 700 and 40, a unit
     * with 350 permille of life left sits halfway down, at 70% hashrate.
     */
    public static final ModConfigSpec.IntValue PREBUILT_FULL_PERFORMANCE_PERMILLE = BUILDER
            .comment(
                    "Ready-made miners: a unit hashes at full speed while at least this many permille of its life are left;",
                    "below that its hashrate falls on a straight line down to machines.prebuiltMinPerformancePercent. 0 = no slow-down.")
            .defineInRange("machines.prebuiltFullPerformanceAbovePermille", 700, 0, 1000);

    /**
     * Range 0 to 100. A value of 100 removes the slow-down, just as a full-performance threshold
     * of 0 does.
     */
    public static final ModConfigSpec.IntValue PREBUILT_MIN_PERFORMANCE_PERCENT = BUILDER
            .comment("Ready-made miners: the hashrate, in percent, of a unit that is almost used up (a dead one hashes nothing).")
            .defineInRange("machines.prebuiltMinPerformancePercent", 40, 0, 100);

    /**
     * Counted per 100% of overclock, so at 200 a unit at +25% ages 1.5 times as fast, on the same
     * line as the help text's +50% example.
     */
    public static final ModConfigSpec.IntValue PREBUILT_OVERCLOCK_WEAR_PERCENT = BUILDER
            .comment("Ready-made miners: extra ageing per 100 % of overclock, in percent. 200 = a unit at +50 % ages twice as fast again.")
            .defineInRange("machines.prebuiltOverclockWearPercent", 200, 0, 10000);

    /**
     * The lowest accepted value is 500, so a unit is never swapped before half its life is used.
     */
    public static final ModConfigSpec.IntValue PREBUILT_EXCHANGE_AT_WEAR_PERMILLE = BUILDER
            .comment(
                    "Ready-made miners: from this much wear (permille of the life used) a service contract or a technician",
                    "swaps the whole unit for a new one of the same model. 1000 = only when it is dead.")
            .defineInRange("machines.prebuiltExchangeAtWearPermille", 900, 500, 1000);

    // --- Part grades ---

    public static final ModConfigSpec.DoubleValue GRADE_POWER_FACTOR_SELECT = BUILDER
            .comment(
                    "Part grade: power draw of a Select CPU or GPU (component datacenter:grade = 1) as a share of a Standard part.",
                    "0.94 = 6 % less power, and so 6 % less waste heat. Compute and hashrates do not change. 1.0 = no effect.",
                    "Nothing in Data Center hands out grades; another mod (Chip Foundry) or /give does.")
            .defineInRange("machines.gradePowerFactorSelect", 0.94, 0.1, 1.0);

    /**
     * Select and Prime share the range 0.1 to 1.0, so a grade can only lower power draw. A 200 W
     * Standard part draws 188 W as Select at 0.94 and 176 W as Prime at 0.88.
     */
    public static final ModConfigSpec.DoubleValue GRADE_POWER_FACTOR_PRIME = BUILDER
            .comment(
                    "Part grade: power draw of a Prime CPU or GPU (component datacenter:grade = 2) as a share of a Standard part.",
                    "0.88 = 12 % less power. Compute and hashrates do not change. 1.0 = no effect.")
            .defineInRange("machines.gradePowerFactorPrime", 0.88, 0.1, 1.0);

    // --- Compute network ---

    public static final ModConfigSpec.LongValue NET_CABLE_COPPER_CAPACITY = BUILDER
            .comment("Compute network: compute per tick a Copper Data Cable passes. The weakest stage in a network limits it.")
            .defineInRange("network.cable.copper.capacity", 10_000L, 1L, Long.MAX_VALUE);
    /**
     * Like copper above, a long from 1 to Long.MAX_VALUE. The defaults rise 25, 40 and 50 times
     * from copper to superconductor: 10,000, 250,000, 10,000,000 and 500,000,000 compute per tick,
     * so a network with one copper stage passes at most 10,000.
     */
    public static final ModConfigSpec.LongValue NET_CABLE_TWISTED_PAIR_CAPACITY = BUILDER
            .comment("Compute network: compute per tick a Twisted-Pair Data Cable passes.")
            .defineInRange("network.cable.twistedPair.capacity", 250_000L, 1L, Long.MAX_VALUE);
    /**
     * The 8-, 16- and 64-fibre cables all share this one value.
     */
    public static final ModConfigSpec.LongValue NET_CABLE_FIBRE_CAPACITY = BUILDER
            .comment("Compute network: compute per tick a Fibre Data Cable passes (the 8/16/64-fibre cables count the same).")
            .defineInRange("network.cable.fibre.capacity", 10_000_000L, 1L, Long.MAX_VALUE);
    /**
     * The fastest default by far, 50 times the fibre cable's capacity.
     */
    public static final ModConfigSpec.LongValue NET_CABLE_SUPERCONDUCTOR_CAPACITY = BUILDER
            .comment("Compute network: compute per tick a Superconducting Data Link passes.")
            .defineInRange("network.cable.superconductor.capacity", 500_000_000L, 1L, Long.MAX_VALUE);

    /** The load steps a consumer offers, ascending, in compute/tick. */
    public static final ModConfigSpec.ConfigValue<java.util.List<? extends Number>> NET_LOAD_STEPS = BUILDER
            .comment("Compute network: the load steps of a consumer, compute per tick, slowest first. Higher step = faster, draws more.")
            .defineList("network.loadSteps", java.util.List.of(1_000L, 10_000L, 100_000L, 1_000_000L, 10_000_000L),
                    () -> 1_000L, o -> o instanceof Number n && n.longValue() > 0);

    /**
     * Indexes network.loadSteps above, whose validator accepts only Numbers with a positive long
     * value and whose entries are read slowest first. The default 4 picks the fifth and last
     * default entry, 10,000,000 compute per tick; the range of 0 to 1000 is not tied to the list's
     * length.
     */
    public static final ModConfigSpec.IntValue NET_DEFAULT_LOAD_STEP = BUILDER
            .comment(
                    "Compute network: load step (index into network.loadSteps, 0 = slowest) a consumer starts with, and keeps until the",
                    "machine picture offers a choice. The default is the highest step, so a machine takes what the network can give.")
            .defineInRange("network.defaultLoadStep", 4, 0, 1000);

    /**
     * A rack making 100,000 compute per tick has its customers draw 85,000 at the default 0.85.
     * The range reaches 10, so above 1.0 customers ask for more than the rack makes.
     */
    public static final ModConfigSpec.DoubleValue NET_HOSTING_CUSTOMER_LOAD = BUILDER
            .comment(
                    "Compute network: share of a Hosting Rack's own compute that its customers' load takes from the network (before the day's",
                    "demand curve). 0.85 = the load never exceeds what the rack makes itself; 0 = the rack is a pure producer.")
            .defineInRange("hosting.customerLoad", 0.85, 0.0, 10.0);

    /**
     * Range 16 to 1,000,000 blocks.
     */
    public static final ModConfigSpec.IntValue NET_MAX_BLOCKS_PER_NET = BUILDER
            .comment("Compute network: most blocks (cables, switches, devices) one network may have. A bigger one is reported and carries nothing.")
            .defineInRange("network.maxBlocksPerNet", 8192, 16, 1_000_000);

    // --- Room graph ---

    public static final ModConfigSpec.IntValue ROOM_MAX_CELLS = BUILDER
            .comment(
                    "Room graph: most air cells one room may have. The fill stops there; technicians, the Parts Depot and the audit see",
                    "what lies inside that many cells.")
            .defineInRange("room.maxCells", 30_000, 64, 200_000);

    /**
     * The default 4,096 is far below room.maxCells (30,000). Rooms between the two sizes are still
     * filled and seen by technicians and the audit, but count as halls for heat.
     */
    public static final ModConfigSpec.IntValue ROOM_THERMAL_MAX_CELLS = BUILDER
            .comment(
                    "Room graph: a closed room of up to this many cells has its own temperature (shared by all units in it). A bigger one",
                    "counts as a hall for heat, like open air, so old big halls do not suddenly get hot.")
            .defineInRange("room.thermalMaxCells", 4_096, 16, 200_000);

    /**
     * Range 20 ticks (one second) to 1,000,000; the default 1,200 is one minute at 20 ticks a
     * second.
     */
    public static final ModConfigSpec.IntValue ROOM_RECHECK_TICKS = BUILDER
            .comment(
                    "Room graph: a cached room is dropped when a block next to it changes. Changes made without a neighbour update",
                    "(some world-edit tools, fence gates) are only noticed after this many ticks, when the room is filled again.")
            .defineInRange("room.recheckTicks", 1200, 20, 1_000_000);

    /**
     * Counted per dimension per tick. With the default 20,000 and room.maxCells at 30,000, one
     * full-size fill can overrun the budget, which the help text allows once.
     */
    public static final ModConfigSpec.IntValue ROOM_FILL_BUDGET = BUILDER
            .comment(
                    "Room graph: cells all room fills of one dimension may visit in one tick. When it is spent, askers that can wait (the",
                    "technician's room walk) try again next tick, so many rooms changing at once spread their work over several ticks.",
                    "A single fill may go over it once (at most room.maxCells).")
            .defineInRange("room.fillBudgetCells", 20_000, 1_000, 1_000_000);

    /**
     * Range 16 to 100,000 pipe and wall-seal blocks.
     */
    public static final ModConfigSpec.IntValue REFRIGERANT_MAX_BLOCKS = BUILDER
            .comment("Refrigerant network: most pipe and wall-seal blocks one network may have. A bigger one is not searched further.")
            .defineInRange("room.refrigerantMaxBlocksPerNet", 1_024, 16, 100_000);

    /**
     * Built last so that every define above is included. It is package-private, so only code in
     * com.example.datacenter can reach it.
     */
    static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private, so this holder of static settings is never instantiated.
     */
    private Config() {
    }
}
