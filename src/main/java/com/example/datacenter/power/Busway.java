/*
 * Busway keeps a ledger per connected group of bus machines, cached per level by block position. A
 * group is built lazily by breadth-first search the first time a machine asks for it. changed
 * tears groups down, and the energy left in a torn-down pool waits in CARRIED until a rebuilt
 * group picks it up in join. Upstream energy enters through receive, often via Input, and each
 * machine's tick calls draw. The first draw in a game tick rolls the lack over, charges batteries
 * and snapshots the pool; then each machine takes a proportional share, falling back on battery
 * discharge. reasonOf and batteryPercent only read this shared state.
 */
package com.example.datacenter.power;

import com.example.datacenter.rack.DemoCabinet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * 配电内部模型：相邻的同宿主总线机器组成连通组，共享一个能量池，不同组之间不通。
 *
 * <p>上游馈电进池，各机器按自己的缺额占组缺额的比例从池里领份额；组内储能体在池有余量时充电，
 * 池里不够时放电补给机器。
 */
public final class Busway {

    /** 池子上限是组缺额的这么多倍。 */
    private static final int POOL_TICKS = 2;
    /** 一个连通组的成员上限——防 BFS 失控。 */
    private static final int MAX_UNITS = 1024;
    /** 状态判定的时间窗（tick）。 */
    private static final int STATUS_TICKS = 20;
    /** 宿主切换探测的间隔（tick）。 */
    private static final int OWNER_CHECK_TICKS = 100;

    /** 每个连通组一份账。 */
    private static final class Group {
        /** 成员方块（含电池）。 */
        final List<BlockPos> members = new ArrayList<>();
        /** 组的宿主键；只并入同一宿主的机器。 */
        @Nullable UUID owner;
        /** 上一 tick 登记的组内总缺额（电池除外）。 */
        long lack;
        /** 本 tick 累计的 {@link #lack}，下一 tick 开始时赋回。 */
        long lackThisTick;
        /** 来自上游的待发能量。 */
        long pool;
        /** 本组里的储能体。 */
        final List<BlockPos> batteries = new ArrayList<>();
        /** 储能总空位（FE），计入池子上限。 */
        long batteryWant;
        /** 本 tick 电池还能放出的能量（FE）。 */
        long dischargeLeft;
        /** 上次电池放电给机器供电的时刻。 */
        long upsActiveTick = Long.MIN_VALUE / 2;
        /** 上次收到上游馈电的时刻。 */
        long lastFeedTick = Long.MIN_VALUE / 2;
        /** 账目所在的 tick，tick 一变就重算缺额。 */
        long tick = Long.MIN_VALUE;
        /** 自建组的首个 tick 不覆盖缺额。 */
        boolean fresh = true;
        /** 本 tick 入账时池里的能量——份额分配用这个快照算，防止越领越多。 */
        long snapshot;
    }

    /** 按 (世界, 方块) 缓存所在的组——查组只用 BlockPos，不碰方块实体。 */
    private static final Map<Level, Map<BlockPos, Group>> GROUPS = new WeakHashMap<>();
    /** 拆组时没灌出去的能量：方块 → 份额。下次建组时接走。 */
    private static final Map<Level, Map<BlockPos, Long>> CARRIED = new WeakHashMap<>();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private Busway() {
    }

