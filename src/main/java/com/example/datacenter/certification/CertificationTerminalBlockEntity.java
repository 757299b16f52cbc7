package com.example.datacenter.certification;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Certification Terminal: audits the room in front of it every {@link #AUDIT_INTERVAL} ticks
 * through {@link CertificationAudit} and files the tier in {@link CertificationRegistry}. Tier IV's
 * up-time criterion holds once Tier I–III conditions have held without a break for
 * {@link #UPTIME_TICKS}.
 */
public class CertificationTerminalBlockEntity extends BlockEntity implements MenuProvider, OwnedMachine {

    public static final int AUDIT_INTERVAL = 100;
    /** One in-game day of unbroken Tier III conditions. */
    public static final long UPTIME_TICKS = 24_000L;

    private final MachineOwner owner = new MachineOwner();
    /** Game time since which Tier I–III conditions hold, -1 while they don't. */
    private long tierIiiSince = -1;

    private int mask;
    private int tier;
    private int roomTempTenths;
    private int machines;
    private int coolingUnits;
    private int refrigerationUnits;
    private int upsUnits;
    private int uptimePercent;

    private final ChunkedContainerData data = ChunkedContainerData.builder()
            .addInt(() -> mask, v -> mask = v)
            .addPlain(() -> tier, v -> tier = v)
            .addInt(() -> roomTempTenths, v -> roomTempTenths = v)
            .addPlain(() -> machines, v -> machines = v)
            .addPlain(() -> coolingUnits, v -> coolingUnits = v)
            .addPlain(() -> refrigerationUnits, v -> refrigerationUnits = v)
            .addPlain(() -> upsUnits, v -> upsUnits = v)
            .addPlain(() -> uptimePercent, v -> uptimePercent = v)
            .build();

    public CertificationTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CERTIFICATION_TERMINAL.get(), pos, state);
    }

    @Override
    public MachineOwner getOwner() {
        return owner;
    }

    public ChunkedContainerData getDataAccess() {
        return data;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CertificationTerminalBlockEntity be) {
        if (!(level instanceof ServerLevel server)) return;
        // Spread the audits of many terminals over the interval.
        if ((level.getGameTime() + pos.asLong()) % AUDIT_INTERVAL != 0) return;
        be.audit(server);
    }

    /** The air cell in front of the terminal, where the audit starts its room walk. */
    private BlockPos probe() {
        BlockState state = getBlockState();
        Direction front = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        return worldPosition.relative(front);
    }

    /** Runs the audit now and files the result. */
    public CertificationAudit.Result audit(ServerLevel level) {
        long now = level.getGameTime();
        BlockPos probe = probe();
        boolean uptimeHeld = tierIiiSince >= 0 && now - tierIiiSince >= UPTIME_TICKS;
        CertificationAudit.Result result = CertificationAudit.evaluate(level, probe, uptimeHeld);
        if (result.tierIiiConditionsHeld()) {
            if (tierIiiSince < 0) tierIiiSince = now;
        } else {
            tierIiiSince = -1;
        }
        // A filing lasts a little longer than the interval, so a missed audit does not drop it.
        CertificationRegistry.certify(level, probe, result.tier(), AUDIT_INTERVAL * 3L);

        mask = result.criteriaMask();
        tier = result.tier().ordinal();
        roomTempTenths = Math.round(result.roomTempC() * 10f);
        machines = result.machines();
        coolingUnits = result.coolingUnits();
        refrigerationUnits = result.refrigerationUnits();
        upsUnits = result.upsUnits();
        uptimePercent = tierIiiSince < 0 ? 0
                : (int) Math.min(100, (now - tierIiiSince) * 100 / UPTIME_TICKS);
        setChanged();
        return result;
    }

    // ---- read by the menu (either side) ----

    public int criteriaMask() { return mask; }

    public CertificationTier tier() {
        CertificationTier[] all = CertificationTier.values();
        return tier >= 0 && tier < all.length ? all[tier] : CertificationTier.NONE;
    }

    public float roomTempC() { return roomTempTenths / 10f; }

    public int machines() { return machines; }

    public int coolingUnits() { return coolingUnits; }

    public int refrigerationUnits() { return refrigerationUnits; }

    public int upsUnits() { return upsUnits; }

    public int uptimePercent() { return uptimePercent; }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        if (level instanceof ServerLevel server) audit(server);
        return new CertificationTerminalMenu(id, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        if (tierIiiSince >= 0) tag.putLong("tierIiiSince", tierIiiSince);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        tierIiiSince = tag.contains("tierIiiSince") ? tag.getLong("tierIiiSince") : -1;
    }
}
