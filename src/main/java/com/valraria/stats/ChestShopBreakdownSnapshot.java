/*
 * Immutable result handed from the tracker to the screen: one transaction type and view, their
 * summed total, and the per-name entries in the tracker's sorted order.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ChestShopBreakdownSnapshot(
        ChestShopBreakdownTracker.TransactionType transactionType,
        ChestShopBreakdownTracker.BreakdownDimension dimension,
        BigDecimal total,
        List<Entry> entries
) {
    public ChestShopBreakdownSnapshot {
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
        // show through; it throws on a null list or a null element.
        entries = List.copyOf(entries);
    }

    @Environment(EnvType.CLIENT)
    public record Entry(
            String name,
            BigDecimal value
    ) {
    }
}
