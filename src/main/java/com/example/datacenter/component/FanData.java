package com.example.datacenter.component;

// Record-backed implementation of the FanSpec contract, alongside FanItem.
public record FanData(int airflowCfm) implements FanSpec {
    /**
     * Maps the contract's getter onto the record component.
     */
    @Override
    public int getAirflowCfm() {
        return airflowCfm;
    }
}
