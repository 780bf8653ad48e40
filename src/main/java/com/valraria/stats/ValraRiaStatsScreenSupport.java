/*
 * Turns BigDecimal stats into short display strings: large magnitudes become one-decimal thousands
 * or millions and small ones are truncated to whole numbers. The ratio and average helpers return
 * "--" when their count is not positive.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class ValraRiaStatsScreenSupport {
    private ValraRiaStatsScreenSupport() {
    }

    /**
     * Thresholds use the absolute value, so negatives abbreviate too: 12,345 gives 12.3k,
     * 1,250,000 gives 1.3m, -1,500 gives -1.5k, and 999,950 rounds up to 1000.0k in the thousands
     * branch.
     */
    static String compact(BigDecimal value) {
        BigDecimal absolute = value.abs();
        if (absolute.compareTo(BigDecimal.valueOf(1_000_000L)) >= 0) {
            return value.divide(BigDecimal.valueOf(1_000_000L), 1, RoundingMode.HALF_UP).toPlainString() + "m";
        }
        if (absolute.compareTo(BigDecimal.valueOf(1_000L)) >= 0) {
            return value.divide(BigDecimal.valueOf(1_000L), 1, RoundingMode.HALF_UP).toPlainString() + "k";
        }
        // Below 1,000 the fraction is cut toward zero, so 999.9 gives 999 and -2.7 gives -2.
        return value.setScale(0, RoundingMode.DOWN).toPlainString();
    }

    static String currency(BigDecimal value) {
        return compact(value);
    }

    static String legendaryRate(BigDecimal witnessed, BigDecimal obtained) {
        // Witnessed per obtained at two decimals, e.g. 50 and 3 give 16.67; a zero or negative
        // divisor returns "--" before any division.
        if (obtained.signum() <= 0) {
            return "--";
        }
        BigDecimal rate = witnessed.divide(obtained, 2, RoundingMode.HALF_UP);
        return rate.toPlainString();
    }

    static String averagePosition(BigDecimal raidsCompleted, BigDecimal averagePosition) {
        // The average is shown only once at least one raid has been counted; otherwise the result
        // is "--".
        if (raidsCompleted.signum() <= 0) {
            return "--";
        }
        return averagePosition.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
