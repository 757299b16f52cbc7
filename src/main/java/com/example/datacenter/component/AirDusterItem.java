package com.example.datacenter.component;

import com.example.datacenter.certification.ThermalMachine;
import com.example.datacenter.hosting.HostingRackBlockEntity;
import com.example.datacenter.machine.MachineBlockEntity;
import com.example.datacenter.mining.MiningRigBlockEntity;
import com.example.datacenter.rack.RackBlockEntity;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Air Duster: used on a machine, blows the dust out of it. One can is spent per cleaning; a
 * machine without dust leaves the can untouched.
 */
public class AirDusterItem extends MachineServiceItem {

    public AirDusterItem(Item.Properties properties) {
        super(properties, "item.datacenter.air_duster.cleaned", "item.datacenter.air_duster.no_dust");
    }

    /** Clears the machine's dust; true if there was any. */
    @Override
    protected boolean service(BlockEntity be) {
        if (be instanceof RackBlockEntity rack) return rack.blowDust();
        if (be instanceof MiningRigBlockEntity rig) return rig.blowDust();
        if (be instanceof HostingRackBlockEntity hosting) return hosting.blowDust();
        boolean changed = be instanceof MachineBlockEntity machine ? machine.getThermal().blowDust()
                : be instanceof ThermalMachine thermal && thermal.getThermal().blowDust();
        if (changed) be.setChanged();
        return changed;
    }
}