    /** 机器对外暴露的只进不出的能量接口，转给 {@link #receive}。 */
    public record Input(BuswayMachine machine) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            return Busway.receive(machine, maxReceive, simulate);
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            // Extraction is always refused, so a neighbour can never pull energy back out of the
            // bus; energy only enters through receive.
            return 0;
        }

        @Override
        public int getEnergyStored() {
            // These figures come from the machine's own buffer, not from the group pool.
            return machine.getEnergyStorage().getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return machine.getEnergyStorage().getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }

    /**
     * 上游馈电入口。池子最多收到「组缺额 × 2 + 电池空位」，超出的不收。
     * 返回本次收下的能量。
     */
    public static int receive(BuswayMachine machine, int maxReceive, boolean simulate) {
        Level level = machine.getLevel();
        // These cases return 0 without touching or building any group.
        if (level == null || level.isClientSide || machine.isRemoved() || maxReceive <= 0) {
            return 0;
        }
        // This may build the group, so the first feed can trigger a full neighbour search.
        Group group = groupOf(level, machine);
        // The feed time is stamped even for simulated or zero-acceptance offers; reasonOf uses it
        // to tell NO_FEED from WEAK_FEED.
        group.lastFeedTick = level.getGameTime();
        // For example, lack 300, batteryWant 100 and pool 500 give room 300*2+100-500 = 200, so an
        // offer of 1000 yields 200. The max with 0 stops an overfull pool from producing a
        // negative result, and the min with maxReceive keeps the cast within int range.
        int accepted = (int) Math.min(maxReceive,
                Math.max(0L, group.lack * POOL_TICKS + group.batteryWant - group.pool));
        if (!simulate) {
            group.pool += accepted;
        }
        return accepted;
    }

    /**
     * 机器节拍入口：登记缺额、从池里领份额，池里不够时由电池放电补足。
     */
    public static void draw(BuswayMachine machine) {
        Level level = machine.getLevel();
        if (level == null || level.isClientSide || machine.isRemoved()) {
            return;
        }
        BlockPos pos = machine.getBlockPos();
        long now = level.getGameTime();
        // 组随宿主走：宿主换了就拆组重建（定期探测）。
        Group group = groupOf(level, machine);
        // Adding the position staggers the owner probe across machines, so each machine probes
        // once every 100 ticks rather than all on one tick.
        if ((now + pos.asLong()) % OWNER_CHECK_TICKS == 0L) {
            UUID key = ownerKey(level, machine);
            // A null key never forces a rebuild.
            if (key != null && !key.equals(group.owner)) {
                // This dissolves this group and its neighbours' groups, so the following groupOf
                // builds a fresh one under the current owner.
                changed(level, pos);
                group = groupOf(level, machine);
            }
        }
        // Only the first draw of a group in a given tick runs this rollover; later machines in the
        // same tick skip it.
        if (group.tick != now) {
            // 新 tick：上一 tick 登记的缺额定为组缺额，给电池充电，记下池快照。
            if (!group.fresh) {
                group.lack = group.lackThisTick;
            }
            group.fresh = false;
            group.tick = now;
            group.lackThisTick = 0L;
            if (!group.batteries.isEmpty()) {
                // Charging happens before the snapshot, so energy moved into batteries is not
                // shared out to machines.
                chargeBatteries(level, group);
            }
            group.snapshot = group.pool;
        }
        // A battery still drives the rollover above but registers no lack and takes no share.
        if (machine.isBattery()) {
            return; // 储能体不领份额
        }
        EnergyStorage storage = machine.getEnergyStorage();
        long lack = lack(storage);
        group.lackThisTick += lack;
        if (lack <= 0L) {
            return; // 已满
        }
        long got = 0L;
        if (group.pool > 0L) {
            // 按快照算份额，防止先领的越领越多。
            long share = group.snapshot * lack / Math.max(1L, group.lack);
            // The share is also capped by what remains in the pool, and fill stops once the
            // machine's buffer is full.
            got = fill(storage, Math.min(group.pool, Math.max(1L, share)));
            group.pool -= got;
        }
        // 池里没补满且上游馈入低于缺额时，由电池放电补这台机器。
        if (got < lack && group.dischargeLeft > 0L && group.snapshot < group.lack) {
            // The amount is capped by both the machine's remaining gap and the battery budget left
            // for this tick.
            dischargeBatteries(level, group, storage, Math.min(lack - got, group.dischargeLeft), now);
        }
    }

    /** 把池里超出组缺额的部分充进电池，并统计电池空位与可放电量。 */
    private static void chargeBatteries(Level level, Group group) {
        // The group lack is kept in the pool for machines, so for example pool 500 with lack 300
        // offers 200 to the batteries.
        long surplus = group.pool - group.lack;
        long want = 0L;
        long allowance = 0L;
        for (BlockPos pos : group.batteries) {
            // Unloaded, foreign or removed entries are skipped and add nothing to the room or
            // discharge totals.
            if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof BuswayMachine unit) || unit.isRemoved()) {
                continue;
            }
            EnergyStorage storage = unit.getEnergyStorage();
            if (surplus > 0L) {
                int moved = storage.receiveEnergy(Math.toIntExact(Math.min(Integer.MAX_VALUE, surplus)), false);
                surplus -= moved;
                // Whatever a battery takes leaves both the surplus and the pool.
                group.pool -= moved;
            }
            // Simulated calls after charging measure the remaining room, which receive uses as its
            // cap, and the extractable amount, which is this tick's discharge budget.
            want += storage.receiveEnergy(Integer.MAX_VALUE, true);
            allowance += storage.extractEnergy(Integer.MAX_VALUE, true);
        }
        group.batteryWant = want;
        group.dischargeLeft = allowance;
    }

    /**
     * 放电通道：不经份额，从电池直灌这台机器，封顶 {@code dischargeLeft}；
     * 机器装不下的充回电池。
     */
    private static void dischargeBatteries(Level level, Group group, EnergyStorage target, long need, long now) {
        long left = need;
        for (BlockPos pos : group.batteries) {
            // Stops once the machine's need is met.
            if (left <= 0L) {
                break;
            }
            if (!level.isLoaded(pos) || !(level.getBlockEntity(pos) instanceof BuswayMachine unit) || unit.isRemoved()) {
                continue;
            }
            EnergyStorage battery = unit.getEnergyStorage();
            int out = battery.extractEnergy(Math.toIntExact(Math.min(Integer.MAX_VALUE, left)), false);
            if (out <= 0) {
                continue;
            }
            long put = fill(target, out);
            if (put < out) {
                // Anything the machine could not hold goes back into the battery it came from, so
                // no energy is lost.
                battery.receiveEnergy(Math.toIntExact(out - put), false);
            }
            left -= put;
            // Only delivered energy counts against the need and the tick budget.
            group.dischargeLeft -= put;
            if (put > 0) {
                group.upsActiveTick = now; // 有放电即算跑在 UPS 上
            }
        }
    }

    /** 机器所在组的供电状态原因。 */
    public static PowerReason reasonOf(BuswayMachine machine) {
        Level level = machine.getLevel();
        // Client-side, removed and battery machines always report OK.
        if (!(level instanceof ServerLevel serverLevel) || machine.isRemoved() || machine.isBattery()) {
            return PowerReason.OK;
        }
        Group group = groupOf(level, machine);
        long now = level.getGameTime();
        // With the interface's default lastShortTick this branch is always taken.
        if (now - machine.lastShortTick() > STATUS_TICKS) {
            // 近期没短缺：刚用过电池放电就是 UPS 供电，不是故障。
            return now - group.upsActiveTick <= STATUS_TICKS ? PowerReason.ON_UPS : PowerReason.OK;
        }
        // 电网侧给出了具体原因就用它。
        PowerReason grid = GridFeedState.current(serverLevel, group.owner);
        if (grid != null) {
            return grid;
        }
        // Without a grid-side reason, a feed seen within the last 40 ticks means WEAK_FEED;
        // otherwise the result is NO_FEED.
        return now - group.lastFeedTick > STATUS_TICKS * 2 ? PowerReason.NO_FEED : PowerReason.WEAK_FEED;
    }

    /**
     * 该机器所在组电池的总充电百分比 0–100；
     * 组内没有可用电池（总容量为 0）时返回 {@code -1}。
     */
    public static int batteryPercent(BuswayMachine machine) {
        Level level = machine.getLevel();
        if (level == null || level.isClientSide || machine.isRemoved()) {
            return -1;
        }
        Group group = groupOf(level, machine);
        long stored = 0L;
        long max = 0L;
        for (BlockPos battery : group.batteries) {
            if (!level.isLoaded(battery) || !(level.getBlockEntity(battery) instanceof BuswayMachine unit)
                    || unit.isRemoved()) {
                continue;
            }
            stored += unit.getEnergyStorage().getEnergyStored();
            max += unit.getEnergyStorage().getMaxEnergyStored();
        }
        // For example, stored 750 of 1000 gives 75; it is -1 when no battery is loaded and live.
        return max <= 0L ? -1 : (int) Math.round(100.0D * stored / max);
    }

    /** 拓扑变了（放/拆机器、电池）：拆掉该位置及其邻居所在的组。 */
    public static void changed(Level level, BlockPos pos) {
        if (level == null || level.isClientSide) {
            return;
        }
        Map<BlockPos, Group> byPos = GROUPS.get(level);
        // No map means no group has been built in this level.
        if (byPos == null) {
            return;
        }
        // The six neighbours are dissolved as well, because placing or removing a block can merge
        // or split their groups. dissolve accepts null, and a group reached twice does nothing the
        // second time because its pool is already zero.
        dissolve(level, byPos, byPos.get(pos));
        for (Direction dir : Direction.values()) {
            dissolve(level, byPos, byPos.get(pos.relative(dir)));
        }
    }

    /** 机器所在的连通组；未建则就地建。 */
    private static Group groupOf(Level level, BuswayMachine machine) {
        Map<BlockPos, Group> byPos = GROUPS.computeIfAbsent(level, l -> new HashMap<>());
        Group group = byPos.get(machine.getBlockPos());
        if (group == null) {
            group = build(level, byPos, machine);
        }
        return group;
    }

    /** 从一台机器出发沿相邻方块 BFS 成组，只并入同宿主的已加载机器。 */
    private static Group build(Level level, Map<BlockPos, Group> byPos, BuswayMachine start) {
        Group group = new Group();
        // The owner may be null here; it is then taken from the first owned neighbour that joins.
        group.owner = ownerKey(level, start);
        // 演示机器自成一组，不并入其他机器。
        join(level, byPos, group, start);
        if (isDemo(start)) {
            return group;
        }
        ArrayDeque<BlockPos> open = new ArrayDeque<>();
        open.add(start.getBlockPos());
        // MAX_UNITS is checked here and again after each join, so a group never exceeds 1024
        // members.
        while (!open.isEmpty() && group.members.size() < MAX_UNITS) {
            BlockPos pos = open.poll();
            for (Direction dir : Direction.values()) {
                BlockPos next = pos.relative(dir);
                // Positions already in any group are skipped, which also stops revisits; the
                // search never crosses unloaded blocks.
                if (byPos.containsKey(next) || !level.isLoaded(next)) {
                    continue;
                }
                if (!(level.getBlockEntity(next) instanceof BuswayMachine unit)
                        || unit.isRemoved() || isDemo(unit)) {
                    continue;
                }
                UUID unitOwner = ownerKey(level, unit);
                // Unowned machines join any group.
                if (unitOwner != null) {
                    if (group.owner == null) {
                        group.owner = unitOwner;
                    } else if (!unitOwner.equals(group.owner)) {
                        continue; // 别人的机器不并入
                    }
                }
                join(level, byPos, group, unit);
                open.add(next);
                if (group.members.size() >= MAX_UNITS) {
                    break;
                }
            }
        }
        return group;
    }

    /** 加入组：成员、缺额、电池都记上；暂存的能量接走。 */
    private static void join(Level level, Map<BlockPos, Group> byPos, Group group, BuswayMachine unit) {
        BlockPos pos = unit.getBlockPos();
        byPos.put(pos, group);
        group.members.add(pos);
        if (unit.isBattery()) {
            group.batteries.add(pos);
        } else {
            // Seeding the lack gives a new group a usable value for receive and shares before its
            // first rollover.
            group.lack += lack(unit.getEnergyStorage());
        }
        Map<BlockPos, Long> carried = CARRIED.get(level);
        // Removing the entry means carried energy is claimed only once.
        Long kept = carried == null ? null : carried.remove(pos);
        if (kept != null) {
            group.pool += kept;
        }
    }

    /** 拆组：把池里余下的能量灌回活成员，灌不下的按份暂存给成员，不蒸发。 */
    private static void dissolve(Level level, Map<BlockPos, Group> byPos, @Nullable Group group) {
        if (group == null) {
            return;
        }
        List<BlockPos> keepers = new ArrayList<>();
        for (BlockPos member : group.members) {
            // A member is unmapped only if it still points to this group, so a mapping to a newer
            // group is left alone.
            if (byPos.get(member) == group) {
                byPos.remove(member);
            }
            if (!level.isLoaded(member)) {
                // Unloaded members are kept so they still receive a carried share.
                keepers.add(member); // 未加载的也分一份暂存
            } else if (level.getBlockEntity(member) instanceof BuswayMachine unit && !unit.isRemoved()) {
                keepers.add(member);
                if (group.pool > 0L) {
                    // Live loaded members are filled directly first; only what they cannot hold is
                    // carried.
                    group.pool -= fill(unit.getEnergyStorage(), group.pool);
                }
            }
        }
        if (group.pool > 0L && !keepers.isEmpty()) {
            Map<BlockPos, Long> carried = CARRIED.computeIfAbsent(level, l -> new HashMap<>());
            // For example, pool 10 and 3 keepers give each 3 and rest 1, so the first keeper is
            // credited 4 and the others 3.
            long each = group.pool / keepers.size();
            long rest = group.pool - each * keepers.size();
            for (BlockPos keeper : keepers) {
                long amount = each + rest;
                rest = 0L;
                if (amount > 0L) {
                    carried.merge(keeper, amount, Long::sum);
                }
            }
        }
        // Zeroing the pool makes any later dissolve of the same group hand out nothing.
        group.pool = 0L;
    }

    /** 这台机器还空着多少。 */
    private static long lack(EnergyStorage storage) {
        // The long cast keeps the subtraction from overflowing int, and the max keeps an overfull
        // buffer at 0.
        return Math.max(0L, (long) storage.getMaxEnergyStored() - storage.getEnergyStored());
    }

    /** 这台机器是否是演示机（{@link DemoCabinet#isDemo()}）。 */
    private static boolean isDemo(BuswayMachine unit) {
        return unit instanceof DemoCabinet cabinet && cabinet.isDemo();
    }

    /** 机器的宿主键；无宿主或不在服务端时为 {@code null}。 */
    private static @Nullable UUID ownerKey(Level level, BuswayMachine unit) {
        // Returns null for a missing owner id or a level that is not a server level.
        if (unit.getOwner().id() == null || !(level instanceof ServerLevel serverLevel)) {
            return null;
        }
        return unit.getOwner().key(serverLevel);
    }

    /** 把至多 want 的能量尽量灌进 target，返回灌进的量。 */
    private static long fill(EnergyStorage target, long want) {
        long moved = 0;
        // Repeated calls are needed because one receiveEnergy may accept less than offered; the
        // loop stops when a call takes nothing. Each offer is clamped to int range.
        while (moved < want) {
            int got = target.receiveEnergy(Math.toIntExact(Math.min(Integer.MAX_VALUE, want - moved)), false);
            if (got <= 0) {
                break;
            }
            moved += got;
        }
        return moved;
    }
}
