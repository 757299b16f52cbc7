package com.example.datacenter.software;

import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.wallet.MachineOwner;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * The previous/next software buttons: steps a stored {@link MachineSoftware} piece
 * through the owner's available systems (see
 * {@link com.example.datacenter.software.SoftwareResearch#available}), with the
 * currently installed system always kept in the cycle.
 */
public final class SoftwareSwitch {
    /** Shared button ids. */
    public static final int SOFTWARE_PREV_BUTTON = 210;
    public static final int SOFTWARE_NEXT_BUTTON = 211;

    private SoftwareSwitch() {}

    /** The available systems for this piece, with its installed system guaranteed
     *  present. */
    public static List<OperatingSystem> choices(Level level, BlockPos pos, MachineSoftware software) {
        LocalDate today = MiningEra.currentDate(level);
        SoftwareResearch research = SoftwareResearch.of(level, pos);
        if (research == null) return List.of(software.current());
        List<OperatingSystem> list = research.available(software.platform(), today, MiningEra.startDate(level));
        if (!list.contains(software.current())) list.add(0, software.current());
        return list;
    }

    /** Installs the previous (-1) / next (+1) system; true iff this actually
     *  changed the install (see {@link MachineSoftware#install}). */
    public static boolean step(ServerLevel level, BlockPos pos, MachineSoftware software, int direction) {
        List<OperatingSystem> choices = choices(level, pos, software);
        if (choices.size() < 2) return false;
        int index = choices.indexOf(software.current());
        int next = Math.floorMod(index + direction, choices.size());
        return software.install(choices.get(next));
    }

    /**
     * The server-side {@code clickMenuButton} branch for the prev/next buttons;
     * returns true iff @p id was one of them (so the caller can early-out).
     * A permitted player claims an unowned machine before stepping.
     */
    public static boolean handleButton(ServerLevel level, BlockPos pos, MachineSoftware software, MachineOwner owner,
                                Player player, int id) {
        if (id != SOFTWARE_PREV_BUTTON && id != SOFTWARE_NEXT_BUTTON) return false;
        if (owner != null && player != null && !owner.mayControlOrTell(level, player)) return true;
        if (owner != null && player != null) owner.claimIfUnowned(player);
        step(level, pos, software, id == SOFTWARE_NEXT_BUTTON ? 1 : -1);
        return true;
    }
}
