package com.example.datacenter.incident;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.WalletOwners;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

/**
 * The alarm panel's incident overview: the viewer's open machine incidents in this dimension
 * (type, position, bay) and whether their site has a grid outage or a DDoS right now. The rows
 * are gathered on the server once per sync and shipped through container data. The block opens it
 * with its position as extra data.
 */
public class AlarmPanelMenu extends AbstractContainerMenu {

    /** Rows shipped at most; {@link #getCount()} may report more. */
    public static final int MAX_ROWS = 16;

    private final Player player;
    private final ContainerLevelAccess access;

    /** Server: the rows of the current sync. */
    private List<IncidentManager.Open> rows = List.of();
    private boolean outage;
    private boolean ddos;

    // Client mirror.
    private int count;
    private boolean clientOutage;
    private boolean clientDdos;
    private final int[] types = new int[MAX_ROWS];
    private final long[] positions = new long[MAX_ROWS];
    private final int[] bays = new int[MAX_ROWS];

    public AlarmPanelMenu(int containerId, Inventory inv, BlockPos pos) {
        super(ModMenuTypes.ALARM_PANEL.get(), containerId);
        this.player = inv.player;
        this.access = ContainerLevelAccess.create(player.level(), pos);

        var b = ChunkedContainerData.builder();
        b.addPlain(() -> rows.size(), v -> count = v);
        b.addPlain(() -> outage ? 1 : 0, v -> clientOutage = v != 0);
        b.addPlain(() -> ddos ? 1 : 0, v -> clientDdos = v != 0);
        for (int i = 0; i < MAX_ROWS; i++) {
            int row = i;
            b.addPlain(() -> row < rows.size() ? rows.get(row).type().ordinal() : 0, v -> types[row] = v);
            b.addLong(() -> row < rows.size() ? rows.get(row).pos().asLong() : 0L, v -> positions[row] = v);
            b.addPlain(() -> row < rows.size() ? rows.get(row).bay() + 1 : 0, v -> bays[row] = v - 1);
        }
        addDataSlots(b.build());
    }

    /** Client-side constructor from the extra-data stream (the panel's position). */
    public AlarmPanelMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, buf.readBlockPos());
    }

    @Override
    public void broadcastChanges() {
        if (player.level() instanceof ServerLevel level) {
            UUID key = WalletOwners.keyFor(level, player.getUUID());
            rows = IncidentManager.get(level).openFor(level, key);
            outage = Incidents.gridOutage(level, key);
            ddos = Incidents.hostingFactor(level, key) < 1.0f;
        }
        super.broadcastChanges();
    }

    /** Open machine incidents (rows beyond {@link #MAX_ROWS} are counted but not shipped). */
    public int getCount() {
        return count;
    }

    public int getShownCount() {
        return Math.min(count, MAX_ROWS);
    }

    public IncidentType getType(int row) {
        IncidentType[] all = IncidentType.values();
        int t = types[row];
        return t >= 0 && t < all.length ? all[t] : IncidentType.FAN_SEIZURE;
    }

    public BlockPos getPos(int row) {
        return BlockPos.of(positions[row]);
    }

    /** The tripped bay of a PSU row, −1 for other rows. */
    public int getBay(int row) {
        return bays[row];
    }

    public boolean isGridOutage() {
        return clientOutage;
    }

    public boolean isDdos() {
        return clientDdos;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.ALARM_PANEL.get());
    }
}
