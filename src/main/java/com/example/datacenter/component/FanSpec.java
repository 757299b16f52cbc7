package com.example.datacenter.component;

/** Contract for a cooling fan part. */
public interface FanSpec {

    /** Airflow this fan provides, in CFM. */
    int getAirflowCfm();
}
