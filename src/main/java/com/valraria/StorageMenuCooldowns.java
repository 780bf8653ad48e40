/*
 * Records when a tracked weekly challenge was last completed and reports which cooldowns have run
 * out. init() builds a fixed config, flattens it into a name lookup, and loads completion times
 * from a JSON file that every later change rewrites in full. Times are set along two paths:
 * handleIncoming() matches one fixed incoming message, and onContainerRendered() scans the open
 * Weekly Challenges menu, testing each slot's item against every entry's filters and reading any
 * remaining-time text. getReadyGroups() and getGroupStatuses() then compare those stored times
 * with each group's cooldown.
 */
package com.valraria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalLong;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

/**
 * The private constructor runs only for INSTANCE, so every caller shares one config, one data map
 * and one tracking flag.
 */
@Environment(EnvType.CLIENT)
public class StorageMenuCooldowns {
    public static final StorageMenuCooldowns INSTANCE = new StorageMenuCooldowns();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FOLDER_NAME = "ValraRia";
    private static final String DATA_FILE_NAME = "storage_menu_cooldowns_data.json";

    private static final String WEEKLY_CHALLENGES_TITLE = "Weekly Challenges";
    private static final String WEEKLY_CATCH_LEGENDARY_ID = "weekly_catch_legendary";
    private static final String WEEKLY_CATCH_LEGENDARY_COMPLETED_MESSAGE =
            "challenges: challenge completed: catch 1 legendary pokemon";
    private static final long FULL_WEEKLY_CHALLENGE_COOLDOWN_MS = 7L * 24L * 60L * 60L * 1000L;
    /**
     * Matches a prefix, then optional days, then an optional hh:mm:ss. For example 'Time
     * remaining: 2 days 03:15:00' gives the groups 2, 03, 15 and 00. Both parts are optional, so a
     * bare prefix still matches with all four groups null.
     */
    private static final Pattern REMAINING_TIME_PATTERN = Pattern.compile(
            "(?:Time remaining|Available again in):\\s*(?:(\\d+)\\s*days?)?\\s*(?:(\\d{1,2}):(\\d{2}):(\\d{2}))?",
            Pattern.CASE_INSENSITIVE);
    /**
     * Captures the text inside each literal{...} segment of a component's string form;
     * extractLiteralText joins these captures.
     */
    private static final Pattern LITERAL_COMPONENT_PATTERN = Pattern.compile("literal\\{([^}]*)}");

    /**
     * Set by init() from createDefaultConfig(). It stays null before init, and the readers treat
     * null as having no groups.
     */
    private Config config;
    /**
     * Starts empty so handleIncoming and the readers work before init(); loadOrCreateData()
     * replaces it with the loaded file.
     */
    private Data data = new Data();

    /**
     * Maps an entry name to its entry and its group's cooldown, and is rebuilt by rebuildLookup().
     * A later entry with the same name replaces an earlier one.
     */
    private final Map<String, TrackedEntryRef> trackedByName = new HashMap<>();
    private boolean trackingStorageMenu = false;

    private StorageMenuCooldowns() {
    }

    /**
     * Order matters here. The folder must exist before loadOrCreateData() may write the file, and
     * config must be set before rebuildLookup() reads it. Any failure is printed and reported
     * through sendClientMessage, and whatever state was already set is kept.
     */
    public void init() {
        try {
            ensureFolderExists();
            config = createDefaultConfig();
            loadOrCreateData();
            rebuildLookup();
            sendClientMessage("StorageMenuCooldowns initialized.", class_124.field_1080);
        } catch (Exception e) {
            e.printStackTrace();
            sendClientMessage("StorageMenuCooldowns init failed: " + e.getMessage(), class_124.field_1061);
        }
    }

    public void onScreenChanged(class_437 screen) {
        trackingStorageMenu = isStorageMenuScreen(screen);
    }

