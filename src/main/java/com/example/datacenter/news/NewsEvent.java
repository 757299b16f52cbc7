package com.example.datacenter.news;

import java.time.LocalDate;

import net.minecraft.network.chat.Component;

/** One news story: a unique id, the in-world date it breaks on and its text. */
public record NewsEvent(String id, LocalDate date, Component message) {
}
