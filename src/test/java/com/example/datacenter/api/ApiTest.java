package com.example.datacenter.api;

import static org.junit.jupiter.api.Assertions.*;

import com.example.datacenter.TestHost;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class ApiTest extends TestHost {
    @Test
    void moneyMovesThroughThePlayersAccount() {
        UUID account = DataCenterApi.accountOf(LEVEL, PLAYER.getUUID());
        long before = DataCenterApi.balanceCents(LEVEL, account);
        DataCenterApi.deposit(LEVEL, account, 500);
        assertEquals(before + 500, DataCenterApi.balanceCents(LEVEL, account));
        assertTrue(DataCenterApi.withdraw(LEVEL, account, 200));
        assertFalse(DataCenterApi.withdraw(LEVEL, account, before + 301));
        assertEquals(before + 300, DataCenterApi.balanceCents(LEVEL, account));
        assertThrows(IllegalArgumentException.class, () -> DataCenterApi.deposit(LEVEL, account, -1));
    }

    @Test
    void ownerClaimsOnceControlsAndSurvivesSave() {
        BlockOwner owner = DataCenterApi.newOwner();
        assertTrue(owner.claimIfUnowned(PLAYER));
        assertFalse(owner.claimIfUnowned(PLAYER));
        assertTrue(owner.mayControl(LEVEL, PLAYER));
        assertEquals(DataCenterApi.accountOf(LEVEL, PLAYER.getUUID()), owner.account(LEVEL));
        CompoundTag tag = new CompoundTag();
        owner.save(tag);
        BlockOwner loaded = DataCenterApi.newOwner();
        loaded.load(tag);
        assertEquals(PLAYER.getUUID(), loaded.playerId());
        assertEquals("Dev", loaded.name());
    }
}
