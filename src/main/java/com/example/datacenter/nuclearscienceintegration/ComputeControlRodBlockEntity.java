package com.example.datacenter.nuclearscienceintegration;

import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.wallet.MachineOwner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import nuclearscience.common.tile.reactor.fission.IFissionControlRod;

/**
 * A NuclearScience fission control rod driven by network compute: the rod is
 * withdrawn by exactly the fraction of its required compute that it received
 * this tick - full compute, fully withdrawn; no compute, fully inserted.
 */
public class ComputeControlRodBlockEntity extends BlockEntity
        implements IFissionControlRod, NetMachine {

    /** The controller driving this rod (never null). */
    private final MachineOwner owner = new MachineOwner();
    /**
     * owner is declared before link because link's initializer passes owner. Swapping the two
     * would hand link a null owner.
     */
    @Override public NetLink netLink() { return link; }
    @Override public MachineOwner netMachineOwner() { return owner; }
    /** Fixed compute demand per tick. */
    private final NetLink link =
            NetLink.fixedConsumer(this, owner, () -> REQUIRED_COMPUTE_PER_TICK);

    /** Compute demanded per tick at which the rod is fully withdrawn. */
    private static final long REQUIRED_COMPUTE_PER_TICK = 2000L;

    @Override
    public void onLoad() {
        super.onLoad();
        // The link is attached only after the base class has loaded.
        link.onLoad();
    }

    @Override
    public void setRemoved() {
        // The link is detached before the base removal runs.
        link.onRemoved();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag,
                                  HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Only the owner is saved. insertion is not saved, so after loading it reads 100 until the
        // first server tick.
        owner.save(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag,
                                  HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
    }
    /** Current insertion, 0-100 (%). Returned by {@link #getInsertion()}. */
    private int insertion = 100;

    public ComputeControlRodBlockEntity(BlockPos pos, BlockState state) {
        super(NuclearScienceIntegrationRegistry.BLOCK_ENTITY.get(), pos, state);
    }

    public int activeDemandUnits() {
        return 1;
    }

    public int getInsertion() {
        return insertion;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ComputeControlRodBlockEntity be) {
        // Compute is resolved only on the server.
        if (level.isClientSide) {
            return;
        }
        be.serverTick(level, pos);
    }

    private void serverTick(Level level, BlockPos pos) {
        // Compute delivered this tick; if none arrived, the rod inserts all the way.
        link.refresh();
        long delivered = link.granted();
        // Example: 1500 granted gives 0.75. Anything over 2000 clamps to 1, and a negative grant
        // clamps to 0.
        float ratio = Mth.clamp(delivered / (float) REQUIRED_COMPUTE_PER_TICK, 0.0F, 1.0F);
        // Linear mapping: ratio=1 -> fully withdrawn (0% insertion), ratio=0 -> fully inserted (100%).
        insertion = Math.round((1.0F - ratio) * 100.0F);
    }
}
