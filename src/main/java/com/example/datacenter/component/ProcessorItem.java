/*
 * An item holding one processor's fixed figures, set once at construction. The shorter
 * constructors chain down to the longest one and fill defaults along the way: a null socket, zero
 * kHeavyHash, zero stability bonus and a 1.0 memory-bandwidth multiplier. When a tooltip is built,
 * appendHoverText prefers a data-pack spec attached to the stack over the item's own figures. It
 * then hands that spec to appendSpecTooltip, which formats compute, power, grade, socket and each
 * nonzero hashrate. RandomX and Scrypt lines are hidden until the in-world mining date reaches the
 * matching coin's genesis.
 */
package com.example.datacenter.component;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.mining.LitecoinBlockReward;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.mining.MoneroBlockReward;
import com.example.datacenter.util.ByteFormat;
import com.example.datacenter.util.HashrateFormat;
import com.example.datacenter.util.SocketFormat;

import java.time.LocalDate;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ProcessorItem extends Item implements ProcessorSpec {
    private final ProcessorKind kind;
    private final long computePerTick;
    private final int powerDrawPerTick;
    private final long hashesPerSecond;
    private final long ethashHashesPerSecond;
    private final long kHeavyHashHashesPerSecond;
    /**
     * Null means the part has no socket, and the tooltip then skips the socket line.
     */
    private final Socket socket;
    /**
     * Zero by default; any positive value makes isDatacenterGrade true and adds the stability line
     * to the tooltip.
     */
    private final float stabilityBonus;
    /**
     * 1.0 is neutral: the tooltip only shows a bandwidth line when the value differs from exactly
     * 1.0f.
     */
    private final float memoryBandwidthMultiplier;

    /**
     * The shortest form: no socket, no kHeavyHash rate, no stability bonus and a neutral bandwidth
     * multiplier.
     */
    public ProcessorItem(Properties properties, ProcessorKind kind, long computePerTick,
            int powerDrawPerTick, long hashesPerSecond, long ethashHashesPerSecond) {
        this(properties, kind, computePerTick, powerDrawPerTick, hashesPerSecond,
                ethashHashesPerSecond, null);
    }

    public ProcessorItem(Properties properties, ProcessorKind kind, long computePerTick,
            int powerDrawPerTick, long hashesPerSecond, long ethashHashesPerSecond, Socket socket) {
        this(properties, kind, computePerTick, powerDrawPerTick, hashesPerSecond, ethashHashesPerSecond,
                0L, socket);
    }

    public ProcessorItem(Properties properties, ProcessorKind kind, long computePerTick,
            int powerDrawPerTick, long hashesPerSecond, long ethashHashesPerSecond,
            long kHeavyHashHashesPerSecond) {
        this(properties, kind, computePerTick, powerDrawPerTick, hashesPerSecond, ethashHashesPerSecond,
                kHeavyHashHashesPerSecond, null);
    }

    public ProcessorItem(Properties properties, ProcessorKind kind, long computePerTick,
            int powerDrawPerTick, long hashesPerSecond, long ethashHashesPerSecond,
            long kHeavyHashHashesPerSecond, Socket socket) {
        this(properties, kind, computePerTick, powerDrawPerTick, hashesPerSecond, ethashHashesPerSecond,
                kHeavyHashHashesPerSecond, socket, 0f);
    }

    public ProcessorItem(Properties properties, ProcessorKind kind, long computePerTick,
            int powerDrawPerTick, long hashesPerSecond, long ethashHashesPerSecond,
            long kHeavyHashHashesPerSecond, Socket socket, float stabilityBonus) {
        this(properties, kind, computePerTick, powerDrawPerTick, hashesPerSecond, ethashHashesPerSecond,
                kHeavyHashHashesPerSecond, socket, stabilityBonus, 1.0f);
    }

    /**
     * Every other constructor ends here, and the values are stored exactly as passed.
     */
    public ProcessorItem(Properties properties, ProcessorKind kind, long computePerTick,
            int powerDrawPerTick, long hashesPerSecond, long ethashHashesPerSecond,
            long kHeavyHashHashesPerSecond, Socket socket, float stabilityBonus,
            float memoryBandwidthMultiplier) {
        super(properties);
        this.kind = kind;
        this.computePerTick = computePerTick;
        this.powerDrawPerTick = powerDrawPerTick;
        this.hashesPerSecond = hashesPerSecond;
        this.ethashHashesPerSecond = ethashHashesPerSecond;
        this.kHeavyHashHashesPerSecond = kHeavyHashHashesPerSecond;
        this.socket = socket;
        this.stabilityBonus = stabilityBonus;
        this.memoryBandwidthMultiplier = memoryBandwidthMultiplier;
    }

    @Override
    public ProcessorKind getKind() {
        return kind;
    }

    @Override
    public float getStabilityBonus() {
        return stabilityBonus;
    }

    @Override
    public float getMemoryBandwidthMultiplier() {
        return memoryBandwidthMultiplier;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public long getComputePerTick() {
        return computePerTick;
    }

    @Override
    public int getPowerDrawPerTick() {
        return powerDrawPerTick;
    }

    @Override
    public long getHashesPerSecond() {
        return hashesPerSecond;
    }

    @Override
    public long getEthashHashesPerSecond() {
        return ethashHashesPerSecond;
    }

    @Override
    public long getKHeavyHashHashesPerSecond() {
        return kHeavyHashHashesPerSecond;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
            TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltip, tooltipFlag);
        // A null or non-processor pack spec fails the instanceof pattern, so the item's own
        // figures are used instead. A pack part sharing this item therefore shows its pack figures
        // rather than the registered ones.
        appendSpecTooltip(
                PartPacks.spec(stack) instanceof ProcessorSpec s ? s : this,
                stack,
                context, tooltip);
    }

    /** Shared tuning readout for {@link ProcessorSpec} items (pack parts too). */
    public static void appendSpecTooltip(ProcessorSpec spec, ItemStack stack, TooltipContext context,
            List<Component> tooltip) {
        long compute = spec.getComputePerTick();
        long hashes = spec.getHashesPerSecond();
        long ethashRate = spec.getEthashHashesPerSecond();
        long kHeavyHashRate = spec.getKHeavyHashHashesPerSecond();
        Socket socket = spec.getSocket();
        float stabilityBonus = spec.getStabilityBonus();
        float memBw = spec.getMemoryBandwidthMultiplier();

        // Compute is stored per tick and shown per second, so it is multiplied by 20 ticks. For
        // example, 50 per tick becomes 1000, which ByteFormat renders with "/s" appended.
        tooltip.add(Component.translatable("tooltip.datacenter.compute",
                ByteFormat.format(compute * 20) + "/s").withStyle(ChatFormatting.GRAY));
        // The power figure comes from Grade using both the stack and the spec, not straight from
        // getPowerDrawPerTick.
        tooltip.add(Component.translatable("tooltip.datacenter.power_draw",
                Grade.powerDrawRounded(stack, spec)).withStyle(ChatFormatting.GRAY));
        Grade.appendTooltip(stack, tooltip);
        if (socket != null) {
            tooltip.add(Component.translatable("tooltip.datacenter.socket",
                    SocketFormat.format(socket)).withStyle(ChatFormatting.DARK_AQUA));
        }
        // Each hashrate line appears only for a positive rate, so a zero-rated algorithm adds
        // nothing.
        if (hashes > 0) {
            tooltip.add(Component.translatable("tooltip.datacenter.hashrate",
                    HashrateFormat.format(hashes)).withStyle(ChatFormatting.GOLD));
        }
        if (ethashRate > 0) {
            tooltip.add(Component.translatable("tooltip.datacenter.ethash_hashrate",
                    HashrateFormat.format(ethashRate)).withStyle(ChatFormatting.AQUA));
        }
        if (kHeavyHashRate > 0) {
            tooltip.add(Component.translatable("tooltip.datacenter.kheavyhash_hashrate",
                    HashrateFormat.format(kHeavyHashRate)).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        // One date gates both coin-launch checks below.
        LocalDate checkDate = coinLaunchCheckDate(context.level());
        long randomXRate = spec.getRandomXHashesPerSecond();
        // The RandomX rate is derived from compute. A CPU at 80 compute gives round(80 × 0.125) =
        // 10. A GPU at 80 gives round(0.4) = 0, so its line is hidden. The line also stays hidden
        // before Monero's genesis date.
        if (randomXRate > 0 && !checkDate.isBefore(MoneroBlockReward.GENESIS)) {
            tooltip.add(Component.translatable("tooltip.datacenter.randomx_hashrate",
                    HashrateFormat.format(randomXRate)).withStyle(ChatFormatting.DARK_GREEN));
        }
        long scryptRate = spec.getScryptHashesPerSecond();
        // The Scrypt ratios are the reverse of RandomX's. A CPU at 80 compute gives round(80 ×
        // 0.005) = 0 and shows nothing, while a GPU at 80 gives 10. The line also waits for
        // Litecoin's genesis date.
        if (scryptRate > 0 && !checkDate.isBefore(LitecoinBlockReward.GENESIS)) {
            tooltip.add(Component.translatable("tooltip.datacenter.scrypt_hashrate",
                    HashrateFormat.format(scryptRate)).withStyle(ChatFormatting.YELLOW));
        }
        if (stabilityBonus > 0f) {
            // The fraction is shown as a whole percent, so 0.15 becomes 15.
            tooltip.add(Component.translatable("tooltip.datacenter.cpu_stability",
                    Math.round(stabilityBonus * 100f)).withStyle(ChatFormatting.GRAY));
        }
        if (memBw != 1.0f) {
            // The offset from neutral is shown as a signed percent: 1.1f gives 10 and 0.9f gives
            // -10.
            int pct = Math.round((memBw - 1.0f) * 100f);
            tooltip.add(Component.translatable("tooltip.datacenter.memory_bandwidth", pct)
                    .withStyle(ChatFormatting.GRAY));
        }

        // Overclock: upgrade level + the safe extra throughput it unlocks.
        int ocLevel = Overclock.level(context.registries(), stack);
        // The safe headroom fraction for the current level is turned into a whole percent. The
        // line is yellow once any overclock level is applied and dark gray at level 0.
        int headroomPct = Math.round(Overclock.safeHeadroom(ocLevel) * 100f);
        tooltip.add(Component.translatable("tooltip.datacenter.overclock", ocLevel, headroomPct)
                .withStyle(ocLevel > 0 ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY));
    }

    /** The fictional coin-launch clock in-world, the default date otherwise. */
    private static LocalDate coinLaunchCheckDate(Level level) {
        // A null level falls back to MiningEra.START_DATE, so both genesis checks run against the
        // starting date.
        return level != null ? MiningEra.currentDate(level) : MiningEra.START_DATE;
    }
}
