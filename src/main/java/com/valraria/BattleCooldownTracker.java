/*
 * Init registers a tick listener that compares the current Cobblemon battle object with the one
 * seen on the previous tick. A new non-null battle stores a guessed opponent name. A change to
 * null records the current time for that name if it is tracked, then writes the data file. Tracked
 * names and their group cooldowns sit in a name-keyed lookup built from the config, and the
 * readiness queries and per-group status lists combine that lookup with the stored timestamps.
 * Config, data and the lookup are only filled by init, so init must run before any query.
 */
package com.valraria;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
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
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Records when tracked opponents were last battled and reports which are off cooldown. Opponents
 * come from the in-memory default config. Only completion timestamps persist, as JSON in
 * ValraRia/battle_cooldowns_data.json.
 */
@Environment(EnvType.CLIENT)
public class BattleCooldownTracker {

    public static final BattleCooldownTracker INSTANCE = new BattleCooldownTracker();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FOLDER_NAME = "ValraRia";
    private static final String DATA_FILE_NAME = "battle_cooldowns_data.json";

    /**
     * Null until init; every query treats a null config as having no groups.
     */
    private Config config;
    private Data data = new Data();

    /**
     * Compared by identity on each tick to detect when a battle starts and ends.
     */
    private ClientBattle lastBattle = null;
    private String currentOpponentName = null;


    /**
     * Built by rebuildLookup from the config. Keys must equal battle display names exactly, since
     * lookups are plain case-sensitive map hits.
     */
    private final Map<String, TrackedOpponentRef> trackedByName = new HashMap<>();

    private BattleCooldownTracker() {}

    public void init() {
        try {
            ensureFolderExists();

            // The config must exist before rebuildLookup reads it, and data must be loaded before
            // the listener can record into it.
            config = createDefaultConfig();

            loadOrCreateData();
            rebuildLookup();

            ClientTickEvents.END_CLIENT_TICK.register(client -> {
                if (client.field_1724 == null) return;
                // While the mod is inactive both fields are cleared, so a battle running at that
                // moment is never recorded. On reactivation a battle still in progress is seen as
                // a new start.
                if (!MyReminderClient.isModActiveForCurrentServer()) {
                    lastBattle = null;
                    currentOpponentName = null;
                    return;
                }

                ClientBattle battle = CobblemonClient.INSTANCE.getBattle();

                // Only a change of object counts. A switch from one battle object straight to
                // another is handled as a start and replaces the stored name without recording an
                // end.
                if (battle != lastBattle) {
                    if (battle != null) {
                        onBattleStarted(client, battle);
                    } else {
                        onBattleEnded();
                    }

                    lastBattle = battle;
                }
            });

            // sendClientMessage drops the text when no player exists, so this notice only appears
            // if init runs while a player is present.
            sendClientMessage("BattleCooldownTracker initialized.", class_124.field_1080);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure before the listener is registered leaves it unregistered, so no battles
            // are tracked in this session.
            sendClientMessage("BattleCooldownTracker init failed: " + e.getMessage(), class_124.field_1061);
        }
    }

    private void onBattleStarted(class_310 client, ClientBattle battle) {
        currentOpponentName = guessOpponentName(client, battle);
    }

    private void onBattleEnded() {
        // Nothing to record if no opponent name was captured at battle start
        if (currentOpponentName == null || currentOpponentName.isBlank()) {
            currentOpponentName = null;
            return;
        }

        // Only save a timestamp if the name is in the tracked list
        if (isTrackedOpponent(currentOpponentName)) {
            // The timestamp goes into memory and the HUD is flagged before saving, so a failed
            // write still leaves the cooldown active for this session.
            long now = System.currentTimeMillis();
            data.lastCompleted.put(currentOpponentName, now);
            ReminderHud.markCooldownHudDirty();

            try {
                saveData();
                sendClientMessage("Saved cooldown for " + currentOpponentName, class_124.field_1080);
            } catch (IOException e) {
                e.printStackTrace();
                sendClientMessage("Failed to save cooldown data: " + e.getMessage(), class_124.field_1061);
            }
        }

        currentOpponentName = null;
    }

