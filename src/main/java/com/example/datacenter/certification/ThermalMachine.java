package com.example.datacenter.certification;

import com.example.datacenter.rack.RackThermalSimulation;

/** A machine with its own thermal state: heat, airflow and dust that an audit or a technician reads. */
public interface ThermalMachine {

    RackThermalSimulation getThermal();
}
