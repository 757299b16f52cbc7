package com.example.datacenter.client.sound;

import com.example.datacenter.rack.MachineSoundSource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The client side of machine noise: one looping hum per running machine, louder and higher with
 * its load and airflow, and a short cue when a machine faults. Called from the machines' client
 * tick, so the common path only updates a map entry. The mod has no sounds of its own yet, so the
 * hum and the cue are vanilla sounds, pitched per machine kind.
 */
public final class MachineSounds {

    /** Airflow at which the hum reaches full volume. */
    private static final float FULL_CFM = 400f;
    /** Ticks between sweeps that drop machines no longer in the level. */
    private static final int SWEEP_TICKS = 100;

    /** What is known per machine position. */
    private static final class State {
        final Level level;
        BlockEntity be;
        Loop loop;
        boolean faulted;

        State(Level level, BlockEntity be) {
            this.level = level;
            this.be = be;
        }
    }

    private static final Map<BlockPos, State> STATES = new HashMap<>();
    private static int sinceSweep;

    private MachineSounds() {
    }

    /** One client tick of a machine: start, keep or stop its hum and cue a new fault. */
    public static <T extends BlockEntity & MachineSoundSource> void tick(T be) {
        Level level = be.getLevel();
        if (level == null || !level.isClientSide) return;
        sweep(level);
        BlockPos pos = be.getBlockPos();
        State state = STATES.get(pos);
        if (state == null || state.level != level) {
            if (state != null && state.loop != null) state.loop.end();
            state = new State(level, be);
            STATES.put(pos.immutable(), state);
        }
        state.be = be;

        boolean faulted = be.soundFaulted();
        if (faulted && !state.faulted) {
            play(new SimpleSoundInstance(SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS,
                    0.6f, be.soundKind() == MachineSoundSource.Kind.ASIC ? 1.4f : 0.9f,
                    SoundInstance.createUnseededRandom(), pos));
        }
        state.faulted = faulted;

        boolean running = be.soundRunning() && !faulted;
        if (running && (state.loop == null || state.loop.isStopped())) {
            state.loop = new Loop(be);
            play(state.loop);
        } else if (!running && state.loop != null) {
            state.loop.end();
            state.loop = null;
        }
    }

    /** Drops positions whose machine was removed or belongs to a level the client left. */
    private static void sweep(Level current) {
        if (++sinceSweep < SWEEP_TICKS) return;
        sinceSweep = 0;
        for (Iterator<State> it = STATES.values().iterator(); it.hasNext(); ) {
            State s = it.next();
            if (s.level != current || s.be.isRemoved()
                    || current.getBlockEntity(s.be.getBlockPos()) != s.be) {
                if (s.loop != null) s.loop.end();
                it.remove();
            }
        }
    }

    private static void play(SoundInstance sound) {
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    /** Target volume: a base for any running machine, more with load and airflow. */
    static float volume(MachineSoundSource source) {
        float load = Math.max(0f, Math.min(1f, source.soundLoad()));
        float air = Math.max(0f, Math.min(1f, source.soundAirflowCfm() / FULL_CFM));
        return 0.15f + 0.25f * load + 0.2f * air;
    }

    /** Target pitch: ASICs whine higher than racks; both rise a little with airflow. */
    static float pitch(MachineSoundSource source) {
        float air = Math.max(0f, Math.min(1f, source.soundAirflowCfm() / FULL_CFM));
        float base = source.soundKind() == MachineSoundSource.Kind.ASIC ? 1.6f : 0.7f;
        return base + 0.2f * air;
    }

    /** The hum of one machine; it follows the machine's load and stops with it. */
    private static final class Loop extends AbstractTickableSoundInstance {
        private final BlockEntity be;
        private final MachineSoundSource source;

        <T extends BlockEntity & MachineSoundSource> Loop(T be) {
            super(SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
            this.be = be;
            this.source = be;
            this.looping = true;
            this.delay = 0;
            BlockPos pos = be.getBlockPos();
            this.x = pos.getX() + 0.5;
            this.y = pos.getY() + 0.5;
            this.z = pos.getZ() + 0.5;
            this.volume = MachineSounds.volume(be);
            this.pitch = MachineSounds.pitch(be);
        }

        @Override
        public void tick() {
            if (be.isRemoved()) {
                stop();
                return;
            }
            // Eases toward the target so a changing load does not jump.
            volume += (MachineSounds.volume(source) - volume) * 0.1f;
            pitch += (MachineSounds.pitch(source) - pitch) * 0.1f;
        }

        void end() {
            stop();
        }
    }
}
