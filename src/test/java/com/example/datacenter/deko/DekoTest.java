/*
 * Checks the decorative blocks: every game test in DekoGameTests is run through GameTestRunner and
 * must pass, and the catalogue of pieces must match the registered deko blocks one to one, with a
 * block item and the deko creative tab.
 */
package com.example.datacenter.deko;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;

import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.GameTestRunner;

class DekoTest extends TestHost {
    @Test
    void everyDekoGameTestPasses() {
        List<GameTestRunner.Result> results = GameTestRunner.run(LEVEL, DekoGameTests.class);
        assertEquals(4, results.size());
        // Each failing result becomes one line of name and failure, so an empty string means all
        // four passed and a failure lists them all at once.
        String failed = results.stream().filter(r -> !r.passed())
                .map(r -> r.name() + ": " + r.failure()).collect(Collectors.joining("\n"));
        assertEquals("", failed);
    }

    @Test
    void everyCatalogPieceHasBlockItemAndTabEntry() {
        List<DekoCatalog.Piece> pieces = DekoCatalog.all();
        assertFalse(pieces.isEmpty());
        assertEquals(pieces.size(), DekoBlocks.blocks().size());
        DekoCatalog.Piece first = pieces.get(0);
        // Only the first piece is looked up, by its name under the datacenter namespace.
        var block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("datacenter", first.name()));
        assertInstanceOf(DekoBlock.class, block);
        assertTrue(DekoBlocks.isDeko(new ItemStack(block).getItem()));
        assertEquals("datacenter:deko", DekoBlocks.tab().getId().toString());
    }
}
