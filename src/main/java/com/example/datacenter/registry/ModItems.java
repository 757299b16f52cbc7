/*
 * Declares the mod's item register under the "datacenter" namespace and exposes one typed holder
 * for each item that other code refers to. Most holders are lookups: each static block hands ITEMS
 * to PartCatalog.registerSegment with a segment label, and the fields after it fetch their holders
 * by string key through PartCatalog.holder. A small set of tools, the server item and the generic
 * part are instead registered directly with ITEMS.register and a supplier. Java runs static blocks
 * and static field initializers in the order they appear, so the file's layout decides when each
 * segment is registered, when each lookup runs and where each direct registration falls among
 * them. No item is built until register(IEventBus) attaches ITEMS to the mod bus and NeoForge
 * fires its item registry event.
 */
package com.example.datacenter.registry;

import com.example.datacenter.catalog.PartCatalog;
import com.example.datacenter.component.AirDusterItem;
import com.example.datacenter.component.BlueprintItem;
import com.example.datacenter.component.DustFilterItem;
import com.example.datacenter.component.FanItem;
import com.example.datacenter.component.MainboardItem;
import com.example.datacenter.component.MiningGpuItem;
import com.example.datacenter.component.PartItem;
import com.example.datacenter.component.ProcessorItem;
import com.example.datacenter.component.PsuItem;
import com.example.datacenter.component.RamItem;
import com.example.datacenter.component.RiserKitItem;
import com.example.datacenter.component.StorageItem;
import com.example.datacenter.incident.SparePartsKitItem;
import com.example.datacenter.lifecycle.ThermalPasteItem;
import com.example.datacenter.net.NetworkAnalyzerItem;
import com.example.datacenter.server.ServerItem;
import com.example.datacenter.wallet.PaymentVoucherItem;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All DataCenter items.                                                            <br>
 * <br>
 * Each sub-system gets its own clearly-delimited block with a comment banner.       <br>
 */
public class ModItems {

