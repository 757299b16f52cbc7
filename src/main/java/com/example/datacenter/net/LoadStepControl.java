package com.example.datacenter.net;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu-button protocol for selecting a {@link NetMachine}'s load step: button id
 * {@code BUTTON_BASE + index} selects step {@code index}.
 */
public final class LoadStepControl {
    /** Button id of step 0. */
    public static final int BUTTON_BASE = 240;
    /** Number of button ids reserved for load steps. */
    public static final int MAX_STEPS = 16;

    private LoadStepControl() {
    }

    public static boolean isLoadStepButton(int id) {
        // Accepts ids 240 through 255.
        return id >= BUTTON_BASE && id < BUTTON_BASE + MAX_STEPS;
    }

    /**
     * Apply a load-step button press to {@code be} if it is a {@link NetMachine} with load steps.
     * @return {@code true} when the press was handled (including a denied press), {@code false} when
     *         {@code id} is not a load-step button or {@code be} cannot take the step.
     */
    public static boolean click(Player player, BlockEntity be, int id) {
        if (!isLoadStepButton(id)) return false;
        // On the client the press is only consumed; the step is applied on the server.
        if (player.level().isClientSide()) return true;
        int step = id - BUTTON_BASE;
        // A negative load step means the machine has no load steps. Steps at or beyond
        // LoadSteps.count() are rejected even inside the reserved id range.
        if (be instanceof NetMachine machine && machine.netLoadStep() >= 0 && step < LoadSteps.count()) {
            // A player without control rights is refused, but the press still counts as handled.
            if (!machine.netMachineOwner().mayControlOrTell(player.level(), player)) return true;
            machine.setNetLoadStep(step);
            return true;
        }
        return false;
    }
}
