/*
 * Builds a fixed catalogue of complete server models once, at class load: each pairs an id and
 * name with a sale window, a list price in cents and the part items with the count of each. The
 * static block appends every model through model(), which freezes its parts into an immutable
 * list, and all() hands out a read-only view in insertion order. Part holders are stored and never
 * resolved here, so building the list does not need the items to be registered first.
 */
package com.example.datacenter.shop;

import com.example.datacenter.registry.ModItems;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * The complete servers of 1998–2008 that {@link EarlyServers} lists: each model is a board with
 * its CPUs, memory, drives, supply and fans, all parts of the early catalogue, sold at a list
 * price from {@link Model#from()} up to (not including) {@link Model#until()}.
 */
public final class EarlyServerModels {

    /** One part of a model: the part's item and how many of it are fitted. */
    public record Part(DeferredHolder<Item, ? extends Item> item, int count) {
    }

    /**
     * A complete server. {@code id} names the translation key {@code item.datacenter.server.early.<id>};
     * {@code name} and {@code form} make the English fallback "name (form) - CPU".
     */
    public record Model(String id, String name, String form, LocalDate from, LocalDate until,
                        long listCents, List<Part> parts) {
    }

    /**
     * Filled only by the static block; the JVM finishes class initialisation before any caller of
     * all() can see it.
     */
    private static final List<Model> MODELS = new ArrayList<>();

    static {
        // Each model's parts are released by its from date; boards, sockets, memory generations,
        // slot counts and supply headroom (1.25 × draw) match. List prices are about 1.2 × parts.
        model("budget_1998", "Vertex Value", "Tower", LocalDate.of(1998, 12, 1), LocalDate.of(2000, 1, 1), 69_900L,
                part(ModItems.VERTEX_CORE_SUPER7, 1),
                part(ModItems.AMP_PISTON_K6_2_400, 1),
                part(ModItems.KINGSLEY_SIMM_32, 2),
                part(ModItems.SAMCORE_HDD_6GB, 1),
                part(ModItems.SEASTONE_ATX_250, 1),
                part(ModItems.FLOWTEK_40MM, 1));
        // office_1998 starts earlier than budget_1998 yet comes after it: catalogue order is
        // insertion order, not from order, so callers needing date order must sort. Its 79_900
        // cents is 799.00 USD.
        model("office_1998", "Vertex Office", "Tower", LocalDate.of(1998, 9, 1), LocalDate.of(2000, 3, 1), 79_900L,
                part(ModItems.VERTEX_CORE_SLOT1, 1),
                part(ModItems.FLINT_RIDGE_CELERON_333, 1),
                part(ModItems.KINGSLEY_SDRAM_32, 2),
                part(ModItems.SAMCORE_HDD_6GB, 1),
                part(ModItems.SEASTONE_ATX_250, 1),
                part(ModItems.FLOWTEK_40MM, 1));
        // Its until equals workgroup_1999's from, so under the from-inclusive, until-exclusive
        // rule the two hand over with no gap and no overlap.
        model("workgroup_1998", "Vertex Workgroup", "4U", LocalDate.of(1998, 11, 1), LocalDate.of(1999, 6, 1), 629_900L,
                part(ModItems.VERTEX_DUAL_SLOT2, 1),
                part(ModItems.FLINT_FORGE_PENTIUM_II_XEON_450, 2),
                part(ModItems.GFORCE_PC100_64, 4),
                part(ModItems.SEACREST_ELITE_47GB, 1),
                part(ModItems.SEASTONE_ATX_250, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // A count of 2 is one Part entry fitted twice, not two entries; 1_109_900 cents is
        // 11,099.00 USD.
        model("workgroup_1999", "Vertex Workgroup", "4U", LocalDate.of(1999, 6, 1), LocalDate.of(2000, 11, 1), 1_109_900L,
                part(ModItems.VERTEX_DUAL_SLOT2, 1),
                part(ModItems.FLINT_FORGE_PENTIUM_III_XEON_550, 2),
                part(ModItems.KINGSLEY_PC100_ECC_128, 4),
                part(ModItems.SEACREST_ELITE_47GB, 2),
                part(ModItems.CORSAIRE_ATX_300, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Its window overlaps office_1998's, so two models named Vertex Office are on sale
        // together for a stretch; nothing here forbids overlapping windows under one name.
        model("office_1999", "Vertex Office", "Tower", LocalDate.of(1999, 9, 1), LocalDate.of(2000, 7, 1), 169_900L,
                part(ModItems.VERTEX_CORE_SLOTA, 1),
                part(ModItems.AMP_PISTON_ATHLON_600_SLOT_A, 1),
                part(ModItems.KINGSLEY_PC100_128, 2),
                part(ModItems.SEACREST_MEDALIST_17GB, 1),
                part(ModItems.CORSAIRE_ATX_300, 1),
                part(ModItems.FLOWTEK_40MM, 1));
        // Starts exactly where office_1999 ends; its price is below office_1999's, so list prices
        // do not rise along a line.
        model("office_2000", "Vertex Office", "Tower", LocalDate.of(2000, 7, 1), LocalDate.of(2001, 7, 1), 109_900L,
                part(ModItems.VERTEX_CORE_SOCKETA, 1),
                part(ModItems.AMP_PISTON_DURON_700, 1),
                part(ModItems.GFORCE_PC133_256, 1),
                part(ModItems.SEACREST_BARRACUDA_ATA_II_31GB, 1),
                part(ModItems.SEASTONE_ATX_350, 1),
                part(ModItems.FLOWTEK_40MM, 1));
        // Its from equals workgroup_1999's until, picking up where that model stops.
        model("frontend_2000", "Vertex Frontend", "1U", LocalDate.of(2000, 11, 1), LocalDate.of(2001, 11, 1), 799_900L,
                part(ModItems.VERTEX_DUAL_S370, 1),
                part(ModItems.FLINT_FORGE_PENTIUM_III_XEON_1_00, 2),
                part(ModItems.GFORCE_PC133_256, 4),
                part(ModItems.SEACREST_CHEETAH_X15_18GB, 2),
                part(ModItems.SEASTONE_ATX_350, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where office_2000 ends.
        model("office_2001", "Vertex Office", "Tower", LocalDate.of(2001, 7, 1), LocalDate.of(2002, 7, 1), 249_900L,
                part(ModItems.VERTEX_CORE_S423, 1),
                part(ModItems.FLINT_RIDGE_PENTIUM_4_1_5_SOCKET_423, 1),
                part(ModItems.KINGSLEY_RDRAM_128, 2),
                part(ModItems.WESTDRIVE_CAVIAR_60GB, 1),
                part(ModItems.CORSAIRE_ATX_400, 1),
                part(ModItems.FLOWTEK_40MM, 1));
        // Shares office_2001's exact window; only the distinct id keeps the translation keys
        // apart.
        model("webserver_2001", "Vertex Web", "1U", LocalDate.of(2001, 7, 1), LocalDate.of(2002, 7, 1), 199_900L,
                part(ModItems.VERTEX_DUAL_SOCKETA, 1),
                part(ModItems.AMP_THREADWHIP_ATHLON_MP_1200, 2),
                part(ModItems.GFORCE_PC2100_256, 2),
                part(ModItems.WESTDRIVE_CAVIAR_60GB, 2),
                part(ModItems.CORSAIRE_ATX_400, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Its until falls on a mid-month day that database_2002's from matches, so windows need
        // not start on the first of a month.
        model("database_2001", "Vertex Database", "2U", LocalDate.of(2001, 9, 1), LocalDate.of(2002, 9, 15), 1_059_900L,
                part(ModItems.VERTEX_DUAL_S603, 1),
                part(ModItems.FLINT_FORGE_XEON_1_7, 2),
                part(ModItems.GFORCE_RDRAM_256, 4),
                part(ModItems.SEACREST_CHEETAH_73LP_73GB, 2),
                part(ModItems.CORSAIRE_ATX_400, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where office_2001 ends, at 139_900 cents against that model's 249_900.
        model("office_2002", "Vertex Office", "Tower", LocalDate.of(2002, 7, 1), LocalDate.of(2003, 7, 1), 139_900L,
                part(ModItems.VERTEX_CORE_S478, 1),
                part(ModItems.FLINT_RIDGE_PENTIUM_4_2_2, 1),
                part(ModItems.KINGSLEY_PC2100_512, 1),
                part(ModItems.WESTDRIVE_CAVIAR_60GB, 1),
                part(ModItems.SEASTONE_ATX_450, 1),
                part(ModItems.FLOWTEK_40MM, 1));
        // Starts where webserver_2001 ends, and fits one processor where webserver_2001 fitted
        // two.
        model("webserver_2002", "Vertex Web", "1U", LocalDate.of(2002, 7, 1), LocalDate.of(2003, 10, 1), 149_900L,
                part(ModItems.VERTEX_CORE_SOCKETA_DDR, 1),
                part(ModItems.AMP_PISTON_ATHLON_XP_2000PLUS, 1),
                part(ModItems.GFORCE_PC2100_256, 2),
                part(ModItems.WESTDRIVE_CAVIAR_60GB, 2),
                part(ModItems.SEASTONE_ATX_450, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Runs on to the from of database_2004; 1_019_900 cents is 10,199.00 USD, below
        // database_2001.
        model("database_2002", "Vertex Database", "2U", LocalDate.of(2002, 9, 15), LocalDate.of(2004, 7, 1), 1_019_900L,
                part(ModItems.VERTEX_DUAL_S604, 1),
                part(ModItems.FLINT_FORGE_XEON_2_8B, 2),
                part(ModItems.KINGSLEY_PC2100_ECC_1024, 4),
                part(ModItems.SEACREST_CHEETAH_73LP_73GB, 4),
                part(ModItems.SEASTONE_ATX_450, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where office_2002 ends and fits two fans where earlier office models fitted one.
        model("office_2003", "Vertex Office", "Tower", LocalDate.of(2003, 7, 1), LocalDate.of(2004, 7, 1), 149_900L,
                part(ModItems.VERTEX_CORE_S478_CANTERWOOD, 1),
                part(ModItems.FLINT_RIDGE_PENTIUM_4_HT_3_0, 1),
                part(ModItems.KINGSLEY_PC2100_512, 2),
                part(ModItems.SEACREST_BARRACUDA_7200_7_120GB, 1),
                part(ModItems.CORSAIRE_ATX_500, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Its from is earlier than office_2003's though it follows that model in the list. The
        // supply count of 2 puts two power supplies in one node.
        model("cluster_2003", "Vertex Cluster Node", "1U", LocalDate.of(2003, 5, 1), LocalDate.of(2004, 11, 15), 729_900L,
                part(ModItems.VERTEX_DUAL_S940, 1),
                part(ModItems.AMP_THREADWHIP_OPTERON_244, 2),
                part(ModItems.KINGSLEY_PC2100_ECC_1024, 4),
                part(ModItems.SEACREST_CHEETAH_15K3_73GB, 2),
                part(ModItems.CORSAIRE_ATX_500, 2),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where webserver_2002 ends.
        model("webserver_2003", "Vertex Web", "1U", LocalDate.of(2003, 10, 1), LocalDate.of(2005, 11, 1), 159_900L,
                part(ModItems.VERTEX_CORE_S754, 1),
                part(ModItems.AMP_PISTON_ATHLON_64_3200PLUS_SOCKET_754, 1),
                part(ModItems.KINGSLEY_PC2100_512, 2),
                part(ModItems.WESTDRIVE_RAPTOR_36GB, 2),
                part(ModItems.CORSAIRE_ATX_500, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where office_2003 ends; the same memory holder recurs in later models, so one
        // holder may appear in many parts lists.
        model("office_2004", "Vertex Office", "Tower", LocalDate.of(2004, 7, 1), LocalDate.of(2005, 6, 1), 159_900L,
                part(ModItems.VERTEX_CORE_LGA775_925, 1),
                part(ModItems.FLINT_RIDGE_PENTIUM_4_HT_560, 1),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.SEACREST_BARRACUDA_7200_7_120GB, 1),
                part(ModItems.CORSAIRE_ATX_500, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where database_2002 ends; six memory modules are one Part of count 6.
        model("database_2004", "Vertex Database", "2U", LocalDate.of(2004, 7, 1), LocalDate.of(2005, 10, 15), 779_900L,
                part(ModItems.VERTEX_DUAL_S604_LINDENHURST, 1),
                part(ModItems.FLINT_FORGE_XEON_3_6, 2),
                part(ModItems.KINGSLEY_PC2_4200_512, 6),
                part(ModItems.SEACREST_CHEETAH_15K3_73GB, 4),
                part(ModItems.CORSAIRE_ATX_500, 2),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where cluster_2003 ends, at 679_900 cents against that model's 729_900.
        model("cluster_2004", "Vertex Cluster Node", "1U", LocalDate.of(2004, 11, 15), LocalDate.of(2005, 12, 15), 679_900L,
                part(ModItems.VERTEX_DUAL_S940, 1),
                part(ModItems.AMP_THREADWHIP_OPTERON_252, 2),
                part(ModItems.KINGSLEY_PC2100_ECC_1024, 4),
                part(ModItems.SEACREST_SAVVIO_73GB, 2),
                part(ModItems.CORSAIRE_ATX_500, 2),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where office_2004 ends and keeps the same board holder as that model.
        model("office_2005", "Vertex Office", "Tower", LocalDate.of(2005, 6, 1), LocalDate.of(2006, 10, 1), 179_900L,
                part(ModItems.VERTEX_CORE_LGA775_925, 1),
                part(ModItems.FLINT_RIDGE_PENTIUM_D_840, 1),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.SEACREST_BARRACUDA_7200_8_400GB, 1),
                part(ModItems.SEASTONE_PLUS_400, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where webserver_2003 ends.
        model("webserver_2005", "Vertex Web", "1U", LocalDate.of(2005, 11, 1), LocalDate.of(2007, 12, 1), 169_900L,
                part(ModItems.VERTEX_CORE_S754, 1),
                part(ModItems.AMP_PISTON_SEMPRON_3400PLUS_SOCKET_754, 1),
                part(ModItems.KINGSLEY_PC2100_512, 2),
                part(ModItems.WESTDRIVE_RAPTOR_X_150GB, 2),
                part(ModItems.SEASTONE_PLUS_400, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where database_2004 ends.
        model("database_2005", "Vertex Database", "2U", LocalDate.of(2005, 10, 15), LocalDate.of(2006, 10, 1), 869_900L,
                part(ModItems.VERTEX_DUAL_S604_LINDENHURST, 1),
                part(ModItems.FLINT_FORGE_XEON_2_8_SOCKET_604_PAXVILLE_DP, 2),
                part(ModItems.KINGSLEY_PC2_4200_512, 6),
                part(ModItems.SEACREST_CHEETAH_15K4_147GB, 4),
                part(ModItems.SEASTONE_PLUS_400, 2),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where cluster_2004 ends, and its until is cluster_2006's from, so the cluster
        // line hands over twice without gaps.
        model("cluster_2005", "Vertex Cluster Node", "1U", LocalDate.of(2005, 12, 15), LocalDate.of(2006, 10, 1), 949_900L,
                part(ModItems.VERTEX_DUAL_S940, 1),
                part(ModItems.AMP_THREADWHIP_OPTERON_285, 2),
                part(ModItems.KINGSLEY_PC2100_ECC_1024, 6),
                part(ModItems.SEACREST_CHEETAH_15K4_147GB, 2),
                part(ModItems.SEASTONE_PLUS_400, 2),
                part(ModItems.FLOWTEK_40MM, 2));
        // Counts add up to 1 + 2 + 8 + 4 + 2 + 4 = 21 items from six Part entries; 1_169_900 cents
        // is 11,699.00 USD.
        model("cluster_2006", "Vertex Cluster Node", "1U", LocalDate.of(2006, 10, 1), LocalDate.of(2008, 4, 15), 1_169_900L,
                part(ModItems.VERTEX_DUAL_SOCKETF_EARLY, 1),
                part(ModItems.AMP_THREADWHIP_OPTERON_2220, 2),
                part(ModItems.KINGSLEY_PC2_5300_ECC_2048, 8),
                part(ModItems.SEACREST_CHEETAH_15K5_300GB, 4),
                part(ModItems.CORSAIRE_PLUS_500, 2),
                part(ModItems.FLOWTEK_40MM, 4));
        // Starts where office_2005 ends.
        model("office_2006", "Vertex Office", "Tower", LocalDate.of(2006, 10, 1), LocalDate.of(2007, 8, 1), 119_900L,
                part(ModItems.VERTEX_CORE_LGA775_925, 1),
                part(ModItems.FLINT_RIDGE_CORE_2_DUO_E6300, 1),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.WESTDRIVE_CAVIAR_SE16_500GB, 1),
                part(ModItems.CORSAIRE_PLUS_500, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where office_2006 ends.
        model("office_2007", "Vertex Office", "Tower", LocalDate.of(2007, 8, 1), LocalDate.of(2008, 5, 1), 109_900L,
                part(ModItems.VERTEX_CORE_LGA775_925, 1),
                part(ModItems.FLINT_RIDGE_CORE_2_DUO_E4500, 1),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.WESTDRIVE_CAVIAR_500GB, 1),
                part(ModItems.SEASTONE_PLUS_600, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where webserver_2005 ends.
        model("webserver_2007", "Vertex Web", "1U", LocalDate.of(2007, 12, 1), LocalDate.of(2009, 7, 1), 139_900L,
                part(ModItems.VERTEX_CORE_AM2PLUS_790X, 1),
                part(ModItems.AMP_PISTON_PHENOM_X4_9600, 1),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.WESTDRIVE_CAVIAR_500GB, 2),
                part(ModItems.SEASTONE_PLUS_600, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Starts where cluster_2006 ends.
        model("cluster_2008", "Vertex Cluster Node", "1U", LocalDate.of(2008, 4, 15), LocalDate.of(2009, 7, 1), 1_069_900L,
                part(ModItems.VERTEX_DUAL_SOCKETF_EARLY, 1),
                part(ModItems.AMP_THREADWHIP_OPTERON_2352, 2),
                part(ModItems.KINGSLEY_PC2_5300_ECC_2048, 8),
                part(ModItems.SEACREST_CHEETAH_15K6_450GB, 4),
                part(ModItems.SEASTONE_PLUS_600, 2),
                part(ModItems.FLOWTEK_40MM, 4));
        // Starts where office_2007 ends.
        model("office_2008", "Vertex Office", "Tower", LocalDate.of(2008, 5, 1), LocalDate.of(2009, 7, 1), 129_900L,
                part(ModItems.VERTEX_CORE_LGA775_925, 1),
                part(ModItems.FLINT_RIDGE_CORE_2_DUO_E7200, 1),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.SEACREST_BARRACUDA_7200_11_1TB, 1),
                part(ModItems.CORSAIRE_PLUS_750, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // The only model with seven parts, adding a two-count entry the others lack, so callers
        // must not assume six entries per model.
        model("workstation_2008", "Vertex Workstation", "Tower", LocalDate.of(2008, 11, 1), LocalDate.of(2009, 7, 1), 169_900L,
                part(ModItems.VERTEX_CORE_AM2PLUS_790X, 1),
                part(ModItems.AMP_PISTON_PHENOM_X4_9850_BLACK_EDITION, 1),
                part(ModItems.AMP_MERIDIAN_HD_4830, 2),
                part(ModItems.KINGSLEY_PC2_4200_512, 2),
                part(ModItems.WESTDRIVE_VELOCIRAPTOR_300GB, 1),
                part(ModItems.CORSAIRE_PLUS_750, 1),
                part(ModItems.FLOWTEK_40MM, 2));
        // Last entry added; it shares one until value with webserver_2007, cluster_2008,
        // office_2008 and workstation_2008.
        model("storage_2008", "Vertex Storage", "2U", LocalDate.of(2008, 11, 15), LocalDate.of(2009, 7, 1), 669_900L,
                part(ModItems.VERTEX_DUAL_SOCKETF_EARLY, 1),
                part(ModItems.AMP_THREADWHIP_OPTERON_2384, 2),
                part(ModItems.KINGSLEY_PC2_5300_ECC_2048, 4),
                part(ModItems.SEACREST_BARRACUDA_7200_11_1500GB, 6),
                part(ModItems.CORSAIRE_PLUS_750, 2),
                part(ModItems.FLOWTEK_40MM, 4));
    }

    /**
     * Holds only static data; it is never instantiated.
     */
    private EarlyServerModels() {
    }

    /** Every model, in catalogue order. */
    public static List<Model> all() {
        return Collections.unmodifiableList(MODELS);
    }

    /**
     * List.of copies the varargs into an immutable list and throws on a null element; ids are not
     * checked, so a repeated id would be added twice.
     */
    private static void model(String id, String name, String form, LocalDate from, LocalDate until,
                              long listCents, Part... parts) {
        MODELS.add(new Model(id, name, form, from, until, listCents, List.of(parts)));
    }

    /**
     * The count is stored as given, with no check for zero or negative values.
     */
    private static Part part(DeferredHolder<Item, ? extends Item> item, int count) {
        return new Part(item, count);
    }
}
