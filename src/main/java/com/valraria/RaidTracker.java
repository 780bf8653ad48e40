/*
 * Keeps a single client-side tally of one raid, built from chat text. handleIncoming trims each
 * line and matches it against the start and damage patterns. A start line wipes all state and
 * opens a new raid. Each damage line adds to the raid total and to one player's stats, then times
 * the gap since that player's last hit. Every public query first drops the raid if no raid line
 * has arrived for 30 seconds, so a result can go empty between two calls. Changes to the state
 * call ReminderHud.markRaidHudDirty.
 */
package com.valraria;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class RaidTracker {
    /**
     * All callers share this one instance and its mutable state. Nothing in the class is
     * synchronized.
     */
    public static final RaidTracker INSTANCE = new RaidTracker();

    private static final String RAID_START_PREFIX = "[RAID] Time to fight";
    /**
     * Group 1 is the boss name, matched lazily up to the last space before "(N HP)!". Group 2
     * holds only digits, so parseLong fails only when the value is too large for a long.
     */
    private static final Pattern RAID_START_PATTERN = Pattern.compile("^\\[RAID\\]\\s+Time to fight\\s+(.+?)\\s+\\((\\d+) HP\\)!$");
    /**
     * The player name must contain no whitespace. The damage must be a whole number.
     */
    private static final Pattern RAID_DAMAGE_PATTERN = Pattern.compile("^\\[RAID\\]\\s+([^\\s]+)\\s+did\\s+(\\d+)\\s+to the boss!$");
    /**
     * 30 seconds in nanoseconds. The timer starts from the latest start line or recorded hit.
     */
    private static final long RAID_TIMEOUT_NS = 30_000_000_000L;
    /**
     * 200 ms. The same text arriving again within this window is ignored.
     */
    private static final long DUPLICATE_MESSAGE_WINDOW_NS = 200_000_000L;
    /**
     * Floor for every recorded interval, so very close or same-instant hits never count as 0 ms.
     */
    private static final long MIN_EVENT_INTERVAL_MS = 50L;
    /**
     * Orders players by higher total damage first. On a tie, the player whose last hit came
     * earlier in the raid ranks first. If that also ties, names are compared ignoring case.
     */
    private static final Comparator<PlayerRaidStats> RAID_RANKING = (left, right) -> {
        int byDamage = Long.compare(right.totalDamage, left.totalDamage);
        if (byDamage != 0) {
            return byDamage;
        }

        int byFirstReach = Long.compare(left.reachedCurrentTotalOrder, right.reachedCurrentTotalOrder);
        if (byFirstReach != 0) {
            return byFirstReach;
        }

        return left.playerName.compareToIgnoreCase(right.playerName);
    };

    /**
     * Keyed by the exact player name from the message, so names that differ only in case are
     * counted as separate players.
     */
    private final Map<String, PlayerRaidStats> players = new HashMap<>();

    private boolean active;
    private long raidStartTimestampNs = -1L;
    /**
     * Only updated by a start line or a recorded hit. Lines that are ignored do not keep the raid
     * alive.
     */
    private long lastRaidRelatedMessageTimestampNs = -1L;
    /**
     * Increases by one on every recorded hit and gives a global order for the ranking tie-break.
     */
    private long reachOrderCounter = 0L;
    private String bossName = "";
    private long bossTotalHp = -1L;
    private long totalRaidDamage = 0L;
    private IntervalRecord fastestRaidInterval;
    private long localBestIntervalMs = -1L;
    private long localLastIntervalMs = -1L;
    private String lastProcessedRaidMessage = "";
    private long lastProcessedRaidMessageTimestampNs = -1L;

    private RaidTracker() {
    }

    /**
     * Lines that start with the prefix begin a raid even if the full start pattern fails. In that
     * case the boss name stays empty and the HP stays at -1. A damage line is checked for
     * duplicates before the active check. When no raid is active it is dropped without being
     * remembered.
     */
    public void handleIncoming(String rawMessage) {
        if (rawMessage == null) {
            return;
        }

        String message = rawMessage.trim();
        if (message.isEmpty()) {
            return;
        }

        long nowNs = System.nanoTime();
        expireIfStale(nowNs);

        if (message.startsWith(RAID_START_PREFIX)) {
            if (isDuplicateMessage(message, nowNs)) {
                return;
            }
            startRaid(message, nowNs);
            return;
        }

        Matcher damageMatcher = RAID_DAMAGE_PATTERN.matcher(message);
        if (!damageMatcher.matches()) {
            return;
        }

        if (isDuplicateMessage(message, nowNs)) {
            return;
        }

        if (!this.active) {
            return;
        }

        String playerName = damageMatcher.group(1);
        long damage = Long.parseLong(damageMatcher.group(2));
        recordDamage(playerName, damage, nowNs);
        rememberProcessedMessage(message, nowNs);
    }

    /**
     * Lets a periodic caller end a raid that has gone quiet.
     */
    public void tick(long currentTimeMs) {
        expireIfStale(System.nanoTime());
    }

    public void reset() {
        this.active = false;
        this.raidStartTimestampNs = -1L;
        this.lastRaidRelatedMessageTimestampNs = -1L;
        this.reachOrderCounter = 0L;
        this.bossName = "";
        this.bossTotalHp = -1L;
        this.totalRaidDamage = 0L;
        this.fastestRaidInterval = null;
        this.localBestIntervalMs = -1L;
        this.localLastIntervalMs = -1L;
        this.lastProcessedRaidMessage = "";
        this.lastProcessedRaidMessageTimestampNs = -1L;
        this.players.clear();
        ReminderHud.markRaidHudDirty();
    }

    public boolean isRaidActive() {
        expireIfStale(System.nanoTime());
        return this.active;
    }

    public List<PlayerStanding> getTopStandings(int limit) {
        expireIfStale(System.nanoTime());
        if (!this.active || limit <= 0) {
            return List.of();
        }

        List<PlayerRaidStats> rankedPlayers = getRankedPlayers();
        // Sized to the number of rows that can actually be returned. For example, a limit of 10
        // with 3 players gives 3.
        List<PlayerStanding> standings = new ArrayList<>(Math.min(limit, rankedPlayers.size()));
        for (int i = 0; i < rankedPlayers.size() && i < limit; i++) {
            standings.add(toStanding(rankedPlayers.get(i), i + 1));
        }

        return standings;
    }

    public PlayerStanding getLocalPlayerStanding() {
        expireIfStale(System.nanoTime());
        if (!this.active) {
            return null;
        }

        String localPlayerName = getLocalPlayerName();
        if (localPlayerName == null || localPlayerName.isBlank()) {
            return null;
        }

        List<PlayerRaidStats> rankedPlayers = getRankedPlayers();
        for (int i = 0; i < rankedPlayers.size(); i++) {
            PlayerRaidStats stats = rankedPlayers.get(i);
            if (stats.playerName.equals(localPlayerName)) {
                return toStanding(stats, i + 1);
            }
        }

        // The local player has not hit the boss yet. They get rank -1, zero damage and -1 for the
        // timing fields.
        return new PlayerStanding(localPlayerName, -1, 0L, -1L, -1L, -1L);
    }

    public IntervalRecord getFastestRaidInterval() {
        expireIfStale(System.nanoTime());
        return this.active ? this.fastestRaidInterval : null;
    }

    public long getLocalBestIntervalMs() {
        expireIfStale(System.nanoTime());
        return this.active ? this.localBestIntervalMs : -1L;
    }

    public long getLocalLastIntervalMs() {
        expireIfStale(System.nanoTime());
        return this.active ? this.localLastIntervalMs : -1L;
    }

    public BossHealthSnapshot getBossHealthSnapshot() {
        expireIfStale(System.nanoTime());
        if (!this.active || this.bossTotalHp <= 0L) {
            return null;
        }

        // Clamped so that overkill shows 0. For example, 1000 HP with 250 recorded damage gives
        // 750 remaining and 75.0 percent.
        long remainingHp = Math.max(0L, this.bossTotalHp - this.totalRaidDamage);
        double percentRemaining = (remainingHp * 100.0D) / this.bossTotalHp;
        return new BossHealthSnapshot(this.bossName, remainingHp, this.bossTotalHp, percentRemaining);
    }

    private void startRaid(String message, long timestampNs) {
        // Clears the previous raid, including the last remembered message. The start line is
        // remembered again below.
        reset();
        this.active = true;
        this.raidStartTimestampNs = timestampNs;
        this.lastRaidRelatedMessageTimestampNs = timestampNs;

        Matcher startMatcher = RAID_START_PATTERN.matcher(message);
        if (startMatcher.matches()) {
            this.bossName = startMatcher.group(1);
            this.bossTotalHp = Long.parseLong(startMatcher.group(2));
        }

        rememberProcessedMessage(message, timestampNs);
        ReminderHud.markRaidHudDirty();
    }

    private void recordDamage(String playerName, long damage, long timestampNs) {
        PlayerRaidStats stats = players.computeIfAbsent(playerName, PlayerRaidStats::new);
        // A player's first hit is timed from the raid start rather than from a previous hit.
        long previousPlayerDamageTimestampNs = stats.lastDamageEventTimestampNs >= 0L
            ? stats.lastDamageEventTimestampNs
            : this.raidStartTimestampNs;
        long rawIntervalNs = timestampNs - previousPlayerDamageTimestampNs;
        long intervalMs = normalizeIntervalMs(rawIntervalNs);
        this.lastRaidRelatedMessageTimestampNs = timestampNs;

        this.totalRaidDamage += damage;
        stats.totalDamage += damage;
        stats.lastDamageTimestampMs = System.currentTimeMillis();
        stats.lastDamageEventTimestampNs = timestampNs;
        // The hit order is stamped on every hit. A player who catches up to someone else's total
        // therefore ranks behind them until they get ahead.
        stats.reachedCurrentTotalOrder = ++this.reachOrderCounter;

        if (stats.bestIntervalMs < 0L || intervalMs < stats.bestIntervalMs) {
            stats.bestIntervalMs = intervalMs;
        }

        if (this.fastestRaidInterval == null || intervalMs < this.fastestRaidInterval.intervalMs()) {
            this.fastestRaidInterval = new IntervalRecord(playerName, intervalMs);
        }

        // Returns false when the local name cannot be resolved, so the local interval fields stay
        // unchanged.
        if (playerName.equals(getLocalPlayerName())) {
            this.localLastIntervalMs = intervalMs;
            if (this.localBestIntervalMs < 0L || intervalMs < this.localBestIntervalMs) {
                this.localBestIntervalMs = intervalMs;
            }
        }

        ReminderHud.markRaidHudDirty();
    }

    /**
     * Rounds to the nearest millisecond, then applies the 50 ms floor. For example, 1_234_567 ns
     * rounds to 1 ms and becomes 50. 2_499_600_000 ns becomes 2500 ms.
     */
    private static long normalizeIntervalMs(long intervalNs) {
        if (intervalNs <= 0L) {
            return MIN_EVENT_INTERVAL_MS;
        }

        long intervalMs = Math.round(intervalNs / 1_000_000.0D);
        if (intervalMs <= 0L) {
            return MIN_EVENT_INTERVAL_MS;
        }

        return Math.max(intervalMs, MIN_EVENT_INTERVAL_MS);
    }

    /**
     * Compares only with the single last remembered line. Text repeated with a different line in
     * between is not treated as a duplicate.
     */
    private boolean isDuplicateMessage(String message, long timestampNs) {
        return message.equals(this.lastProcessedRaidMessage)
            && this.lastProcessedRaidMessageTimestampNs >= 0L
            && (timestampNs - this.lastProcessedRaidMessageTimestampNs) <= DUPLICATE_MESSAGE_WINDOW_NS;
    }

    private void rememberProcessedMessage(String message, long timestampNs) {
        this.lastProcessedRaidMessage = message;
        this.lastProcessedRaidMessageTimestampNs = timestampNs;
    }

    /**
     * Does nothing while no raid is active, so an idle tracker never resets itself.
     */
    private void expireIfStale(long nowNs) {
        if (!this.active || this.lastRaidRelatedMessageTimestampNs < 0L) {
            return;
        }

        if ((nowNs - this.lastRaidRelatedMessageTimestampNs) >= RAID_TIMEOUT_NS) {
            reset();
        }
    }

    /**
     * Sorts a fresh copy, so callers can never reorder the map itself.
     */
    private List<PlayerRaidStats> getRankedPlayers() {
        List<PlayerRaidStats> rankedPlayers = new ArrayList<>(this.players.values());
        rankedPlayers.sort(RAID_RANKING);
        return rankedPlayers;
    }

    private static PlayerStanding toStanding(PlayerRaidStats stats, int rank) {
        return new PlayerStanding(
            stats.playerName,
            rank,
            stats.totalDamage,
            stats.lastDamageTimestampMs,
            stats.bestIntervalMs,
            stats.reachedCurrentTotalOrder
        );
    }

    /**
     * Returns null when class_310.method_1551() or its method_1548() is null. Otherwise it returns
     * method_1676() from the latter.
     */
    private static String getLocalPlayerName() {
        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.method_1548() == null) {
            return null;
        }

        return minecraft.method_1548().method_1676();
    }

    /**
     * Negative values mean no data and give "--". For example, 75_430 ms gives 1 minute, 15
     * seconds and 43 hundredths, shown as "1:15.43". 5_070 ms gives "5.07s". Hundredths are
     * truncated, not rounded.
     */
    public static String formatInterval(long intervalMs) {
        if (intervalMs < 0L) {
            return "--";
        }

        long totalSeconds = intervalMs / 1000L;
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        long hundredths = (intervalMs % 1000L) / 10L;

        if (minutes > 0L) {
            return String.format(Locale.ROOT, "%d:%02d.%02d", minutes, seconds, hundredths);
        }

        return String.format(Locale.ROOT, "%d.%02ds", seconds, hundredths);
    }

    /**
     * A ranked copy of one player's stats. Timestamps and intervals are -1 when not set.
     */
    @Environment(EnvType.CLIENT)
    public record PlayerStanding(String playerName, int rank, long totalDamage, long lastDamageTimestampMs, long bestIntervalMs, long reachedCurrentTotalOrder) {
    }

    @Environment(EnvType.CLIENT)
    public record IntervalRecord(String playerName, long intervalMs) {
    }

    @Environment(EnvType.CLIENT)
    public record BossHealthSnapshot(String bossName, long remainingHp, long totalHp, double percentRemaining) {
    }

    /**
     * Mutable per-player totals that the tracker updates on each hit. The millisecond timestamp is
     * wall-clock time for display, and the nanosecond one is used for timing intervals.
     */
    @Environment(EnvType.CLIENT)
    private static final class PlayerRaidStats {
        private final String playerName;
        private long totalDamage = 0L;
        private long lastDamageTimestampMs = -1L;
        private long lastDamageEventTimestampNs = -1L;
        private long bestIntervalMs = -1L;
        private long reachedCurrentTotalOrder = -1L;

        private PlayerRaidStats(String playerName) {
            this.playerName = playerName;
        }
    }
}
