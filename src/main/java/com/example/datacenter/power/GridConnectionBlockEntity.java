package com.example.datacenter.power;

import com.example.datacenter.Config;
import com.example.datacenter.hosting.LoadCurve;
import com.example.datacenter.incident.Incidents;
import com.example.datacenter.incident.SiteActivity;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.politics.Politics;
import com.example.datacenter.registry.ModAdvancements;
import com.example.datacenter.registry.ModBlockEntities;
import com.example.datacenter.util.ChunkedContainerData;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.Wallet;

import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/**
 * The economic edge of the power model. Adjacent machines draw FE through this node like
 * any storage; it counts that draw against a per-tick budget, prices it against the era's
 * tariff (with load-curve and political factors), and pays from the owner's wallet. An
 * unpaid balance doesn't vanish: it queues, and every draw is refused until the bill is cleared.
 *
 * <p>Every number here is per tick.
 */
public class GridConnectionBlockEntity extends BlockEntity implements MenuProvider, OwnedMachine {

    /** Where a grid connection's draw limit starts before anyone touches it: 10 kW. */
    public static final int DEFAULT_LIMIT_KW = 10;

    private int budgetThisTick;
    private int deliveredThisTick;
    /** The budget as it stood when last refilled, so {@link #reportWhyCapped} can
     *  tell "the cap chose" from "nothing was asked for". */
    private int budgetAtStart;
    /** What was actually drawn, published for the menu to display. */
    private int lastDeliveredFe;
    /** Bill accrued but not yet paid, in fractional cents. Only whole cents are charged;
     *  the remainder carries over to the next tick. */
    private double owedCents;
    private boolean unpaid;
    private long lifetimeWh;
    private long lifetimeCentsPaid;

    /**
     * What was last published as the block state's {@link GridConnectionBlock#STATE}. The block state
     * is only written on {@link #STATE_SYNC_INTERVAL}, and only when the value changed.
     */
    private int lastPublishedState = -1;
    private static final int STATE_SYNC_INTERVAL = 20;

    /** What adjacent machines see: a draw window that empties as the tick's budget is spent. */
    private final GridSupplyView supplyView = new GridSupplyView();

    /** The cabinet's own throttle, in kW, separate from the server cap
     *  ({@link Config#GRID_CONNECTION_KW}) and the site total ({@link
     *  com.example.datacenter.Config#GRID_SITE_CAPACITY_KW}). 0 = no self-limit. Persisted. */
    private int drawLimitKw = DEFAULT_LIMIT_KW;

    /** What the menu shows — pushed from the server because this UI lives on the client. */
    private final ContainerData dataAccess = ChunkedContainerData.builder()
            .addInt(() -> lastDeliveredFe, v -> clientDrawFe = v)
            .addInt(() -> drawLimitKw, v -> clientLimitKw = v)
            // Current price per kWh in hundredths of a cent, with the load-curve and political factors applied.
            .addInt(() -> level == null ? 0 : (int) Math.round(
                    GridPrices.centsPerKwh(MiningEra.currentDate(level))
                            * LoadCurve.tariffFactor(level)
                            * Politics.gridPriceFactor(level) * 100), v -> clientPriceHundredths = v)
            // Next year's base price, without those factors.
            .addInt(() -> level == null ? 0 : (int) Math.round(
                    GridPrices.centsPerKwh(MiningEra.currentDate(level).plusYears(1)) * 100),
                    v -> clientNextYearPriceHundredths = v)
            .addInt(() -> (int) Math.round(MiningEra.fictionalHoursPerTick() * 1_000_000),
                    v -> clientHoursPerTickMicro = v)
            .addInt(() -> unpaid ? 1 : 0, v -> clientUnpaid = v)
            // Whole cents, rounded *up*: a 0.4c remainder must not read as an owing of 0.
            .addLong(() -> (long) Math.ceil(owedCents), v -> clientOwedCents = v)
            .addLong(() -> lifetimeWh, v -> clientLifetimeWh = v)
            .addLong(() -> lifetimeCentsPaid, v -> clientLifetimePaidCents = v)
            // The balance of the wallet this connection bills.
            .addLong(() -> level instanceof ServerLevel sl ? payout(sl).getUsdCents() : 0L,
                    v -> clientWalletCents = v)
            // The site's grid draw last tick.
            .addLong(() -> level instanceof ServerLevel sl ? GridCapacity.usedLastTick(sl, siteOwner(sl)) : 0L,
                    v -> clientSiteUsedFe = v)
            .addInt(() -> Config.GRID_SITE_CAPACITY_KW.get(),
                    v -> clientSiteCapacityKw = v)
            .build();

    private int clientDrawFe;
    private long clientSiteUsedFe;
    private int clientSiteCapacityKw;

