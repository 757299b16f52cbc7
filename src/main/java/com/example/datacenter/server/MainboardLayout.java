package com.example.datacenter.server;

/**
 * Where a mainboard's art places each slot family on the workbench board panel: {x, y} offsets
 * from the panel origin, in slot order. Slots past an array's length go to the overflow grid.
 *
 * @param height height of the board art, which sets how far the panel reaches down
 */
public record MainboardLayout(int[][] psuPos, int[][] cpuPos, int[][] gpuPos, int[][] ramPos,
                              int[][] storagePos, int[][] fanPos, int[][] riserPos, int height) {
}
