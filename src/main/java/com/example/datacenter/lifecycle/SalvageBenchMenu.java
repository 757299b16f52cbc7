/*
 * Lays out the bench's container: the input, then the nine outputs in handler order, then the
 * player's 36 slots and the two progress values. The server constructor shares the entity's live
 * data; the client one finds the entity from the position MachineBlock sends and uses blank data
 * that syncing fills.
 */
package com.example.datacenter.lifecycle;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/** The Salvage Bench: one input slot, a 3×3 output, the progress arrow and the player's inventory. */
public class SalvageBenchMenu extends BlockEntityMenu<SalvageBenchBlockEntity> {

    public static final int PLAYER_INV_TOP = 84;
    /**
     * Ten bench slots put menu indices 0 to 9 on the bench and 10 to 45 on the player, as
     * quickMove expects.
     */
    private static final int BENCH_SLOTS = SalvageBenchBlockEntity.SLOTS;

    private final ContainerData data;

    public SalvageBenchMenu(int containerId, Inventory playerInventory, SalvageBenchBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getDataAccess());
    }

    private SalvageBenchMenu(int containerId, Inventory playerInventory, SalvageBenchBlockEntity blockEntity,
                             ContainerData data) {
        super(ModMenuTypes.SALVAGE_BENCH.get(), containerId, blockEntity);
        this.data = data;
        addSlot(new SlotItemHandler(blockEntity.getInventory(), SalvageBenchBlockEntity.INPUT_SLOT, 44, 35));
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Menu index equals handler slot here: row 1, column 2 is slot 6, drawn at x 134,
                // y 35.
                addSlot(new SlotItemHandler(blockEntity.getInventory(), 1 + row * 3 + col,
                        98 + col * 18, 17 + row * 18));
            }
        }
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);
        addDataSlots(data);
    }

    /** Client side: the opener wrote the bench's position. */
    public SalvageBenchMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos(), SalvageBenchBlockEntity.class), new SimpleContainerData(2));
    }

    /** Salvage progress, 0..1. */
    public float progress() {
        int total = data.get(1);
        // 10 of 40 ticks gives 0.25; a zero total reads as 0.
        return total > 0 ? Math.min(1f, (float) data.get(0) / total) : 0f;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicked player items go only to the input slot, and only if salvageable.
        return quickMove(index, BENCH_SLOTS, stack -> SalvageYields.isSalvageable(stack)
                && moveItemStackTo(stack, SalvageBenchBlockEntity.INPUT_SLOT, SalvageBenchBlockEntity.INPUT_SLOT + 1, false));
    }
}
