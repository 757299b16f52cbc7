package com.example.datacenter.staff;

import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.registry.ModEntities;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * A technician's bench: the 3×3 shelf the technician takes parts from (and puts pulled parts on),
 * the {@link SwapOrder} set at its terminal, and the technician it employs. A bench without a
 * technician hires one, who appears in front of it.
 */
public class WorkstationBlockEntity extends BlockEntity implements MenuProvider, OwnedMachine {

    public static final int SHELF_SLOTS = 9;
    /** Ticks between checks whether the bench needs to hire. */
    private static final int HIRE_INTERVAL = 200;

    private final MachineOwner owner = new MachineOwner();
    private final ItemStackHandler shelf = new ItemStackHandler(SHELF_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
        }
    };
    private final SwapOrder swapOrder = new SwapOrder();
    @Nullable private UUID technician;

    public WorkstationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.WORKSTATION.get(), pos, state);
    }

    @Override
    public MachineOwner getOwner() {
        return owner;
    }

    /** The shelf: anything may be put in by code, players only put thermal paste (see the menu). */
    public IItemHandlerModifiable getShelf() {
        return shelf;
    }

    public SwapOrder getSwapOrder() {
        return swapOrder;
    }

    /** The air cell in front of the bench: where the technician stands and its room starts. */
    public BlockPos roomStart() {
        BlockState state = getBlockState();
        Direction front = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        return worldPosition.relative(front);
    }

    /** The technician employed here, if it is loaded. */
    @Nullable
    public TechnicianEntity findTechnician(ServerLevel level) {
        if (technician == null) return null;
        Entity entity = level.getEntity(technician);
        return entity instanceof TechnicianEntity tech && worldPosition.equals(tech.getWorkstation()) ? tech : null;
    }

    /** Saves and sends the bench (its order) to the clients. */
    public void changedForClient() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public static void tick(Level level, BlockPos pos, BlockState state, WorkstationBlockEntity bench) {
        if (!(level instanceof ServerLevel server)) return;
        if ((level.getGameTime() + pos.asLong()) % HIRE_INTERVAL != 0) return;
        if (bench.technician == null) bench.hire(server);
    }

    /** Hires a technician in front of the bench. */
    private void hire(ServerLevel level) {
        TechnicianEntity tech = new TechnicianEntity(ModEntities.TECHNICIAN.get(), level);
        BlockPos at = roomStart();
        tech.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        tech.hire(worldPosition);
        if (level.addFreshEntity(tech)) {
            technician = tech.getUUID();
            setChanged();
        }
    }

    /** Called when the employed technician died: the bench hires anew. */
    public void technicianLost(UUID id) {
        if (id.equals(technician)) {
            technician = null;
            setChanged();
        }
    }

    /** Everything that drops when the bench is broken; the technician is let go. */
    public void dropAndDismiss(Level level, BlockPos pos) {
        for (int i = 0; i < shelf.getSlots(); i++) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), shelf.getStackInSlot(i));
        }
        for (ItemStack picked : swapOrder.takePicked()) {
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), picked);
        }
        if (level instanceof ServerLevel server) {
            TechnicianEntity tech = findTechnician(server);
            if (tech != null) tech.discard();
        }
    }

    @Override
    public Component getDisplayName() {
        return getBlockState().getBlock().getName();
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new WorkstationMenu(id, playerInventory, this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        tag.put("shelf", shelf.serializeNBT(registries));
        tag.put("swapOrder", swapOrder.save(registries));
        if (technician != null) tag.putUUID("technician", technician);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        if (tag.contains("shelf")) shelf.deserializeNBT(registries, tag.getCompound("shelf"));
        swapOrder.load(tag.getCompound("swapOrder"), registries);
        technician = tag.hasUUID("technician") ? tag.getUUID("technician") : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
