/*
 * Registers a client-side fishinfo command that prints per-biome fishing details (biome name, rod,
 * bait and fish list) to chat from a JSON map keyed by biome name. Every command run and every
 * suggestion request reloads that map through loadDatabase. loadDatabase prefers a
 * fishing_info.json resolved under field_1697 of the class_310 instance and otherwise reads the
 * bundled resource. The handlers look entries up with findByBiome, filter them with isValidEntry
 * and render them with printEntry, which sends its text through sendMessage. Nothing is cached
 * between calls, so an edited override file takes effect on the next command.
 */
package com.valraria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class FishInfoCommands {

    private FishInfoCommands() {
    }

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Captures the generic map type so Gson builds a LinkedHashMap of FishingInfoEntry values; the
     * linked map keeps the JSON key order, which is the order both the full listing and the
     * suggestions follow.
     */
    private static final Type DB_TYPE = new TypeToken<LinkedHashMap<String, FishingInfoEntry>>() {
    }.getType();

    private static final String RESOURCE_PATH = "/data/valraria/fishing_info.json";
    private static final String OVERRIDE_FILE_NAME = "fishing_info.json";

    /**
     * One JSON record, filled field by field through the no-arg constructor. biome is what gets
     * displayed and matched case-insensitively, separately from the map key, and entries whose
     * biome is null or blank are skipped by isValidEntry.
     */
    public static @Environment(EnvType.CLIENT) class FishingInfoEntry {
        public String biome;
        /**
         * The empty-list initializer survives when the key is absent from the JSON; joinFish still
         * accepts null.
         */
        public List<String> fish = new ArrayList<>();
        public String rod;
        public String bait;
        public int value;
    }

    /**
     * Brigadier picks a matching literal child over the greedy argument, so "all" and "here" never
     * reach printBiomeFishingInfo. The greedy string takes the whole rest of the input, so biome
     * names may contain spaces: "/fishinfo warm ocean" looks up "warm ocean". Each handler's
     * return value becomes the command result.
     */
    public static LiteralArgumentBuilder<FabricClientCommandSource> createCommand() {
        return ClientCommandManager.literal("fishinfo")
                .executes(context -> printAllFishingInfo())
                .then(ClientCommandManager.literal("all")
                        .executes(context -> printAllFishingInfo()))
                .then(ClientCommandManager.literal("here")
                        .executes(context -> printCurrentBiomeFishingInfo()))
                .then(ClientCommandManager.argument("biome", StringArgumentType.greedyString())
                        .suggests(FishInfoCommands::suggestBiomeNames)
                        .executes(context -> printBiomeFishingInfo(StringArgumentType.getString(context, "biome"))));
    }

    /**
     * Prints only the name and the rod/bait line, with no fish, for each valid entry in map order.
     * Returns the map size, which counts entries skipped as invalid, or 0 when the map is empty,
     * which includes a failed load.
     */
    private static int printAllFishingInfo() {
        LinkedHashMap<String, FishingInfoEntry> database = loadDatabase();

        sendMessage(class_2561.method_43470("[ValraRia] Fishing info for all known biomes")
                .method_27692(class_124.field_1075));

        if (database.isEmpty()) {
            sendMessage(class_2561.method_43470("No fishing info is available.")
                    .method_27692(class_124.field_1054));
            return 0;
        }

        for (FishingInfoEntry entry : database.values()) {
            if (!isValidEntry(entry)) {
                continue;
            }

            printEntry(entry, false);
        }

        return database.size();
    }

    /**
     * A null biome name makes findByBiome return null, so the fallback branch prints "Unknown".
     */
    private static int printCurrentBiomeFishingInfo() {
        String biome = MyReminderClient.getCurrentBiomeName();
        LinkedHashMap<String, FishingInfoEntry> database = loadDatabase();
        FishingInfoEntry entry = findByBiome(database, biome);

        sendMessage(class_2561.method_43470("[ValraRia] Fishing info here")
                .method_27692(class_124.field_1075));

        // Also taken when a key matches an entry whose biome is blank: findByBiome returns that
        // entry, but isValidEntry rejects it.
        if (!isValidEntry(entry)) {
            sendMessage(class_2561.method_43470("Biome: ")
                    .method_27692(class_124.field_1065)
                    .method_10852(class_2561.method_43470(biome != null ? biome : "Unknown").method_27692(class_124.field_1068)));

            sendMessage(class_2561.method_43470("No fishing info found for this biome.")
                    .method_27692(class_124.field_1054));
            return 0;
        }

        printEntry(entry, true);
        return 1;
    }

    private static int printBiomeFishingInfo(String requestedBiome) {
        LinkedHashMap<String, FishingInfoEntry> database = loadDatabase();
        FishingInfoEntry entry = findByBiome(database, requestedBiome);

        if (!isValidEntry(entry)) {
            sendMessage(class_2561.method_43470("[ValraRia] No fishing info found for biome: " + requestedBiome)
                    .method_27692(class_124.field_1054));
            return 0;
        }

        // The header uses the stored entry.biome rather than the typed text, so "/fishinfo WARM
        // ocean" matching "Warm Ocean" prints "Warm Ocean".
        sendMessage(class_2561.method_43470("[ValraRia] Fishing info for " + entry.biome)
                .method_27692(class_124.field_1075));

        printEntry(entry, true);
        return 1;
    }

    /**
     * Runs on every suggestion request and re-reads the database each time. Matching is a prefix
     * test against the lowercased remaining input, while suggestions keep their stored casing. An
     * empty remainder matches everything, so all, here and every valid biome are offered.
     */
    private static CompletableFuture<Suggestions> suggestBiomeNames(
            CommandContext<FabricClientCommandSource> context,
            SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);

        List<String> reservedSuggestions = List.of("all", "here");
        for (String reservedSuggestion : reservedSuggestions) {
            if (reservedSuggestion.startsWith(remaining)) {
                builder.suggest(reservedSuggestion);
            }
        }

        LinkedHashMap<String, FishingInfoEntry> database = loadDatabase();
        for (FishingInfoEntry entry : database.values()) {
            if (!isValidEntry(entry)) {
                continue;
            }

            if (entry.biome.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                builder.suggest(entry.biome);
            }
        }

        return builder.buildFuture();
    }

    /**
     * Looks up the exact map key first, then scans for a trimmed, lowercased entry.biome equal to
     * the request and returns the first hit in map order. Example: a key "Warm Ocean" and the
     * request " warm ocean " miss the key lookup; normalize then gives "warm ocean" on both sides,
     * so that entry is returned. A null or blank request returns null.
     */
    private static FishingInfoEntry findByBiome(
            LinkedHashMap<String, FishingInfoEntry> database,
            String requestedBiome) {
        if (requestedBiome == null || requestedBiome.isBlank()) {
            return null;
        }

        // A key hit is returned without checking its biome field; callers filter the result
        // through isValidEntry.
        FishingInfoEntry directMatch = database.get(requestedBiome);
        if (directMatch != null) {
            return directMatch;
        }

        String normalizedRequestedBiome = normalize(requestedBiome);

        for (FishingInfoEntry entry : database.values()) {
            if (entry == null) {
                continue;
            }

            // normalize turns a null biome into an empty string, which can never equal the
            // non-blank request, so such entries never match.
            if (normalize(entry.biome).equals(normalizedRequestedBiome)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * Callers pass only entries that passed isValidEntry. Rod and bait go through displayValue and
     * the fish list through joinFish, so missing values print as "--".
     */
    private static void printEntry(FishingInfoEntry entry, boolean includeFish) {
        sendMessage(class_2561.method_43470(" - " + entry.biome)
                .method_27692(class_124.field_1068));

        sendMessage(class_2561.method_43470("   Rod: ")
                .method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(displayValue(entry.rod))
                        .method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(" | Bait: ")
                        .method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(displayValue(entry.bait))
                        .method_27692(class_124.field_1054)));

        if (includeFish) {
            sendMessage(class_2561.method_43470("   Fish: ")
                    .method_27692(class_124.field_1075)
                    .method_10852(class_2561.method_43470(joinFish(entry.fish))
                            .method_27692(class_124.field_1068)));
        }
    }

    /**
     * Drops null and blank names. ["Cod", null, " ", "Salmon"] yields "Cod, Salmon"; a null, empty
     * or all-blank list yields "--".
     */
    private static String joinFish(List<String> fish) {
        if (fish == null || fish.isEmpty()) {
            return "--";
        }

        List<String> visible = new ArrayList<>();

        for (String name : fish) {
            if (name != null && !name.isBlank()) {
                visible.add(name);
            }
        }

        if (visible.isEmpty()) {
            return "--";
        }

        return String.join(", ", visible);
    }

    private static String displayValue(String value) {
        return value == null || value.isBlank() ? "--" : value;
    }

    /**
     * Used only for comparison; Locale.ROOT keeps the lowercasing independent of the default
     * locale.
     */
    private static String normalize(String value) {
        if (value == null) {
            return "";
        }

        return value.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isValidEntry(FishingInfoEntry entry) {
        return entry != null
                && entry.biome != null
                && !entry.biome.isBlank();
    }

    /**
     * Tries an existing override file first and keeps it if it parses to a non-null map; Gson
     * returns null for an empty file, which falls through to the bundled resource. A missing
     * resource, or any exception, returns an empty map after a chat message. That includes a JSON
     * syntax error in the override file, which does not fall back to the resource. Never returns
     * null.
     */
    private static LinkedHashMap<String, FishingInfoEntry> loadDatabase() {
        Path overrideFile = getOverrideFile();

        try {
            if (Files.exists(overrideFile)) {
                try (Reader reader = Files.newBufferedReader(overrideFile, StandardCharsets.UTF_8)) {
                    LinkedHashMap<String, FishingInfoEntry> parsed =
                            GSON.fromJson(reader, DB_TYPE);

                    if (parsed != null) {
                        return parsed;
                    }
                }
            }

            // The leading slash makes getResourceAsStream resolve from the classpath root rather
            // than this class's package.
            try (InputStream stream = FishInfoCommands.class.getResourceAsStream(RESOURCE_PATH)) {
                if (stream == null) {
                    sendMessage(class_2561.method_43470("[ValraRia] Could not find " + RESOURCE_PATH)
                            .method_27692(class_124.field_1061));
                    return new LinkedHashMap<>();
                }

                try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                    LinkedHashMap<String, FishingInfoEntry> parsed =
                            GSON.fromJson(reader, DB_TYPE);

                    return parsed != null ? parsed : new LinkedHashMap<>();
                }
            }
        } catch (Exception exception) {
            sendMessage(class_2561.method_43470("[ValraRia] Failed to load fishing info: " + exception.getMessage())
                    .method_27692(class_124.field_1061));

            return new LinkedHashMap<>();
        }
    }

    private static Path getOverrideFile() {
        return class_310.method_1551()
                .field_1697
                .toPath()
                .resolve(OVERRIDE_FILE_NAME);
    }

    /**
     * The message is dropped when the client's field_1724 is null, so load errors raised in that
     * state are shown nowhere.
     */
    private static void sendMessage(class_2561 message) {
        class_310 client = class_310.method_1551();

        if (client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
