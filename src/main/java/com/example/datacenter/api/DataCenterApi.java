package com.example.datacenter.api;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.ProcessorKind;
import com.example.datacenter.component.ProcessorSpec;
import com.example.datacenter.hosting.HostingReputation;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.net.NetLink;
import com.example.datacenter.net.NetMachine;
import com.example.datacenter.news.NewsEvent;
import com.example.datacenter.news.NewsEvents;
import com.example.datacenter.shop.ShopCatalog;
import com.example.datacenter.shop.ShopCategory;
import com.example.datacenter.shop.ShopEntry;
import com.example.datacenter.wallet.MachineOwner;
import com.example.datacenter.wallet.OwnedMachine;
import com.example.datacenter.wallet.WalletOwners;
import com.example.datacenter.wallet.WalletStore;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.LongSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Публичная поверхность Data Center для других модов.
 * {@link AcceleratorPort} и {@link BlockOwner} создаются только через этот класс.
 */
public final class DataCenterApi {

    /** Версия контракта API. */
    public static final int API_VERSION = 2;

    /** FLOPS per datacenter-compute unit, for display. */
    public static final double FLOPS_PER_COMPUTE = 8.628571428571428E08;

    /** Hosting reputation ceiling. */
    public static final double REPUTATION_MAX = 1000.0;

    /** Blocks that cables connect to. */
    public static final TagKey<Block> CABLE_CONNECTABLE = TagKey.create(Registries.BLOCK,
            ResourceLocation.fromNamespaceAndPath("datacenter", "cable_connectable"));

    private DataCenterApi() {
    }

    /** Converts datacenter-compute units to FLOPS for display. */
    public static double toFlops(double computePerTick) {
        // For example, 2 compute per tick shows as about 1.726e9 FLOPS.
        return computePerTick * FLOPS_PER_COMPUTE;
    }

    /**
     * Creates an accelerator demand handle for a block entity.
     *
     * @param blockEntity host BE
     * @param owner owner of the consumer
     * @param demand demand supplier
     * @param accepts accelerator filter by card id
     * @throws NullPointerException if a required argument is missing
     */
    public static AcceleratorPort acceleratorConsumer(BlockEntity blockEntity, BlockOwner owner, LongSupplier demand,
            Predicate<ResourceLocation> accepts) {
        Objects.requireNonNull(accepts, "accepts");
        // Checked here because the lambda would otherwise fail only on its first test.
        return acceleratorHostConsumer(blockEntity, owner, demand, host -> accepts.test(host.card()));
    }

    /**
     * Creates an accelerator demand handle filtered by whole hosts.
     *
     * @param accepts host filter
     * @throws NullPointerException if a required argument is missing
     */
    public static AcceleratorPort acceleratorHostConsumer(BlockEntity blockEntity, BlockOwner owner,
            LongSupplier demand, Predicate<AcceleratorHost> accepts) {
        // There is no explicit owner check. A null owner fails with a NullPointerException at
        // owner.handle().
        Objects.requireNonNull(blockEntity, "blockEntity");
        Objects.requireNonNull(demand, "demand");
        Objects.requireNonNull(accepts, "accepts");
        return new AcceleratorPort(NetLink.acceleratorConsumer(blockEntity, owner.handle(), demand, accepts));
    }

    /** The part model id of a stack, or {@code null} for an empty stack. */
    @Nullable
    public static ResourceLocation partId(ItemStack stack) {
        return stack.isEmpty() ? null : PartPacks.modelId(stack);
    }

    /** Whether the stack is a general-purpose GPU that provides compute. */
    public static boolean isAccelerator(ItemStack stack) {
        // Empty stacks are excluded before the spec lookup. A GPU must be general purpose with
        // positive compute.
        return !stack.isEmpty()
                && PartPacks.spec(stack) instanceof ProcessorSpec p
                && p.getKind() == ProcessorKind.GPU
                && p.isGeneralPurpose()
                && p.getComputePerTick() > 0;
    }

    /** Accelerators currently available in the shop, one stack per card. */
    public static List<ItemStack> acceleratorsOnSale(Level level) {
        List<ItemStack> result = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();
        for (ShopEntry e : ShopCatalog.entries()) {
            ShopCategory c = e.category();
            // Only the three GPU categories are scanned. Stacks that fail isAccelerator are
            // dropped even when listed.
            if ((c == ShopCategory.GPU_DATACENTER || c == ShopCategory.GPU_NVIDIA
                    || c == ShopCategory.GPU_AMD)
                    && ShopCatalog.isAvailable(e, level) && e.isAvailableOn(currentDate(level))) {
                ItemStack stack = e.stackFactory().get();
                // partId is never null here because isAccelerator already rejected empty stacks.
                // seen.add keeps the first stack for each card id.
                if (isAccelerator(stack) && seen.add(partId(stack))) {
                    result.add(stack);
                }
            }
        }
        return result;
    }

