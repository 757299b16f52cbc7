/*
 * Menu with no item slots for the Bank Terminal. On the server, clickMenuButton resolves the
 * clicker's Wallet, the server's Bank and the savings key from WalletOwners, then dispatches the
 * button id to a transfer that moves cents all or nothing. Two longs sync through
 * ChunkedContainerData: the server's suppliers read the live wallet and savings, and the client's
 * setters store them in client fields for the screen. The block position is used only by
 * stillValid.
 */
package com.example.datacenter.bank;

import com.example.datacenter.registry.ModBlocks;
import com.example.datacenter.registry.ModItems;
import com.example.datacenter.registry.ModMenuTypes;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.Wallet;
import com.example.datacenter.wallet.WalletOwners;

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
 * The Bank Terminal: moves USD between the player's wallet and their savings at the {@link Bank},
 * and exchanges wallet USD for payment vouchers and back. All actions are menu buttons
 * ({@code BUTTON_*}); wallet and savings balances sync as container data. The block opens it with
 * its position as extra data.
 */
public class BankTerminalMenu extends AbstractContainerMenu {

    /**
     * Amounts are in cents: 10,000 is $100 and 100,000 is $1,000.
     */
    public static final int BUTTON_DEPOSIT_100 = 0;
    public static final int BUTTON_DEPOSIT_1K = 1;
    public static final int BUTTON_DEPOSIT_ALL = 2;
    public static final int BUTTON_WITHDRAW_100 = 3;
    public static final int BUTTON_WITHDRAW_1K = 4;
    public static final int BUTTON_WITHDRAW_ALL = 5;
    /** Wallet USD → one payment voucher. */
    public static final int BUTTON_BUY_VOUCHER = 6;
    /** One payment voucher from the inventory → wallet USD. */
    public static final int BUTTON_CASH_VOUCHER = 7;

    private final Player player;
    private final ContainerLevelAccess access;

    /**
     * Client mirrors of the synced balances; on the server they stay 0.
     */
    private long clientWalletCents;
    private long clientSavingsCents;

    public BankTerminalMenu(int containerId, Inventory inv, BlockPos pos) {
        super(ModMenuTypes.BANK_TERMINAL.get(), containerId);
        this.player = inv.player;
        this.access = ContainerLevelAccess.create(player.level(), pos);
        // On the server the suppliers read live balances; on the client they return 0, and only
        // the setters matter.
        addDataSlots(ChunkedContainerData.builder()
                .addLong(() -> player.level() instanceof ServerLevel ? Wallet.of(player).getUsdCents() : 0L,
                        v -> clientWalletCents = v)
                .addLong(() -> player.level() instanceof ServerLevel sl ? bank(sl).savings(key(sl)) : 0L,
                        v -> clientSavingsCents = v)
                .build());
    }

    /** Client-side constructor from the extra-data stream (the terminal's position). */
    public BankTerminalMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        this(containerId, inv, buf.readBlockPos());
    }

    private static Bank bank(ServerLevel level) {
        return Bank.get(level.getServer());
    }

    private UUID key(ServerLevel level) {
        // Savings are keyed by WalletOwners.keyFor, not by the raw player UUID, and the key comes
        // from the menu's player rather than the clicker.
        return WalletOwners.keyFor(level, player.getUUID());
    }

    public long getClientWalletCents() {
        return clientWalletCents;
    }

    public long getClientSavingsCents() {
        return clientSavingsCents;
    }

    @Override
    public boolean clickMenuButton(Player clicker, int id) {
        // Clients report false; only the server moves money.
        if (!(clicker.level() instanceof ServerLevel level)) return false;
        Wallet wallet = Wallet.of(clicker);
        Bank bank = bank(level);
        UUID key = key(level);
        return switch (id) {
            case BUTTON_DEPOSIT_100 -> deposit(wallet, bank, key, 10_000L);
            case BUTTON_DEPOSIT_1K -> deposit(wallet, bank, key, 100_000L);
            // An empty wallet yields 0 here, which deposit rejects.
            case BUTTON_DEPOSIT_ALL -> deposit(wallet, bank, key, wallet.getUsdCents());
            case BUTTON_WITHDRAW_100 -> withdraw(wallet, bank, key, 10_000L);
            case BUTTON_WITHDRAW_1K -> withdraw(wallet, bank, key, 100_000L);
            // A player with no account reads 0 savings, which Bank.withdraw rejects.
            case BUTTON_WITHDRAW_ALL -> withdraw(wallet, bank, key, bank.savings(key));
            case BUTTON_BUY_VOUCHER -> buyVoucher(clicker, wallet);
            case BUTTON_CASH_VOUCHER -> cashVoucher(clicker, wallet);
            default -> false;
        };
    }

    private static boolean deposit(Wallet wallet, Bank bank, UUID key, long cents) {
        // The wallet is charged first, and the bank is credited only after that charge succeeds.
        if (cents <= 0 || !wallet.trySpendUsdCents(cents)) return false;
        bank.deposit(key, cents);
        return true;
    }

    private static boolean withdraw(Wallet wallet, Bank bank, UUID key, long cents) {
        // Bank.withdraw takes nothing unless savings cover the whole amount, so the wallet is
        // credited only after a full withdrawal.
        if (!bank.withdraw(key, cents)) return false;
        wallet.addUsdCents(cents);
        return true;
    }

    private static boolean buyVoucher(Player player, Wallet wallet) {
        if (!wallet.trySpendUsdCents(Bank.VOUCHER_CENTS)) return false;
        ItemStack voucher = new ItemStack(ModItems.PAYMENT_VOUCHER.get());
        // A voucher that does not fit in the inventory is dropped at the player rather than lost.
        if (!player.getInventory().add(voucher)) player.drop(voucher, false);
        return true;
    }

    private static boolean cashVoucher(Player player, Wallet wallet) {
        Inventory inv = player.getInventory();
        // Takes one voucher from the first stack found in the inventory's slot order, then credits
        // VOUCHER_CENTS; with no voucher found, the wallet is unchanged.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (stack.is(ModItems.PAYMENT_VOUCHER.get())) {
                stack.shrink(1);
                inv.setChanged();
                wallet.addUsdCents(Bank.VOUCHER_CENTS);
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-click moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // Keeps the menu open only while a bank terminal is still at the position and the player
        // is close enough to it.
        return stillValid(access, player, ModBlocks.BANK_TERMINAL.get());
    }
}
