package com.example.datacenter.asic;

import com.example.datacenter.machine.MachineMenu;
import com.example.datacenter.mining.ChainSpec;
import com.example.datacenter.mining.MiningAlgorithm;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.trading.CoinMarket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Menu for the ASIC & FPGA miners. Units whose algorithms span more than one
 * chain get an extra selector row for picking the coin.
 *
 * <p>Profile button ids:</p>
 * <ul>
 *   <li>{@code 0..n-1} — select algorithm by {@link MiningAlgorithm} ordinal</li>
 *   <li>{@code 300 + ordinal} — select that {@link CoinMarket} chain</li>
 * </ul>
 */
public class AsicMinerMenu extends MachineMenu<AsicMinerBlockEntity> {

    /** Top of the content band. Units without the selector row use the shorter
     *  content height, so the player inventory sits higher. */
    public static final int CONTENT_TOP = 20;
    /**
     * Player inventory top is 20 + 100 = 120 without the selector row, and 20 + 120 = 140 with it.
     */
    private static final int CONTENT_HEIGHT_FIXED = 100;
    private static final int CONTENT_HEIGHT_WITH_SELECTOR = 120;
    private final boolean selectorRow;
    private final int playerInvTop;

    /** Y of the dial row, depending on whether the selector row is shown. */
    public static int dialRowY(boolean selectorRow) {
        // The dial row sits at y 94 without the selector row and at y 116 with it.
        return CONTENT_TOP + (selectorRow ? 96 : 74);
    }

    /** Coin selector ids: {@code CHAIN_BUTTON_BASE + CoinMarket ordinal}. */
    public static final int CHAIN_BUTTON_BASE = 300;

    /** Client constructor: reads the block position from the buffer. */
    public AsicMinerMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf data) {
        // Throws if the position sent by the server no longer holds a miner on this client.
        this(containerId, playerInventory, resolveBlockEntity(playerInventory, data.readBlockPos()));
    }

    /** Server constructor: the block entity is already known. */
    public AsicMinerMenu(int containerId, Inventory playerInventory, AsicMinerBlockEntity blockEntity) {
        super(ModMenuTypes.ASIC_MINER.get(), containerId, blockEntity);
        // Only units with more than one non-DOGE chain to pick from get the selector row.
        this.selectorRow = hasChainChoice(blockEntity.getSpec());
        // Must be set before addPlayerInventory, which places the slots at this y.
        this.playerInvTop = CONTENT_TOP
                + (selectorRow ? CONTENT_HEIGHT_WITH_SELECTOR : CONTENT_HEIGHT_FIXED);
        addPlayerInventory(playerInventory, playerInvTop);
        addMachineData();
    }

    @Override
    protected Block block() {
        return machine.getBlockState().getBlock();
    }

    @Override
    protected boolean hasSoftwareButtons() {
        return false;
    }

    private static AsicMinerBlockEntity resolveBlockEntity(Inventory playerInventory, BlockPos pos) {
        BlockEntity blockEntity = playerInventory.player.level().getBlockEntity(pos);
        if (blockEntity instanceof AsicMinerBlockEntity asic) {
            return asic;
        }
        throw new IllegalStateException("No AsicMinerBlockEntity found at " + pos);
    }

    public int getPlayerInvTop() {
        return playerInvTop;
    }

    /** Whether the content band has the chain selector row. */
    public boolean hasSelectorRow() {
        return selectorRow;
    }

    /**
     * Whether the spec's supported algorithms cover more than one chain,
     * not counting DOGE.
     */
    public static boolean hasChainChoice(AsicSpec spec) {
        // Each (algorithm, chain) match counts, so one chain listed under two supported algorithms
        // counts twice.
        int hosts = 0;
        for (var algo : spec.supportedAlgorithms()) {
            for (var chain : ChainSpec.onAlgorithm(algo)) {
                if (chain.coin() != CoinMarket.DOGE) hosts++;
            }
        }
        return hosts > 1;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    protected boolean clickProfileButton(Player player, int id) {
        // Ids from 300 up pick a chain, for example 302 picks CoinMarket ordinal 2. A null from
        // byOrdinal rejects the click.
        if (id >= CHAIN_BUTTON_BASE) {
            CoinMarket chain = CoinMarket.byOrdinal(id - CHAIN_BUTTON_BASE);
            if (chain == null) return false;
            // Only the server changes the machine. The client still returns true so the click
            // counts as handled.
            if (!player.level().isClientSide) machine.setChain(chain);
            return true;
        }
        var algorithms = MiningAlgorithm.values();
        // Negative ids and ids from the algorithm count up to 299 are rejected.
        if (id >= 0 && id < algorithms.length) {
            if (!player.level().isClientSide) machine.setAlgorithm(algorithms[id]);
            return true;
        }
        return false;
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, measured to the block centre. If there is no level or position,
        // the menu stays valid.
        return access.evaluate((level, pos) ->
                level.getBlockState(pos).getBlock() instanceof AsicMinerBlock
                        && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }
}
