/*
 * Captures the player's balance from chat replies to their own /balance command and keeps one
 * balance per local calendar day in balance_history_data.json. handleOutgoingCommand opens a five
 * second window when that command is sent; handleIncoming accepts a "Balance: $" line only inside
 * the window, closes it, stores the value under today's date, saves the file and posts the change
 * from the previously recorded balance. init loads the file and must run before the other calls
 * see saved history. createSnapshot turns the stored map into the date-sorted, range-filtered and
 * down-sampled points that BalanceHistoryScreen draws.
 */
package com.valraria.stats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Single instance that keeps the last balance seen on each local day in a JSON file under the
 * valraria folder.
 */
@Environment(EnvType.CLIENT)
public final class BalanceHistoryTracker {
    public static final BalanceHistoryTracker INSTANCE = new BalanceHistoryTracker();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FOLDER_NAME = "valraria";
    private static final String DATA_FILE_NAME = "balance_history_data.json";
    private static final String BALANCE_PREFIX = "Balance: $";
    /**
     * Identical balance lines arriving within this many milliseconds of the last recorded one are
     * ignored.
     */
    private static final long DEDUPE_WINDOW_MS = 250L;
    /**
     * How long after a matching outgoing command a balance line is still accepted.
     */
    private static final long OWN_BALANCE_RESPONSE_WINDOW_MS = 5000L;
    /**
     * Upper bound on points handed to the graph; samplePoints reduces longer histories to exactly
     * this count.
     */
    private static final int MAX_GRAPH_POINTS = 90;

    private Data data = new Data();
    /**
     * Text and time of the last recorded balance line, read by isDuplicateBalanceMessage; -1 means
     * none has been recorded yet.
     */
    private String lastBalanceMessage = "";
    private long lastBalanceMessageAtMs = -1L;
    /**
     * Deadline in epoch milliseconds for accepting a balance reply, or -1 while no balance command
     * is pending.
     */
    private long pendingOwnBalanceUntilMs = -1L;

    private BalanceHistoryTracker() {
    }

    public void init() {
        // The folder is created first because saveData, reached from loadOrCreateData when the
        // file is missing, writes into it; any failure is printed and leaves an empty Data so
        // tracking continues in memory.
        try {
            ensureFolderExists();
            loadOrCreateData();
        } catch (Exception e) {
            e.printStackTrace();
            data = new Data();
        }
    }

    public void handleIncoming(String rawMessage) {
        if (rawMessage == null) {
            return;
        }

        String message = rawMessage.trim();
        // Lines must start with the exact prefix after trimming; anything else is dropped before
        // the timing checks.
        if (!message.startsWith(BALANCE_PREFIX)) {
            return;
        }

        // Only record balances that answer the player's own /balance command.
        if (!isExpectingOwnBalanceResponse()) {
            return;
        }

        if (isDuplicateBalanceMessage(message)) {
            return;
        }

        // Commas are stripped inside parseBalance; an unparsable amount is dropped and the pending
        // window stays open for another reply.
        BigDecimal balance = parseBalance(message);
        if (balance == null) {
            return;
        }

        // Closing the window here means at most one reply is recorded per command.
        pendingOwnBalanceUntilMs = -1L;

        // Read before being overwritten so the chat message can report the change; with no earlier
        // balance nothing is posted.
        BigDecimal previousBalance = data.lastSeenBalance == null || data.lastSeenBalance.isBlank()
                ? null
                : new BigDecimal(data.lastSeenBalance);

        data.lastSeenBalance = balance.toPlainString();
        data.lastSeenAtMs = System.currentTimeMillis();

        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        // Keyed by ISO date, so a later reply on the same day replaces the earlier one and each
        // day keeps its last balance.
        data.dailyLastBalances.put(today.toString(), balance.toPlainString());

        rememberBalanceMessage(message);
        // Written at once; a write error is printed but the in-memory update stands.
        saveQuietly();

        if (previousBalance != null) {
            BigDecimal difference = balance.subtract(previousBalance);
            sendBalanceChangeMessage(difference);
        }
    }

    public void handleOutgoingCommand(String rawCommand) {
        if (rawCommand == null) {
            return;
        }

        String normalized = rawCommand.trim();
        // Example: "  /Balance   Dollars " becomes "balance dollars" after the slash is removed,
        // spaces collapsed and case lowered.
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        normalized = normalized.trim().replaceAll("\\s+", " ").toLowerCase();
        if (!"balance".equals(normalized) && !"balance dollars".equals(normalized)) {
            // Any other command cancels a pending window, so a reply is captured only if no other
            // command was sent after the balance command.
            pendingOwnBalanceUntilMs = -1L;
            return;
        }

        pendingOwnBalanceUntilMs = System.currentTimeMillis() + OWN_BALANCE_RESPONSE_WINDOW_MS;
    }

