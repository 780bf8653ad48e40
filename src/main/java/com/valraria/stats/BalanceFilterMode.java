/*
 * Range options for the balance graph, each with a display label; next() steps to the following
 * constant and wraps from PAST_30_DAYS back to TOTAL.
 */
package com.valraria.stats;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum BalanceFilterMode {
    TOTAL("Total Time"),
    PAST_30_DAYS("Past 30 Days");

    private final String label;

    BalanceFilterMode(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public BalanceFilterMode next() {
        BalanceFilterMode[] values = values();
        return values[(this.ordinal() + 1) % values.length];
    }
}