    // Client mirrors of the above, refilled as the synced slots arrive.
    private int clientLimitKw;
    /**
     * Hundredths of a cent: 1234 means 12.34 c/kWh.
     */
    private int clientPriceHundredths;
    private int clientNextYearPriceHundredths;
    /**
     * Millionths of an hour: 0.25 h per tick arrives as 250,000.
     */
    private int clientHoursPerTickMicro;
    private int clientUnpaid;
    /**
     * Already rounded up on the server side: 0.4 c shows as 1.
     */
    private long clientOwedCents;
    private long clientLifetimeWh;
    private long clientLifetimePaidCents;
    private long clientWalletCents;
    public GridConnectionBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.GRID_CONNECTION.get(), pos, state);
    }

    /** Operator setting ({@code gridConnectionKw}): the most this connection will hand out
     *  per tick, in FE; {@link Integer#MAX_VALUE} when set to 0 or less (unlimited). */
    public static int maxFePerTick() {
        // kW × 1000 gives FE per tick, so 10 kW is 10,000 FE. The long multiply and clamp keep
        // very large settings from overflowing int.
        int kw = Config.GRID_CONNECTION_KW.get();
        return kw <= 0 ? Integer.MAX_VALUE : (int)Math.min(Integer.MAX_VALUE, kw * 1000L);
    }

    /** True when the operator has set the cap to 0 or less — no cap. */
    public static boolean isUnlimited() {
        return Config.GRID_CONNECTION_KW.get() <= 0;
    }

    public IEnergyStorage getSupplyView() {
        return supplyView;
    }

    /* ---------------- cabinet throttle (menu button) ---------------- */

    public ContainerData getDataAccess() {
        return dataAccess;
    }

    public int getDrawLimitKw() {
        return drawLimitKw;
    }

    /** Raising the cabinet limit is refused while grid connections are frozen; lowering or clearing it
     *  is always allowed. */
    public void setDrawLimitKw(int kw) {
        // A negative request is treated as 0, which means unlimited.
        int wanted = Math.max(0, kw);
        // From unlimited (0) any limit is a lowering.
        if (drawLimitKw > 0 && wanted > drawLimitKw && level != null && Politics.connectionsFrozen(level))
            return;
        drawLimitKw = wanted;
        setChanged();
    }

    /** The most this connection opens per tick: the server's cap, or the cabinet's own limit, whichever
     *  binds harder. */
    public int effectiveMaxFePerTick() {
        int serverCap = maxFePerTick();
        // A cabinet limit of 0 leaves only the server cap. For example, 10 kW under a 50 kW cap
        // opens 10,000 FE.
        if (drawLimitKw <= 0) return serverCap;
        return (int) Math.min(serverCap, drawLimitKw * 1000L);
    }

    public int getClientDrawFe() { return clientDrawFe; }
    public int getClientLimitKw() { return clientLimitKw; }
    public int getClientPriceHundredths() { return clientPriceHundredths; }
    public int getClientNextYearPriceHundredths() { return clientNextYearPriceHundredths; }
    public int getClientHoursPerTickMicro() { return clientHoursPerTickMicro; }
    public boolean isClientUnpaid() { return clientUnpaid != 0; }
    public long getClientOwedCents() { return clientOwedCents; }
    public long getClientLifetimeWh() { return clientLifetimeWh; }
    public long getClientLifetimePaidCents() { return clientLifetimePaidCents; }
    public long getClientWalletCents() { return clientWalletCents; }
    /** What this site drew from the grid last tick — the number set against
     *  {@link #getClientSiteCapacityKw}. */
    public long getClientSiteUsedFe() { return clientSiteUsedFe; }
    /** The configured grid capacity of a site, in kilowatts. */
    public int getClientSiteCapacityKw() { return clientSiteCapacityKw; }

    @Override public Component getDisplayName() {
        return Component.translatable("block.datacenter.grid_connection");
    }

    @Override public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new GridConnectionMenu(containerId, playerInventory, this);
    }

    public int getLastDeliveredFe() {
        return lastDeliveredFe;
    }

    public boolean isUnpaid() {
        return unpaid;
    }

    public double getOwedCents() {
        return owedCents;
    }

    public long getLifetimeWh() {
        return lifetimeWh;
    }

    public long getLifetimeCentsPaid() {
        return lifetimeCentsPaid;
    }

    /** 2 when the bill is unpaid or the grid is out, 1 while delivering, 0 when idle. */
    public int visualState() {
        if (unpaid
                || (level instanceof ServerLevel sl && Incidents.gridOutage(sl, siteOwner(sl))))
            return 2;
        return lastDeliveredFe > 0 ? 1 : 0;
    }

    @Nullable
    private UUID siteOwner(ServerLevel level) {
        // This may be null; GridFeedState files null owners under one shared key.
        return OwnerMessages.ownerOf(level, worldPosition);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, GridConnectionBlockEntity be) {
        // Clients do nothing here; all billing and delivery run on the server.
        if (level instanceof ServerLevel serverLevel) be.serverTick(serverLevel, pos, state);
    }

    /**
     * Order matters: last tick's draw is billed first, then the bill is paid, and only then is the
     * new window sized. That way a payment made this tick reopens the feed in the same tick.
     */
    private void serverTick(ServerLevel level, BlockPos pos, BlockState state) {
        // ---- settle what last tick drew, priced at the era's tariff ----
        // delivered FE/tick → kWh = FE × hours-per-tick / 1000; the tariff is in cents per kWh.
        if (deliveredThisTick > 0) {
            // For example, 2,000 FE drawn at 0.5 hours per tick is 2,000 × 0.5 / 1000 = 1 kWh. At
            // 12 c/kWh, with both factors at 1, that adds 12 cents owed and 1,000 Wh lifetime.
            double kwh = (double) deliveredThisTick * MiningEra.fictionalHoursPerTick() / 1000.0;
            owedCents += kwh * GridPrices.centsPerKwh(MiningEra.currentDate(level))
                    * LoadCurve.tariffFactor(level) * Politics.gridPriceFactor(level);
            // Each tick's kWh is rounded to whole Wh on its own, so sub-Wh fractions are not
            // carried over.
            lifetimeWh += Math.round(kwh * 1000.0);
        }
        // This includes draws made by neighbours after this entity's previous tick, so each tick
        // bills the full window that just closed.
        lastDeliveredFe = deliveredThisTick;
        deliveredThisTick = 0; // measured, not declared — the menu shows what was *taken*

        UUID siteOwner = siteOwner(level);
        // ---- record that this site was fed ----
        if (lastDeliveredFe > 0) SiteActivity.reportGrid(level, siteOwner);

        // ---- service the bill ----
        long due = (long) Math.floor(owedCents);
        // Only whole cents are charged: owing 3.7 pays 3 and carries 0.7. Below 1 cent nothing is
        // charged and the unpaid flag is left as it was.
        if (due >= 1) {
            // The spend is all or nothing. On failure owedCents stays whole and the same full
            // amount is tried again next tick.
            if (payout(level).trySpendUsdCents(due)) {
                owedCents -= due;
                lifetimeCentsPaid += due;
                // Pay up and the link comes back online on the spot.
                if (unpaid) unpaid = false;
                ModAdvancements.awardAt(level, worldPosition, "operations/grid_connected");
            } else {
                // While unpaid the budget is 0, so nothing new is delivered and the debt stops
                // growing.
                unpaid = true;   // disconnection: no budget below, until the balance clears
            }
        }

        // ---- replenish this tick's draw window ----
        // An unpaid account or a grid outage gets no budget at all.
        boolean outage = Incidents.gridOutage(level, siteOwner);
        // This runs before the refill, so budgetAtStart and budgetThisTick still describe last
        // tick's window.
        reportWhyCapped(level, siteOwner, outage);
        budgetThisTick = (unpaid || outage) ? 0 : effectiveMaxFePerTick();
        budgetAtStart = budgetThisTick;

        // Push into adjacent machines that can receive, within this tick's budget.
        // Other grid connections are skipped.
        if (budgetThisTick > 0) {
            // Directions are tried in a fixed order, so earlier faces get first claim on the
            // budget.
            for (Direction dir : Direction.values()) {
                if (budgetThisTick <= 0) break;
                BlockPos neighborPos = pos.relative(dir);
                if (level.getBlockEntity(neighborPos) instanceof GridConnectionBlockEntity) continue;
                IEnergyStorage target = level.getCapability(
                        Capabilities.EnergyStorage.BLOCK, neighborPos, dir.getOpposite());
                if (target == null || !target.canReceive()) continue;
                // What the site still has left also bounds the offer.
                int offer = (int) Math.min(budgetThisTick, GridCapacity.remaining(level, siteOwner));
                if (offer <= 0) break;   // site-capped: nothing else can take anything either
                // Simulate first, then commit only what was accepted. Only the amount actually
                // given is counted, since it may be less than what was accepted.
                int accepted = target.receiveEnergy(offer, true);
                if (accepted <= 0) continue;
                int given = target.receiveEnergy(accepted, false);
                // This is the same accounting as GridSupplyView.extractEnergy: budget, meter and
                // site total move together.
                budgetThisTick -= given;
                deliveredThisTick += given;
                GridCapacity.consume(level, siteOwner, given);
            }
        }

        // ---- publish the visual state ----
        // Only on the interval, so the block state isn't rewritten every tick.
        if (level.getGameTime() % STATE_SYNC_INTERVAL == 0) {
            int visual = visualState();
            // lastPublishedState starts at -1, so the first interval always compares against the
            // block state.
            if (visual != lastPublishedState) {
                lastPublishedState = visual;
                if (state.hasProperty(GridConnectionBlock.STATE)
                        && state.getValue(GridConnectionBlock.STATE) != visual) {
                    // Flag 3 updates neighbours and sends the change to clients.
                    level.setBlock(pos, state.setValue(GridConnectionBlock.STATE, visual), 3);
                }
            }
            // Mark dirty once per interval, not every tick.
            setChanged();
        }
    }

    /** Record *why* the site's feed is capped, so "your wallet is empty" is not reported as
     *  "the cabinet is capped". */
    private void reportWhyCapped(ServerLevel level, @javax.annotation.Nullable UUID siteOwner, boolean outage) {
        // Priority is unpaid, then outage, then site limit, then the cabinet or moratorium cap.
        // When none applies, nothing is reported, and an older report lapses after
        // GridFeedState.VALID_TICKS.
        PowerReason why = null;
        if (unpaid) why = PowerReason.WALLET_EMPTY;
        else if (outage) why = PowerReason.OUTAGE;
        else if (!GridCapacity.isUnlimited()
                && GridCapacity.usedLastTick(level, siteOwner) >= GridCapacity.siteCapacityFe())
            why = PowerReason.SITE_LIMIT;
        else if (budgetAtStart > 0 && budgetThisTick <= 0)   // the cap chose this, not the demand
            why = Politics.connectionsFrozen(level) ? PowerReason.MORATORIUM : PowerReason.LIMIT;
        if (why != null) GridFeedState.report(level, siteOwner, why);
    }

    /** Inbound is closed on purpose: a grid connection only ever supplies. */
    private final class GridSupplyView implements IEnergyStorage {
        @Override public int receiveEnergy(int maxReceive, boolean simulate) { return 0; }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Bounded by the tick's budget and by what the site has left.
            long siteLeft = level instanceof ServerLevel sl
                    ? GridCapacity.remaining(sl, siteOwner(sl)) : 0L;
            // Clamped at 0 in case the site remainder is negative. The min against int values
            // keeps the cast in range.
            int given = (int) Math.max(0, Math.min(Math.min(maxExtract, budgetThisTick), siteLeft));
            if (!simulate && given > 0) {
                // Drawing from the window is drawing from the grid: same meter, same bill, same
                // site running total.
                budgetThisTick -= given;
                deliveredThisTick += given;
                if (level instanceof ServerLevel serverLevel)
                    GridCapacity.consume(serverLevel, siteOwner(serverLevel), given);
            }
            return given;
        }

        /**
         * This reports the budget left this tick, not stored energy.
         */
        @Override public int getEnergyStored() { return Math.max(0, budgetThisTick); }
        /**
         * This stays at the full window size even while unpaid or in an outage.
         */
        @Override public int getMaxEnergyStored() { return effectiveMaxFePerTick(); }
        @Override public boolean canExtract() { return true; }
        @Override public boolean canReceive() { return false; }
    }

    // ---------------------------------------------------------------- machine ownership

    private final MachineOwner owner = new MachineOwner();

    @Override public MachineOwner getOwner() { return owner; }

    private Wallet payout(ServerLevel level) {
        Wallet wallet = owner.wallet(level);
        // An ownerless connection bills Wallet.UNOWNED, so billing never meets a null wallet.
        return wallet != null ? wallet : Wallet.UNOWNED;
    }

    // ---------------------------------------------------------------- persistence

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        owner.save(tag);
        // The per-tick budget and meter are not saved. After a load the window is 0 until the
        // first server tick refills it.
        tag.putDouble("owedCents", owedCents);
        tag.putBoolean("unpaid", unpaid);
        tag.putLong("lifetimeWh", lifetimeWh);
        tag.putLong("lifetimeCentsPaid", lifetimeCentsPaid);
        tag.putInt("drawLimitKw", drawLimitKw);
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        owner.load(tag);
        // Missing keys read as 0 or false.
        owedCents = tag.getDouble("owedCents");
        unpaid = tag.getBoolean("unpaid");
        lifetimeWh = tag.getLong("lifetimeWh");
        lifetimeCentsPaid = tag.getLong("lifetimeCentsPaid");
        // Tags without the key get the default limit.
        drawLimitKw = tag.contains("drawLimitKw") ? tag.getInt("drawLimitKw") : DEFAULT_LIMIT_KW;
    }
}
