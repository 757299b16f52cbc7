package com.example.datacenter.net;

import com.example.datacenter.registry.ModItems;
import com.example.datacenter.wallet.WalletOwners;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.joml.Vector3f;

/**
 * Network Analyzer: a handheld diagnostic for the compute grid. Use it on any network member to read the
 * owning net's status: member counts, the produced/demanded vs delivered flow, the limiting cable grade
 * with its capacity and member count, on a machine its granted/wanted share, and the holdback reason.
 *
 * <p>The bottleneck is also marked in the world: the limiting cables get red particles, sent only to the
 * using player, for a bounded window. Marks are keyed per player and dropped when the window lapses, the
 * player leaves or changes dimension. Sneak-use defers to normal block interaction.
 */
public final class NetworkAnalyzerItem extends Item {

    /** How long a bottleneck highlight lingers on the network after one reading (8 s). */
    public static final int MARK_TICKS = 8 * 20;
    /** Mark motes are drawn every this many ticks while a player has a live highlight (throttled). */
    private static final int MARK_EVERY = 8;
    /** The bottleneck motes: vivid red. */
    private static final DustParticleOptions MARK =
            new DustParticleOptions(new Vector3f(1.0F, 0.15F, 0.1F), 1.4F);

    /** Active bottleneck highlights, per player, reaped when expired or the player disconnects.
     *  {@code positions} are exactly the limiting cables reported in the analysis. */
    private record Marks(ResourceKey<Level> dimension,
                         List<BlockPos> positions, long until) {}
    /**
     * Holds at most one highlight per player: a newer reading replaces the older one, and an empty
     * reading leaves it in place. The map is read and written only from the server event handlers
     * below.
     */
    private static final Map<UUID, Marks> MARKS = new HashMap<>();

