package com.example.datacenter.rack;

import com.example.datacenter.catalog.PartPacks;
import com.example.datacenter.component.FanSpec;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * A shelf of {@value #SLOT_COUNT} fan slots, one fan each. Each installed {@link FanSpec} adds its airflow.
 */
public class FanBayInventory extends ItemStackHandler {

    public static final int SLOT_COUNT = 4;

    private final Runnable onChange;

    public FanBayInventory(Runnable onChange) {
        super(SLOT_COUNT);
        this.onChange = onChange;
    }

    @Override
    public int getSlotLimit(int slot) {
        // Each slot holds one fan, so a bay fits at most four.
        return 1;
    }

    /** Accept only fans. */
    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // A stack whose spec is not a FanSpec is refused.
        return PartPacks.spec(stack) instanceof FanSpec;
    }

    @Override
    protected void onContentsChanged(int slot) {
        // Lets the owner react to every insert or removal.
        onChange.run();
    }

    /** Total airflow the installed fans add, in CFM. */
    public float totalCfm() {
        float bonus = 0f;
        for (int i = 0; i < getSlots(); i++) {
            // Empty or non-fan slots add nothing. Two 50 CFM fans give 100.
            if (PartPacks.spec(getStackInSlot(i))
                    instanceof FanSpec fan) {
                bonus += fan.getAirflowCfm();
            }
        }
        return bonus;
    }
}