    /** Создаёт владельца без хозяина. */
    public static BlockOwner newOwner() {
        return new BlockOwner();
    }

    /** Серверный аккаунт кошелька игрока. */
    public static UUID accountOf(ServerLevel level, UUID player) {
        return WalletOwners.keyFor(level, player);
    }

    /**
     * Аккаунт хозяина машины в {@code pos} или {@code null}, если позиция
     * не загружена или машины с владельцем там нет.
     */
    @Nullable
    public static UUID accountAt(ServerLevel level, BlockPos pos) {
        MachineOwner owner = ownerAt(level, pos);
        return owner == null ? null : owner.key(level);
    }

    /** Может ли {@code player} управлять машиной в {@code pos}. */
    public static boolean mayControl(ServerLevel level, BlockPos pos, Player player) {
        MachineOwner owner = ownerAt(level, pos);
        return owner != null && owner.mayControl(level, player);
    }

    @Nullable
    private static MachineOwner ownerAt(ServerLevel level, BlockPos pos) {
        // Unloaded positions return null before getBlockEntity is asked.
        if (!level.isLoaded(pos)) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(pos);
        // OwnedMachine is checked first, so a block entity that is both uses getOwner().
        if (be instanceof OwnedMachine machine) {
            return machine.getOwner();
        }
        if (be instanceof NetMachine machine) {
            return machine.netMachineOwner();
        }
        return null;
    }

    // --- Деньги ---

    /** Баланс аккаунта в центах доллара. */
    public static long balanceCents(ServerLevel level, UUID account) {
        return WalletStore.get(level).wallet(account).getUsdCents();
    }

    /**
     * Зачисляет на аккаунт.
     *
     * @param cents сколько центов; {@code 0} — нисколько, отрицательное — ошибка
     */
    public static void deposit(ServerLevel level, UUID account, long cents) {
        // Negative amounts throw. Zero skips the wallet store entirely.
        if (cents < 0) {
            throw new IllegalArgumentException("cents must not be negative: " + cents);
        }
        if (cents > 0) {
            WalletStore.get(level).wallet(account).addUsdCents(cents);
        }
    }

    /**
     * Списывает, если хватает.
     *
     * @param cents сколько центов; {@code 0} проходит всегда
     * @return false, если денег не хватило
     */
    public static boolean withdraw(ServerLevel level, UUID account, long cents) {
        if (cents < 0) {
            throw new IllegalArgumentException("cents must not be negative: " + cents);
        }
        // Zero returns true without touching the wallet, even when the balance is empty.
        return cents == 0 || WalletStore.get(level).wallet(account).trySpendUsdCents(cents);
    }

    // --- Время ---

    /** Игровая дата в мире. */
    public static LocalDate currentDate(Level level) {
        return MiningEra.currentDate(level);
    }

    // --- Репутация ---

    /** Репутация хостинга аккаунта. */
    public static double reputation(ServerLevel level, UUID account) {
        return HostingReputation.get(level, account).getPoints();
    }

    /**
     * Меняет репутацию аккаунта на {@code delta}.
     *
     * @return репутация после изменения
     */
    public static double changeReputation(ServerLevel level, UUID account, double delta) {
        // Fails before the reputation lookup when the account is null.
        java.util.Objects.requireNonNull(account, "account");
        HostingReputation rep = HostingReputation.get(level, account);
        rep.change(level.getServer(), delta);
        return rep.getPoints();
    }

    // --- Новости ---

    /**
     * Регистрирует заметку в новостях.
     *
     * @param id      уникальный id в формате {@code modid:name}
     * @param date    дата заметки
     * @param message текст, готовый к показу
     * @return результат регистрации
     * @throws IllegalArgumentException неверный формат id
     */
    public static boolean registerNews(String id, LocalDate date, Component message) {
        Objects.requireNonNull(date, "date");
        Objects.requireNonNull(message, "message");
        // The id needs a ':' that is neither first nor last. "a:b" passes, while null, "ab", ":b"
        // and "a:" throw.
        return id != null && id.indexOf(':') > 0 && !id.endsWith(":")
                ? NewsEvents.registerExternal(new NewsEvent(id, date, message))
                : throwBadId(id);
    }

    /**
     * Declared boolean only so it can sit in the ternary above. It always throws.
     */
    private static boolean throwBadId(String id) {
        throw new IllegalArgumentException("news id must look like modid:name, got " + id);
    }
}