    /**
     * Shared register for every entry this class produces. The static blocks pass it to
     * PartCatalog.registerSegment, and the tool fields call its register method directly, so every
     * name ends up in the "datacenter" namespace; for example, the riser kit becomes
     * datacenter:riser_kit. Adding to it only queues a name and a supplier. It has to be assigned
     * before the first static block runs, and that holds because it is the first static member in
     * the file. Moving it below a static block would hand registerSegment a null register.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("datacenter");

    // Each catalog segment is registered before the holders that belong to it are looked up.
    static {
        // Hands the register to the catalog under the label "a" while the class is being
        // initialized. Java runs this block after ITEMS is assigned and before any field declared
        // below it. So every PartCatalog.holder call down to the riser kit runs after this call
        // and before the "b" call. If this call throws, class initialization fails with
        // ExceptionInInitializerError, and any later access to ModItems fails with
        // NoClassDefFoundError. A catalog error therefore shows up at the first touch of this
        // class, not when an item is first used.
        PartCatalog.registerSegment(ITEMS, "a");
    }

    // =========================================================================
    // CPUs — Amp Piston
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_3500PLUS = PartCatalog.holder("amp_piston_athlon_64_3500plus");
    /**
     * Each catalog-backed field is a lookup, not a registration. PartCatalog.holder receives only
     * the string key, so the constant's name plays no part and can be renamed freely, while the
     * string has to stay exactly as written. The second type argument is the type callers get from
     * get(). Because generics are erased, a mismatch between that type and the class the catalog
     * actually builds for the key is not caught here. It would only appear as a ClassCastException
     * where the value is used.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_3800PLUS = PartCatalog.holder("amp_piston_athlon_64_x2_3800plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_4400PLUS = PartCatalog.holder("amp_piston_athlon_64_x2_4400plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_4000PLUS = PartCatalog.holder("amp_piston_athlon_64_x2_4000plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_6000PLUS = PartCatalog.holder("amp_piston_athlon_64_x2_6000plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_6400PLUS_BLACK_EDITION = PartCatalog.holder("amp_piston_athlon_64_x2_6400plus_black_edition");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_X4_9950_BLACK_EDITION = PartCatalog.holder("amp_piston_phenom_x4_9950_black_edition");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_II_X2_250 = PartCatalog.holder("amp_piston_athlon_ii_x2_250");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X4_810 = PartCatalog.holder("amp_piston_phenom_ii_x4_810");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_II_X4_630 = PartCatalog.holder("amp_piston_athlon_ii_x4_630");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X4_955 = PartCatalog.holder("amp_piston_phenom_ii_x4_955");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X3_720 = PartCatalog.holder("amp_piston_phenom_ii_x3_720");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_II_X2_240E = PartCatalog.holder("amp_piston_athlon_ii_x2_240e");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X6_1055T = PartCatalog.holder("amp_piston_phenom_ii_x6_1055t");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X6_1090T_BLACK_EDITION = PartCatalog.holder("amp_piston_phenom_ii_x6_1090t_black_edition");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X4_965_BLACK_EDITION = PartCatalog.holder("amp_piston_phenom_ii_x4_965_black_edition");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X6_1075T = PartCatalog.holder("amp_piston_phenom_ii_x6_1075t");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_II_X6_1100T_BLACK_EDITION = PartCatalog.holder("amp_piston_phenom_ii_x6_1100t_black_edition");
    /**
     * The key below writes its model part with a hyphen, while the constant uses an underscore,
     * and so do the two keys after it. The hyphen is part of the lookup string. Normalizing it to
     * an underscore while editing changes which key is asked for, even though the field still
     * compiles.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_FX_8150 = PartCatalog.holder("amp_piston_fx-8150");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_FX_8350 = PartCatalog.holder("amp_piston_fx-8350");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_FX_9590 = PartCatalog.holder("amp_piston_fx-9590");
    /**
     * The constants in this block are not sorted by key or by model. Their file order only sets
     * the order in which the lookups run during class initialization. Nothing in this class sorts,
     * indexes or counts them, so an entry can be inserted anywhere in the block without shifting
     * anything else.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_5_1600 = PartCatalog.holder("amp_piston_ryzen_5_1600");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_7_1800X = PartCatalog.holder("amp_piston_ryzen_7_1800x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_7_2700X = PartCatalog.holder("amp_piston_ryzen_7_2700x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_3900X = PartCatalog.holder("amp_piston_ryzen_9_3900x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_3950X = PartCatalog.holder("amp_piston_ryzen_9_3950x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_5900X = PartCatalog.holder("amp_piston_ryzen_9_5900x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_5950X = PartCatalog.holder("amp_piston_ryzen_9_5950x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_7900X = PartCatalog.holder("amp_piston_ryzen_9_7900x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_7950X = PartCatalog.holder("amp_piston_ryzen_9_7950x");
    /**
     * Adding a field to a group only adds another lookup. In this class, only registerSegment and
     * ITEMS.register add entries, so a new constant needs a key that the matching segment actually
     * supplies.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_RYZEN_9_9950X = PartCatalog.holder("amp_piston_ryzen_9_9950x");

    // =========================================================================
    // CPUs — Flint Ridge
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_640 = PartCatalog.holder("flint_ridge_pentium_4_640");
    /**
     * The banner between this group and the one above is only a comment. Both groups are fetched
     * in one unbroken run of field initializers that all follow the "a" segment call, so the
     * second group gets no separate setup step of its own.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E6600 = PartCatalog.holder("flint_ridge_core_2_duo_e6600");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E8400 = PartCatalog.holder("flint_ridge_core_2_duo_e8400");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_QUAD_Q6600 = PartCatalog.holder("flint_ridge_core_2_quad_q6600");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_QUAD_Q8200 = PartCatalog.holder("flint_ridge_core_2_quad_q8200");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_QUAD_Q9400 = PartCatalog.holder("flint_ridge_core_2_quad_q9400");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_QUAD_Q9650 = PartCatalog.holder("flint_ridge_core_2_quad_q9650");
    /**
     * Keys in this group use two spellings. The earlier ones join every part with underscores,
     * while from this line on the series and model number are joined by a hyphen. Copying a
     * neighbouring line to add a key needs care, because each string reaches PartCatalog.holder
     * unchanged, and a mixed spelling is a different key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_920 = PartCatalog.holder("flint_ridge_core_i7-920");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I5_750 = PartCatalog.holder("flint_ridge_core_i5-750");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I3_530 = PartCatalog.holder("flint_ridge_core_i3-530");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I5_650 = PartCatalog.holder("flint_ridge_core_i5-650");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I5_2400 = PartCatalog.holder("flint_ridge_core_i5-2400");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I5_2500K = PartCatalog.holder("flint_ridge_core_i5-2500k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_2600K = PartCatalog.holder("flint_ridge_core_i7-2600k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_2700K = PartCatalog.holder("flint_ridge_core_i7-2700k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_3770K = PartCatalog.holder("flint_ridge_core_i7-3770k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_4790K = PartCatalog.holder("flint_ridge_core_i7-4790k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_6700K = PartCatalog.holder("flint_ridge_core_i7-6700k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_8700K = PartCatalog.holder("flint_ridge_core_i7-8700k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_9900K = PartCatalog.holder("flint_ridge_core_i9-9900k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_10900K = PartCatalog.holder("flint_ridge_core_i9-10900k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_11900K = PartCatalog.holder("flint_ridge_core_i9-11900k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_12900K = PartCatalog.holder("flint_ridge_core_i9-12900k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I5_13600K = PartCatalog.holder("flint_ridge_core_i5-13600k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_13700K = PartCatalog.holder("flint_ridge_core_i7-13700k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_13900K = PartCatalog.holder("flint_ridge_core_i9-13900k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_13900KS = PartCatalog.holder("flint_ridge_core_i9-13900ks");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I7_14700K = PartCatalog.holder("flint_ridge_core_i7-14700k");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_I9_14900KS = PartCatalog.holder("flint_ridge_core_i9-14900ks");
    /**
     * This last key breaks the hyphen pattern again and uses underscores throughout. Each key has
     * its own fixed spelling, and none is derived from the constant name or from the keys around
     * it.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_ULTRA_9_285K = PartCatalog.holder("flint_ridge_core_ultra_9_285k");

    // =========================================================================
    // GPUs — Invidia VTX
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8800_GTX = PartCatalog.holder("invidia_vtx_8800_gtx");
    /**
     * Graphics cards are declared with the same ProcessorItem type as the CPUs above. Nothing in a
     * holder's declared type tells a graphics card from a CPU. Code that has to treat the two
     * differently must get that distinction from something other than the type written here.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8800_GT = PartCatalog.holder("invidia_vtx_8800_gt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_280 = PartCatalog.holder("invidia_vtx_gtx_280");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_285 = PartCatalog.holder("invidia_vtx_gtx_285");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_260 = PartCatalog.holder("invidia_vtx_gtx_260");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_295 = PartCatalog.holder("invidia_vtx_gtx_295");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTS_250 = PartCatalog.holder("invidia_vtx_gts_250");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_480 = PartCatalog.holder("invidia_vtx_gtx_480");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_470 = PartCatalog.holder("invidia_vtx_gtx_470");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_460 = PartCatalog.holder("invidia_vtx_gtx_460");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_580 = PartCatalog.holder("invidia_vtx_gtx_580");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_570 = PartCatalog.holder("invidia_vtx_gtx_570");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_560_TI = PartCatalog.holder("invidia_vtx_gtx_560_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_680 = PartCatalog.holder("invidia_vtx_gtx_680");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_670 = PartCatalog.holder("invidia_vtx_gtx_670");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_780 = PartCatalog.holder("invidia_vtx_gtx_780");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_780_TI = PartCatalog.holder("invidia_vtx_gtx_780_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_770 = PartCatalog.holder("invidia_vtx_gtx_770");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_760 = PartCatalog.holder("invidia_vtx_gtx_760");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_980_TI = PartCatalog.holder("invidia_vtx_gtx_980_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_970 = PartCatalog.holder("invidia_vtx_gtx_970");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_980 = PartCatalog.holder("invidia_vtx_gtx_980");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_960 = PartCatalog.holder("invidia_vtx_gtx_960");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_1080_TI = PartCatalog.holder("invidia_vtx_gtx_1080_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_1080 = PartCatalog.holder("invidia_vtx_gtx_1080");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_1070 = PartCatalog.holder("invidia_vtx_gtx_1070");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_GTX_1060_6GB = PartCatalog.holder("invidia_vtx_gtx_1060_6gb");
    /**
     * The suffixed variants in this block sit after the base model rather than next to it. Only
     * the key string distinguishes a suffixed model from its base model, so dropping a suffix
     * while editing points the field at the base model's entry instead.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2080_TI = PartCatalog.holder("invidia_vtx_rtx_2080_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2080 = PartCatalog.holder("invidia_vtx_rtx_2080");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2070 = PartCatalog.holder("invidia_vtx_rtx_2070");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2060 = PartCatalog.holder("invidia_vtx_rtx_2060");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3090 = PartCatalog.holder("invidia_vtx_rtx_3090");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3080 = PartCatalog.holder("invidia_vtx_rtx_3080");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3070 = PartCatalog.holder("invidia_vtx_rtx_3070");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3060 = PartCatalog.holder("invidia_vtx_rtx_3060");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4090 = PartCatalog.holder("invidia_vtx_rtx_4090");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4080 = PartCatalog.holder("invidia_vtx_rtx_4080");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4070 = PartCatalog.holder("invidia_vtx_rtx_4070");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4060 = PartCatalog.holder("invidia_vtx_rtx_4060");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_5090 = PartCatalog.holder("invidia_vtx_rtx_5090");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_5080 = PartCatalog.holder("invidia_vtx_rtx_5080");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_5070_TI = PartCatalog.holder("invidia_vtx_rtx_5070_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_5070 = PartCatalog.holder("invidia_vtx_rtx_5070");
    /**
     * The variants from here on were placed after the newest models rather than beside their base
     * models. Their position changes nothing except the order of the lookups, which all run in the
     * same initialization pass after the "a" segment call.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2060_SUPER = PartCatalog.holder("invidia_vtx_rtx_2060_super");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2070_SUPER = PartCatalog.holder("invidia_vtx_rtx_2070_super");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_2080_SUPER = PartCatalog.holder("invidia_vtx_rtx_2080_super");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3060_TI = PartCatalog.holder("invidia_vtx_rtx_3060_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3070_TI = PartCatalog.holder("invidia_vtx_rtx_3070_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3080_TI = PartCatalog.holder("invidia_vtx_rtx_3080_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_3090_TI = PartCatalog.holder("invidia_vtx_rtx_3090_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4060_TI = PartCatalog.holder("invidia_vtx_rtx_4060_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4070_SUPER = PartCatalog.holder("invidia_vtx_rtx_4070_super");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4070_TI = PartCatalog.holder("invidia_vtx_rtx_4070_ti");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4070_TI_SUPER = PartCatalog.holder("invidia_vtx_rtx_4070_ti_super");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_4080_SUPER = PartCatalog.holder("invidia_vtx_rtx_4080_super");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_5060 = PartCatalog.holder("invidia_vtx_rtx_5060");
    /**
     * The final two keys of this group differ only by a trailing suffix. A field whose key loses
     * that suffix would silently resolve to the other entry, because both strings are valid keys
     * in the same group.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_RTX_5060_TI = PartCatalog.holder("invidia_vtx_rtx_5060_ti");

    // =========================================================================
    // GPUs — Amp Meridian
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_2900_XT = PartCatalog.holder("amp_meridian_hd_2900_xt");
    /**
     * The second graphics family follows the same lookup pattern and the same shared ProcessorItem
     * type as the first. Every key here starts with one common prefix that is not used by the
     * previous family, so the two families cannot collide on a key even where the model numbers
     * look alike.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_3870 = PartCatalog.holder("amp_meridian_hd_3870");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_3850 = PartCatalog.holder("amp_meridian_hd_3850");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_4870 = PartCatalog.holder("amp_meridian_hd_4870");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_4850 = PartCatalog.holder("amp_meridian_hd_4850");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_4670 = PartCatalog.holder("amp_meridian_hd_4670");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_4350 = PartCatalog.holder("amp_meridian_hd_4350");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_5870 = PartCatalog.holder("amp_meridian_hd_5870");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_5850 = PartCatalog.holder("amp_meridian_hd_5850");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_5770 = PartCatalog.holder("amp_meridian_hd_5770");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_5670 = PartCatalog.holder("amp_meridian_hd_5670");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_6970 = PartCatalog.holder("amp_meridian_hd_6970");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_6950 = PartCatalog.holder("amp_meridian_hd_6950");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_6870 = PartCatalog.holder("amp_meridian_hd_6870");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_6670 = PartCatalog.holder("amp_meridian_hd_6670");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_7970 = PartCatalog.holder("amp_meridian_hd_7970");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_7950 = PartCatalog.holder("amp_meridian_hd_7950");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_7870 = PartCatalog.holder("amp_meridian_hd_7870");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_7770 = PartCatalog.holder("amp_meridian_hd_7770");
    /**
     * The naming in this family switches scheme partway through, from a numeric series to lettered
     * series and then to named models. Each key is an independent string. No code here builds one
     * key from another, so following a pattern from an earlier line is not required for the lookup
     * to work.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_R9_290X = PartCatalog.holder("amp_meridian_r9_290x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_R9_280X = PartCatalog.holder("amp_meridian_r9_280x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_R9_270X = PartCatalog.holder("amp_meridian_r9_270x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_R9_390X = PartCatalog.holder("amp_meridian_r9_390x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_FURY_X = PartCatalog.holder("amp_meridian_fury_x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_R9_380X = PartCatalog.holder("amp_meridian_r9_380x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_480 = PartCatalog.holder("amp_meridian_rx_480");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_580 = PartCatalog.holder("amp_meridian_rx_580");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_570 = PartCatalog.holder("amp_meridian_rx_570");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_VEGA_64 = PartCatalog.holder("amp_meridian_vega_64");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_VEGA_56 = PartCatalog.holder("amp_meridian_vega_56");
    /**
     * Several keys in this family come in base and suffixed pairs, such as this one and the next.
     * The suffix is the only difference between the two strings, so they must be edited one by
     * one.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_5700_XT = PartCatalog.holder("amp_meridian_rx_5700_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_5700 = PartCatalog.holder("amp_meridian_rx_5700");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_5600_XT = PartCatalog.holder("amp_meridian_rx_5600_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_6900_XT = PartCatalog.holder("amp_meridian_rx_6900_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_6800_XT = PartCatalog.holder("amp_meridian_rx_6800_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_6800 = PartCatalog.holder("amp_meridian_rx_6800");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_7900_XTX = PartCatalog.holder("amp_meridian_rx_7900_xtx");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_7900_XT = PartCatalog.holder("amp_meridian_rx_7900_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_7800_XT = PartCatalog.holder("amp_meridian_rx_7800_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_7600 = PartCatalog.holder("amp_meridian_rx_7600");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_9070_XT = PartCatalog.holder("amp_meridian_rx_9070_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_9070 = PartCatalog.holder("amp_meridian_rx_9070");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_RX_9060_XT = PartCatalog.holder("amp_meridian_rx_9060_xt");

    // =========================================================================
    // Accelerators — Invidia Tensor / Amp Impulse
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_K20X = PartCatalog.holder("invidia_tensor_k20x");
    /**
     * Accelerator cards are typed ProcessorItem as well, so from the holder's declared type they
     * look the same as desktop CPUs and graphics cards. They are still looked up after the "a"
     * segment call, like every field above them.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_K80 = PartCatalog.holder("invidia_tensor_k80");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_P100 = PartCatalog.holder("invidia_tensor_p100");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_V100 = PartCatalog.holder("invidia_tensor_v100");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_A100 = PartCatalog.holder("invidia_tensor_a100");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_H100 = PartCatalog.holder("invidia_tensor_h100");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_B200 = PartCatalog.holder("invidia_tensor_b200");
    /**
     * This banner groups two prefixes. The grouping is for readers only: the keys on either side
     * of the prefix change are read in one continuous run of lookups.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_IMPULSE_MI25 = PartCatalog.holder("amp_impulse_mi25");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_IMPULSE_MI100 = PartCatalog.holder("amp_impulse_mi100");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_IMPULSE_MI250X = PartCatalog.holder("amp_impulse_mi250x");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_IMPULSE_MI300X = PartCatalog.holder("amp_impulse_mi300x");

    // =========================================================================
    // Mining cards
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_MX_P106 = PartCatalog.holder("invidia_mx_p106");
    /**
     * The mining cards are the first holders typed as MiningGpuItem rather than ProcessorItem.
     * Passing one of these fields where a ProcessorItem holder is expected fails to compile. The
     * type written here has to match the class the catalog builds for these keys, for the reason
     * noted on the first catalog field.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_MX_P104 = PartCatalog.holder("invidia_mx_p104");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_MX_P102 = PartCatalog.holder("invidia_mx_p102");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_CMX_30 = PartCatalog.holder("invidia_cmx_30");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_CMX_40 = PartCatalog.holder("invidia_cmx_40");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_CMX_50 = PartCatalog.holder("invidia_cmx_50");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_CMX_90 = PartCatalog.holder("invidia_cmx_90");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> INVIDIA_CMX_170 = PartCatalog.holder("invidia_cmx_170");
    /**
     * These last two mining keys carry a suffix that the graphics-card keys for the same family do
     * not have. That keeps them distinct strings, so they are separate lookups from any plain card
     * key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> AMP_MERIDIAN_RX_470_MINING = PartCatalog.holder("amp_meridian_rx_470_mining");
    public static final DeferredHolder<net.minecraft.world.item.Item, MiningGpuItem> AMP_MERIDIAN_RX_560_MINING = PartCatalog.holder("amp_meridian_rx_560_mining");

    // =========================================================================
    // RAM — DDR1 to DDR5
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR1_256 = PartCatalog.holder("kingsley_ddr1_256");
    /**
     * RAM keys come in pairs, one per prefix for each step. Within each generation tag the numbers
     * rise step by step, so every pair differs from the next only in its number. A typo in that
     * number can point a field at a different existing key instead of failing.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR1_256 = PartCatalog.holder("gforce_ddr1_256");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR1_512 = PartCatalog.holder("kingsley_ddr1_512");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR1_512 = PartCatalog.holder("gforce_ddr1_512");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR1_1024 = PartCatalog.holder("kingsley_ddr1_1024");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR1_1024 = PartCatalog.holder("gforce_ddr1_1024");
    /**
     * The numbers in these keys restart lower than the ones in the previous generation. Nothing in
     * this class reads a value out of a key's number, so the digits cannot be used to compare
     * items without code outside this file.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR2_1 = PartCatalog.holder("kingsley_ddr2_1");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR2_1 = PartCatalog.holder("gforce_ddr2_1");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR2_2 = PartCatalog.holder("kingsley_ddr2_2");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR2_2 = PartCatalog.holder("gforce_ddr2_2");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR2_4 = PartCatalog.holder("kingsley_ddr2_4");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR2_4 = PartCatalog.holder("gforce_ddr2_4");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR2_8 = PartCatalog.holder("kingsley_ddr2_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR2_8 = PartCatalog.holder("gforce_ddr2_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR3_4 = PartCatalog.holder("kingsley_ddr3_4");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR3_4 = PartCatalog.holder("gforce_ddr3_4");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR3_8 = PartCatalog.holder("kingsley_ddr3_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR3_8 = PartCatalog.holder("gforce_ddr3_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR3_16 = PartCatalog.holder("kingsley_ddr3_16");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR3_16 = PartCatalog.holder("gforce_ddr3_16");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR3_32 = PartCatalog.holder("kingsley_ddr3_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR3_32 = PartCatalog.holder("gforce_ddr3_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR4_8 = PartCatalog.holder("kingsley_ddr4_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR4_8 = PartCatalog.holder("gforce_ddr4_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR4_16 = PartCatalog.holder("kingsley_ddr4_16");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR4_16 = PartCatalog.holder("gforce_ddr4_16");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR4_32 = PartCatalog.holder("kingsley_ddr4_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR4_32 = PartCatalog.holder("gforce_ddr4_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR4_64 = PartCatalog.holder("kingsley_ddr4_64");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR4_64 = PartCatalog.holder("gforce_ddr4_64");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR5_16 = PartCatalog.holder("kingsley_ddr5_16");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR5_16 = PartCatalog.holder("gforce_ddr5_16");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR5_32 = PartCatalog.holder("kingsley_ddr5_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR5_32 = PartCatalog.holder("gforce_ddr5_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR5_64 = PartCatalog.holder("kingsley_ddr5_64");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR5_64 = PartCatalog.holder("gforce_ddr5_64");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_DDR5_128 = PartCatalog.holder("kingsley_ddr5_128");
    /**
     * This is the largest pair in the RAM block, and after it the lookups move on to power
     * supplies with no other step in between.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_DDR5_128 = PartCatalog.holder("gforce_ddr5_128");

    // =========================================================================
    // PSUs
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_BRONZE_550 = PartCatalog.holder("seastone_bronze_550");
    /**
     * Power-supply keys again alternate between two prefixes. Each key combines a tier word with a
     * number. The tier sequence is repeated in several runs, each with higher numbers, so the same
     * tier word appears with several numbers, yet no two keys in the block are identical.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_BRONZE_650 = PartCatalog.holder("corsaire_bronze_650");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_GOLD_650 = PartCatalog.holder("seastone_gold_650");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_GOLD_750 = PartCatalog.holder("corsaire_gold_750");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_PLATINUM_750 = PartCatalog.holder("seastone_platinum_750");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_PLATINUM_850 = PartCatalog.holder("corsaire_platinum_850");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_TITANIUM_850 = PartCatalog.holder("seastone_titanium_850");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_TITANIUM_1000 = PartCatalog.holder("corsaire_titanium_1000");
    /**
     * The second run of tiers starts here. Each key reuses a tier word from the first run with a
     * higher number. For example, the gold key of this run and the gold key of the first run
     * differ only in their digits, so editing a number can silently swap one existing entry for
     * another.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_BRONZE_650 = PartCatalog.holder("seastone_bronze_650");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_BRONZE_750 = PartCatalog.holder("corsaire_bronze_750");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_GOLD_750 = PartCatalog.holder("seastone_gold_750");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_GOLD_850 = PartCatalog.holder("corsaire_gold_850");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_PLATINUM_850 = PartCatalog.holder("seastone_platinum_850");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_PLATINUM_1000 = PartCatalog.holder("corsaire_platinum_1000");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_TITANIUM_1000 = PartCatalog.holder("seastone_titanium_1000");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_TITANIUM_1200 = PartCatalog.holder("corsaire_titanium_1200");
    /**
     * A third run begins here and skips the lowest tier, starting one tier higher. The runs are
     * not uniform in length or in their starting tier, so code outside this file should not assume
     * a fixed count of supplies per tier.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_GOLD_850 = PartCatalog.holder("seastone_gold_850");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_GOLD_1000 = PartCatalog.holder("corsaire_gold_1000");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_PLATINUM_1000 = PartCatalog.holder("seastone_platinum_1000");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_PLATINUM_1200 = PartCatalog.holder("corsaire_platinum_1200");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_TITANIUM_1200 = PartCatalog.holder("seastone_titanium_1200");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_TITANIUM_1500 = PartCatalog.holder("corsaire_titanium_1500");
    /**
     * This key and the next break the two-prefix alternation pattern at the top of the range,
     * which ends with one key from each prefix. After these two, the block continues with a third
     * prefix.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_TITANIUM_1600 = PartCatalog.holder("seastone_titanium_1600");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_TITANIUM_2000 = PartCatalog.holder("corsaire_titanium_2000");
    /**
     * The three server supplies use a third prefix and the same PsuItem type. The holder's type
     * therefore gives no way to tell them from desktop units; only the key separates them.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> RAILFORGE_SERVER_750 = PartCatalog.holder("railforge_server_750");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> RAILFORGE_SERVER_1200 = PartCatalog.holder("railforge_server_1200");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> RAILFORGE_SERVER_2400 = PartCatalog.holder("railforge_server_2400");

    /**
     * The first item registered directly rather than looked up. The name becomes the registry path
     * under the register's namespace, and the supplier is stored and called by NeoForge during the
     * item registry event, not here. The returned DeferredItem is a subtype of DeferredHolder, so
     * it fits the field type. stacksTo(16) caps a stack at 16 instead of the vanilla default of
     * 64. Because this registration sits between the "a" and "b" segment calls, the riser kit is
     * added to ITEMS after whatever segment "a" added and before segment "b".
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RiserKitItem> RISER_KIT =
            ITEMS.register("riser_kit", () -> new RiserKitItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    static {
        // The "b" label is handed over only after the riser kit has been added to ITEMS. Moving
        // this block above the riser-kit field would change where the riser kit falls among the
        // added entries. The storage and fan lookups below run after this call.
        PartCatalog.registerSegment(ITEMS, "b");
    }

    // =========================================================================
    // Storage (HDD + SSD)
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_80GB = PartCatalog.holder("seacrest_barracuda_80gb");
    /**
     * Both drive kinds in this block share one StorageItem type. In this file, the key is the only
     * thing that separates one drive from another. Changing a field's type to tell them apart
     * would not change what the catalog builds for the key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_500GB = PartCatalog.holder("seacrest_barracuda_500gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_3TB = PartCatalog.holder("seacrest_barracuda_3tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_8TB = PartCatalog.holder("seacrest_barracuda_8tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_CAVIAR_250GB = PartCatalog.holder("westdrive_caviar_250gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_BLACK_1TB = PartCatalog.holder("westdrive_black_1tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_RED_4TB = PartCatalog.holder("westdrive_red_4tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_GOLD_16TB = PartCatalog.holder("westdrive_gold_16tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SAMCORE_EVO_250GB = PartCatalog.holder("samcore_evo_250gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SAMCORE_EVO_500GB = PartCatalog.holder("samcore_evo_500gb");
    /**
     * The storage keys mix capacity units, and some carry an interface word in front of the size.
     * Each string must stay as written, including where the unit suffix sits.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SAMCORE_EVO_NVME_1TB = PartCatalog.holder("samcore_evo_nvme_1tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SAMCORE_PRO_NVME_2TB = PartCatalog.holder("samcore_pro_nvme_2tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_BLACK_SSD_4TB = PartCatalog.holder("westdrive_black_ssd_4tb");

    // =========================================================================
    // Fans/Cooling
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_120MM = PartCatalog.holder("flowtek_120mm");
    /**
     * Fan holders follow the storage lookups in the same initialization run after the "b" segment
     * call. Each fan is typed FanItem, so code can take any of these holders where a FanItem
     * holder is expected.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_120MM_PRO = PartCatalog.holder("flowtek_120mm_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_140MM_INDUSTRIAL = PartCatalog.holder("flowtek_140mm_industrial");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_80MM = PartCatalog.holder("flowtek_80mm");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_92MM = PartCatalog.holder("flowtek_92mm");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_120MM_QUIET = PartCatalog.holder("flowtek_120mm_quiet");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_140MM_STANDARD = PartCatalog.holder("flowtek_140mm_standard");
    /**
     * This key has no size in it, unlike most of the fan keys around it. Nothing here requires a
     * key to follow the size pattern of its neighbours.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_SERVER_BLOWER = PartCatalog.holder("flowtek_server_blower");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_120MM_EXTREME = PartCatalog.holder("flowtek_120mm_extreme");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_INDUSTRIAL = PartCatalog.holder("flowtek_industrial");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_INDUSTRIAL_HD = PartCatalog.holder("flowtek_industrial_hd");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_DRUM_FAN = PartCatalog.holder("flowtek_drum_fan");
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_120MM_BASIC = PartCatalog.holder("flowtek_120mm_basic");
    /**
     * The basic variants come after the high-end ones. Their position only sets the order of the
     * lookups and has no other meaning in this class.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_INDUSTRIAL_BASIC = PartCatalog.holder("flowtek_industrial_basic");

    /**
     * Registered directly under the name "server", with default properties, so its stack cap stays
     * at the vanilla default of 64. Placing it before the "c" segment call means the server item
     * is added to ITEMS after segment "b" and before segment "c". It is the second direct
     * registration that sits between two segments.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ServerItem> SERVER =
            ITEMS.register("server", () -> new ServerItem(new net.minecraft.world.item.Item.Properties()));

    static {
        // The "c" label is passed after the server item has been added. Every mainboard and
        // server-CPU lookup below depends on running after this call, and Java keeps that order
        // only as long as this block stays above those fields.
        PartCatalog.registerSegment(ITEMS, "c");
    }

    // =========================================================================
    // Mainboards and server CPUs
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE = PartCatalog.holder("vertex_core");
    /**
     * The first mainboard key has no socket part, while the ones after it append a socket name.
     * The plain key and the suffixed keys are distinct strings, so none of them stands in for
     * another.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM2 = PartCatalog.holder("vertex_core_am2");
    /**
     * The constant spells the socket suffix with an extra underscore that the key does not have.
     * The string, not the field name, is what gets looked up, so matching the two is neither
     * needed nor checked.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM2_PLUS = PartCatalog.holder("vertex_core_am2plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM3 = PartCatalog.holder("vertex_core_am3");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM3_PLUS = PartCatalog.holder("vertex_core_am3plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM4 = PartCatalog.holder("vertex_core_am4");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM5 = PartCatalog.holder("vertex_core_am5");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA775 = PartCatalog.holder("vertex_core_lga775");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1366 = PartCatalog.holder("vertex_core_lga1366");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1156 = PartCatalog.holder("vertex_core_lga1156");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1155 = PartCatalog.holder("vertex_core_lga1155");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1150 = PartCatalog.holder("vertex_core_lga1150");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1151_V1 = PartCatalog.holder("vertex_core_lga1151_v1");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1151_V2 = PartCatalog.holder("vertex_core_lga1151_v2");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1200 = PartCatalog.holder("vertex_core_lga1200");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1700 = PartCatalog.holder("vertex_core_lga1700");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA1851 = PartCatalog.holder("vertex_core_lga1851");
    /**
     * The dual-board line opens with a plain key, as the single boards did. The dual boards that
     * carry socket suffixes come after the server CPUs rather than right after this one, so
     * related fields are not next to each other here.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL = PartCatalog.holder("vertex_dual");
    /**
     * Server CPUs are declared in the middle of the mainboard group with the ProcessorItem type. A
     * field's declared type follows its item, not its banner. Moving this run under a different
     * banner would change nothing as long as it stays below the "c" call.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_275 = PartCatalog.holder("amp_threadwhip_opteron_275");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_2350 = PartCatalog.holder("amp_threadwhip_opteron_2350");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_6272 = PartCatalog.holder("amp_threadwhip_opteron_6272");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_EPYC_7601 = PartCatalog.holder("amp_threadwhip_epyc_7601");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_EPYC_9654 = PartCatalog.holder("amp_threadwhip_epyc_9654");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_5160 = PartCatalog.holder("flint_forge_xeon_5160");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_X5570 = PartCatalog.holder("flint_forge_xeon_x5570");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_E5_2690 = PartCatalog.holder("flint_forge_xeon_e5_2690");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_E5_2699_V4 = PartCatalog.holder("flint_forge_xeon_e5_2699_v4");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_PLATINUM_8180 = PartCatalog.holder("flint_forge_xeon_platinum_8180");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_PLATINUM_8380 = PartCatalog.holder("flint_forge_xeon_platinum_8380");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_PLATINUM_8480_PLUS = PartCatalog.holder("flint_forge_xeon_platinum_8480_plus");
    /**
     * The type switches back to MainboardItem for the socket-suffixed dual boards. This key has a
     * counterpart with an extra suffix in the early block further down. Both strings exist, so
     * dropping that suffix would make the two fields resolve to the same key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_SOCKETF = PartCatalog.holder("vertex_dual_socketf");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_G34 = PartCatalog.holder("vertex_dual_g34");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_SP3 = PartCatalog.holder("vertex_dual_sp3");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_SP5 = PartCatalog.holder("vertex_dual_sp5");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA771 = PartCatalog.holder("vertex_dual_lga771");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA1366_XEON = PartCatalog.holder("vertex_dual_lga1366_xeon");
    /**
     * This key and the next share a socket name and differ only by a trailing digit after an
     * underscore. Both are separate keys, so the digit must stay as written.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA2011 = PartCatalog.holder("vertex_dual_lga2011");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA2011_3 = PartCatalog.holder("vertex_dual_lga2011_3");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA3647 = PartCatalog.holder("vertex_dual_lga3647");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA4189 = PartCatalog.holder("vertex_dual_lga4189");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_LGA4677 = PartCatalog.holder("vertex_dual_lga4677");
    /**
     * These boards use a different prefix and the same MainboardItem type. Several of their keys
     * end with a number after the socket part that tells otherwise identical socket names apart.
     * For example, three keys further down share one socket prefix and differ only in that
     * trailing number.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1150 = PartCatalog.holder("bioforge_lga1150");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_AM4 = PartCatalog.holder("bioforge_am4");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_RIG_8 = PartCatalog.holder("bioforge_rig_8");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1155 = PartCatalog.holder("bioforge_lga1155");
    /**
     * This key and the two after it are the group that shares one socket prefix. Only the trailing
     * number separates them, so a change to that number quietly reassigns the field to a sibling
     * entry.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1151_6 = PartCatalog.holder("bioforge_lga1151_6");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1151_13 = PartCatalog.holder("bioforge_lga1151_13");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1151_19 = PartCatalog.holder("bioforge_lga1151_19");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1151V2_20 = PartCatalog.holder("bioforge_lga1151v2_20");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_AM4_15 = PartCatalog.holder("bioforge_am4_15");
    /**
     * This is the last catalog lookup before the tool items. The next registrations do not involve
     * PartCatalog, so they do not rely on any segment having been registered.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> BIOFORGE_LGA1200 = PartCatalog.holder("bioforge_lga1200");

    /**
     * A directly registered tool that stacks to 16, like the riser kit. Its supplier captures
     * nothing from the surrounding class, so calling it during the registry event does not depend
     * on the segment calls having run.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, AirDusterItem> AIR_DUSTER =
            ITEMS.register("air_duster", () -> new AirDusterItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    /**
     * Also capped at 16 per stack. Changing the name string here changes the registry path, so
     * existing saved stacks of this item would no longer resolve to it, while renaming the
     * constant has no such effect.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, DustFilterItem> DUST_FILTER =
            ITEMS.register("dust_filter", () -> new DustFilterItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    /**
     * stacksTo(1) keeps each blueprint in its own stack. This is the only tool in the run after
     * the server CPUs that cannot stack. Raising the cap would let several blueprints share one
     * stack, and they would then share any data stored on that stack.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, BlueprintItem> BLUEPRINT =
            ITEMS.register("blueprint", () -> new BlueprintItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Another 16-stack consumable. Its class comes from a different package than the component
     * tools, but it is registered through the same ITEMS instance and lands in the same namespace.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ThermalPasteItem> THERMAL_PASTE =
            ITEMS.register("thermal_paste", () -> new ThermalPasteItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    /**
     * Registered the same way, with a cap of 16. Like the other direct registrations, the holder
     * stays unbound until the registry event runs, so calling get() on it during class
     * initialization elsewhere would throw.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, SparePartsKitItem> SPARE_PARTS_KIT =
            ITEMS.register("spare_parts_kit", () -> new SparePartsKitItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    /**
     * The last direct registration before the "early" segment call, capped at 16 per stack.
     * Because its field is declared before that static block, it is added to ITEMS ahead of every
     * entry the "early" segment adds.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PaymentVoucherItem> PAYMENT_VOUCHER =
            ITEMS.register("payment_voucher", () -> new PaymentVoucherItem(new net.minecraft.world.item.Item.Properties().stacksTo(16)));

    static {
        // The fourth and last segment label. It has to be handed over after the tool items above
        // and before the early-era lookups below. It is the only segment whose label is a word
        // rather than a single letter, and it is passed exactly as written, like the others.
        PartCatalog.registerSegment(ITEMS, "early");
    }

    // =========================================================================
    // Early-era CPUs
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_II_450 = PartCatalog.holder("flint_ridge_pentium_ii_450");
    /**
     * From here on the early-era processors of both main prefixes alternate line by line rather
     * than sitting in separate blocks. The interleaving only affects the order of the lookups, not
     * which holder each field receives.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_333 = PartCatalog.holder("flint_ridge_celeron_333");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_K6_2_400 = PartCatalog.holder("amp_piston_k6_2_400");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_III_500 = PartCatalog.holder("flint_ridge_pentium_iii_500");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_K6_2_450 = PartCatalog.holder("amp_piston_k6_2_450");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_III_550 = PartCatalog.holder("flint_ridge_pentium_iii_550");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_600_SLOT_A = PartCatalog.holder("amp_piston_athlon_600_slot_a");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_500 = PartCatalog.holder("flint_ridge_celeron_500");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_K6_2_500 = PartCatalog.holder("amp_piston_k6_2_500");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_III_800_SOCKET_370 = PartCatalog.holder("flint_ridge_pentium_iii_800_socket_370");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_750_SLOT_A = PartCatalog.holder("amp_piston_athlon_750_slot_a");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_III_1000_SOCKET_370 = PartCatalog.holder("flint_ridge_pentium_iii_1000_socket_370");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_1000 = PartCatalog.holder("amp_piston_athlon_1000");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_700 = PartCatalog.holder("flint_ridge_celeron_700");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_DURON_700 = PartCatalog.holder("amp_piston_duron_700");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_III_1133_SOCKET_370_COPPERMINE = PartCatalog.holder("flint_ridge_pentium_iii_1133_socket_370_coppermine");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_1100 = PartCatalog.holder("amp_piston_athlon_1100");
    /**
     * Several keys from here on split digits with underscores inside the model part and add a
     * socket part after it. Each of those underscores is a literal character of the key, so the
     * groups of digits must not be merged or reformatted.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_1_5_SOCKET_423 = PartCatalog.holder("flint_ridge_pentium_4_1_5_socket_423");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_DURON_800 = PartCatalog.holder("amp_piston_duron_800");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_800 = PartCatalog.holder("flint_ridge_celeron_800");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_1333 = PartCatalog.holder("amp_piston_athlon_1333");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_1_7_SOCKET_423 = PartCatalog.holder("flint_ridge_pentium_4_1_7_socket_423");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_1400B = PartCatalog.holder("amp_piston_athlon_1400b");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_2_0_SOCKET_423 = PartCatalog.holder("flint_ridge_pentium_4_2_0_socket_423");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_DURON_1000 = PartCatalog.holder("amp_piston_duron_1000");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_1200 = PartCatalog.holder("flint_ridge_celeron_1200");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_1800PLUS = PartCatalog.holder("amp_piston_athlon_xp_1800plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_2_2 = PartCatalog.holder("flint_ridge_pentium_4_2_2");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_2000PLUS = PartCatalog.holder("amp_piston_athlon_xp_2000plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_1_7 = PartCatalog.holder("flint_ridge_celeron_1_7");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_2200PLUS = PartCatalog.holder("amp_piston_athlon_xp_2200plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_2_8 = PartCatalog.holder("flint_ridge_pentium_4_2_8");
    /**
     * Long keys such as this one carry several descriptive parts after the model number. The
     * lookup takes the whole string, so shortening it to the model number alone would ask for a
     * different key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_2600PLUS_SOCKET_A_THOROUGHBRED_A_B = PartCatalog.holder("amp_piston_athlon_xp_2600plus_socket_a_thoroughbred_a_b");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_HT_3_06 = PartCatalog.holder("flint_ridge_pentium_4_ht_3_06");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_2800PLUS_SOCKET_A_THOROUGHBRED_A_B = PartCatalog.holder("amp_piston_athlon_xp_2800plus_socket_a_thoroughbred_a_b");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_2_4 = PartCatalog.holder("flint_ridge_celeron_2_4");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_2500PLUS_SOCKET_A_BARTON_2003 = PartCatalog.holder("amp_piston_athlon_xp_2500plus_socket_a_barton_2003");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_HT_3_0 = PartCatalog.holder("flint_ridge_pentium_4_ht_3_0");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_XP_3200PLUS_SOCKET_A_BARTON_2003_2200MHZ = PartCatalog.holder("amp_piston_athlon_xp_3200plus_socket_a_barton_2003_2200mhz");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_2_7 = PartCatalog.holder("flint_ridge_celeron_2_7");
    /**
     * This key has a near twin a few lines down that differs only in its socket part. Both fields
     * exist side by side, and the socket part is what keeps the two lookups apart.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_3200PLUS_SOCKET_754 = PartCatalog.holder("amp_piston_athlon_64_3200plus_socket_754");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_EXTREME_EDITION_3_2 = PartCatalog.holder("flint_ridge_pentium_4_extreme_edition_3_2");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_3000PLUS_SOCKET_754 = PartCatalog.holder("amp_piston_athlon_64_3000plus_socket_754");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_HT_3_4 = PartCatalog.holder("flint_ridge_pentium_4_ht_3_4");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_3400PLUS_SOCKET_754 = PartCatalog.holder("amp_piston_athlon_64_3400plus_socket_754");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_HT_560 = PartCatalog.holder("flint_ridge_pentium_4_ht_560");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_3700PLUS_SOCKET_754 = PartCatalog.holder("amp_piston_athlon_64_3700plus_socket_754");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_D_340 = PartCatalog.holder("flint_ridge_celeron_d_340");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_SEMPRON_3100PLUS = PartCatalog.holder("amp_piston_sempron_3100plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_HT_520J = PartCatalog.holder("flint_ridge_pentium_4_ht_520j");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_3200PLUS_SOCKET_939 = PartCatalog.holder("amp_piston_athlon_64_3200plus_socket_939");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_SEMPRON_3000PLUS_SOCKET_754 = PartCatalog.holder("amp_piston_sempron_3000plus_socket_754");
    /**
     * Keys in this stretch mix ones with and without a socket part. Nothing here adds a default
     * socket when one is missing, so each key is looked up exactly as it appears.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_D_840 = PartCatalog.holder("flint_ridge_pentium_d_840");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_4_HT_524 = PartCatalog.holder("flint_ridge_pentium_4_ht_524");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_SEMPRON_3400PLUS_SOCKET_754 = PartCatalog.holder("amp_piston_sempron_3400plus_socket_754");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_D_805 = PartCatalog.holder("flint_ridge_pentium_d_805");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_SEMPRON_3500PLUS_SOCKET_939 = PartCatalog.holder("amp_piston_sempron_3500plus_socket_939");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_PENTIUM_D_920 = PartCatalog.holder("flint_ridge_pentium_d_920");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_FX_60 = PartCatalog.holder("amp_piston_athlon_64_fx_60");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CELERON_D_356 = PartCatalog.holder("flint_ridge_celeron_d_356");
    /**
     * A model with the same series as the second CPU group in segment "a" shows up here under
     * "early". Which segment a model belongs to is decided by the file's layout and the catalog,
     * not by the series.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E6300 = PartCatalog.holder("flint_ridge_core_2_duo_e6300");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_5200PLUS_SOCKET_AM2_WINDSOR = PartCatalog.holder("amp_piston_athlon_64_x2_5200plus_socket_am2_windsor");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_EXTREME_QX6700 = PartCatalog.holder("flint_ridge_core_2_extreme_qx6700");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_3600PLUS_SOCKET_AM2_BRISBANE = PartCatalog.holder("amp_piston_athlon_64_x2_3600plus_socket_am2_brisbane");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E6420 = PartCatalog.holder("flint_ridge_core_2_duo_e6420");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E4500 = PartCatalog.holder("flint_ridge_core_2_duo_e4500");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_64_X2_5000PLUS_BLACK_EDITION = PartCatalog.holder("amp_piston_athlon_64_x2_5000plus_black_edition");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_EXTREME_QX9650 = PartCatalog.holder("flint_ridge_core_2_extreme_qx9650");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_X4_9600 = PartCatalog.holder("amp_piston_phenom_x4_9600");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_QUAD_Q9550 = PartCatalog.holder("flint_ridge_core_2_quad_q9550");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_X4_9850_BLACK_EDITION = PartCatalog.holder("amp_piston_phenom_x4_9850_black_edition");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E7200 = PartCatalog.holder("flint_ridge_core_2_duo_e7200");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_X3_8750 = PartCatalog.holder("amp_piston_phenom_x3_8750");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_PHENOM_X4_9150E = PartCatalog.holder("amp_piston_phenom_x4_9150e");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_RIDGE_CORE_2_DUO_E7400 = PartCatalog.holder("flint_ridge_core_2_duo_e7400");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_PISTON_ATHLON_X2_7750_BLACK_EDITION = PartCatalog.holder("amp_piston_athlon_x2_7750_black_edition");
    /**
     * Server processors of the early era share this block and the ProcessorItem type with the
     * desktop ones. As with the server CPUs in the mainboard group, the type does not mark them as
     * server parts.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_PENTIUM_II_XEON_450 = PartCatalog.holder("flint_forge_pentium_ii_xeon_450");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_PENTIUM_III_XEON_550 = PartCatalog.holder("flint_forge_pentium_iii_xeon_550");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_PENTIUM_III_XEON_1_00 = PartCatalog.holder("flint_forge_pentium_iii_xeon_1_00");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_1_7 = PartCatalog.holder("flint_forge_xeon_1_7");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_ATHLON_MP_1200 = PartCatalog.holder("amp_threadwhip_athlon_mp_1200");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_2_4_SOCKET_603 = PartCatalog.holder("flint_forge_xeon_2_4_socket_603");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_ATHLON_MP_2000PLUS = PartCatalog.holder("amp_threadwhip_athlon_mp_2000plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_2_8B = PartCatalog.holder("flint_forge_xeon_2_8b");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_244 = PartCatalog.holder("amp_threadwhip_opteron_244");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_ATHLON_MP_2800PLUS = PartCatalog.holder("amp_threadwhip_athlon_mp_2800plus");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_150_SOCKET_940 = PartCatalog.holder("amp_threadwhip_opteron_150_socket_940");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_3_6 = PartCatalog.holder("flint_forge_xeon_3_6");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_252 = PartCatalog.holder("amp_threadwhip_opteron_252");
    /**
     * Another long key with a socket part and a descriptive tail. It is unique only as a whole
     * string: a shorter key sharing its prefix elsewhere in this block is a different key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_2_8_SOCKET_604_PAXVILLE_DP = PartCatalog.holder("flint_forge_xeon_2_8_socket_604_paxville_dp");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_285 = PartCatalog.holder("amp_threadwhip_opteron_285");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_5110 = PartCatalog.holder("flint_forge_xeon_5110");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_E5310 = PartCatalog.holder("flint_forge_xeon_e5310");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_2220 = PartCatalog.holder("amp_threadwhip_opteron_2220");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_E5405 = PartCatalog.holder("flint_forge_xeon_e5405");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_2352 = PartCatalog.holder("amp_threadwhip_opteron_2352");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> FLINT_FORGE_XEON_X5492 = PartCatalog.holder("flint_forge_xeon_x5492");
    /**
     * This is the last early processor. The mainboard lookups below continue in the same
     * initialization run with no further segment call, so they too rely on the "early" call above.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_THREADWHIP_OPTERON_2384 = PartCatalog.holder("amp_threadwhip_opteron_2384");

    // =========================================================================
    // Early-era Mainboards
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_SUPER7 = PartCatalog.holder("vertex_core_super7");
    /**
     * Early mainboards alternate between single and dual boards instead of being grouped. The
     * prefix of each key, not its position, separates the two kinds, and both are typed
     * MainboardItem.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_SLOT1 = PartCatalog.holder("vertex_core_slot1");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_SLOT2 = PartCatalog.holder("vertex_dual_slot2");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_SLOTA = PartCatalog.holder("vertex_core_slota");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_S370 = PartCatalog.holder("vertex_dual_s370");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_SOCKETA = PartCatalog.holder("vertex_core_socketa");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_S370 = PartCatalog.holder("vertex_core_s370");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_S423 = PartCatalog.holder("vertex_core_s423");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_S603 = PartCatalog.holder("vertex_dual_s603");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_SOCKETA = PartCatalog.holder("vertex_dual_socketa");
    /**
     * This key and two further down extend one socket name with different trailing words. Each
     * extension is a distinct key, so they are not variants of one entry as far as this class can
     * tell.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_SOCKETA_VALUE = PartCatalog.holder("vertex_core_socketa_value");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_S478 = PartCatalog.holder("vertex_core_s478");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_S604 = PartCatalog.holder("vertex_dual_s604");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_SOCKETA_DDR = PartCatalog.holder("vertex_core_socketa_ddr");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_S478_CANTERWOOD = PartCatalog.holder("vertex_core_s478_canterwood");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_S940 = PartCatalog.holder("vertex_dual_s940");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_S754 = PartCatalog.holder("vertex_core_s754");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_LGA775_925 = PartCatalog.holder("vertex_core_lga775_925");
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_S604_LINDENHURST = PartCatalog.holder("vertex_dual_s604_lindenhurst");
    /**
     * This key adds a suffix to the key used for the dual board in the "c" segment. Both exist, so
     * removing the suffix would make two fields resolve to the same key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_DUAL_SOCKETF_EARLY = PartCatalog.holder("vertex_dual_socketf_early");
    /**
     * The last early mainboard. Its key adds a chipset word to a socket name, and the graphics
     * lookups below follow it directly in the same pass.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, MainboardItem> VERTEX_CORE_AM2PLUS_790X = PartCatalog.holder("vertex_core_am2plus_790x");

    // =========================================================================
    // Early-era GPUs
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_3 = PartCatalog.holder("invidia_vtx_3");
    /**
     * Early graphics cards are again typed ProcessorItem, like those in segment "a". Both prefixes
     * appear here, interleaved roughly as the processors were, and the interleaving has no effect
     * beyond lookup order.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_3_TI_500 = PartCatalog.holder("invidia_vtx_3_ti_500");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_8500 = PartCatalog.holder("amp_meridian_8500");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_FIREGRID_8800 = PartCatalog.holder("amp_meridian_firegrid_8800");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_TI_4200 = PartCatalog.holder("invidia_vtx_ti_4200");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_TI_4600 = PartCatalog.holder("invidia_vtx_ti_4600");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_9000_PRO = PartCatalog.holder("amp_meridian_9000_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_9500_PRO = PartCatalog.holder("amp_meridian_9500_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_9700_PRO = PartCatalog.holder("amp_meridian_9700_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_FX_5200 = PartCatalog.holder("invidia_vtx_fx_5200");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_FX_5800_ULTRA = PartCatalog.holder("invidia_vtx_fx_5800_ultra");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_FX_5900_ULTRA = PartCatalog.holder("invidia_vtx_fx_5900_ultra");
    /**
     * This card uses a prefix not seen in the segment "a" graphics blocks, but keeps the same
     * ProcessorItem type. Prefixes in this file do not map one-to-one onto item classes.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_QUADRA_FX_3000 = PartCatalog.holder("invidia_quadra_fx_3000");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_9800_PRO = PartCatalog.holder("amp_meridian_9800_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_9600_XT = PartCatalog.holder("amp_meridian_9600_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_9800_XT = PartCatalog.holder("amp_meridian_9800_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_6800_ULTRA = PartCatalog.holder("invidia_vtx_6800_ultra");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_6800_GT = PartCatalog.holder("invidia_vtx_6800_gt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_6600_GT = PartCatalog.holder("invidia_vtx_6600_gt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X800_PRO = PartCatalog.holder("amp_meridian_x800_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X800_XT_PE = PartCatalog.holder("amp_meridian_x800_xt_pe");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X850_XT_PE = PartCatalog.holder("amp_meridian_x850_xt_pe");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_7800_GTX = PartCatalog.holder("invidia_vtx_7800_gtx");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X1300_PRO = PartCatalog.holder("amp_meridian_x1300_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X1600_XT = PartCatalog.holder("amp_meridian_x1600_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X1800_XT = PartCatalog.holder("amp_meridian_x1800_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_7300_GS = PartCatalog.holder("invidia_vtx_7300_gs");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_7600_GT = PartCatalog.holder("invidia_vtx_7600_gt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_7900_GTX = PartCatalog.holder("invidia_vtx_7900_gtx");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_7950_GX2 = PartCatalog.holder("invidia_vtx_7950_gx2");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X1900_XTX = PartCatalog.holder("amp_meridian_x1900_xtx");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X1950_PRO = PartCatalog.holder("amp_meridian_x1950_pro");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_X1950_XTX = PartCatalog.holder("amp_meridian_x1950_xtx");
    /**
     * Several keys from here on extend model numbers that also appear in segment "a" with
     * different suffixes, such as a trailing number. They are separate strings and separate
     * lookups, read after the "early" call rather than after "a".
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8800_GTS_640 = PartCatalog.holder("invidia_vtx_8800_gts_640");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8500_GT = PartCatalog.holder("invidia_vtx_8500_gt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8600_GTS = PartCatalog.holder("invidia_vtx_8600_gts");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8800_ULTRA = PartCatalog.holder("invidia_vtx_8800_ultra");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_8800_GTS_512 = PartCatalog.holder("invidia_vtx_8800_gts_512");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_QUADRA_FX_5600 = PartCatalog.holder("invidia_quadra_fx_5600");
    /**
     * An accelerator-prefix key placed among early graphics cards. Its type is ProcessorItem,
     * matching the accelerator block in segment "a", so moving it between banners changes nothing
     * but lookup order.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_TENSOR_C870 = PartCatalog.holder("invidia_tensor_c870");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_2600_XT = PartCatalog.holder("amp_meridian_hd_2600_xt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_9600_GT = PartCatalog.holder("invidia_vtx_9600_gt");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_9800_GTX = PartCatalog.holder("invidia_vtx_9800_gtx");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_VTX_9800_GX2 = PartCatalog.holder("invidia_vtx_9800_gx2");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> INVIDIA_QUADRA_FX_5800 = PartCatalog.holder("invidia_quadra_fx_5800");
    /**
     * The dual-chip suffix here and on the next key is the only thing separating them from the
     * single-chip keys in segment "a". Dropping it would point the field at that other entry.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_3870_X2 = PartCatalog.holder("amp_meridian_hd_3870_x2");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_4870_X2 = PartCatalog.holder("amp_meridian_hd_4870_x2");
    public static final DeferredHolder<net.minecraft.world.item.Item, ProcessorItem> AMP_MERIDIAN_HD_4830 = PartCatalog.holder("amp_meridian_hd_4830");

    // =========================================================================
    // Early-era RAM — SDRAM / RDRAM / early DDR
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_SDRAM_32 = PartCatalog.holder("kingsley_sdram_32");
    /**
     * Early RAM keys again alternate between two prefixes, but their middle parts name module
     * standards or speed grades rather than a generation tag. Every one of them is typed RamItem,
     * the same as the later generations.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_SIMM_32 = PartCatalog.holder("kingsley_simm_32");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_PC100_64 = PartCatalog.holder("gforce_pc100_64");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC100_128 = PartCatalog.holder("kingsley_pc100_128");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_RDRAM_128 = PartCatalog.holder("kingsley_rdram_128");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_PC133_256 = PartCatalog.holder("gforce_pc133_256");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_RDRAM_256 = PartCatalog.holder("gforce_rdram_256");
    /**
     * Some keys add an error-correction word before the number. That word is part of the key, so a
     * key with and a key without it are two different lookups, even where the numbers are close.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC100_ECC_128 = PartCatalog.holder("kingsley_pc100_ecc_128");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC133_512 = PartCatalog.holder("kingsley_pc133_512");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC133_ECC_1024 = PartCatalog.holder("kingsley_pc133_ecc_1024");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC1600_128 = PartCatalog.holder("kingsley_pc1600_128");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_PC2100_256 = PartCatalog.holder("gforce_pc2100_256");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC2100_ECC_1024 = PartCatalog.holder("kingsley_pc2100_ecc_1024");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC2100_512 = PartCatalog.holder("kingsley_pc2100_512");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC2_4200_512 = PartCatalog.holder("kingsley_pc2_4200_512");
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> KINGSLEY_PC2_5300_ECC_2048 = PartCatalog.holder("kingsley_pc2_5300_ecc_2048");
    /**
     * The last early RAM key uses a speed-grade prefix that matches the generation of some segment
     * "a" keys, but it is still read after the "early" call. Where a key is declared decides which
     * segment call precedes its lookup.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, RamItem> GFORCE_PC3_10600_2048 = PartCatalog.holder("gforce_pc3_10600_2048");

    // =========================================================================
    // Early-era Storage
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SAMCORE_HDD_6GB = PartCatalog.holder("samcore_hdd_6gb");
    /**
     * Early storage shares the StorageItem type with the later drives. Keys here carry capacity
     * units and sometimes a series number in the middle, all as literal text.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_MEDALIST_17GB = PartCatalog.holder("seacrest_medalist_17gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_ELITE_47GB = PartCatalog.holder("seacrest_elite_47gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_ATA_II_31GB = PartCatalog.holder("seacrest_barracuda_ata_ii_31gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_CHEETAH_X15_18GB = PartCatalog.holder("seacrest_cheetah_x15_18gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_180GB_SCSI = PartCatalog.holder("seacrest_barracuda_180gb_scsi");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_CAVIAR_60GB = PartCatalog.holder("westdrive_caviar_60gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_CHEETAH_73LP_73GB = PartCatalog.holder("seacrest_cheetah_73lp_73gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_CHEETAH_15K3_73GB = PartCatalog.holder("seacrest_cheetah_15k3_73gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_SATA_120GB = PartCatalog.holder("seacrest_barracuda_sata_120gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_RAPTOR_36GB = PartCatalog.holder("westdrive_raptor_36gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_7200_7_120GB = PartCatalog.holder("seacrest_barracuda_7200_7_120gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_SAVVIO_73GB = PartCatalog.holder("seacrest_savvio_73gb");
    /**
     * Several keys in this stretch embed a series label made of digits and letters before the
     * capacity. Those labels are not separated from the capacity by anything special, only by
     * underscores, so the exact sequence matters.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_CHEETAH_15K4_147GB = PartCatalog.holder("seacrest_cheetah_15k4_147gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_7200_8_400GB = PartCatalog.holder("seacrest_barracuda_7200_8_400gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_RAPTOR_X_150GB = PartCatalog.holder("westdrive_raptor_x_150gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_7200_10_750GB = PartCatalog.holder("seacrest_barracuda_7200_10_750gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_CHEETAH_15K5_300GB = PartCatalog.holder("seacrest_cheetah_15k5_300gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_CAVIAR_SE16_500GB = PartCatalog.holder("westdrive_caviar_se16_500gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_7200_11_1TB = PartCatalog.holder("seacrest_barracuda_7200_11_1tb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_CAVIAR_500GB = PartCatalog.holder("westdrive_caviar_500gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_VELOCIRAPTOR_300GB = PartCatalog.holder("westdrive_velociraptor_300gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_BARRACUDA_7200_11_1500GB = PartCatalog.holder("seacrest_barracuda_7200_11_1500gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> WESTDRIVE_CAVIAR_640GB = PartCatalog.holder("westdrive_caviar_640gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> SEACREST_CHEETAH_15K6_450GB = PartCatalog.holder("seacrest_cheetah_15k6_450gb");
    /**
     * This storage key uses a prefix that elsewhere in this file belongs to processors. The prefix
     * does not decide the item class; the field is typed StorageItem, and the catalog decides what
     * it builds for the key.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> FLINT_RIDGE_X25_M_80GB = PartCatalog.holder("flint_ridge_x25_m_80gb");
    public static final DeferredHolder<net.minecraft.world.item.Item, StorageItem> FLINT_RIDGE_X25_E_32GB = PartCatalog.holder("flint_ridge_x25_e_32gb");

    // =========================================================================
    // Early-era PSUs
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_ATX_250 = PartCatalog.holder("seastone_atx_250");
    /**
     * Early power supplies use the same two prefixes as the later ones, alternating each time the
     * number rises. The number rises on every line of this block and never repeats.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_ATX_300 = PartCatalog.holder("corsaire_atx_300");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_ATX_350 = PartCatalog.holder("seastone_atx_350");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_ATX_400 = PartCatalog.holder("corsaire_atx_400");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_ATX_450 = PartCatalog.holder("seastone_atx_450");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_ATX_500 = PartCatalog.holder("corsaire_atx_500");
    /**
     * A second naming run starts here, with a different middle word and lower numbers than the end
     * of the first run. The numbers overlap across runs, so the middle word is what keeps these
     * keys unique.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_PLUS_400 = PartCatalog.holder("seastone_plus_400");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_PLUS_500 = PartCatalog.holder("corsaire_plus_500");
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> SEASTONE_PLUS_600 = PartCatalog.holder("seastone_plus_600");
    /**
     * After the last early supply, the lone early fan and then the generic part follow. No segment
     * call intervenes, so the fan lookup still runs after the "early" call.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, PsuItem> CORSAIRE_PLUS_750 = PartCatalog.holder("corsaire_plus_750");

    // =========================================================================
    // Early-era Fans
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, FanItem> FLOWTEK_40MM = PartCatalog.holder("flowtek_40mm");

    // =========================================================================
    // Generic part and tools
    // =========================================================================
    public static final DeferredHolder<net.minecraft.world.item.Item, PartItem> PART =
            ITEMS.register("part", () -> new PartItem(new net.minecraft.world.item.Item.Properties()));

    /**
     * A directly registered tool with a stack cap of 1, like the blueprint. It is the last field
     * in the file, so it is the final entry added to ITEMS. The generic part just above keeps the
     * default cap of 64.
     */
    public static final DeferredHolder<net.minecraft.world.item.Item, NetworkAnalyzerItem> NETWORK_ANALYZER =
            ITEMS.register("network_analyzer", () -> new NetworkAnalyzerItem(new net.minecraft.world.item.Item.Properties().stacksTo(1)));

    /**
     * Attaches ITEMS to the mod event bus so NeoForge calls each stored supplier during the item
     * registry event and binds every holder. Calling this method is itself an access to ModItems.
     * If the class is not yet initialized, Java runs every static block and field initializer
     * above before the body executes, so all segments and direct registrations are in ITEMS by the
     * time it is attached. It must run during mod construction, before that registry event fires,
     * or the queued entries are never created.
     */
    public static void register(IEventBus modEventBus) { ITEMS.register(modEventBus); }
}
