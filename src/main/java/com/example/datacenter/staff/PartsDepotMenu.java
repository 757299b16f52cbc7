package com.example.datacenter.staff;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * Menu of the parts depot: nine read-only output slots, one intake slot and the
 * player inventory. Bin targets and withdrawals are driven by menu buttons.
 */
public class PartsDepotMenu extends AbstractContainerMenu {
    public static final int LIST_TOP = 18;
    public static final int ROW_HEIGHT = 18;
    public static final int ROWS = 4;

    /** Layout positions. */
    public static final int INTAKE_X = 8;
    public static final int INTAKE_Y = 94;
    public static final int OUTPUT_LABEL_Y = 116;
    public static final int OUTPUT_TOP = 128;
    public static final int PLAYER_INV_TOP = 160;

    // Button codes encode item*8 + action.
    public static final int ACTIONS = 8;
    public static final int ACTION_LESS = 0;
    public static final int ACTION_MORE = 1;
    public static final int ACTION_AUTO = 2;
    public static final int ACTION_TAKE = 3;
    public static final int ACTION_LESS_8 = 4;
    public static final int ACTION_MORE_8 = 5;
    public static final int ACTION_TAKE_STACK = 6;
    /** Toggles whether the depot collects defective parts. */
    public static final int TOGGLE_COLLECT = 7;
    public static final int INTAKE_SLOT = 9;

    private final PartsDepotBlockEntity depot;
    private final ContainerLevelAccess access;
    private final SimpleContainer intake = new SimpleContainer(1);
    private final boolean serverSide;

    public PartsDepotMenu(int containerId, Inventory playerInventory, PartsDepotBlockEntity depot) {
        super(ModMenuTypes.PARTS_DEPOT.get(), containerId);
        this.depot = depot;
        this.serverSide = !playerInventory.player.level().isClientSide;
        // Without a level the access is NULL. stillValid then falls back to its default of true.
        this.access = depot.getLevel() != null
                ? ContainerLevelAccess.create(depot.getLevel(), depot.getBlockPos())
                : ContainerLevelAccess.NULL;

        // The output row: read-only, items leave by click or shift-click.
        for (int col = 0; col < PartsDepotBlockEntity.OUTPUT_SLOTS; col++) {
            addSlot(new SlotItemHandler(depot.getOutput(), col, INTAKE_X + col * 18, OUTPUT_TOP) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }

        // The intake: accepts what the depot has room for and absorbs it on change.
        this.addSlot(new Slot(intake, 0, INTAKE_X, INTAKE_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Items the depot has no room for never enter the intake.
                return PartsDepotMenu.this.depot.room(stack) > 0;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                // Every change to the intake pours it into the bins at once. Leftovers stay in the
                // slot.
                absorb();
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory slots 9-35. The hotbar (0-8) sits 58 pixels below PLAYER_INV_TOP.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, PLAYER_INV_TOP + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, PLAYER_INV_TOP + 58));
        }
    }

