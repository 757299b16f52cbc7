/*
 * Registers NeoForge capability providers for the mod's block entities and blocks, so neighbouring
 * cables, pipes and hoppers can find their energy, fluid and item handlers. Each registration
 * pairs a capability with a block-entity type or a block and a lambda that runs whenever that
 * capability is queried at a position. Most lambdas ignore the queried side and give every face
 * the same handler. Energy is exposed in three ways: a Busway.Input wrapper around the block
 * entity, a ReceiveOnlyEnergyView around its storage, or a view the block entity builds itself.
 * The block-only registrations look up a controller from the world and return null when none is
 * found, which leaves the capability absent.
 */
package com.example.datacenter.registry;

import com.example.datacenter.asic.AsicRackShelfBlock;
import com.example.datacenter.asic.AsicShelfBlockEntity;
import com.example.datacenter.assembly.AssemblyControllerBlockEntity;
import com.example.datacenter.assembly.AssemblyLine;
import com.example.datacenter.power.Busway;
import com.example.datacenter.rack.ReceiveOnlyEnergyView;

import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Registers the energy, fluid and item capabilities of the mod's blocks and
 * block entities.
 */
public class ModCapabilities {

    /**
     * Only registers providers and builds no handlers. The lambdas run later, on each capability
     * query, so any wrapper created with new inside them is a fresh object per query.
     */
    public static void register(RegisterCapabilitiesEvent event) {
        // ── Terminals ─────────────────────────────────────────────────
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.RACK.get(),
                (be, side) -> new Busway.Input(be));
        // Busway.Input serves five types: rack, mining rig, hosting rack, ASIC miner and UPS. A
        // change to it affects all of them at once.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.MINING_RIG.get(),
                (be, side) -> new Busway.Input(be));
        // ── Hosting, containers and ASICs ─────────────────────────────
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.HOSTING_RACK.get(),
                (be, side) -> new Busway.Input(be));
        // The port registers three capabilities, and all three come from views the port itself
        // supplies, so the port decides what each face forwards.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.CONTAINER_PORT.get(),
                (be, side) -> be.energyView());         // the container's grid face
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK,  ModBlockEntities.CONTAINER_PORT.get(),
                (be, side) -> be.fluidView());          // the container's coolant face
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.CONTAINER_PORT.get(),
                (be, side) -> be.itemView());           // the container's item face
        // Neighbours get the wrapper, not the object getEnergyStorage returns, so what they may do
        // with this energy is set by ReceiveOnlyEnergyView.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.MINING_CONTAINER.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage())); // a CONSUMER, not a source
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.MINING_CONTAINER.get(),
                (be, side) -> be.getCoolant());         // the container's coolant supply face
        // The same inventory is returned for every face, so side-aware piping cannot separate
        // input from output here.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.MINING_CONTAINER.get(),
                (be, side) -> be.getInventory());
        // The ASIC miner also registers a fluid capability further down; the two registrations are
        // independent.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ASIC_MINER.get(),
                (be, side) -> new Busway.Input(be));
        // The ASIC shelf: receive-only energy and its inventory.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ASIC_SHELF.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage()));
        // This inventory is also what the 12-slot shelf blocks forward to when this entity is
        // their controller.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.ASIC_SHELF.get(),
                (be, side) -> be.getInventory());
        // The 12-slot shelf block forwards to its controlling shelf, if any.
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) -> {
            // The block's own entity, passed as be, is ignored; the handler always comes from the
            // controller that controllerOf resolves from level, position and state.
            AsicShelfBlockEntity c = AsicRackShelfBlock.controllerOf(level, pos, state);
            // A null result means no energy capability, so a shelf block without a controller
            // accepts no cable connection.
            return c == null ? null : new ReceiveOnlyEnergyView(c.getEnergyStorage());
        }, ModBlocks.ASIC_SHELF_12.get());
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
            AsicShelfBlockEntity c = AsicRackShelfBlock.controllerOf(level, pos, state);
            // Items inserted at any shelf block land in the same inventory the controller exposes
            // on its own faces.
            return c == null ? null : c.getInventory();
        }, ModBlocks.ASIC_SHELF_12.get());
        // The parts cabinet is exposed through its take-only handler.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.PARTS_CABINET.get(),
                (be, side) -> be.getTakeOnly());
        // The parts depot is exposed through its automation handler on every face.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.PARTS_DEPOT.get(),
                (be, side) -> be.getAutomation());
        // The assembly controller: automation handler for items, receive-only energy.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.ASSEMBLY_CONTROLLER.get(),
                (be, side) -> be.getAutomation());
        // The controller registers items and energy separately, so pipes and cables can attach to
        // any of its faces.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ASSEMBLY_CONTROLLER.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage()));
        // The output port: every face, onto the controller's output view.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) -> {
            // Unlike the shelf lookup, this controller search uses only level and position, not
            // the block state.
            AssemblyControllerBlockEntity c = AssemblyLine.controllerOf(level, pos);
            // Returns null when no controller is found, so an output port that is not attached to
            // a line exposes no item handler.
            return c == null ? null : c.getOutputView();
        }, ModBlocks.ASSEMBLY_OUTPUT.get());
        // This is the only provider here that uses the side. NeoForge may query with a null side,
        // which getFaceView then receives unchanged.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.GREEN_METER.get(),
                (be, side) -> be.getFaceView(side));        // one view per face
        // ── Cooling, power, fans and network ──────────────────────────
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.HEAT_EXCHANGER.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage())); // CONSUMER, not supply
        // The exchanger's fluid face is its loop handler, returned directly rather than wrapped.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.HEAT_EXCHANGER.get(),
                (be, side) -> be.getLoop());            // the cooling loop
        // Returns the miner's coolant handler directly, on every face.
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, ModBlockEntities.ASIC_MINER.get(),
                (be, side) -> be.getCoolant());         // the ASIC's coolant tank
        // The grid connection supplies through its supply view.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.GRID_CONNECTION.get(),
                (be, side) -> be.getSupplyView());
        // The UPS goes through Busway.Input like the terminals, not through a receive-only view.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.UPS.get(),
                (be, side) -> new Busway.Input(be));
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.ROOM_FAN.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage()));
        // The fan and the switch follow the same receive-only pattern as the cooling units.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.SWITCH.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage()));
        // Split A/C: both the indoor and the outdoor unit only receive energy.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.AIR_CONDITIONER.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage()));
        // The outdoor unit has its own block entity type, so it needs its own registration.
        event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, ModBlockEntities.AC_OUTDOOR_UNIT.get(),
                (be, side) -> new ReceiveOnlyEnergyView(be.getEnergyStorage()));
        // ── Simulator consoles and benches: their inventories ─────────
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.MINER_SIM.get(),
                (be, side) -> be.getInventory());
        // Each simulator exposes its whole inventory on all faces, so automation can insert into
        // and extract from any slot the handler allows.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.ANIMAL_FARM_SIM.get(),
                (be, side) -> be.getInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.SIMULATOR.get(),
                (be, side) -> be.getInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.MOB_FARM_SIM.get(),
                (be, side) -> be.getInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.NETHER_SIM.get(),
                (be, side) -> be.getInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.END_SIM.get(),
                (be, side) -> be.getInventory());
        // The salvage bench is grouped with the simulators and uses the same
        // inventory-on-every-face provider.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.SALVAGE_BENCH.get(),
                (be, side) -> be.getInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.TERRAIN_SIM.get(),
                (be, side) -> be.getInventory());
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.RADIATION_SIM.get(),
                (be, side) -> be.getInventory());
        // Same pattern again: the block entity's own inventory, with the side ignored.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, ModBlockEntities.ENCHANT_DOWNLOADER.get(),
                (be, side) -> be.getInventory());
    }
}
