package com.example.datacenter.component;

import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.rack.RackBlockEntity;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Dust Filter: used on a machine, fits a fresh air filter that keeps dust out while it lasts. One
 * filter is spent per fitting; a machine that takes none leaves it in hand.
 */
public class DustFilterItem extends MachineServiceItem {

    public DustFilterItem(Item.Properties properties) {
        super(properties, "item.datacenter.dust_filter.installed", "item.datacenter.dust_filter.not_needed");
    }

    /** Fits a filter; true if the machine took it. */
    @Override
    protected boolean service(BlockEntity be) {
        if (be instanceof RackBlockEntity rack) return rack.installFilter();
        if (be instanceof MiningRigBlockEntity rig) return rig.installFilter();
        if (be instanceof HostingRackBlockEntity hosting) return hosting.installFilter();
        boolean changed = be instanceof MachineBlockEntity machine ? machine.getThermal().installFilter()
                : be instanceof ThermalMachine thermal && thermal.getThermal().installFilter();
        if (changed) be.setChanged();
        return changed;
    }
}