    public NetworkAnalyzerItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> tooltip, TooltipFlag tooltipFlag) {
        super.appendHoverText(stack, context, tooltip, tooltipFlag);
        tooltip.add(Component.translatable("tooltip.datacenter.network_analyzer")
                .withStyle(ChatFormatting.GRAY));
    }

    /** Network members (grid nodes) yield to the analyser; anything else passes through untouched. */
    @SubscribeEvent
    public static void onRightClickBlock(
            PlayerInteractEvent.RightClickBlock event) {
        // Only the analyser in hand reacts. A sneaking player gets the block's normal use,
        // matching doesSneakBypassUse.
        if (!(event.getItemStack().getItem() instanceof NetworkAnalyzerItem)
                || event.getEntity().isShiftKeyDown()) {
            return;
        }
        // The client side is left alone; only the server analyses and cancels.
        if (!(event.getLevel() instanceof ServerLevel level
                && event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Blocks that are not grid nodes keep their own right-click behaviour.
        if (ComputeNets.grid(level).nodeAt(event.getPos()) == null) {
            return;
        }
        // Cancelling stops the node's own use from also running, and SUCCESS marks the click as
        // handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        analyse(level, player, event.getPos());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Any clicked position is analysed; analyse reports "none" in the action bar when it finds
        // no net there.
        if (context.getLevel() instanceof ServerLevel level
                && context.getPlayer() instanceof ServerPlayer player) {
            analyse(level, player, context.getClickedPos());
        }
        // clients report SUCCESS so the swing animates while the server does the analysis + marking
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }

    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level,
            BlockPos pos, Player player) {
        return true; // shift-click still operates the block
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        MARKS.clear(); // a later world on the same process must not inherit old marks
    }

    /** The whole analysis: reads the net, prints the summary, marks the bottleneck. */
    public static NetAnalysis analyse(ServerLevel level,
            ServerPlayer player, BlockPos pos) {
        // The net is read for this wallet key, but marks stay keyed by the player's own UUID.
        UUID key = WalletOwners.keyFor(level, player.getUUID());
        NetAnalysis analysis = NetAnalysis.of(ComputeNets.grid(level),
                pos, key, true);
        // No net here: one action-bar line, a null return that callers must handle, and any
        // existing highlight is kept.
        if (analysis == null) {
            player.displayClientMessage(
                    Component.translatable("net.datacenter.analyzer.none"), true);
            return null;
        }
        for (Component line : lines(analysis)) {
            player.sendSystemMessage(line);
        }
        // The highlight expires MARK_TICKS (160) game ticks from now, roughly 20 re-sends at one
        // every 8 ticks.
        if (!analysis.limitingNear().isEmpty()) {
            // the marks are the cables the chat just named - same positions, and same order as printed
            MARKS.put(player.getUUID(), new Marks(level.dimension(),
                    List.copyOf(analysis.limitingNear()),
                    level.getGameTime() + MARK_TICKS));
            // Sent at once, so the player need not wait up to MARK_EVERY ticks for the first
            // motes.
            sendMarks(level, player, analysis.limitingNear());
        }
        return analysis;
    }

    /** The summary lines (translation keys). */
    public static List<Component> lines(NetAnalysis analysis) {
        NetStatus status = analysis.status();
        List<Component> out = new ArrayList<>();
        // Locale.ROOT keeps the key stable under locales whose upper/lower case rules differ, such
        // as Turkish.
        String kind = analysis.kind().name().toLowerCase(Locale.ROOT);
        out.add(Component.translatable("net.datacenter.analyzer.title." + kind).withStyle(ChatFormatting.AQUA));
        out.add(Component.translatable("net.datacenter.analyzer.net",
                status.blocks(), status.cables(), status.producers(), status.consumers()));
        out.add(Component.translatable("net.datacenter.analyzer.flow",
                num(status.produced()), num(status.demanded()), num(status.delivered())));
        // The limit line appears only when the net reports a limiting grade.
        if (status.limitingGrade() != null) {
            out.add(Component.translatable("net.datacenter.analyzer.limit",
                    num(analysis.capacity()), gradeName(status.limitingGrade()), status.limitingCount()));
        }
        if (analysis.kind() == NetAnalysis.Kind.MACHINE) {
            out.add(Component.translatable("net.datacenter.analyzer.machine",
                    num(analysis.granted()), num(analysis.wanted())));
        }
        out.add(Component.translatable("net.datacenter.analyzer.own",
                num(analysis.ownProduced()), num(analysis.ownUsed())));
        // the reason renders as a translatable code (net.datacenter.reason.*); anything but OK is highlighted
        boolean bad = status.reason() != NetReason.OK;
        out.add(Component.translatable("net.datacenter.analyzer.reason", reasonName(status.reason()))
                .withStyle(bad ? ChatFormatting.GOLD : ChatFormatting.GREEN));
        if (!analysis.limitingNear().isEmpty()) {
            // the marked bottleneck set - the cables to upgrade; the first one is named in the line.
            // {0} is the grade's own name.
            BlockPos b = analysis.limitingNear().get(0);
            out.add(Component.translatable("net.datacenter.analyzer.bottleneck",
                    gradeName(status.limitingGrade()),
                    b.getX(), b.getY(), b.getZ()).withStyle(ChatFormatting.RED));
        }
        if (status.openEdge()) {
            out.add(Component.translatable("net.datacenter.analyzer.open").withStyle(ChatFormatting.GRAY));
        }
        return out;
    }

    /** A {@link NetReason} code's translatable name: {@code net.datacenter.reason.<reason>}. */
    public static Component reasonName(NetReason reason) {
        return Component.translatable("net.datacenter.reason." + reason.name().toLowerCase(Locale.ROOT));
    }

    /** A cable grade's translatable name: {@code net.datacenter.grade.<grade>}. */
    public static Component gradeName(CableGrade grade) {
        return Component.translatable("net.datacenter.grade." + grade.name().toLowerCase(Locale.ROOT));
    }

    /** Compact large numbers for the summary lines (raw longs stay the source of truth). */
    public static String num(long value) {
        // For example, 9,999 → "9999", 12,345 → "12.3k", 1,500,000 → "1.5M" and 2,000,000 → "2M".
        // Negative values are printed raw.
        if (value >= 1_000_000) return trim(value / 1_000_000.0) + "M";
        if (value >= 10_000) return trim(value / 1_000.0) + "k";
        return Long.toString(value);
    }

    private static String trim(double value) {
        // Locale.ROOT fixes "." as the decimal separator, which the ".0" check depends on; 12.0 →
        // "12".
        String s = String.format(Locale.ROOT, "%.1f", value);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    private static void sendMarks(ServerLevel level,
            ServerPlayer player, List<BlockPos> cables) {
        for (BlockPos p : cables) {
            // one mote on each of the block's 8 corners, then a small burst at its centre
            for (int i = 0; i < 8; i++) {
                // Bit 0 of i picks x, bit 1 picks y and bit 2 picks z, so i = 5 (binary 101) is
                // the corner at +1 x, +0 y, +1 z.
                double x = p.getX() + (i & 1);
                double y = p.getY() + ((i >> 1) & 1);
                double z = p.getZ() + ((i >> 2) & 1);
                // Goes only to this player, as one mote with no spread or speed.
                level.sendParticles(player, MARK, true, x, y, z, 1, 0, 0, 0, 0);
            }
            // Three motes scattered up to 0.2 around the block centre.
            level.sendParticles(player, MARK, true, p.getX() + 0.5, p.getY() + 0.5, p.getZ() + 0.5,
                    3, 0.2, 0.2, 0.2, 0);
        }
    }

    /** Re-sends the motes every {@value #MARK_EVERY} ticks per player; reaps expired marks. */
    @SubscribeEvent
    public static void onServerTick(
            ServerTickEvent.Post event) {
        // Cheap exit on every tick while nobody has a highlight.
        if (MARKS.isEmpty()) return;
        MinecraftServer server = event.getServer();
        // Re-sends run once every 8 server ticks (0.4 s at 20 ticks per second).
        if (server.getTickCount() % MARK_EVERY != 0) return;
        // An explicit iterator lets entries be removed during the loop without a
        // ConcurrentModificationException.
        var it = MARKS.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            ServerPlayer player =
                    server.getPlayerList().getPlayer(e.getKey());
            Marks marks = e.getValue();
            // Dropped when the player is offline or in another dimension, or once the current
            // level's game time is past until. A mark still lives on the tick equal to until.
            if (player == null || !(player.level() instanceof ServerLevel level)
                    || !level.dimension().equals(marks.dimension())
                    || level.getGameTime() > marks.until()) {
                it.remove();
                continue;
            }
            sendMarks(level, player, marks.positions());
        }
    }

    /** Live bottleneck highlight count. */
    public static int markCount() {
        // This count can include expired entries, which are only reaped on re-send ticks.
        return MARKS.size();
    }

    public static ItemStack stack() {
        return new ItemStack(ModItems.NETWORK_ANALYZER.get());
    }
}
