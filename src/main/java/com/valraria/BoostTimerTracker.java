/*
 * Turns boss-bar titles shaped like boost timers into a list of parsed entries, which other code
 * reads by index for display. updateFromBossBars replaces the whole list on each call, and clear
 * empties it. Titles are first stripped of § formatting codes and non-breaking spaces. They are
 * then matched against an "optional multiplier, name ending in Boost, pipe, time, Remaining"
 * shape. Time text made of d/h/m/s parts is converted to milliseconds.
 */
package com.valraria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_345;

@Environment(EnvType.CLIENT)
public final class BoostTimerTracker {
    private static final Pattern FORMATTING_CODE_PATTERN = Pattern.compile("(?i)§.");
    /**
     * For "2x Experience Boost | 1h 30m Remaining" the groups are multiplier 2, name "Experience
     * Boost" and remaining "1h 30m". The multiplier may use a dot or comma decimal, and find()
     * lets other text surround the match.
     */
    private static final Pattern BOOST_TIMER_PATTERN = Pattern.compile(
            "(?:(?<multiplier>\\d+(?:[\\.,]\\d+)?)x\\s+)?(?<name>.+?\\s+Boost)\\s*\\|\\s*(?<remaining>.+?)\\s+Remaining"
    );
    private static final Pattern DURATION_PART_PATTERN = Pattern.compile("(\\d+)\\s*([dhms])");

    /**
     * Caps what hasVisibleTimer, the text and remaining-time getters and getCacheSignature expose;
     * further parsed entries are kept but never shown.
     */
    private static final int MAX_VISIBLE_TIMERS = 3;

    private static List<BoostTimerEntry> activeEntries = List.of();

    private BoostTimerTracker() {
    }

    public static void updateFromBossBars(Collection<class_345> bossBars) {
        if (bossBars == null || bossBars.isEmpty()) {
            activeEntries = List.of();
            return;
        }

        List<BoostTimerEntry> parsedEntries = new ArrayList<>();
        for (class_345 bossBar : bossBars) {
            if (bossBar == null) {
                continue;
            }

            BoostTimerEntry entry = parseEntry(bossBar.method_5414().getString());
            if (entry != null) {
                parsedEntries.add(entry);
            }
        }

        // The list is swapped for a new unmodifiable one rather than edited. Bars that fail to
        // parse are dropped, and the rest keep their order.
        activeEntries = parsedEntries.isEmpty()
                ? List.of()
                : Collections.unmodifiableList(parsedEntries);
    }

    public static void clear() {
        activeEntries = List.of();
    }

    public static boolean hasAnyVisibleTimers() {
        return !activeEntries.isEmpty();
    }

    public static boolean hasVisibleTimer(int index) {
        return index >= 0 && index < Math.min(activeEntries.size(), MAX_VISIBLE_TIMERS);
    }

    public static String getVisibleTimerText(int index) {
        if (!hasVisibleTimer(index)) {
            return "";
        }

        BoostTimerEntry entry = activeEntries.get(index);
        return formatDisplayLabel(entry.label()) + ": " + formatDisplayRemaining(entry);
    }

    public static long getVisibleTimerRemainingMs(int index) {
        if (!hasVisibleTimer(index)) {
            return -1L;
        }

        return activeEntries.get(index).remainingMs();
    }

    /**
     * Each visible entry contributes label@remainingMs@remainingText, joined by '|', so the
     * signature changes whenever any shown value changes. It is empty when there are no entries.
     */
    public static String getCacheSignature() {
        if (activeEntries.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        int visibleCount = Math.min(activeEntries.size(), MAX_VISIBLE_TIMERS);
        for (int i = 0; i < visibleCount; i++) {
            BoostTimerEntry entry = activeEntries.get(i);
            if (i > 0) {
                builder.append('|');
            }

            builder.append(entry.label())
                    .append('@')
                    .append(entry.remainingMs())
                    .append('@')
                    .append(entry.remainingText());
        }

        return builder.toString();
    }

    public static boolean isBoostTimerBossBar(String text) {
        if (text == null || text.isBlank()) {
            return false;
        }

        return BOOST_TIMER_PATTERN.matcher(normalizeText(text)).find();
    }

    private static BoostTimerEntry parseEntry(String rawText) {
        if (rawText == null) {
            return null;
        }

        Matcher matcher = BOOST_TIMER_PATTERN.matcher(normalizeText(rawText));
        if (!matcher.find()) {
            return null;
        }

        String multiplier = matcher.group("multiplier");
        String name = matcher.group("name").trim();
        String remainingText = matcher.group("remaining").trim();
        long remainingMs = parseRemainingMs(remainingText);

        String label = multiplier == null || multiplier.isBlank()
                ? name
                : multiplier + "x " + name;

        return new BoostTimerEntry(label, remainingText, remainingMs);
    }

    /**
     * Sums every number-unit pair: "1h 30m" gives 3,600,000 + 1,800,000 = 5,400,000 ms. Returns -1
     * when no pair matches, which formatDisplayRemaining takes as a signal to show the raw text.
     */
    private static long parseRemainingMs(String remainingText) {
        Matcher matcher = DURATION_PART_PATTERN.matcher(remainingText);
        long totalMs = 0L;
        boolean matched = false;

        while (matcher.find()) {
            matched = true;
            long value = Long.parseLong(matcher.group(1));
            totalMs += switch (matcher.group(2)) {
                case "d" -> value * 24L * 60L * 60L * 1000L;
                case "h" -> value * 60L * 60L * 1000L;
                case "m" -> value * 60L * 1000L;
                case "s" -> value * 1000L;
                default -> 0L;
            };
        }

        return matched ? totalMs : -1L;
    }

    /**
     * Example: "2x Experience Boost" becomes "2x Exp". " Boost" is cut only from the end of the
     * label.
     */
    private static String formatDisplayLabel(String label) {
        String display = label;
        if (display.endsWith(" Boost")) {
            display = display.substring(0, display.length() - " Boost".length());
        }

        display = display.replace(" Spawn Bucket", " Spawns");
        display = display.replace("Experience", "Exp");
        return display;
    }

    private static String formatDisplayRemaining(BoostTimerEntry entry) {
        if (entry.remainingMs() < 0L) {
            return entry.remainingText();
        }

        // Minutes are not folded into hours, so 5,400,000 ms shows as 90:00.
        long totalSeconds = Math.max(0L, entry.remainingMs() / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%d:%02d", minutes, seconds);
    }

    private static String normalizeText(String text) {
        return FORMATTING_CODE_PATTERN.matcher(text).replaceAll("").replace('\u00A0', ' ').trim();
    }

    @Environment(EnvType.CLIENT)
    private record BoostTimerEntry(String label, String remainingText, long remainingMs) {
    }
}
