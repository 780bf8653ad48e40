/*
 * Records when matching chat messages arrive and reports which entries have finished their
 * cooldown. init builds the groups and entries in code through createDefaultConfig, loads the
 * saved timestamps, then fills trackedByName so each entry name maps to its group's cooldownHours.
 * Only the timestamps in Data are written to disk; the config is rebuilt from code every time init
 * runs. handleIncoming checks each trimmed line against every entry's triggers, stamps the matches
 * with the current time and saves. The query methods compare those stamps with the cooldown, and
 * entry names are the key shared by trackedByName and the saved map.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ChatCooldownTracker {

    /**
     * There is one shared instance. Its data is empty until init has read the file, and starts
     * empty if the file cannot be read.
     */
    public static final ChatCooldownTracker INSTANCE = new ChatCooldownTracker();

    /**
     * Pretty printing writes the saved JSON indented, one map entry per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FOLDER_NAME = "ValraRia";

    private static final String DATA_FILE_NAME = "chat_cooldowns_data.json";

    private ChatCooldownTracker() {}

    /**
     * Null until init runs; the loops below treat a null config as having no groups.
     */
    private Config config;
    /**
     * Maps entry name to the epoch milliseconds of its last matching message; init replaces it
     * with what it loads from the file.
     */
    private Data data = new Data();
    /**
     * Filled by rebuildLookup. When two entries share a name the later one wins, so its group's
     * cooldownHours is the one used.
     */
    private final Map<String, TrackedEntryRef> trackedByName = new HashMap<>();

    /**
     * Order matters: the folder must exist before loadOrCreateData can write a new file, and
     * rebuildLookup reads config. An exception stops the remaining steps and is only reported, so
     * if loading fails the lookup stays empty and isEntryReady returns false for every name.
     */
    public void init() {
        try {
            ensureFolderExists();
            config = createDefaultConfig();
            loadOrCreateData();
            rebuildLookup();

            sendClientMessage("ChatCooldownTracker initialized.", class_124.field_1080);
        } catch (Exception e) {
            e.printStackTrace();
            sendClientMessage("ChatCooldownTracker init failed: " + e.getMessage(), class_124.field_1061);
        }
    }

    /**
     * One message can match several entries; each gets the same timestamp and the file is saved
     * once. A repeated message moves the timestamp forward, which restarts that entry's cooldown.
     */
    public void handleIncoming(String raw) {
        if (raw == null) {
            return;
        }

        String s = raw.trim();
        if (s.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();

        boolean changed = false;

        // Before init has set config, messages are dropped without recording anything.
        if (config == null || config.groups == null) {
            return;
        }

        for (GroupConfig group : config.groups) {
            if (group == null || group.entries == null) {
                continue;
            }

            for (EntryConfig entry : group.entries) {
                if (entry == null || entry.name == null || entry.name.isBlank()) {
                    continue;
                }

                if (matchesEntry(s, entry)) {
                    data.lastCompleted.put(entry.name, now);
                    changed = true;
                }
            }
        }

        // If writing fails the error is reported, but the new in-memory timestamps are kept.
        if (changed) {
            ReminderHud.markCooldownHudDirty();

            try {
                saveData();
            } catch (IOException e) {
                e.printStackTrace();
                sendClientMessage("Failed to save chat cooldown data: " + e.getMessage(), class_124.field_1061);
            }
        }
    }

    /**
     * True only for names collected by rebuildLookup, so it returns false before init.
     */
    public boolean isTrackedEntry(String entryName) {
        return trackedByName.containsKey(entryName);
    }

    /**
     * An entry that has never matched is not ready; otherwise it becomes ready once the elapsed
     * time reaches the cooldown. With 24 hours the cooldown is 86,400,000 ms, so a stamp
     * 90,000,000 ms old is ready and one 80,000,000 ms old is not. If the clock has moved
     * backwards, elapsed time is negative and the entry reads as not ready.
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
     * Only the first group whose name equals groupName is scanned. Labels come back in entry
     * order, using label or falling back to name; an unknown group gives an empty list.
     */
    public List<String> getReadyLabelsForGroup(String groupName) {
        List<String> out = new ArrayList<>();

        if (config == null || config.groups == null) {
            return out;
        }

        for (GroupConfig group : config.groups) {
            if (!Objects.equals(group.groupName, groupName)) {
                continue;
            }

            if (group.entries == null) {
                return out;
            }

            for (EntryConfig entry : group.entries) {
                if (entry == null || entry.name == null || entry.name.isBlank()) {
                    continue;
                }

                if (isEntryReady(entry.name)) {
                    out.add(getDisplayLabel(entry));
                }
            }

            return out;
        }

        return out;
    }
    /**
     * Every group with a name appears in config order, even when its list is empty. A later group
     * with the same name replaces the earlier list.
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
     * Null when the entry has never matched a message.
     */
    public Long getLastCompleted(String entryName) {
        return data.lastCompleted.get(entryName);
    }

    /**
     * The prefix test runs first; if its trigger is blank or does not match, the substring test
     * decides. Blank triggers are ignored, so an entry with neither trigger never matches. Both
     * tests are case-sensitive and run on the trimmed message.
     */
    private boolean matchesEntry(String s, EntryConfig entry) {
        if (entry.triggerStartsWith != null && !entry.triggerStartsWith.isBlank()) {
            if (s.startsWith(entry.triggerStartsWith)) {
                return true;
            }
        }

        if (entry.triggerContains != null && !entry.triggerContains.isBlank()) {
            return s.contains(entry.triggerContains);
        }

        return false;
    }

    /**
     * A missing file is created at once with an empty map. Parse errors propagate to init and
     * leave data as it was.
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

        // Parsing can yield null, for example on an empty file; the file is then rewritten with an
        // empty map.
        if (data == null) {
            data = new Data();
            saveData();
        }

        // An explicit null for lastCompleted in the file would leave the map null, so an empty one
        // is put back.
        if (data.lastCompleted == null) {
            data.lastCompleted = new HashMap<>();
        }
    }

    /**
     * Overwrites the whole file with the current map each time it is called.
     */
    private void saveData() throws IOException {
        try (Writer writer = Files.newBufferedWriter(getDataFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        }
    }

    /**
     * Clears the map first so a repeated init keeps no stale names. Each entry takes its group's
     * cooldownHours.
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

                trackedByName.put(entry.name, new TrackedEntryRef(group.groupName, cooldownHours, entry));
            }
        }
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(getBaseFolder());
    }

    /**
     * The folder is FOLDER_NAME under the directory given by class_310.method_1551().field_1697.
     */
    private Path getBaseFolder() {
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return getBaseFolder().resolve(DATA_FILE_NAME);
    }

    /**
     * Used for every displayed label, so a blank label shows the entry name instead.
     */
    private String getDisplayLabel(EntryConfig entry) {
        if (entry.label != null && !entry.label.isBlank()) {
            return entry.label;
        }
        return entry.name;
    }

    /**
     * The message is dropped when mc.field_1724 is null.
     */
    private void sendClientMessage(String text, class_124 color) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1705.method_1743().method_1812(
                    class_2561.method_43470(text).method_27692(color)
            );
        }
    }

    /**
     * Builds two groups: one entry on a 24-hour cooldown and ten on a 168-hour cooldown. Every
     * entry matches by message prefix only. The name is the key stored in the data file, so
     * renaming an entry loses its saved stamp.
     */
    private Config createDefaultConfig() {
        Config cfg = new Config();

        GroupConfig dailyKit = new GroupConfig();
        dailyKit.groupName = "Daily Kit";
        dailyKit.cooldownHours = 24;
        dailyKit.entries = new ArrayList<>();

        EntryConfig daily = new EntryConfig();
        daily.name = "daily";
        daily.label = "daily";
        daily.triggerStartsWith = "You have received the kit ᴅᴀɪʟʏ! Check your /pokemail!";
        dailyKit.entries.add(daily);

        GroupConfig weeklyKits = new GroupConfig();
        weeklyKits.groupName = "Weekly Kits";
        weeklyKits.cooldownHours = 168;
        weeklyKits.entries = new ArrayList<>();

        EntryConfig pokemaster = new EntryConfig();
        pokemaster.name = "pokemaster";
        pokemaster.label = "pokemaster";
        pokemaster.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴍᴀꜱᴛᴇʀ! Check your /pokemail!";
        weeklyKits.entries.add(pokemaster);

        EntryConfig pokechampion = new EntryConfig();
        pokechampion.name = "pokechampion";
        pokechampion.label = "pokechampion";
        pokechampion.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴄʜᴀᴍᴘɪᴏɴ! Check your /pokemail!";
        weeklyKits.entries.add(pokechampion);

        EntryConfig pokelegend = new EntryConfig();
        pokelegend.name = "pokelegend";
        pokelegend.label = "pokelegend";
        pokelegend.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇʟᴇɢᴇɴᴅ! Check your /pokemail!";
        weeklyKits.entries.add(pokelegend);

        EntryConfig pokemystic = new EntryConfig();
        pokemystic.name = "pokemystic";
        pokemystic.label = "pokemystic";
        pokemystic.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴍʏꜱᴛɪᴄ! Check your /pokemail!";
        weeklyKits.entries.add(pokemystic);

        EntryConfig pokeprodigy = new EntryConfig();
        pokeprodigy.name = "pokeprodigy";
        pokeprodigy.label = "pokeprodigy";
        pokeprodigy.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴘʀᴏᴅɪɢʏ! Check your /pokemail!";
        weeklyKits.entries.add(pokeprodigy);

        EntryConfig poketrainer = new EntryConfig();
        poketrainer.name = "poketrainer";
        poketrainer.label = "poketrainer";
        poketrainer.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴛʀᴀɪɴᴇʀ! Check your /pokemail!";
        weeklyKits.entries.add(poketrainer);

        EntryConfig pokeconqueror = new EntryConfig();
        pokeconqueror.name = "pokeconqueror";
        pokeconqueror.label = "pokeconqueror";
        pokeconqueror.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴄᴏɴǫᴜᴇʀᴇʀ! Check your /pokemail!";
        weeklyKits.entries.add(pokeconqueror);

        EntryConfig pokeascendant = new EntryConfig();
        pokeascendant.name = "pokeascendant";
        pokeascendant.label = "pokeascendant";
        pokeascendant.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇᴀꜱᴄᴇɴᴅᴀɴᴛ! Check your /pokemail!";
        weeklyKits.entries.add(pokeascendant);

        EntryConfig pokegrandmaster = new EntryConfig();
        pokegrandmaster.name = "pokegrandmaster";
        pokegrandmaster.label = "pokegrandmaster";
        pokegrandmaster.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇɢʀᴀɴᴅᴍᴀꜱᴛᴇʀ! Check your /pokemail!";
        weeklyKits.entries.add(pokegrandmaster);

        EntryConfig pokefabled = new EntryConfig();
        pokefabled.name = "pokefabled";
        pokefabled.label = "pokefabled";
        pokefabled.triggerStartsWith = "You have received the kit ᴘᴏᴋᴇꜰᴀʙʟᴇᴅ! Check your /pokemail!";
        weeklyKits.entries.add(pokefabled);

        // This order is the order getReadyGroups returns.
        cfg.groups.add(dailyKit);
        cfg.groups.add(weeklyKits);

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
         * Applies to every entry in the group and is turned into milliseconds by multiplying by
         * 3,600,000.
         */
        public long cooldownHours;
        public List<EntryConfig> entries = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    public static class EntryConfig {
        /**
         * Key into trackedByName and Data.lastCompleted; entries with a null or blank name are
         * skipped everywhere.
         */
        public String name;
        public String label;
        public String triggerStartsWith;
        public String triggerContains;
    }

    /**
     * The only state written to the data file.
     */
    @Environment(EnvType.CLIENT)
    public static class Data {
        public Map<String, Long> lastCompleted = new HashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static class TrackedEntryRef {
        final String groupName;
        /**
         * Copied from the group when the lookup is built; isEntryReady reads the cooldown from
         * here.
         */
        final long cooldownHours;
        final EntryConfig entry;

        TrackedEntryRef(String groupName, long cooldownHours, EntryConfig entry) {
            this.groupName = groupName;
            this.cooldownHours = cooldownHours;
            this.entry = entry;
        }
    }
    /**
     * Reports every entry of the first group whose name equals groupName, reading cooldownHours
     * from the group itself. An entry that has never matched gets ready false and remainingMs
     * null. With 168 hours (604,800,000 ms) and 600,000,000 ms elapsed, remainingMs is 4,800,000
     * and ready is false.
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

            if (group.entries == null) {
                return out;
            }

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
                    // Clamped at zero once the cooldown has passed, so ready entries report 0.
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

            return out;
        }

        return out;
    }

    /**
     * remainingMs is null when the entry has never matched; otherwise it is zero or more.
     */
    @Environment(EnvType.CLIENT)
    public static class GroupEntryStatus {
        public final String name;
        public final String label;
        public final boolean ready;
        public final Long remainingMs;

        public GroupEntryStatus(String name, String label, boolean ready, Long remainingMs) {
            this.name = name;
            this.label = label;
            this.ready = ready;
            this.remainingMs = remainingMs;
        }
    }
}