    public BalanceHistorySnapshot createSnapshot(BalanceFilterMode filterMode) {
        List<BalanceHistorySnapshot.Point> allPoints = new ArrayList<>();
        // Entries whose date or amount fails to parse are skipped instead of breaking the
        // snapshot.
        for (var entry : data.dailyLastBalances.entrySet()) {
            try {
                allPoints.add(new BalanceHistorySnapshot.Point(LocalDate.parse(entry.getKey()), new BigDecimal(entry.getValue())));
            } catch (Exception ignored) {
            }
        }
        // The map keeps insertion or file order, so points are sorted by date for the graph.
        allPoints.sort(Comparator.comparing(BalanceHistorySnapshot.Point::date));

        List<BalanceHistorySnapshot.Point> filtered = new ArrayList<>();
        // Keeps today and the 29 days before it, thirty days in all; TOTAL leaves cutoff null and
        // keeps every point.
        LocalDate cutoff = filterMode == BalanceFilterMode.PAST_30_DAYS ? LocalDate.now(ZoneId.systemDefault()).minusDays(29) : null;
        for (BalanceHistorySnapshot.Point point : allPoints) {
            if (cutoff != null && point.date().isBefore(cutoff)) {
                continue;
            }
            filtered.add(point);
        }

        return new BalanceHistorySnapshot(filterMode, samplePoints(filtered), getLatestBalance());
    }

    // Reduces the list to evenly spaced points, always keeping the first and last.
    private List<BalanceHistorySnapshot.Point> samplePoints(List<BalanceHistorySnapshot.Point> points) {
        // Lists of up to 90 points are returned unchanged.
        if (points.size() <= MAX_GRAPH_POINTS) {
            return points;
        }

        List<BalanceHistorySnapshot.Point> sampled = new ArrayList<>(MAX_GRAPH_POINTS);
        int lastIndex = points.size() - 1;
        for (int i = 0; i < MAX_GRAPH_POINTS; i++) {
            // Each index is i × lastIndex / 89 rounded: with 181 points lastIndex is 180, i = 1
            // gives 2.02 → 2 and i = 89 gives 180; since the list has over 90 entries the step
            // exceeds one, so no index repeats.
            int index = (int) Math.round((double) i * lastIndex / (MAX_GRAPH_POINTS - 1));
            sampled.add(points.get(index));
        }
        return sampled;
    }

    private BigDecimal getLatestBalance() {
        // Returns null for a missing, blank or non-numeric stored value, which the screen shows as
        // --.
        if (data.lastSeenBalance == null || data.lastSeenBalance.isBlank()) {
            return null;
        }
        try {
            return new BigDecimal(data.lastSeenBalance);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private BigDecimal parseBalance(String message) {
        // Example: "Balance: $1,234.50" yields 1234.50; an empty remainder or any non-numeric text
        // returns null.
        String value = message.substring(BALANCE_PREFIX.length()).trim().replace(",", "");
        if (value.isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(value);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    private boolean isDuplicateBalanceMessage(String message) {
        long now = System.currentTimeMillis();
        // A duplicate needs the same text, a recorded time, and no more than 250 ms since that
        // time.
        return message.equals(lastBalanceMessage)
                && lastBalanceMessageAtMs >= 0
                && now - lastBalanceMessageAtMs <= DEDUPE_WINDOW_MS;
    }

    private boolean isExpectingOwnBalanceResponse() {
        // The positive check rules out the -1 sentinel.
        return pendingOwnBalanceUntilMs > 0 && System.currentTimeMillis() <= pendingOwnBalanceUntilMs;
    }

    private void rememberBalanceMessage(String message) {
        lastBalanceMessage = message;
        lastBalanceMessageAtMs = System.currentTimeMillis();
    }

    private void sendBalanceChangeMessage(BigDecimal difference) {
        // Positive, negative and zero differences each pick a different class_124 style for the
        // amount.
        class_124 changeColor = difference.signum() > 0
                ? class_124.field_1060
                : difference.signum() < 0
                ? class_124.field_1061
                : class_124.field_1054;
        class_2561 message = class_2561.method_43470("[ValraRia] Balance change: ").method_27692(class_124.field_1075)
                .method_10852(class_2561.method_43470(formatSignedCurrency(difference)).method_27692(changeColor));
        class_310 minecraft = class_310.method_1551();
        // The message is added only while field_1724 is non-null.
        if (minecraft.field_1724 != null) {
            minecraft.field_1705.method_1743().method_1812(message);
        }
    }

    private String formatSignedCurrency(BigDecimal value) {
        // Only positive values get an explicit plus; zero and negative amounts go to currency
        // unchanged.
        if (value.signum() > 0) {
            return "+" + ValraRiaStatsScreenSupport.currency(value);
        }
        return ValraRiaStatsScreenSupport.currency(value);
    }

    private void loadOrCreateData() throws IOException {
        Path file = getDataFile();
        // A missing file is created with empty data so later loads and saves find it.
        if (!Files.exists(file)) {
            data = new Data();
            saveData();
            return;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson yields null for an empty file, and a file without dailyLastBalances leaves that
            // field null, so both cases are replaced below.
            data = GSON.fromJson(reader, Data.class);
        }

        if (data == null) {
            data = new Data();
        }
        if (data.dailyLastBalances == null) {
            data.dailyLastBalances = new LinkedHashMap<>();
        }
    }

    private void saveQuietly() {
        try {
            saveData();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void saveData() throws IOException {
        // Each save rewrites the whole file from data.
        try (Writer writer = Files.newBufferedWriter(getDataFile(), StandardCharsets.UTF_8)) {
            GSON.toJson(data, writer);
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

    @Environment(EnvType.CLIENT)
    private static final class Data {
        String lastSeenBalance = "";
        long lastSeenAtMs = -1L;
        Map<String, String> dailyLastBalances = new LinkedHashMap<>();
    }
}
