/*
 * Registers the client commands /checklegend and /checklegendfilter, which list legendary spawn
 * entries matching a biome, a weather and a time period. Each command reads the current biome,
 * weather and time from MyReminderClient and passes them to getMatchingLegendary. That method
 * reloads the JSON database on every call, trying the override file first and the bundled resource
 * second, then filters the entries. Matches are split into overground, underground and underwater
 * groups and sent to chat one line each. A null filter value means "any" and is shown as "*".
 */
package com.valraria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringJoiner;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public final class LegendarySpawnCommands {
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * A LinkedHashMap keeps the JSON key order, so the chat output follows the order of the file.
     */
    private static final Type DB_TYPE = new TypeToken<LinkedHashMap<String, LegendarySpawnEntry>>() {}.getType();

    private static final String RESOURCE_PATH = "/data/valraria/legendary_spawn_info.json";
    /**
     * Resolved against the client's field_1697 directory. When this file parses to a non-null map
     * it replaces the bundled resource completely; the two are never merged.
     */
    private static final String OVERRIDE_FILE_NAME = "legendary_spawn_info.json";

    private LegendarySpawnCommands() {
    }

    /**
     * The number each branch returns comes from printMatches, or 0 when the next spawn time is
     * unknown.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> createCheckLegendCommand() {
        return ClientCommandManager.literal("checklegend")
                .then(ClientCommandManager.literal("now")
                        .executes(context -> printCurrentMatches()))
                .then(ClientCommandManager.literal("next")
                        .executes(context -> printNextSpawnMatches()));
    }

    /**
     * Builds 3 × 2 × 2 = 12 leaf paths, such as "/checklegendfilter next here anyweather". Each
     * lambda captures its own three loop strings, so each leaf knows which options led to it.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> createCheckLegendFilterCommand() {
        LiteralArgumentBuilder<FabricClientCommandSource> root = ClientCommandManager.literal("checklegendfilter");

        for (String timeOption : List.of("now", "next", "anytime")) {
            LiteralArgumentBuilder<FabricClientCommandSource> timeNode = ClientCommandManager.literal(timeOption);

            for (String locationOption : List.of("here", "anywhere")) {
                LiteralArgumentBuilder<FabricClientCommandSource> locationNode = ClientCommandManager.literal(locationOption);

                for (String weatherOption : List.of("thisweather", "anyweather")) {
                    locationNode.then(ClientCommandManager.literal(weatherOption)
                            .executes(context -> printFixedFilterMatches(timeOption, locationOption, weatherOption)));
                }

                timeNode.then(locationNode);
            }

            root.then(timeNode);
        }

        return root;
    }

    /**
     * An entry is kept only if it passes the biome, weather and time checks, in that order. A null
     * or blank argument switches that check off. Results come back in database order.
     */
    public static List<LegendarySpawnEntry> getMatchingLegendary(String biome, String weather, String time) {
        List<LegendarySpawnEntry> matches = new ArrayList<>();
        LinkedHashMap<String, LegendarySpawnEntry> database = loadDatabase();

        for (LegendarySpawnEntry entry : database.values()) {
            // Skips null values, such as a JSON key mapped to null, and entries without a usable
            // name.
            if (entry == null || entry.name == null || entry.name.isBlank()) {
                continue;
            }

            if (!matchesFilter(entry.biomes, biome, true)) {
                continue;
            }

            if (!matchesFilter(entry.weather, weather, true)) {
                continue;
            }

            if (!matchesTime(entry.times, time)) {
                continue;
            }

            matches.add(entry);
        }

        return matches;
    }

    private static int printCurrentMatches() {
        String biome = MyReminderClient.getCurrentBiomeName();
        String weather = MyReminderClient.getCurrentWeather();
        String time = MyReminderClient.getTimePeriod(MyReminderClient.getCurrentTimeOfDayTicks());

        return printMatches("Legendary matches right now", biome, weather, time, false, false, false);
    }

    private static int printNextSpawnMatches() {
        String biome = MyReminderClient.getCurrentBiomeName();
        String weather = MyReminderClient.getCurrentWeather();
        // Uses the stored next-spawn ticks instead of the current time of day.
        String time = MyReminderClient.getTimePeriod(MyReminderClient.getLegendarySpawnTimeOfDayTicks());

        // getTimePeriod's "--" is treated here as an unknown spawn time, so nothing is listed.
        if ("--".equals(time)) {
            sendMessage(class_2561.method_43470("[ValraRia] The time of the next legendary spawn is not known yet. Use /legendinfo first.")
                    .method_27692(class_124.field_1054));
            return 0;
        }

        return printMatches("Legendary matches at the next spawn window", biome, weather, time, false, false, false);
    }

    /**
     * "here" and "thisweather" fix a filter to the current value; the other options pass null,
     * which turns that filter off. Each open filter turns on the matching extra column, so every
     * entry shows its own weather or times. Biomes are never listed.
     */
    private static int printFixedFilterMatches(String timeOption, String locationOption, String weatherOption) {
        String biome = "here".equals(locationOption) ? MyReminderClient.getCurrentBiomeName() : null;
        String weather = "thisweather".equals(weatherOption) ? MyReminderClient.getCurrentWeather() : null;
        String time = resolveTimeOption(timeOption);

        // Without this check an unknown "next" time would resolve to null and quietly act like
        // "anytime".
        if ("next".equals(timeOption) && time == null) {
            sendMessage(class_2561.method_43470("[ValraRia] The time of the next legendary spawn is not known yet. Use /legendinfo first.")
                    .method_27692(class_124.field_1054));
            return 0;
        }

        return printMatches("Legendary matches for selected filters", biome, weather, time, false, weather == null, time == null);
    }

    private static String resolveTimeOption(String timeOption) {
        return switch (timeOption) {
            case "now" -> MyReminderClient.getTimePeriod(MyReminderClient.getCurrentTimeOfDayTicks());
            case "next" -> {
                String nextTime = MyReminderClient.getTimePeriod(MyReminderClient.getLegendarySpawnTimeOfDayTicks());
                yield "--".equals(nextTime) ? null : nextTime;
            }
            case "anytime" -> null;
            // The command tree registers only the three options above, so this branch is never
            // reached from it.
            default -> null;
        };
    }

    /**
     * Returns 1 when nothing matches and the match count otherwise. The header and the filter line
     * are always sent first.
     */
    private static int printMatches(String title,
                                    String biome,
                                    String weather,
                                    String time,
                                    boolean showBiomes,
                                    boolean showWeather,
                                    boolean showTimes) {
        List<LegendarySpawnEntry> matches = getMatchingLegendary(biome, weather, time);

        sendMessage(class_2561.method_43470("[ValraRia] " + title)
                .method_27692(class_124.field_1075));
        sendMessage(buildFilterLine(biome, weather, time));

        if (matches.isEmpty()) {
            sendMessage(class_2561.method_43470("No legendary Pokemon match those conditions.")
                    .method_27692(class_124.field_1054));
            return 1;
        }

        List<LegendarySpawnEntry> overground = new ArrayList<>();
        List<LegendarySpawnEntry> underground = new ArrayList<>();
        List<LegendarySpawnEntry> underwater = new ArrayList<>();

        // Underwater is checked first, so an entry flagged both underwater and underground goes to
        // the Underwater group.
        for (LegendarySpawnEntry entry : matches) {
            if (entry.underwater) {
                underwater.add(entry);
            } else if (entry.underground) {
                underground.add(entry);
            } else {
                overground.add(entry);
            }
        }

        // All three groups are printed even when empty. An empty group shows " - none".
        printGroup("Overground", overground, class_124.field_1060, showBiomes, showWeather, showTimes);
        printGroup("Underground", underground, class_124.field_1065, showBiomes, showWeather, showTimes);
        printGroup("Underwater", underwater, class_124.field_1078, showBiomes, showWeather, showTimes);

        return matches.size();
    }

    private static void printGroup(String label,
                                   List<LegendarySpawnEntry> entries,
                                   class_124 headingColor,
                                   boolean showBiomes,
                                   boolean showWeather,
                                   boolean showTimes) {
        sendMessage(class_2561.method_43470(label + ": " + entries.size())
                .method_27692(headingColor));

        if (entries.isEmpty()) {
            sendMessage(class_2561.method_43470(" - none")
                    .method_27692(class_124.field_1063));
            return;
        }

        for (LegendarySpawnEntry entry : entries) {
            sendMessage(buildEntryLine(entry, showBiomes, showWeather, showTimes));
        }
    }

    private static class_5250 buildFilterLine(String biome, String weather, String time) {
        return class_2561.method_43470("Biome: ")
                .method_27692(class_124.field_1065)
                .method_10852(class_2561.method_43470(displayFilterValue(biome))
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" | Weather: ")
                        .method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470(displayFilterValue(weather))
                        .method_27692(class_124.field_1068))
                .method_10852(class_2561.method_43470(" | Time: ")
                        .method_27692(class_124.field_1065))
                .method_10852(class_2561.method_43470(displayFilterValue(time))
                        .method_27692(class_124.field_1068));
    }

    private static class_5250 buildEntryLine(LegendarySpawnEntry entry,
                                             boolean showBiomes,
                                             boolean showWeather,
                                             boolean showTimes) {
        // Locale.ROOT keeps the dot as the decimal separator on any system locale. For example, a
        // weight of 3 prints as "3.0". A missing value prints "--".
        String weight = entry.weight == null ? "--" : String.format(Locale.ROOT, "%.1f", entry.weight);
        String maxY = entry.maxY == null ? "--" : Integer.toString(entry.maxY);
        String extraInfo = buildExtraInfo(entry, showBiomes, showWeather, showTimes);

        class_5250 line = class_2561.method_43470(" - " + entry.name)
                .method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(" | Weight: ")
                        .method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(weight)
                        .method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(" | Max Y: ")
                        .method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(maxY)
                        .method_27692(class_124.field_1054));

        // The extra section is appended only when at least one show flag added text.
        if (!extraInfo.isEmpty()) {
            line.method_10852(class_2561.method_43470(" | ")
                    .method_27692(class_124.field_1075))
                    .method_10852(class_2561.method_43470(extraInfo)
                            .method_27692(class_124.field_1068));
        }

        return line;
    }

    private static String buildExtraInfo(LegendarySpawnEntry entry,
                                         boolean showBiomes,
                                         boolean showWeather,
                                         boolean showTimes) {
        // For example, with weather and times shown it gives "Weather: Rain | Time: Night". With
        // no flags set it gives an empty string.
        StringJoiner joiner = new StringJoiner(" | ");

        if (showBiomes) {
            joiner.add("Biomes: " + joinValues(entry.biomes));
        }

        if (showWeather) {
            joiner.add("Weather: " + joinValues(entry.weather));
        }

        if (showTimes) {
            joiner.add("Time: " + joinValues(entry.times));
        }

        return joiner.toString();
    }

    private static String joinValues(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "--";
        }

        return String.join(", ", values);
    }

    /**
     * Null or blank filters print as "*" to mark an open filter.
     */
    private static String displayFilterValue(String value) {
        return value == null || value.isBlank() ? "*" : value;
    }

    /**
     * A null or blank time matches every entry. Otherwise the full period and each part split on a
     * spaced dash are accepted. For example, "Dawn - Day" accepts "Dawn - Day", "Dawn" and "Day".
     * An entry listing "Any" also matches.
     */
    private static boolean matchesTime(List<String> values, String time) {
        if (time == null || time.isBlank()) {
            return true;
        }

        // The set drops the duplicate when the period has no dash, since "Night" splits to "Night"
        // again.
        Set<String> acceptedTimes = new LinkedHashSet<>();
        acceptedTimes.add(time);

        // A combined period like "A - B" also accepts each part on its own
        for (String splitTime : time.split("\\s+-\\s+")) {
            String trimmed = splitTime.trim();
            if (!trimmed.isEmpty()) {
                acceptedTimes.add(trimmed);
            }
        }

        return matchesAny(values, acceptedTimes, true);
    }

    /**
     * Both call sites pass allowAny as true, so an entry value of "Any" passes any biome or
     * weather filter.
     */
    private static boolean matchesFilter(List<String> values, String filter, boolean allowAny) {
        if (filter == null || filter.isBlank()) {
            return true;
        }

        return matchesAny(values, buildAcceptedFilterValues(filter), allowAny);
    }

    private static Set<String> buildAcceptedFilterValues(String filter) {
        Set<String> acceptedValues = new LinkedHashSet<>();
        acceptedValues.add(filter);

        // For example, "Cave/forest" also accepts an entry biome "Forest".
        String caveBiome = getCaveBiomeFallback(filter);
        if (caveBiome != null) {
            acceptedValues.add(caveBiome);
        }

        return acceptedValues;
    }

    // "Cave/xyz" also matches the plain biome name "Xyz"
    private static String getCaveBiomeFallback(String filter) {
        String prefix = "Cave/";
        // The filter must be longer than the prefix, so "Cave/" alone adds nothing.
        if (!filter.startsWith(prefix) || filter.length() <= prefix.length()) {
            return null;
        }

        String tail = filter.substring(prefix.length()).trim();
        if (tail.isEmpty()) {
            return null;
        }

        // Only the first character is uppercased: "Cave/dark forest" becomes "Dark forest".
        return Character.toUpperCase(tail.charAt(0)) + tail.substring(1);
    }

    /**
     * Matching is exact and case-sensitive. An entry with a null or empty list never matches an
     * active filter. Null or blank items in the list are ignored.
     */
    private static boolean matchesAny(List<String> values, Set<String> acceptedValues, boolean allowAny) {
        if (values == null || values.isEmpty()) {
            return false;
        }

        for (String value : values) {
            if (value == null || value.isBlank()) {
                continue;
            }

            if (allowAny && value.equals("Any")) {
                return true;
            }

            if (acceptedValues.contains(value)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reloaded on every lookup, so edits to the override file apply to the next command without a
     * restart. If the override parses to null, for example an empty file, the bundled resource is
     * used. Any exception, such as bad JSON or an I/O error, is reported in chat and yields an
     * empty map, so the command reports no matches.
     */
    private static LinkedHashMap<String, LegendarySpawnEntry> loadDatabase() {
        Path overrideFile = getOverrideFile();

        try {
            if (Files.exists(overrideFile)) {
                try (Reader reader = Files.newBufferedReader(overrideFile, StandardCharsets.UTF_8)) {
                    LinkedHashMap<String, LegendarySpawnEntry> fileData = GSON.fromJson(reader, DB_TYPE);
                    if (fileData != null) {
                        return fileData;
                    }
                }
            }

            // The path starts with "/", so it is looked up from the classpath root.
            try (InputStream stream = LegendarySpawnCommands.class.getResourceAsStream(RESOURCE_PATH)) {
                if (stream == null) {
                    sendMessage(class_2561.method_43470("[ValraRia] Could not find " + RESOURCE_PATH)
                            .method_27692(class_124.field_1061));
                    return new LinkedHashMap<>();
                }

                try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    LinkedHashMap<String, LegendarySpawnEntry> resourceData = GSON.fromJson(reader, DB_TYPE);
                    return resourceData != null ? resourceData : new LinkedHashMap<>();
                }
            }
        } catch (Exception exception) {
            sendMessage(class_2561.method_43470("[ValraRia] Failed to load legendary spawn info: " + exception.getMessage())
                    .method_27692(class_124.field_1061));
            return new LinkedHashMap<>();
        }
    }

    private static Path getOverrideFile() {
        return class_310.method_1551().field_1697.toPath().resolve(OVERRIDE_FILE_NAME);
    }

    private static void sendMessage(class_2561 message) {
        class_310 client = class_310.method_1551();
        // When field_1724 is null the message is dropped, including load errors.
        if (client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