    /** Client side: the position came off the wire. */
    public PartsDepotMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        this(containerId, playerInventory, resolve(playerInventory, buf.readBlockPos()));
    }

    private static PartsDepotBlockEntity resolve(Inventory inventory, BlockPos pos) {
        if (inventory.player.level().getBlockEntity(pos) instanceof PartsDepotBlockEntity blockEntity) {
            return blockEntity;
        }
        // The client menu cannot open unless a depot block entity exists at the sent position.
        throw new IllegalStateException("No PartsDepotBlockEntity at " + pos);
    }

    public PartsDepotBlockEntity depot() {
        return depot;
    }

    // Button ids carry item registry ids, or for part models a hash of the part id.
    /** Part models use ids offset past the registry id range. */
    private static final int PACK_BASE = 1_000_000;

    public static int button(Item item, int action) {
        // Example: registry id 12 with ACTION_MORE gives 12 * 8 + 1 = 97. Only ids below PACK_BASE
        // decode as items, which requires registry ids below 125,000.
        return BuiltInRegistries.ITEM.getId(item) * ACTIONS + action;
    }

    public static int button(PartsDepotBlockEntity.Model model, int action) {
        if (model.partId() == null) {
            return button(model.item(), action);
        }
        // The part id hash, masked to 20 bits, placed past PACK_BASE.
        return PACK_BASE + (model.partId().hashCode() & 0xFFFFF) * ACTIONS + action;
    }

    /** Inverse of {@code button}, against this depot; null when no model matches. */
    private static PartsDepotBlockEntity.Model modelOf(PartsDepotBlockEntity depot, int id) {
        // id / ACTIONS recovers the registry id. The action is read separately as id % ACTIONS.
        if (id < PACK_BASE) {
            Item item = BuiltInRegistries.ITEM.byId(id / ACTIONS);
            return item == Items.AIR ? null : PartsDepotBlockEntity.Model.of(item);
        }
        // Example: 1,000,043 gives (43) / 8 = 5. The first bin whose masked part-id hash equals
        // this value is returned.
        int hash = (id - PACK_BASE) / ACTIONS;
        for (PartsDepotBlockEntity.BinView bin : depot.view()) {
            if (bin.partId() != null && (bin.partId().hashCode() & 0xFFFFF) == hash) {
                return bin.model();
            }
        }
        return null;
    }

    /** Pour waiting intake items into the bins (server authority). */
    private void absorb() {
        // Only the server moves items into the depot. The client learns the result through normal
        // menu sync.
        if (!serverSide) {
            return;
        }
        ItemStack waiting = intake.getItem(0);
        if (!waiting.isEmpty()) {
            intake.setItem(0, depot.insert(waiting, false));
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // The permission check covers every button, including the collect toggle.
        if (!depot.getOwner().mayControlOrTell(player.level(), player)) {
            return false;
        }
        if (id == TOGGLE_COLLECT) {
            depot.setCollectDefective(!depot.collectsDefective());
            return true;
        }
        // TOGGLE_COLLECT is the only accepted id below ACTIONS. The rest would decode to registry
        // id 0.
        if (id < ACTIONS) {
            return false;
        }
        PartsDepotBlockEntity.Model item = modelOf(depot, id);
        // Buttons only act on models that already have a bin in this depot.
        if (item == null || !depot.hasBin(item)) {
            return false;
        }
        switch (id % ACTIONS) {
            case ACTION_LESS -> depot.adjustTarget(item, -1);
            case ACTION_MORE -> depot.adjustTarget(item, 1);
            case ACTION_LESS_8 -> depot.adjustTarget(item, -8);
            case ACTION_MORE_8 -> depot.adjustTarget(item, 8);
            case ACTION_AUTO -> depot.setTarget(item, -1);
            case ACTION_TAKE, ACTION_TAKE_STACK -> {
                // Take one part, or up to a full stack, stopping when the bin runs dry.
                int wanted = id % ACTIONS == ACTION_TAKE ? 1 : item.icon().getMaxStackSize();
                for (int i = 0; i < wanted; i++) {
                    ItemStack part = depot.takeOne(item);
                    if (part.isEmpty()) {
                        break;
                    }
                    player.getInventory().placeItemBackInInventory(part);
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stored = slot.getItem();
        // Slot indices run 0-8 outputs, 9 intake, 10-36 main inventory and 37-45 hotbar.
        if (index <= INTAKE_SLOT) {
            // Depot slot (intake 9 / outputs 0-8): shift-click drains to the inventory.
            ItemStack snapshot = stored.copy();
            // Moves into the player slots, filling from the hotbar end first.
            if (!this.moveItemStackTo(stored, INTAKE_SLOT + 1, this.slots.size(), true)) {
                return ItemStack.EMPTY;
            }
            if (stored.isEmpty()) {
                slot.set(ItemStack.EMPTY);
            } else {
                slot.setChanged();
                depot.setChanged();
            }
            return snapshot;
        }
        // Inventory slot: route the stack into the depot on the server; the remainder stays in the slot.
        if (serverSide) {
            // insert returns what did not fit, and that remainder is put back in the slot.
            // Returning EMPTY ends the shift-click after one pass.
            slot.set(depot.insert(stored, false));
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (serverSide) {
            // Whatever is left in the intake goes back to the player on close. As with absorb,
            // only the server does this.
            this.clearContainer(player, this.intake);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return AbstractContainerMenu.stillValid(this.access, player, ModBlocks.PARTS_DEPOT.get());
    }
}
