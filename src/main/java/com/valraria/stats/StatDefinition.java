/*
 * Describes one statistic that is driven by chat messages. match first applies the raw-message
 * filter and then tries each trigger pattern. On success it returns a context that holds the live
 * matcher, so resolveStatKey and applyUpdate can only be called after a successful match. The
 * caller decides which key to update and feeds the current value, or the exposed default, into the
 * update operation.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class StatDefinition {
    private final List<Pattern> triggers;
    private final Predicate<String> rawMessageFilter;
    private final Function<StatMatchContext, String> statKeyResolver;
    private final BigDecimal defaultValue;
    private final StatUpdateOperation updateOperation;

    public StatDefinition(
            List<Pattern> triggers,
            Function<StatMatchContext, String> statKeyResolver,
            BigDecimal defaultValue,
            StatUpdateOperation updateOperation
    ) {
        // An always-true filter leaves the trigger patterns as the only test.
        this(triggers, rawMessage -> true, statKeyResolver, defaultValue, updateOperation);
    }

    public StatDefinition(
            List<Pattern> triggers,
            Predicate<String> rawMessageFilter,
            Function<StatMatchContext, String> statKeyResolver,
            BigDecimal defaultValue,
            StatUpdateOperation updateOperation
    ) {
        // List.copyOf takes an unmodifiable snapshot, so later edits to the caller's list don't
        // change matching; it throws on null elements.
        this.triggers = List.copyOf(triggers);
        this.rawMessageFilter = rawMessageFilter;
        this.statKeyResolver = statKeyResolver;
        this.defaultValue = defaultValue;
        this.updateOperation = updateOperation;
    }

    public Optional<StatMatchContext> match(String rawMessage) {
        if (!this.rawMessageFilter.test(rawMessage)) {
            return Optional.empty();
        }

        // Patterns are tried in list order, and the first full-string match wins, so earlier
        // triggers take priority when several could match.
        for (Pattern trigger : this.triggers) {
            Matcher matcher = trigger.matcher(rawMessage);
            if (matcher.matches()) {
                return Optional.of(new StatMatchContext(rawMessage, matcher));
            }
        }
        return Optional.empty();
    }

    public String resolveStatKey(StatMatchContext context) {
        return this.statKeyResolver.apply(context);
    }

    public BigDecimal defaultValue() {
        return this.defaultValue;
    }

    public BigDecimal applyUpdate(BigDecimal currentValue, StatMatchContext context) {
        // The operation is handed the client object returned by method_1551 on every call, along
        // with the value and the match context.
        return this.updateOperation.apply(currentValue, context, net.minecraft.class_310.method_1551());
    }

    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    public interface StatUpdateOperation {
        BigDecimal apply(BigDecimal currentValue, StatMatchContext context, net.minecraft.class_310 client);
    }
}