    /**
     * Best-effort opponent name guess from the battle object: the first named actor on the
     * opposing side, falling back to the wild actor.
     */
    private String guessOpponentName(class_310 client, ClientBattle battle) {
        // The side that holds an actor with the player's UUID is ours; in every other case side1
        // is taken as the opponents.
        UUID myUuid = client.field_1724 != null ? client.field_1724.method_5667() : null;

        if (myUuid == null) return null;

        boolean iAmOnSide1 = battle.getSide1().getActors().stream().anyMatch(sideActor -> sideActor.getUuid().equals(myUuid));
        List<ClientBattleActor> opponentActors = iAmOnSide1 ? battle.getSide2().getActors() : battle.getSide1().getActors();

        // The first opposing actor with a non-blank display name wins. The wild actor is only a
        // fallback when no opposing actor has one.
        for (ClientBattleActor actor : opponentActors) {
            String name = actor.getDisplayName().getString();
            if (name != null && !name.isBlank()) return name;
        }

        if (battle.getWildActor() != null) {
            var wildActor = battle.getWildActor();
            String wildName = wildActor.getDisplayName().getString();
            if (wildName != null && !wildName.isBlank()) return wildName;
        }

        return null;
    }

    public boolean isTrackedOpponent(String opponentName) {
        return trackedByName.containsKey(opponentName);
    }

    public boolean isOpponentReady(String opponentName) {
        TrackedOpponentRef ref = trackedByName.get(opponentName);
        if (ref == null) return false;

        Long lastCompleted = data.lastCompleted.get(opponentName);
        // An opponent with no recorded completion counts as not ready.
        if (lastCompleted == null) return false;

        // Hours become milliseconds. The default 168 hours gives 168 × 3,600,000 = 604,800,000 ms,
        // so a leader beaten at time T is ready from T + 604,800,000.
        long cooldownMs = ref.cooldownHours * 60L * 60L * 1000L;
        return (System.currentTimeMillis() - lastCompleted) >= cooldownMs;
    }

    public List<String> getReadyLabelsForGroup(String groupName) {
        List<String> out = new ArrayList<>();
        if (config == null || config.groups == null) {
            return out;
        }

        // Only the first group with a matching name is used, because the method returns right
        // after it.
        for (GroupConfig group : config.groups) {
            if (!Objects.equals(group.groupName, groupName) || group.opponents == null) {
                continue;
            }

            for (OpponentConfig opponent : group.opponents) {
                if (opponent != null
                        && opponent.name != null
                        && !opponent.name.isBlank()
                        && isOpponentReady(opponent.name)) {
                    out.add(getDisplayLabel(opponent));
                }
            }

            return out;
        }

        return out;
    }

    public Map<String, List<String>> getReadyGroups() {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (config == null || config.groups == null) {
            return out;
        }

        // LinkedHashMap keeps the config order of groups. A group with nothing ready still appears
        // with an empty list, and a repeated group name keeps only the last list.
        for (GroupConfig group : config.groups) {
            if (group == null || group.groupName == null) {
                continue;
            }

            List<String> ready = new ArrayList<>();
            if (group.opponents != null) {
                for (OpponentConfig opponent : group.opponents) {
                    if (opponent != null
                            && opponent.name != null
                            && !opponent.name.isBlank()
                            && isOpponentReady(opponent.name)) {
                        ready.add(getDisplayLabel(opponent));
                    }
                }
            }

            out.put(group.groupName, ready);
        }

        return out;
    }

    /**
     * Null when nothing was ever recorded for that name.
     */
    public Long getLastCompleted(String opponentName) {
        return data.lastCompleted.get(opponentName);
    }

