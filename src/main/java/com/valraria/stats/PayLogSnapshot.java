/*
 * Value returned by PayLogTracker.createSnapshot for PayLogScreen: the direction and view it was
 * built for, a total, and per-player and recent entry lists.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record PayLogSnapshot(
        PayLogTracker.TransactionDirection direction,
        PayLogTracker.PayLogView view,
        BigDecimal total,
        List<PlayerEntry> playerEntries,
        List<RecentEntry> recentEntries
) {
    /**
     * List.copyOf stores unmodifiable copies and throws NullPointerException on a null list or
     * element.
     */
    public PayLogSnapshot {
        playerEntries = List.copyOf(playerEntries);
        recentEntries = List.copyOf(recentEntries);
    }

    @Environment(EnvType.CLIENT)
    public record PlayerEntry(String name, BigDecimal total) {
    }

    @Environment(EnvType.CLIENT)
    public record RecentEntry(long timestampMs, String player, BigDecimal amount) {
    }
}
