/*
 * Pairs a matched message with its matcher, so resolvers and update operations can read capture
 * groups as text or as BigDecimal.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.util.regex.Matcher;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class StatMatchContext {
    private final String rawMessage;
    private final Matcher matcher;

    public StatMatchContext(String rawMessage, Matcher matcher) {
        this.rawMessage = rawMessage;
        this.matcher = matcher;
    }

    public String rawMessage() {
        return this.rawMessage;
    }

    public String group(int index) {
        return this.matcher.group(index);
    }

    /**
     * Throws if the group did not take part in the match or holds text such as "1,000".
     */
    public BigDecimal decimalGroup(int index) {
        return new BigDecimal(this.group(index));
    }
}
