package com.example.datacenter.simulation;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModDataComponents;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Simulator whose program is picked from its menu;
 * {@link SimulationBlockEntity} does everything else.
 */
public class SimulatorBlockEntity extends SimulationBlockEntity {

    /** Tag key for the chosen program id. */
    public static final String PROGRAM_KEY = "program";

    /** Tag key for the cents paid for this simulator. */
    public static final String PAID_CENTS_KEY = "paidCents";

    /** Cents paid for this simulator, 0 when none are recorded. */
    private int paidCents = 0;

    /**
     * Starts on SimPrograms.DEFAULT until loadAdditional or setProgram replaces it.
     */
    public SimulatorBlockEntity(BlockPos pos, BlockState state) {
        // Accent 0xFFFFFF / cost 0 are only fallbacks for when no program resolves.
        super(ModBlockEntities.SIMULATOR.get(), pos, state, SimPrograms.DEFAULT, 0, 0xFFFFFF);
    }

    /**
     * Re-points this simulator's roller. Skips no-ops, drops mid-roll progress,
     * persists, and sends a block update so clients see the new program.
     */
    public void setProgram(ResourceLocation programId) {
        // Null ids are ignored, and reselecting the current program does not discard progress.
        if (programId == null || programId.equals(this.programId)) return;
        this.programId = programId;
        // Progress banked against the old program's cost must not pay for a roll of the new one.
        setProgressBytes(0);
        setChanged();
        if (level != null) {
            // Flag 3 updates neighbours and sends the change to clients, which rebuild from
            // getUpdateTag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    /** Steps to another program in the roster by {@code delta} and
     * re-points the roller via {@link #setProgram}. */
    public void stepProgram(int delta) {
        // A simulator with no level yet cannot look up the program roster, so nothing changes.
        if (level == null) return;
        setProgram(SimPrograms.step(level.registryAccess(), programId, delta));
    }

    /* ------------------------------------------------------------------ */
    /* Save / load                                                        */
    /* ------------------------------------------------------------------ */

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Written as namespace:path and parsed back with tryParse.
        tag.putString(PROGRAM_KEY, programId.toString());
        // Zero is not written; a missing key loads as 0.
        if (paidCents > 0) tag.putInt(PAID_CENTS_KEY, paidCents);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains(PROGRAM_KEY)) {
            // An unparseable stored id falls back to the default program.
            ResourceLocation id = ResourceLocation.tryParse(tag.getString(PROGRAM_KEY));
            programId = id != null ? id : SimPrograms.DEFAULT;
        } else {
            programId = SimPrograms.DEFAULT;
        }
        // Negative stored values load as 0.
        paidCents = tag.contains(PAID_CENTS_KEY) ? Math.max(0, tag.getInt(PAID_CENTS_KEY)) : 0;
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        if (paidCents > 0) {
            // Copies the paid amount onto the item stack made from this block, so it survives
            // breaking and replacing.
            builder.set(ModDataComponents.PAID_CENTS.get(), paidCents);
        }
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        Integer paid = input.get(ModDataComponents.PAID_CENTS.get());
        // A stack without the component resets the paid amount to 0.
        this.paidCents = paid == null ? 0 : Math.max(0, paid);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        // The paid amount travels as a component, so its tag key is stripped from the stack's
        // saved block data.
        tag.remove(PAID_CENTS_KEY);
    }

    /** Cents paid for this simulator, 0 when none are recorded. */
    public int getPaidCents() {
        return paidCents;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.datacenter.simulator");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Opening the menu claims the machine for the opener.
        claimForOpener(player);
        return new SimulatorMenu(containerId, playerInventory, this);
    }
}