    /**
     * Returns true only when the screen is the Weekly Challenges menu and the mod is active for
     * this server. Tracking is switched on for the menu even when the mod is inactive, but the
     * scan is then skipped.
     */
    public boolean onContainerRendered(class_465<?> screen) {
        if (!isStorageMenuScreen(screen)) {
            trackingStorageMenu = false;
            return false;
        }
        trackingStorageMenu = true;
        if (!MyReminderClient.isModActiveForCurrentServer()) {
            return false;
        }

        scanStorageMenu(screen);
        return true;
    }

    public boolean isTrackingStorageMenu() {
        return trackingStorageMenu;
    }

    /**
     * This is an exact, case-sensitive comparison against the whole title string.
     */
    public boolean isStorageMenuScreen(class_437 screen) {
        return screen != null
                && WEEKLY_CHALLENGES_TITLE.equals(screen.method_25440().getString());
    }

    /**
     * The normalized message must equal the completion line as a whole, so any extra text around
     * it prevents a match. On a match the catch-legendary entry is stamped with the current time,
     * ReminderHud is marked dirty and the file is saved.
     */
    public void handleIncoming(String rawMessage) {
        if (rawMessage == null) {
            return;
        }

        String normalizedMessage = normalizeText(rawMessage);
        if (!WEEKLY_CATCH_LEGENDARY_COMPLETED_MESSAGE.equals(normalizedMessage)) {
            return;
        }

        data.lastCompleted.put(WEEKLY_CATCH_LEGENDARY_ID, System.currentTimeMillis());
        ReminderHud.markCooldownHudDirty();
        try {
            saveData();
            sendClientMessage("Reset storage menu cooldown for Catch Legend", class_124.field_1080);
        } catch (IOException e) {
            e.printStackTrace();
            sendClientMessage("Failed to save storage menu cooldown data: " + e.getMessage(), class_124.field_1061);
        }
    }

    public boolean isTrackedEntry(String entryName) {
        return trackedByName.containsKey(entryName);
    }

    /**
     * An entry is ready only once a completion time exists and the group's cooldown has fully
     * elapsed, so an entry that was never recorded is not ready. For example, 168 hours gives
     * 604,800,000 ms: a completion exactly that long ago is ready, but one a millisecond more
     * recent is not.
     */
    public boolean isEntryReady(String entryName) {
        TrackedEntryRef ref = trackedByName.get(entryName);
        if (ref == null) {
            return false;
        }

        Long lastCompleted = data.lastCompleted.get(entryName);
        if (lastCompleted == null) {
            return false;
        }

        long cooldownMs = ref.cooldownHours * 60L * 60L * 1000L;
        return System.currentTimeMillis() - lastCompleted >= cooldownMs;
    }

    /**
     * The LinkedHashMap keeps config order. Each named group appears even when none of its entries
     * is ready, in which case its list is empty. Ready entries are listed by label, falling back
     * to the name.
     */
    public Map<String, List<String>> getReadyGroups() {
        Map<String, List<String>> out = new LinkedHashMap<>();

        if (config == null || config.groups == null) {
            return out;
        }

        for (GroupConfig group : config.groups) {
            if (group == null || group.groupName == null) {
                continue;
            }

            List<String> ready = new ArrayList<>();
            if (group.entries != null) {
                for (EntryConfig entry : group.entries) {
                    if (entry == null || entry.name == null || entry.name.isBlank()) {
                        continue;
                    }

                    if (isEntryReady(entry.name)) {
                        ready.add(getDisplayLabel(entry));
                    }
                }
            }

            out.put(group.groupName, ready);
        }

        return out;
    }

