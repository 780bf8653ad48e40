/*
 * Immutable result of BalanceHistoryTracker.createSnapshot holding the range used, date-sorted
 * points, and the latest balance, which is null when none is recorded.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record BalanceHistorySnapshot(
        BalanceFilterMode filterMode,
        List<Point> points,
        BigDecimal latestBalance
) {
    public BalanceHistorySnapshot {
        // List.copyOf makes points unmodifiable and rejects a null list or null elements.
        points = List.copyOf(points);
    }

    @Environment(EnvType.CLIENT)
    public record Point(LocalDate date, BigDecimal balance) {
    }
}
