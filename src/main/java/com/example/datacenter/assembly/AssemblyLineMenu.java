/*
 * Menu for the assembly controller. The server constructor uses the block entity's live
 * ContainerData; the client constructor resolves the entity from the buffer's position and uses a
 * fresh five-value SimpleContainerData, which the sync fills. Slots are added in handler order
 * 0–26, and quickMoveStack treats menu indices as handler slots. The accessors turn the synced
 * values into a progress fraction, the arm count, a status code and an FE amount.
 */
package com.example.datacenter.assembly;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The Assembly Line controller's screen: the pattern slot, four chassis slots, the 2×9 parts store,
 * four output slots, and the line's progress, arm count, status and stored energy.
 */
public class AssemblyLineMenu extends BlockEntityMenu<AssemblyControllerBlockEntity> {

    /**
     * Below the output row at y 90.
     */
    public static final int PLAYER_INV_TOP = 122;
    /**
     * The number of menu slots that belong to the controller, in front of the player inventory.
     */
    private static final int LINE_SLOTS = AssemblyControllerBlockEntity.SLOTS;

    private final ContainerData data;

    public AssemblyLineMenu(int containerId, Inventory playerInventory, AssemblyControllerBlockEntity blockEntity) {
        this(containerId, playerInventory, blockEntity, blockEntity.getDataAccess());
    }

    private AssemblyLineMenu(int containerId, Inventory playerInventory, AssemblyControllerBlockEntity blockEntity,
                             ContainerData data) {
        super(ModMenuTypes.ASSEMBLY_LINE.get(), containerId, blockEntity);
        this.data = data;
        var inv = blockEntity.getInventory();
        addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.PATTERN_SLOT, 8, 18));
        for (int i = 0; i < AssemblyControllerBlockEntity.CHASSIS_SLOTS; i++) {
            addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.CHASSIS_SLOT + i, 44 + i * 18, 18));
        }
        for (int i = 0; i < AssemblyControllerBlockEntity.PARTS_SLOTS; i++) {
            // Nine parts per row on two rows at y 44 and 62. For example, part i = 10 sits at x
            // 26, y 62.
            addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.PARTS_SLOT + i,
                    8 + (i % 9) * 18, 44 + (i / 9) * 18));
        }
        for (int i = 0; i < AssemblyControllerBlockEntity.OUTPUT_SLOTS; i++) {
            addSlot(new SlotItemHandler(inv, AssemblyControllerBlockEntity.OUTPUT_SLOT + i, 98 + i * 18, 90));
        }
        addPlayerInventory(playerInventory, PLAYER_INV_TOP);
        addDataSlots(data);
    }

    /** Client side: the opener wrote the controller's position. */
    public AssemblyLineMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Five values, matching the server data's getCount.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos(), AssemblyControllerBlockEntity.class), new SimpleContainerData(5));
    }

    /** Progress of the part being fitted, 0..1. */
    public float progress() {
        int total = data.get(1);
        // For example, data 33 of 66 gives 0.5. A total of 0, before the server has computed
        // ticksPerPart, gives 0, and the min keeps the bar from going past full.
        return total > 0 ? Math.min(1f, (float) data.get(0) / total) : 0f;
    }

    public int arms() {
        return data.get(2);
    }

    /** One of the {@code STATUS_*} constants of {@link AssemblyControllerBlockEntity}. */
    public int status() {
        return data.get(3);
    }

    /** Stored energy in FE (synced in hundreds). */
    public int energy() {
        // The value was synced in hundreds, so 123 becomes 12,300 FE; anything under 100 FE shows
        // as 0.
        return data.get(4) * 100;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking from the player's inventory targets handler slots 1–22 only, never the
        // pattern or output slots. Each slot's validity check then sends chassis to chassis slots
        // and other items to parts.
        return quickMove(index, LINE_SLOTS, stack -> moveItemStackTo(stack, AssemblyControllerBlockEntity.CHASSIS_SLOT,
                AssemblyControllerBlockEntity.OUTPUT_SLOT, false));
    }
}