    /**
     * Only the first group with that name is used, because of the break. remainingMs is null when
     * the entry was never recorded, and it is clamped to 0 once the cooldown has passed, so a
     * ready entry reports 0.
     */
    public List<GroupEntryStatus> getGroupStatuses(String groupName) {
        List<GroupEntryStatus> out = new ArrayList<>();

        if (config == null || config.groups == null) {
            return out;
        }

        for (GroupConfig group : config.groups) {
            if (!Objects.equals(group.groupName, groupName)) {
                continue;
            }

            if (group.entries != null) {
                for (EntryConfig entry : group.entries) {
                    if (entry == null || entry.name == null || entry.name.isBlank()) {
                        continue;
                    }

                    Long lastCompleted = data.lastCompleted.get(entry.name);
                    long cooldownMs = group.cooldownHours * 60L * 60L * 1000L;

                    Long remainingMs = null;
                    boolean ready = false;

                    if (lastCompleted != null) {
                        long elapsed = System.currentTimeMillis() - lastCompleted;
                        remainingMs = Math.max(0L, cooldownMs - elapsed);
                        ready = elapsed >= cooldownMs;
                    }

                    out.add(new GroupEntryStatus(
                            entry.name,
                            entry.label != null && !entry.label.isBlank() ? entry.label : entry.name,
                            ready,
                            remainingMs
                    ));
                }
            }

            break;
        }

        return out;
    }

    /**
     * Runs on each onContainerRendered call for the menu. For each occupied slot, every tracked
     * entry whose filters match is stamped unless its cooldown is still running; that check keeps
     * repeat scans from moving a recorded time or rewriting the file. The file is written once per
     * scan. Each label is announced once, because savedLabels removes duplicates when an entry
     * matches in several slots.
     */
    private void scanStorageMenu(class_465<?> screen) {
        String screenTitle = screen.method_25440().getString();
        boolean changed = false;
        Set<String> savedLabels = new HashSet<>();

        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot == null || !slot.method_7681()) {
                continue;
            }

            class_1799 stack = slot.method_7677();

