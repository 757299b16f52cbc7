/*
 * Shows a technician's skill bitmask and paid flag, and sells courses for the skills it lacks. The
 * server constructor wraps the live technician in a read-only ContainerData. addDataSlots syncs
 * its two values into the client's SimpleContainerData, so has and isPaid read the same slots on
 * both sides. A button click buys a course only in a ServerLevel: it checks the skill id, the
 * bench owner's permission and the owner's wallet, then teaches the skill.
 */
package com.example.datacenter.staff;

import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.wallet.Wallet;

import net.minecraft.ChatFormatting;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A technician's card: its skills, whether its wage was paid, and one course button per skill it
 * lacks (button id = skill ordinal), paid from the workstation owner's wallet.
 */
public class TechnicianMenu extends AbstractContainerMenu {

    /**
     * Null only on the client, when the entity id from the buffer does not resolve to a loaded
     * TechnicianEntity; clickMenuButton and stillValid then both return false.
     */
    @Nullable private final TechnicianEntity technician;
    /** 0: skill mask, 1: paid (1/0). */
    private final ContainerData data;

    public TechnicianMenu(int containerId, Inventory playerInventory, TechnicianEntity technician) {
        super(ModMenuTypes.TECHNICIAN.get(), containerId);
        this.technician = technician;
        this.data = new ContainerData() {
            @Override
            public int get(int index) {
                // Index 0 gives the skill mask and any other index the paid flag as 1 or 0;
                // getCount keeps callers to indices 0 and 1.
                return index == 0 ? technician.skillMask() : technician.isPaid() ? 1 : 0;
            }

            // Server values are read from the entity on every call, so incoming writes are
            // dropped.
            @Override
            public void set(int index, int value) {
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        addDataSlots(data);
    }

    /** Client side: the opener wrote the technician's entity id. */
    public TechnicianMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        super(ModMenuTypes.TECHNICIAN.get(), containerId);
        // The id is looked up in the client's own level, so it resolves only if the technician is
        // loaded there.
        Entity entity = playerInventory.player.level().getEntity(buf.readVarInt());
        this.technician = entity instanceof TechnicianEntity tech ? tech : null;
        this.data = new net.minecraft.world.inventory.SimpleContainerData(2);
        addDataSlots(data);
    }

    @Nullable
    public TechnicianEntity getTechnician() {
        return technician;
    }

    public boolean has(TechnicianSkill skill) {
        // The mask has one bit per ordinal: a skill with ordinal 2 has bit 4, so mask 6 (binary
        // 110) has it and mask 3 does not.
        return (data.get(0) & skill.bit()) != 0;
    }

    public boolean isPaid() {
        return data.get(1) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (technician == null || !(player.level() instanceof ServerLevel level)) return false;
        TechnicianSkill[] all = TechnicianSkill.values();
        // The button id is the skill ordinal; out-of-range ids and skills the technician already
        // has are refused before any money moves.
        if (id < 0 || id >= all.length || technician.has(all[id])) return false;
        WorkstationBlockEntity bench = technician.workstationEntity();
        if (bench == null || !bench.getOwner().mayControlOrTell(level, player)) return false;
        Wallet wallet = bench.getOwner().wallet(level);
        // A missing wallet or a failed spend of COURSE_CENTS (50,000 cents, so 500 dollars) shows
        // the red message; learn is reached only after the spend succeeds.
        if (wallet == null || !wallet.trySpendUsdCents(TechnicianSkill.COURSE_CENTS)) {
            player.displayClientMessage(Component.translatable("staff.datacenter.course.no_money")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        technician.learn(all[id]);
        player.displayClientMessage(Component.translatable("staff.datacenter.course.learnt",
                technician.getName(), all[id].displayName()).withStyle(ChatFormatting.GREEN), true);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64.0 is a squared distance, so the menu stays open while the player is within 8 blocks
        // of a living technician.
        return technician != null && technician.isAlive() && player.distanceToSqr(technician) <= 64.0;
    }
}
