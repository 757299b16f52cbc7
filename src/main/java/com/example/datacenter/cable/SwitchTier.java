package com.example.datacenter.cable;

/**
 * Network switch sizes: an access switch, an aggregation switch and a backbone chassis. Each
 * draws power every tick and has a backplane that carries so much compute per tick.
 */
public enum SwitchTier {
	BASIC("switch", 20, 10_000L),
	ADVANCED("switch_advanced", 150, 1_000_000L),
	BACKBONE("switch_backbone", 1_500, 50_000_000L);

	private final String id;
	private final int powerDrawPerTick;
	private final long backplaneCapacityPerTick;

	SwitchTier(String id, int powerDrawPerTick, long backplaneCapacityPerTick) {
		this.id = id;
		this.powerDrawPerTick = powerDrawPerTick;
		this.backplaneCapacityPerTick = backplaneCapacityPerTick;
	}

	/** The block id of this tier. */
	public String getId() {
		return id;
	}

	/** FE per tick. */
	public int getPowerDrawPerTick() {
		return powerDrawPerTick;
	}

	public long getBackplaneCapacityPerTick() {
		return backplaneCapacityPerTick;
	}
}
