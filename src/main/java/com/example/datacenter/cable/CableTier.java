/*
 * Fixed set of cable tiers, each pairing a string id, a per-tick bandwidth, a map colour and a
 * network grade.
 */
package com.example.datacenter.cable;

import com.example.datacenter.net.CableGrade;

import net.minecraft.world.level.material.MapColor;

public enum CableTier {
	YSTY("ysty", 100, MapColor.COLOR_YELLOW, CableGrade.COPPER),
	CAT("cat", 2000, MapColor.COLOR_LIGHT_GRAY, CableGrade.TWISTED_PAIR),
	LWL("lwl", 100_000, MapColor.COLOR_CYAN, CableGrade.FIBRE),
	/**
	 * The numeric suffix matches the multiple of LWL's bandwidth: 8 × 100_000 = 800_000, and
	 * likewise 16 and 64.
	 */
	LWL_8("lwl_8", 800_000, MapColor.COLOR_BLUE, CableGrade.FIBRE),
	LWL_16("lwl_16", 1_600_000, MapColor.COLOR_PURPLE, CableGrade.FIBRE),
	LWL_64("lwl_64", 6_400_000, MapColor.COLOR_PINK, CableGrade.FIBRE),
	SUPERCONDUCTOR("superconductor", 20_000_000, MapColor.SNOW, CableGrade.SUPERCONDUCTOR);

	private final String id;
	private final long bandwidthPerTick;
	private final MapColor mapColor;
	/**
	 * Shared by several tiers, so lookups keyed on grade cannot tell those tiers apart.
	 */
	private final CableGrade grade;

	CableTier(String id, long bandwidthPerTick, MapColor mapColor, CableGrade grade) {
		this.id = id;
		this.bandwidthPerTick = bandwidthPerTick;
		this.mapColor = mapColor;
		this.grade = grade;
	}

	public String getId() {
		return id;
	}

	public long getBandwidthPerTick() {
		return bandwidthPerTick;
	}

	public CableGrade grade() {
		return grade;
	}

	public MapColor getMapColor() {
		return mapColor;
	}
}