            for (TrackedEntryRef ref : trackedByName.values()) {
                if (!matchesEntry(screenTitle, stack, ref.entry)) {
                    continue;
                }

                Long lastCompleted = data.lastCompleted.get(ref.entry.name);
                long cooldownMs = ref.cooldownHours * 60L * 60L * 1000L;
                if (lastCompleted != null && System.currentTimeMillis() - lastCompleted < cooldownMs) {
                    continue;
                }

                long now = System.currentTimeMillis();
                // Prefers the time derived from the item's remaining-time text; when there is
                // none, the challenge counts as completed now.
                long inferredLastCompleted = inferLastCompleted(stack, cooldownMs, now).orElse(now);
                data.lastCompleted.put(ref.entry.name, inferredLastCompleted);
                changed = true;
                savedLabels.add(getDisplayLabel(ref.entry));
            }
        }

        if (changed) {
            ReminderHud.markCooldownHudDirty();
            try {
                saveData();
                for (String label : savedLabels) {
                    sendClientMessage("Saved storage menu cooldown for " + label, class_124.field_1080);
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendClientMessage("Failed to save storage menu cooldown data: " + e.getMessage(), class_124.field_1061);
            }
        }
    }

    /**
     * Every configured filter must pass, and null or blank filter values are skipped. The title
     * test uses the raw title, while the item name and component text are normalized on both
     * sides, so 'Catch 1 Legendary' matches regardless of case, accents or spacing.
     */
    private boolean matchesEntry(String screenTitle, class_1799 stack, EntryConfig entry) {
        if (entry.screenTitleContains != null && !entry.screenTitleContains.isBlank()) {
            if (!screenTitle.contains(entry.screenTitleContains)) {
                return false;
            }
        }

        String itemName = normalizeText(stack.method_7964().getString());
        // The lore filters search the whole component string, not only its literal parts.
        String componentText = normalizeText(stack.method_57353().toString());

        if (entry.itemNameContains != null && !entry.itemNameContains.isBlank()) {
            if (!itemName.contains(normalizeText(entry.itemNameContains))) {
                return false;
            }
        }

        if (entry.requiredLoreContains != null) {
            for (String required : entry.requiredLoreContains) {
                if (required == null || required.isBlank()) {
                    continue;
                }
                if (!componentText.contains(normalizeText(required))) {
                    return false;
                }
            }
        }

        if (entry.rejectedLoreContains != null) {
            for (String rejected : entry.rejectedLoreContains) {
                if (rejected == null || rejected.isBlank()) {
                    continue;
                }
                if (componentText.contains(normalizeText(rejected))) {
                    return false;
                }
            }
        }

        // At least one non-blank accepted text must appear. A non-empty list that holds only blank
        // strings therefore rejects every stack.
        if (entry.acceptedLoreContainsAny != null && !entry.acceptedLoreContainsAny.isEmpty()) {
            boolean accepted = false;
            for (String acceptedText : entry.acceptedLoreContainsAny) {
                if (acceptedText == null || acceptedText.isBlank()) {
                    continue;
                }
                if (componentText.contains(normalizeText(acceptedText))) {
                    accepted = true;
                    break;
                }
            }
            if (!accepted) {
                return false;
            }
        }

        return true;
    }

    /**
     * Works back from the displayed remaining time: completion = now - (cooldown - remaining). For
     * example, 'Time remaining: 2 days 03:15:00' gives 184,500,000 ms, and with a 604,800,000 ms
     * cooldown the result is now - 420,300,000 ms. The result is empty when no prefix is found or
     * the parsed time is zero.
     */
    private OptionalLong inferLastCompleted(class_1799 stack, long cooldownMs, long now) {
        String componentText = extractLiteralText(stack.method_57353().toString());
        Matcher matcher = REMAINING_TIME_PATTERN.matcher(componentText);
        if (!matcher.find()) {
            return OptionalLong.empty();
        }

        long days = parseLongOrZero(matcher.group(1));
        long hours = parseLongOrZero(matcher.group(2));
        long minutes = parseLongOrZero(matcher.group(3));
        long seconds = parseLongOrZero(matcher.group(4));

        long remainingMs = ((((days * 24L) + hours) * 60L) + minutes) * 60L * 1000L
                + seconds * 1000L;
        if (remainingMs <= 0) {
            return OptionalLong.empty();
        }

        // The clamp stops the result from landing after now when the shown time exceeds the
        // cooldown; in that case it equals now.
        remainingMs = Math.min(remainingMs, cooldownMs);
        return OptionalLong.of(now - (cooldownMs - remainingMs));
    }

    /**
     * Joins every literal{...} capture with single spaces, so 'literal{a}, literal{b}' gives 'a
     * b'. With no captures the input is returned unchanged, so the pattern can still search it.
     */
    private String extractLiteralText(String componentText) {
        if (componentText == null || componentText.isBlank()) {
            return "";
        }

        StringBuilder out = new StringBuilder();
        Matcher matcher = LITERAL_COMPONENT_PATTERN.matcher(componentText);
        while (matcher.find()) {
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(matcher.group(1));
        }

        return out.isEmpty() ? componentText : out.toString();
    }

    /**
     * The pattern captures only digits, so the only parse failure possible is a days value too
     * large for a long, and that counts as 0.
     */
    private long parseLongOrZero(String value) {
        if (value == null || value.isBlank()) {
            return 0L;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * A missing file is created holding an empty map, and a file that parses to null is replaced
     * in the same way. A parsed object with no lastCompleted gets an empty map, so later get and
     * put calls need no null checks. Malformed JSON throws up to init().
     */
    private void loadOrCreateData() throws IOException {
        Path file = getDataFile();

        if (!Files.exists(file)) {
            data = new Data();
            saveData();
            return;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }

        if (data == null) {
            data = new Data();
            saveData();
        }

        if (data.lastCompleted == null) {
            data.lastCompleted = new HashMap<>();
        }
    }

    /**
     * Overwrites the whole file with the pretty-printed data on each call.
     */
    private void saveData() throws IOException {
        try (Writer writer = Files.newBufferedWriter(getDataFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        }
    }

    /**
     * Copies each group's cooldownHours onto its entries. Groups without entries, and entries
     * without a non-blank name, are skipped.
     */
    private void rebuildLookup() {
        trackedByName.clear();

        if (config == null || config.groups == null) {
            return;
        }

        for (GroupConfig group : config.groups) {
            if (group == null || group.entries == null) {
                continue;
            }

            long cooldownHours = group.cooldownHours;

            for (EntryConfig entry : group.entries) {
                if (entry == null || entry.name == null || entry.name.isBlank()) {
                    continue;
                }

                trackedByName.put(entry.name, new TrackedEntryRef(
                        group.groupName,
                        cooldownHours,
                        entry
                ));
            }
        }
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(getBaseFolder());
    }

    private Path getBaseFolder() {
        // The ValraRia folder under the directory held in field_1697.
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return getBaseFolder().resolve(DATA_FILE_NAME);
    }

    private String getDisplayLabel(EntryConfig entry) {
        if (entry.label != null && !entry.label.isBlank()) {
            return entry.label;
        }
        return entry.name;
    }

    /**
     * The message is dropped without output when field_1724 is null.
     */
    private void sendClientMessage(String text, class_124 color) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1705.method_1743().method_1812(class_2561.method_43470(text).method_27692(color));
        }
    }

    /**
     * Decomposes the text to NFD and strips combining marks, then lowercases it, collapses runs of
     * whitespace and trims it. For example, 'Challenges:  Challenge Completed' becomes
     * 'challenges: challenge completed'. Null becomes the empty string.
     */
    private String normalizeText(String value) {
        if (value == null) {
            return "";
        }

        String normalized = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");

        return normalized
                .toLowerCase(Locale.ROOT)
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Builds one group, Weekly Challenges, with a 168-hour (7-day) cooldown and one entry. A slot
     * matches that entry when its item name contains 'Catch 1 Legendary' and its components show
     * 'Status:' plus one of the accepted states, but not the pending text.
     */
    private Config createDefaultConfig() {
        Config cfg = new Config();

        GroupConfig weeklyChallenges = new GroupConfig();
        weeklyChallenges.groupName = "Weekly Challenges";
        weeklyChallenges.cooldownHours = 168;
        weeklyChallenges.entries = new ArrayList<>();

        EntryConfig catchLegendary = new EntryConfig();
        catchLegendary.name = WEEKLY_CATCH_LEGENDARY_ID;
        catchLegendary.label = "Catch Legend";
        catchLegendary.screenTitleContains = WEEKLY_CHALLENGES_TITLE;
        catchLegendary.itemNameContains = "Catch 1 Legendary";
        catchLegendary.requiredLoreContains = List.of("Status:");
        catchLegendary.acceptedLoreContainsAny = List.of(
                "In progress",
                "Completed",
                "Time remaining:",
                "Available again in:"
        );
        catchLegendary.rejectedLoreContains = List.of("Pending (Click to track)");
        weeklyChallenges.entries.add(catchLegendary);

        cfg.groups.add(weeklyChallenges);
        return cfg;
    }

    @Environment(EnvType.CLIENT)
    public static class Config {
        public List<GroupConfig> groups = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    public static class GroupConfig {
        public String groupName;
        /**
         * Applies to every entry in the group; it is turned into milliseconds by multiplying by
         * 3,600,000.
         */
        public long cooldownHours;
        public List<EntryConfig> entries = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    public static class EntryConfig {
        public String name;
        public String label;
        public String screenTitleContains;
        public String itemNameContains;
        public List<String> requiredLoreContains = new ArrayList<>();
        public List<String> acceptedLoreContainsAny = new ArrayList<>();
        public List<String> rejectedLoreContains = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    public static class Data {
        /**
         * Maps an entry name to its completion time in epoch milliseconds, as given by
         * System.currentTimeMillis().
         */
        public Map<String, Long> lastCompleted = new HashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static class TrackedEntryRef {
        final String groupName;
        final long cooldownHours;
        final EntryConfig entry;

        TrackedEntryRef(String groupName, long cooldownHours, EntryConfig entry) {
            this.groupName = groupName;
            this.cooldownHours = cooldownHours;
            this.entry = entry;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class GroupEntryStatus {
        public final String name;
        public final String label;
        public final boolean ready;
        /**
         * Null when no completion was recorded; otherwise the milliseconds left, never below 0.
         */
        public final Long remainingMs;

        public GroupEntryStatus(String name, String label, boolean ready, Long remainingMs) {
            this.name = name;
            this.label = label;
            this.ready = ready;
            this.remainingMs = remainingMs;
        }
    }
}