    /**
     * A missing file starts empty and is written at once. A parse that yields null is replaced and
     * written too. A null lastCompleted map is replaced in memory only and reaches disk on the
     * next save.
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

    private void saveData() throws IOException {
        // Rewrites the whole file from the in-memory map on each call.
        try (Writer writer = Files.newBufferedWriter(getDataFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
        }
    }

    private void rebuildLookup() {
        trackedByName.clear();

        if (config == null || config.groups == null) return;

        for (GroupConfig group : config.groups) {
            if (group == null || group.opponents == null) continue;

            // Each opponent carries its group's cooldown. A name listed in two groups keeps the
            // later group's entry.
            long cooldownHours = group.cooldownHours;
            for (OpponentConfig opponent : group.opponents) {
                if (opponent == null || opponent.name == null || opponent.name.isBlank()) continue;

                trackedByName.put(opponent.name, new TrackedOpponentRef(group.groupName, cooldownHours, opponent));
            }
        }
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(getBaseFolder());
    }

    private Path getBaseFolder() {
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return getBaseFolder().resolve(DATA_FILE_NAME);
    }

    private String getDisplayLabel(OpponentConfig opponent) {
        if (opponent.label != null && !opponent.label.isBlank()) {
            return opponent.label;
        }
        return opponent.name;
    }

    private void sendClientMessage(String text, class_124 color) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1705.method_1743().method_1812(
                    class_2561.method_43470(text).method_27692(color)
            );
        }
    }

    /**
     * Opponent names here must match battle display names exactly for tracking to happen. Labels
     * are what the ready lists and status entries show.
     */
    private Config createDefaultConfig() {
        Config cfg = new Config();

        GroupConfig distortionGyms = new GroupConfig();
        distortionGyms.groupName = "Distortion Gyms";
        distortionGyms.cooldownHours = 168;
        distortionGyms.opponents = new ArrayList<>();

        OpponentConfig normal = new OpponentConfig();
        normal.name = "Normal Leader";
        normal.label = "Normal";

        distortionGyms.opponents.add(normal);
        OpponentConfig poison = new OpponentConfig();
        poison.name = "Poison Leader";
        poison.label = "Poison";

        distortionGyms.opponents.add(poison);
        OpponentConfig electric = new OpponentConfig();
        electric.name = "Electric Leader";
        electric.label = "Electric";

        distortionGyms.opponents.add(electric);
        OpponentConfig psychic = new OpponentConfig();
        psychic.name = "Psychic Leader";
        psychic.label = "Psychic";

        distortionGyms.opponents.add(psychic);
        OpponentConfig bug = new OpponentConfig();
        bug.name = "Bug Leader";
        bug.label = "Bug";

        distortionGyms.opponents.add(bug);
        OpponentConfig ghost = new OpponentConfig();
        ghost.name = "Ghost Leader";
        ghost.label = "Ghost";

        distortionGyms.opponents.add(ghost);
        OpponentConfig steel = new OpponentConfig();
        steel.name = "Steel Leader";
        steel.label = "Steel";

        distortionGyms.opponents.add(steel);
        OpponentConfig dragon = new OpponentConfig();
        dragon.name = "Dragon Leader";
        dragon.label = "Dragon";

        distortionGyms.opponents.add(dragon);
        cfg.groups.add(distortionGyms);

        return cfg;
    }

    @Environment(EnvType.CLIENT)
    public static class Config {
        public List<GroupConfig> groups = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    public static class GroupConfig {
        public String groupName;
        public long cooldownHours;
        public List<OpponentConfig> opponents = new ArrayList<>();
    }

    @Environment(EnvType.CLIENT)
    public static class OpponentConfig {
        public String name;
        public String label;
    }

    /**
     * Keyed by opponent name; each value is epoch milliseconds taken from System.currentTimeMillis
     * when the battle ended.
     */
    @Environment(EnvType.CLIENT)
    public static class Data {
        public Map<String, Long> lastCompleted = new HashMap<>();
    }

    /**
     * One lookup entry per tracked name. It copies the group's cooldown so readiness checks need
     * not search the groups.
     */
    @Environment(EnvType.CLIENT)
    private static class TrackedOpponentRef {
        final String groupName;
        final long cooldownHours;
        final OpponentConfig opponent;

        TrackedOpponentRef(String groupName, long cooldownHours, OpponentConfig opponent) {
            this.groupName = groupName;
            this.cooldownHours = cooldownHours;
            this.opponent = opponent;
        }
    }

    /**
     * Lists every valid opponent of the first matching group, ready or not. Example: completed 100
     * hours ago with a 168-hour cooldown gives remainingMs 68 × 3,600,000 = 244,800,000 and ready
     * false. Never completed gives null and false.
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

            if (group.opponents != null) {
                for (OpponentConfig opponent : group.opponents) {
                    if (opponent == null || opponent.name == null || opponent.name.isBlank()) {
                        continue;
                    }

                    Long lastCompleted = data.lastCompleted.get(opponent.name);
                    long cooldownMs = group.cooldownHours * 60L * 60L * 1000L;
                    Long remainingMs = null;
                    boolean ready = false;

                    if (lastCompleted != null) {
                        long elapsed = System.currentTimeMillis() - lastCompleted;
                        // Clamped to zero once elapsed passes the cooldown, while ready uses the
                        // same >= test as isOpponentReady.
                        remainingMs = Math.max(0L, cooldownMs - elapsed);
                        ready = elapsed >= cooldownMs;
                    }

                    out.add(new GroupEntryStatus(
                            opponent.name,
                            opponent.label != null && !opponent.label.isBlank() ? opponent.label : opponent.name,
                            ready,
                            remainingMs
                    ));
                }
            }

            return out;
        }

        return out;
    }

    /**
     * remainingMs is null when the opponent was never completed and 0 once it is ready.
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
