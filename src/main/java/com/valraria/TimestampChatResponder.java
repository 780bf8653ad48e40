/*
 * Turns a chat line holding a written timestamp, such as "- Friday, <Month> <day>, <year>, 3:05:09
 * PM UTC+02:00", into the time left until that moment, and posts it back to the chat HUD.
 * handleIncoming calls parseRemainingMs, which calls parseTargetAtMs; that method uses parseMonth.
 * formatDuration then turns the millisecond count into text. The class keeps no mutable state, so
 * one shared instance serves all callers.
 */
package com.valraria;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.Month;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class TimestampChatResponder {

    public static final TimestampChatResponder INSTANCE = new TimestampChatResponder();

    /**
     * Capture groups: 1 is the month name, 2 the day, 3 the year, 4 to 6 the hour, minute and
     * second, 7 the AM/PM marker and 8 the offset. The weekday prefix is optional and not
     * captured, and the leading dash is required. Case-insensitive matching accepts input such as
     * "pm" or "JUNE".
     */
    private static final Pattern TIMESTAMP_PATTERN = Pattern.compile(
            "^\\s*-\\s*(?:(?:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday|Sunday),\\s*)?" +
            "([A-Za-z]+)\\s+(\\d{1,2}),\\s+(\\d{4}),\\s+(\\d{1,2}):(\\d{2}):(\\d{2})\\s*([AP]M)\\s+UTC([+-]\\d{2}:\\d{2})\\s*$",
            Pattern.CASE_INSENSITIVE);

    private TimestampChatResponder() {
    }

    /**
     * Returns without output in three cases: the text is null, the text does not match, or
     * field_1724 is null. Otherwise it appends a line such as "[ValraRia] in 1h 2m 5s".
     */
    public void handleIncoming(String raw) {
        if (raw == null) {
            return;
        }

        Long remainingMs = parseRemainingMs(raw);
        if (remainingMs == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        mc.field_1705.method_1743().method_1812(
                class_2561.method_43470("[ValraRia] in " + formatDuration(remainingMs)).method_27692(class_124.field_1080));
    }

    public Long parseTargetAtMs(String raw) {
        // Non-breaking and narrow no-break spaces become plain spaces before matching. Java's
        // default \s does not match them, so a timestamp that uses them would never match.
        String normalized = raw.replace('\u00A0', ' ').replace('\u202F', ' ').trim();
        Matcher matcher = TIMESTAMP_PATTERN.matcher(normalized);
        if (!matcher.matches()) {
            return null;
        }

        // Parsed values can still be out of range, for example day 31 in a 30-day month or an
        // offset beyond ±18:00. These throw DateTimeException, and the method returns null instead
        // of throwing.
        try {
            Month month = parseMonth(matcher.group(1));
            int day = Integer.parseInt(matcher.group(2));
            int year = Integer.parseInt(matcher.group(3));
            int hour = Integer.parseInt(matcher.group(4));
            int minute = Integer.parseInt(matcher.group(5));
            int second = Integer.parseInt(matcher.group(6));
            String meridiem = matcher.group(7).toUpperCase(Locale.ROOT);
            ZoneOffset offset = ZoneOffset.of(matcher.group(8));

            // The pattern allows any one- or two-digit hour, but on a 12-hour clock only 1 to 12
            // is valid, so 0 or 13 is rejected here.
            if (hour < 1 || hour > 12) {
                return null;
            }

            // Converts to a 24-hour clock: 3 PM becomes 15, 12 PM stays 12, and 12 AM becomes 0.
            if ("PM".equals(meridiem) && hour < 12) {
                hour += 12;
            } else if ("AM".equals(meridiem) && hour == 12) {
                hour = 0;
            }

            LocalDateTime localDateTime = LocalDateTime.of(year, month, day, hour, minute, second);
            // The offset is applied when converting, so 10:00 at UTC+02:00 becomes 08:00 UTC.
            Instant target = localDateTime.atOffset(offset).toInstant();
            return target.toEpochMilli();
        } catch (DateTimeException | NumberFormatException ignored) {
            return null;
        }
    }

    public Long parseRemainingMs(String raw) {
        Long targetAtMs = parseTargetAtMs(raw);
        if (targetAtMs == null) {
            return null;
        }
        // A target already in the past clamps to 0, which formatDuration shows as "0s".
        return Math.max(0L, targetAtMs - System.currentTimeMillis());
    }

    /**
     * Accepts an English full name ("september") or the three-letter short form ("sep"), in any
     * case. Any other spelling, such as "sept", throws DateTimeException, which parseTargetAtMs
     * turns into null.
     */
    private Month parseMonth(String rawMonth) {
        String monthName = rawMonth.toLowerCase(Locale.ROOT);
        for (Month month : Month.values()) {
            String fullName = month.getDisplayName(TextStyle.FULL, Locale.ENGLISH).toLowerCase(Locale.ROOT);
            String shortName = month.getDisplayName(TextStyle.SHORT, Locale.ENGLISH).toLowerCase(Locale.ROOT);
            if (monthName.equals(fullName) || monthName.equals(shortName)) {
                return month;
            }
        }
        throw new DateTimeException("Unknown month: " + rawMonth);
    }

    /**
     * Rounds to the nearest whole second and leaves out zero units. For example, 3,725,400 ms
     * rounds to 3725 s, which gives "1h 2m 5s", while 3,600,000 ms gives just "1h".
     */
    public String formatDuration(long ms) {
        long totalSeconds = Math.max(0L, Math.round(ms / 1000.0));
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        StringBuilder out = new StringBuilder();
        if (hours > 0) {
            out.append(hours).append('h');
        }
        if (minutes > 0) {
            appendSpaceIfNeeded(out);
            out.append(minutes).append('m');
        }
        // The isEmpty check makes a zero duration print "0s" rather than an empty string.
        if (seconds > 0 || out.isEmpty()) {
            appendSpaceIfNeeded(out);
            out.append(seconds).append('s');
        }
        return out.toString();
    }

    /**
     * Puts one space between units and none before the first unit.
     */
    private void appendSpaceIfNeeded(StringBuilder out) {
        if (!out.isEmpty()) {
            out.append(' ');
        }
    }
}
