package com.example.datacenter.staff;

import com.example.datacenter.Config;
import com.example.datacenter.component.UpkeepMachine;
import com.example.datacenter.mining.MiningEra;
import com.example.datacenter.wallet.OwnerMessages;
import com.example.datacenter.wallet.Wallet;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A technician hired at a workstation. It walks the workstation's room, picks a machine that has
 * work for it ({@link TechnicianJobs#hasWork}, or a step of the bench's {@link SwapOrder}), walks
 * up to it one step a tick and does the job ({@link TechnicianJobs#perform}). Its wage is taken
 * from the workstation owner's wallet once a fictional day; an unpaid technician does not work.
 */
public class TechnicianEntity extends PathfinderMob {

    /** Daily wage in cents. */
    public static final long WAGE_CENTS_PER_DAY = 425L;
    /** Blocks walked per tick. */
    private static final double STEP = 0.15;
    /** Distance from a machine's centre at which the technician can work on it. */
    private static final double REACH = 2.0;
    /** Ticks between looks for work while idle. */
    private static final int SCAN_INTERVAL = 40;
    /** Ticks between reads of the room's machines. */
    private static final int ROOM_INTERVAL = 600;
    /** Ticks without getting closer before the technician gives up on a trip. */
    private static final int STUCK_TICKS = 100;
    /** Ticks a machine is left alone after a visit that did nothing. */
    private static final long IDLE_GIVE_UP_TICKS = 1200L;

    private static final String[] NAMES = {"Alex", "Sam", "Robin", "Kim", "Jo", "Chris", "Pat", "Toni",
            "Maxi", "Charlie", "Nico", "Jamie"};

    @Nullable private BlockPos workstation;
    private int skills;
    @Nullable private LocalDate paidThrough;
    private boolean paid = true;

    @Nullable private BlockPos target;
    private double bestDistance;
    private int stuckTicks;
    private int scanCooldown;
    private final Map<BlockPos, Long> gaveUp = new HashMap<>();

    private List<BlockPos> roomMachines = List.of();
    private List<BlockPos> roomDepots = List.of();
    @Nullable private TechnicianRoom.Walk walk;
    private int roomCooldown;

    public TechnicianEntity(EntityType<? extends TechnicianEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /** Binds a new hire to its bench, with rolled skills and a name. */
    public void hire(BlockPos bench) {
        this.workstation = bench.immutable();
        int rolled = 0;
        for (TechnicianSkill skill : TechnicianSkill.values()) {
            if (skill.rolled() && getRandom().nextBoolean()) rolled |= skill.bit();
        }
        this.skills = rolled;
        setCustomName(Component.literal(NAMES[getRandom().nextInt(NAMES.length)]));
    }

    // ---- what callers read ----

    @Nullable
    public BlockPos getWorkstation() {
        return workstation;
    }

    /** The bench this technician works from, when it is loaded. */
    @Nullable
    public WorkstationBlockEntity workstationEntity() {
        if (workstation == null || !level().isLoaded(workstation)) return null;
        return level().getBlockEntity(workstation) instanceof WorkstationBlockEntity bench ? bench : null;
    }

    public boolean has(TechnicianSkill skill) {
        return (skills & skill.bit()) != 0;
    }

    public int skillMask() {
        return skills;
    }

    /** Teaches a skill; false if already known. */
    public boolean learn(TechnicianSkill skill) {
        if (has(skill)) return false;
        skills |= skill.bit();
        return true;
    }

    /** Whether the last wage was paid. */
    public boolean isPaid() {
        return paid;
    }

    /**
     * Leaves the machine at {@code pos} alone for {@code ticks}; {@code announce} tells the players
     * nearby.
     */
    public void giveUp(BlockPos pos, boolean announce, long ticks) {
        gaveUp.put(pos.immutable(), level().getGameTime() + ticks);
        if (pos.equals(target)) target = null;
        if (announce && level() instanceof ServerLevel server) TechnicianJobs.sayStuck(server, this, pos);
    }

    /** The machines of the bench's room, as of the last room read. */
    public List<BlockPos> roomMachines() {
        return roomMachines;
    }

    /** The parts depots among them. */
    public List<BlockPos> roomDepots() {
        return roomDepots;
    }

    // ---- the day ----

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        WorkstationBlockEntity bench = workstationEntity();
        if (workstation != null && level.isLoaded(workstation) && bench == null) {
            // The bench is gone: so is the job.
            discard();
            return;
        }
        if (bench == null) return;
        payWage(level, bench);
        readRoom(level);
        if (!paid) return;
        if (target == null) {
            if (--scanCooldown > 0) return;
            scanCooldown = SCAN_INTERVAL;
            target = pickTarget(level, bench);
            bestDistance = Double.MAX_VALUE;
            stuckTicks = 0;
            if (target == null) return;
        }
        walkToTarget(level);
    }

    private void payWage(ServerLevel level, WorkstationBlockEntity bench) {
        LocalDate today = MiningEra.currentDate(level);
        if (paidThrough != null && !today.isAfter(paidThrough)) return;
        Wallet wallet = bench.getOwner().wallet(level);
        boolean nowPaid = wallet != null && wallet.trySpendUsdCents(WAGE_CENTS_PER_DAY);
        if (!nowPaid && paid && workstation != null) {
            OwnerMessages.aboutMachine(level, workstation, Component.translatable(
                    "staff.datacenter.unpaid", getName()).withStyle(ChatFormatting.RED));
        }
        paid = nowPaid;
        // An unpaid day is tried again tomorrow.
        paidThrough = today;
    }

    private void readRoom(ServerLevel level) {
        if (walk == null) {
            if (--roomCooldown > 0) return;
            WorkstationBlockEntity bench = workstationEntity();
            if (bench == null) return;
            walk = new TechnicianRoom.Walk(level, bench.roomStart(), workstation);
        }
        if (!walk.step(level, 256)) return;
        List<BlockPos> machines = new ArrayList<>(walk.machines());
        roomMachines = List.copyOf(machines);
        roomDepots = TechnicianStores.depotsAmong(level, machines);
        walk = null;
        roomCooldown = ROOM_INTERVAL;
        if (paid) {
            boolean care = TechnicianStores.depots(level, this).stream().anyMatch(
                    d -> d.stockPercent() >= Config.RELIABILITY_CARE_MIN_STOCK_PERCENT.get());
            for (BlockPos pos : roomMachines) {
                if (level.getBlockEntity(pos) instanceof UpkeepMachine m && !TechnicianJobs.foreign(level, this, (BlockEntity) m)) {
                    m.getUpkeep().tend(level.getGameTime() + 2L * ROOM_INTERVAL, care, has(TechnicianSkill.PREVENTIVE_MAINTENANCE));
                }
            }
        }
        // A running swap order is looked over with each new read: parts are picked, a finished
        // order ends.
        WorkstationBlockEntity bench = workstationEntity();
        if (bench != null && bench.getSwapOrder().isActive()) {
            SwapOrder.survey(level, this, bench, !roomMachines.isEmpty());
        }
    }

    @Nullable
    private BlockPos pickTarget(ServerLevel level, WorkstationBlockEntity bench) {
        long now = level.getGameTime();
        for (Iterator<Map.Entry<BlockPos, Long>> it = gaveUp.entrySet().iterator(); it.hasNext(); ) {
            if (it.next().getValue() <= now) it.remove();
        }
        BlockPos swap = null;
        for (BlockPos pos : roomMachines) {
            if (gaveUp.containsKey(pos) || !level.isLoaded(pos)) continue;
            if (TechnicianJobs.hasWork(level, this, pos)) return pos;
            if (swap == null && SwapOrder.hasWorkAt(level, this, bench, pos)) swap = pos;
        }
        return swap;
    }

    private void walkToTarget(ServerLevel level) {
        BlockPos pos = target;
        Vec3 goal = Vec3.atCenterOf(pos);
        double dx = goal.x - getX();
        double dz = goal.z - getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= REACH) {
            target = null;
            scanCooldown = SCAN_INTERVAL;
            boolean done = TechnicianJobs.perform(level, this, pos);
            // A visit that did nothing would only be repeated: leave the machine for a while.
            if (!done && gaveUp.get(pos) == null) giveUp(pos, false, IDLE_GIVE_UP_TICKS);
            return;
        }
        double step = Math.min(STEP, distance - REACH + 0.01);
        double nx = getX() + dx / distance * step;
        double nz = getZ() + dz / distance * step;
        setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        setYHeadRot(getYRot());
        BlockPos feet = BlockPos.containing(nx, getY(), nz);
        if (!level.getBlockState(feet).blocksMotion()) {
            setPos(nx, getY(), nz);
        }
        if (distance < bestDistance - 0.01) {
            bestDistance = distance;
            stuckTicks = 0;
        } else if (++stuckTicks >= STUCK_TICKS) {
            giveUp(pos, true, IDLE_GIVE_UP_TICKS);
        }
    }

    // ---- talking to players ----

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide) {
            int id = getId();
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new TechnicianMenu(containerId, inventory, this), getName()),
                    buf -> buf.writeVarInt(id));
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        WorkstationBlockEntity bench = workstationEntity();
        // The bench hires a new technician.
        if (bench != null && !level().isClientSide) bench.technicianLost(getUUID());
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    // ---- saving ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (workstation != null) tag.put("workstation", NbtUtils.writeBlockPos(workstation));
        tag.putInt("skills", skills);
        if (paidThrough != null) tag.putString("paidThrough", paidThrough.toString());
        tag.putBoolean("paid", paid);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        workstation = NbtUtils.readBlockPos(tag, "workstation").orElse(null);
        skills = tag.getInt("skills");
        paidThrough = tag.contains("paidThrough") ? LocalDate.parse(tag.getString("paidThrough")) : null;
        paid = !tag.contains("paid") || tag.getBoolean("paid");
    }
}
