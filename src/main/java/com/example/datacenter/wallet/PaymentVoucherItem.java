package com.example.datacenter.wallet;

import net.minecraft.world.item.Item;

/**
 * The payment voucher ({@code datacenter:payment_voucher}, sixteen to a stack). It is listed in
 * the main creative tab; nothing in the mod reads or redeems it yet, so it carries no behaviour
 * of its own.
 */
public class PaymentVoucherItem extends Item {

    public PaymentVoucherItem(Properties properties) {
        super(properties);
    }
}
