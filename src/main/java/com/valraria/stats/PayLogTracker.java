package com.valraria.stats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class PayLogTracker {
    public static final PayLogTracker INSTANCE = new PayLogTracker();

    private static final int DATA_FORMAT_VERSION = 1;
    private static final String FOLDER_NAME = "valraria";
    private static final String DATA_FILE_NAME = "pay_log_data.bin";
    private static final int MAX_RECENT_ENTRIES = 200;
    private static final long PENDING_OUTGOING_WINDOW_MS = 10_000L;
    private static final long DEDUPE_WINDOW_MS = 400L;
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final Pattern PAY_RECEIVED_PATTERN = Pattern.compile("^(\\S+) has paid you \\$([0-9][0-9,]*(?:\\.[0-9]+)?)!$");
    private static final Pattern PAY_TRANSACTION_VISIBLE_PATTERN =
            Pattern.compile("^Transaction completed successfully! Hover for transaction info!$");
    private static final Pattern PAY_TRANSACTION_SOURCE_PATTERN =
            Pattern.compile("^Source:\\s*\\$([0-9][0-9,]*(?:\\.[0-9]+)?)\\s*-+>\\s*\\$([0-9][0-9,]*(?:\\.[0-9]+)?)$");
    private static final Pattern OUTGOING_PAY_COMMAND_PATTERN =
            Pattern.compile("^pay\\s+([0-9][0-9,]*(?:\\.[0-9]+)?)\\s+(\\S+)(?:\\s+(\\S+))?$", Pattern.CASE_INSENSITIVE);

    private final EnumMap<TransactionDirection, Map<String, BigDecimal>> playerTotals = new EnumMap<>(TransactionDirection.class);
    private final List<RecentEntryData> recentEntries = new ArrayList<>();
    private final List<PendingOutgoingPay> pendingOutgoingPays = new ArrayList<>();

    private String lastRecordedSignature = "";
    private long lastRecordedAtMs = -1L;

    @Environment(EnvType.CLIENT)
    public enum TransactionDirection {
        RECEIVED("Received"),
        SENT("Sent");

        private final String label;

        TransactionDirection(String label) {
            this.label = label;
        }

        public String label() {
            return this.label;
        }

        public TransactionDirection next() {
            TransactionDirection[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    @Environment(EnvType.CLIENT)
    public enum PayLogView {
        RECENT("Recent Log"),
        PLAYER("Players");

        private final String label;

        PayLogView(String label) {
            this.label = label;
        }

        public String label() {
            return this.label;
        }

        public PayLogView next() {
            PayLogView[] values = values();
            return values[(this.ordinal() + 1) % values.length];
        }
    }

    @Environment(EnvType.CLIENT)
    private record RecentEntryData(
            TransactionDirection direction,
            long timestampMs,
            String player,
            BigDecimal amount
    ) {
    }

    @Environment(EnvType.CLIENT)
    private record PendingOutgoingPay(
            String playerName,
            BigDecimal amount,
            long expiresAtMs
    ) {
    }

    private PayLogTracker() {
        this.resetData();
    }

    public void init() {
        try {
            this.ensureFolderExists();
            this.loadOrCreateData();
        } catch (Exception exception) {
            exception.printStackTrace();
            this.resetData();
        }
    }

    public void handleIncoming(String rawMessage) {
        if (rawMessage == null) {
            return;
        }

        String message = rawMessage.trim();
        if (message.isEmpty()) {
            return;
        }

        Matcher payMatcher = PAY_RECEIVED_PATTERN.matcher(message);
        if (!payMatcher.matches()) {
            return;
        }

        this.recordTransaction(
                TransactionDirection.RECEIVED,
                payMatcher.group(1).trim(),
                parseDecimalAmount(payMatcher.group(2)),
                System.currentTimeMillis()
        );
    }

    public void handleIncoming(net.minecraft.class_2561 message) {
        if (message == null) {
            return;
        }

        this.cleanupPendingOutgoingPays(System.currentTimeMillis());

        String visibleText = message.getString().trim();
        if (!PAY_TRANSACTION_VISIBLE_PATTERN.matcher(visibleText).matches()) {
            return;
        }

        String hoverText = extractHoverText(message);
        if (hoverText == null || hoverText.isBlank()) {
            return;
        }

        BigDecimal sentAmount = extractSentPayAmount(hoverText);
        if (sentAmount == null || sentAmount.signum() <= 0) {
            return;
        }

        // The confirmation names no recipient, so it is paired with a recent /pay command of the same amount.
        long now = System.currentTimeMillis();
        PendingOutgoingPay pendingPay = this.findMatchingPendingPay(sentAmount, now);
        if (pendingPay == null) {
            return;
        }

        this.recordTransaction(
                TransactionDirection.SENT,
                pendingPay.playerName(),
                sentAmount,
                now
        );
    }

    public void handleOutgoingCommand(String rawCommand) {
        if (rawCommand == null) {
            return;
        }

        String normalized = rawCommand.trim();
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        normalized = normalized.trim().replaceAll("\\s+", " ");

        Matcher payMatcher = OUTGOING_PAY_COMMAND_PATTERN.matcher(normalized);
        if (!payMatcher.matches()) {
            return;
        }

        String currency = payMatcher.group(3);
        if (!isDollarCurrency(currency)) {
            return;
        }

        this.cleanupPendingOutgoingPays(System.currentTimeMillis());
        this.pendingOutgoingPays.add(new PendingOutgoingPay(
                payMatcher.group(2).trim(),
                parseDecimalAmount(payMatcher.group(1)),
                System.currentTimeMillis() + PENDING_OUTGOING_WINDOW_MS
        ));
    }

    public PayLogSnapshot createSnapshot(TransactionDirection direction, PayLogView view) {
        Map<String, BigDecimal> totalsForDirection = this.playerTotals.get(direction);
        BigDecimal total = ZERO;
        List<PayLogSnapshot.PlayerEntry> playerEntries = new ArrayList<>();

        for (Map.Entry<String, BigDecimal> entry : totalsForDirection.entrySet()) {
            BigDecimal value = entry.getValue();
            total = total.add(value);
            playerEntries.add(new PayLogSnapshot.PlayerEntry(entry.getKey(), value));
        }

        playerEntries.sort(java.util.Comparator
                .comparing(PayLogSnapshot.PlayerEntry::total).reversed()
                .thenComparing(PayLogSnapshot.PlayerEntry::name, String.CASE_INSENSITIVE_ORDER));

        List<PayLogSnapshot.RecentEntry> filteredRecentEntries = this.recentEntries.stream()
                .filter(entry -> entry.direction() == direction)
                .sorted(java.util.Comparator.comparingLong(RecentEntryData::timestampMs).reversed())
                .map(entry -> new PayLogSnapshot.RecentEntry(entry.timestampMs(), entry.player(), entry.amount()))
                .toList();

        return new PayLogSnapshot(direction, view, total, playerEntries, filteredRecentEntries);
    }

    private void recordTransaction(TransactionDirection direction, String player, BigDecimal amount, long timestampMs) {
        if (player == null || player.isBlank() || amount == null || amount.signum() <= 0) {
            return;
        }

        String normalizedPlayer = player.trim();
        // Identical transactions arriving within the dedupe window are treated as duplicate messages.
        String signature = direction.name() + "\u0000" + normalizedPlayer.toLowerCase() + "\u0000" + amount.stripTrailingZeros().toPlainString();
        if (signature.equals(this.lastRecordedSignature) && (timestampMs - this.lastRecordedAtMs) <= DEDUPE_WINDOW_MS) {
            return;
        }

        merge(this.playerTotals.get(direction), normalizedPlayer, amount);
        this.recentEntries.add(new RecentEntryData(direction, timestampMs, normalizedPlayer, amount));
        while (this.recentEntries.size() > MAX_RECENT_ENTRIES) {
            this.recentEntries.remove(0);
        }

        this.lastRecordedSignature = signature;
        this.lastRecordedAtMs = timestampMs;

        try {
            this.saveData();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private PendingOutgoingPay findMatchingPendingPay(BigDecimal amount, long now) {
        this.cleanupPendingOutgoingPays(now);
        Iterator<PendingOutgoingPay> iterator = this.pendingOutgoingPays.iterator();
        while (iterator.hasNext()) {
            PendingOutgoingPay pendingPay = iterator.next();
            if (pendingPay.amount().compareTo(amount) == 0) {
                iterator.remove();
                return pendingPay;
            }
        }

        return null;
    }

    private void cleanupPendingOutgoingPays(long now) {
        this.pendingOutgoingPays.removeIf(pendingPay -> pendingPay.expiresAtMs() < now);
    }

    private static void merge(Map<String, BigDecimal> totals, String key, BigDecimal amount) {
        totals.put(key, totals.getOrDefault(key, ZERO).add(amount));
    }

    private void resetData() {
        this.playerTotals.clear();
        for (TransactionDirection direction : TransactionDirection.values()) {
            this.playerTotals.put(direction, new HashMap<>());
        }
        this.recentEntries.clear();
        this.pendingOutgoingPays.clear();
        this.lastRecordedSignature = "";
        this.lastRecordedAtMs = -1L;
    }

    private void loadOrCreateData() throws IOException {
        Path file = this.getDataFile();
        if (!Files.exists(file)) {
            this.resetData();
            this.saveData();
            return;
        }

        try (DataInputStream input = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            int version = input.readInt();
            if (version != DATA_FORMAT_VERSION) {
                throw new IOException("Unsupported pay log data version: " + version);
            }

            this.resetData();
            int directionCount = input.readInt();
            for (int i = 0; i < directionCount; i++) {
                TransactionDirection direction = TransactionDirection.valueOf(input.readUTF());
                this.readTotalsInto(input, this.playerTotals.get(direction));
            }

            int recentCount = input.readInt();
            for (int i = 0; i < recentCount; i++) {
                this.recentEntries.add(new RecentEntryData(
                        TransactionDirection.valueOf(input.readUTF()),
                        input.readLong(),
                        input.readUTF(),
                        new BigDecimal(input.readUTF())
                ));
            }
        }
    }

    private void saveData() throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(this.getDataFile())))) {
            output.writeInt(DATA_FORMAT_VERSION);
            output.writeInt(TransactionDirection.values().length);
            for (TransactionDirection direction : TransactionDirection.values()) {
                output.writeUTF(direction.name());
                this.writeTotals(output, this.playerTotals.get(direction));
            }

            output.writeInt(this.recentEntries.size());
            for (RecentEntryData entry : this.recentEntries) {
                output.writeUTF(entry.direction().name());
                output.writeLong(entry.timestampMs());
                output.writeUTF(entry.player());
                output.writeUTF(entry.amount().toPlainString());
            }
        }
    }

    private void readTotalsInto(DataInputStream input, Map<String, BigDecimal> target) throws IOException {
        int entryCount = input.readInt();
        for (int i = 0; i < entryCount; i++) {
            target.put(input.readUTF(), new BigDecimal(input.readUTF()));
        }
    }

    private void writeTotals(DataOutputStream output, Map<String, BigDecimal> totals) throws IOException {
        output.writeInt(totals.size());
        for (Map.Entry<String, BigDecimal> entry : totals.entrySet()) {
            output.writeUTF(entry.getKey());
            output.writeUTF(entry.getValue().toPlainString());
        }
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(this.getBaseFolder());
    }

    private Path getBaseFolder() {
        return net.minecraft.class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return this.getBaseFolder().resolve(DATA_FILE_NAME);
    }

    private static BigDecimal parseDecimalAmount(String rawAmount) {
        return new BigDecimal(rawAmount.replace(",", ""));
    }

    private static boolean isDollarCurrency(String currency) {
        return currency == null || currency.isBlank()
                || "dollars".equalsIgnoreCase(currency)
                || "impactor:dollars".equalsIgnoreCase(currency);
    }

    private static BigDecimal extractSentPayAmount(String hoverText) {
        for (String rawLine : hoverText.split("\\R")) {
            String line = rawLine.trim();
            Matcher sourceMatcher = PAY_TRANSACTION_SOURCE_PATTERN.matcher(line);
            if (!sourceMatcher.matches()) {
                continue;
            }

            BigDecimal sourceBefore = parseDecimalAmount(sourceMatcher.group(1));
            BigDecimal sourceAfter = parseDecimalAmount(sourceMatcher.group(2));
            BigDecimal difference = sourceBefore.subtract(sourceAfter);
            if (difference.signum() > 0) {
                return difference;
            }
        }

        return null;
    }

    private static String extractHoverText(net.minecraft.class_2561 component) {
        net.minecraft.class_2583 style = component.method_10866();
        net.minecraft.class_2568 hoverEvent = style.method_10969();
        if (hoverEvent != null
                && hoverEvent.method_10892() == net.minecraft.class_2568.class_5247.field_24342) {
            net.minecraft.class_2561 hoverText = hoverEvent.method_10891(net.minecraft.class_2568.class_5247.field_24342);
            if (hoverText != null) {
                String hoverString = hoverText.getString().trim();
                if (!hoverString.isEmpty()) {
                    return hoverString;
                }
            }
        }

        for (net.minecraft.class_2561 sibling : component.method_10855()) {
            String hoverText = extractHoverText(sibling);
            if (hoverText != null && !hoverText.isBlank()) {
                return hoverText;
            }
        }

        return null;
    }
}
