/*
 * Mirrors a terminal's audit results for its screen. The server constructor adds the terminal's
 * data slots, which keep the client copy's fields in step. The client constructor finds the
 * terminal from the position the opener wrote. Each getter reads the terminal, so on the client it
 * shows synced values. Button 0 runs an audit on the server for a player who may control the
 * terminal.
 */
package com.example.datacenter.certification;

import com.example.datacenter.machine.BlockEntityMenu;
import com.example.datacenter.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The Certification Terminal's screen: the 16 audit criteria, the tier, the room temperature and
 * the counts of machines, cooling, refrigeration and UPS units, synced from the terminal.
 */
public class CertificationTerminalMenu extends BlockEntityMenu<CertificationTerminalBlockEntity> {

    /** Button id that runs the audit at once. */
    public static final int BUTTON_AUDIT = 0;

    public CertificationTerminalMenu(int containerId, Inventory playerInventory, CertificationTerminalBlockEntity blockEntity) {
        super(ModMenuTypes.CERTIFICATION_TERMINAL.get(), containerId, blockEntity);
        // Without these slots the client's terminal copy would keep its default field values and
        // every getter would show zeros.
        addDataSlots(blockEntity.getDataAccess());
    }

    /** Client side: the opener wrote the terminal's position. */
    public CertificationTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The position must be the first value in the buffer, the same one the opener wrote.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, buf.readBlockPos(), CertificationTerminalBlockEntity.class));
    }

    public int criteriaMask() { return blockEntity.criteriaMask(); }

    /**
     * A criterion is a bit index: criterion 3 tests bit value 8.
     */
    public boolean has(int criterion) { return (blockEntity.criteriaMask() & (1 << criterion)) != 0; }

    public CertificationTier tier() { return blockEntity.tier(); }

    public float roomTempC() { return blockEntity.roomTempC(); }

    public int machines() { return blockEntity.machines(); }

    public int coolingUnits() { return blockEntity.coolingUnits(); }

    public int refrigerationUnits() { return blockEntity.refrigerationUnits(); }

    public int upsUnits() { return blockEntity.upsUnits(); }

    public int uptimePercent() { return blockEntity.uptimePercent(); }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Any other id, or a click seen on the client, does nothing and returns false.
        if (id != BUTTON_AUDIT || !(player.level() instanceof ServerLevel level)) return false;
        // The ownership check comes before the audit, so a player without rights cannot trigger
        // one.
        if (!blockEntity.getOwner().mayControlOrTell(level, player)) return false;
        // The audit rewrites the terminal's fields, and the data slots carry the new values to the
        // screen.
        blockEntity.audit(level);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu has no item slots, so a shift-click moves nothing.
        return ItemStack.EMPTY;
    }
}
