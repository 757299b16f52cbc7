/*
 * Registers one DekoBlock and one block item for each catalog piece, builds a creative tab that
 * lists those items, and derives each block's properties from the piece's material, light level
 * and mounting. bootstrap fills the static lists that blocks(), items(), tab() and the tab's
 * display callback read. Until it has run, both lists are empty and tab() returns null.
 */
package com.example.datacenter.deko;

import com.example.datacenter.DataCenterMod;
import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Registration glue for the decorative tier: one block + one item per {@link DekoCatalog.Piece}
 * (the order of {@code deko.json} is the order in the creative tab), a dedicated tab docked after
 * the main DataCentre tab, and static lookup lists.
 */
public final class DekoBlocks {
    /**
     * Block holders are kept in catalog order, and ITEMS is filled in the same loop, so index i of
     * both lists belongs to the same piece.
     */
    private static final List<DeferredBlock<DekoBlock>> BLOCKS = new ArrayList<>();
    private static final List<DeferredItem<BlockItem>> ITEMS = new ArrayList<>();
    /**
     * Set only by bootstrap; it stays null before bootstrap runs.
     */
    private static DeferredHolder<CreativeModeTab, CreativeModeTab> tab;

    private DekoBlocks() {
    }

    public static void bootstrap() {
        // A non-empty list marks a finished run, so a second call does not register the same names
        // again.
        if (!BLOCKS.isEmpty()) {
            return; // already bootstrapped
        }
        for (DekoCatalog.Piece piece : DekoCatalog.all()) {
            // The supplier runs later, when the registry is filled, and captures this loop's
            // piece, so each block is built from its own catalog entry. Block and item share the
            // piece name as their registry name.
            DeferredBlock<DekoBlock> block = ModBlocks.BLOCKS.register(piece.name(),
                    () -> new DekoBlock(piece, properties(piece)));
            BLOCKS.add(block);
            ITEMS.add(ModItems.ITEMS.registerSimpleBlockItem(piece.name(), block));
        }
        // The first piece supplies the tab icon. An empty catalog leaves ITEMS empty, so this get
        // throws.
        DeferredItem<BlockItem> icon = ITEMS.get(0);
        // The icon and display callbacks are lambdas that resolve the holders only when the tab is
        // shown, after registration has filled them.
        tab = DataCenterMod.CREATIVE_MODE_TABS.register("deko", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.datacenter.deko"))
                .withTabsAfter(DataCenterMod.MAIN_TAB.getId())
                .icon(() -> icon.get().getDefaultInstance())
                .displayItems((parameters, output) -> ITEMS.forEach(item -> output.accept(item.get())))
                .build());
    }

    public static List<DeferredBlock<DekoBlock>> blocks() {
        // These are read-only views over the live lists, so callers see later additions but cannot
        // change the lists.
        return Collections.unmodifiableList(BLOCKS);
    }

    public static List<DeferredItem<BlockItem>> items() {
        return Collections.unmodifiableList(ITEMS);
    }

    /** The "Deko" creative tab holder. */
    public static DeferredHolder<CreativeModeTab, CreativeModeTab> tab() {
        return tab;
    }

    /** Whether the item places a decorative block. */
    public static boolean isDeko(Item item) {
        // Gives true only for a block item whose block is a DekoBlock; other block items and
        // non-block items give false.
        return item instanceof BlockItem blockItem && blockItem.getBlock() instanceof DekoBlock;
    }

    /** Block properties from the piece's material, light level and mounting. */
    static BlockBehaviour.Properties properties(DekoCatalog.Piece piece) {
        BlockBehaviour.Properties p = BlockBehaviour.Properties.of();
        // Materials are matched as exact, case-sensitive catalog strings. An unknown one makes the
        // switch below throw while the block is being constructed, so a typo in the catalog fails
        // at registration.
        boolean glass = "glas".equals(piece.material());
        // Pieces that don't fill a full cube, and glass, don't occlude.
        if (!piece.fullCube() || glass) {
            // fullCube is false for every piece that hangs, so all hanging pieces take this branch
            // as well.
            p = p.noOcclusion();
        }
        if (glass) {
            // Glass neither blocks the view nor suffocates.
            p = p.isViewBlocking((state, level, pos) -> false).isSuffocating((state, level, pos) -> false);
        }
        p = switch (piece.material()) {
            case "holz" -> p.mapColor(MapColor.WOOD).strength(1.5F).sound(SoundType.WOOD);
            case "stein" -> p.mapColor(MapColor.STONE).strength(1.5F).sound(SoundType.STONE);
            case "metall" -> p.mapColor(MapColor.METAL).strength(2.0F).sound(SoundType.METAL);
            case "ton" -> p.mapColor(MapColor.TERRACOTTA_ORANGE).strength(0.5F).sound(SoundType.DECORATED_POT);
            case "stoff" -> p.mapColor(MapColor.WOOL).strength(0.8F).sound(SoundType.WOOL);
            case "pappe" -> p.mapColor(MapColor.WOOD).strength(0.5F).sound(SoundType.WOOL);
            case "papier" -> p.mapColor(MapColor.SNOW).strength(0.3F).sound(SoundType.WOOL);
            case "pflanze" -> p.mapColor(MapColor.PLANT).strength(0.2F).sound(SoundType.GRASS);
            case "glas" -> p.mapColor(MapColor.NONE).strength(0.3F).sound(SoundType.GLASS);
            default -> throw new IllegalStateException("deko " + piece.name() + ": unknown material " + piece.material());
        };
        if (piece.light() > 0) {
            // The value is copied into a local so the per-state lambda returns a fixed level. A
            // value of zero or below sets nothing and keeps the default of no light.
            int light = piece.light();
            p = p.lightLevel(state -> light);
        }
        if (piece.hangs()) {
            // Any piece with a wall form, even one that can also stand, is destroyed rather than
            // moved by pistons.
            p = p.pushReaction(PushReaction.DESTROY);
        }
        return p;
    }
}
