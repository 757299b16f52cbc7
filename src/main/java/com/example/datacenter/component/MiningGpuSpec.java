package com.example.datacenter.component;

/** Contract for a GPU part that is not general purpose (mining only). */
public interface MiningGpuSpec extends ProcessorSpec {

    @Override
    default boolean isGeneralPurpose() {
        // Always false: mining GPUs never count as general purpose.
        return false;
    }
}
