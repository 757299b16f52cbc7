package com.example.datacenter.api;

import net.minecraft.resources.ResourceLocation;

/** One connected host: its accelerator card, card count and capacities. */
public record AcceleratorHost(ResourceLocation card, int cards, long ramMb, long storageGb) {}
