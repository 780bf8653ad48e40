/*
 * Client-wide singleton that turns NeoChestShop chat lines into running dollar totals and keeps
 * them on disk. handleIncoming tries four message patterns, and the first that matches adds the
 * amount to two maps for that transaction type, one keyed by product and one by the other player,
 * then rewrites the whole data file. init creates the folder and loads the file, and any failure
 * leaves empty totals. createSnapshot reads one of the eight maps into a sorted, immutable
 * ChestShopBreakdownSnapshot for the screen.
 */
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
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ChestShopBreakdownTracker {
    /**
     * The only instance, because the constructor is private; the constructor fills in empty maps,
     * so the tracker is usable before init.
     */
    public static final ChestShopBreakdownTracker INSTANCE = new ChestShopBreakdownTracker();

    /**
     * Written first in the data file, and a loaded file must match it exactly.
     */
    private static final int DATA_FORMAT_VERSION = 1;
    private static final String FOLDER_NAME = "valraria";
    private static final String DATA_FILE_NAME = "chestshop_breakdown_data.bin";
    private static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * Worked example: "[NeoChestShop] You successfully purchased 16 Oak Log from Trader's shop for
     * 1,234.50 Dollars." gives group 1 "Oak Log", group 2 "Trader" and group 3 "1,234.50". The
     * quantity is matched but not captured, and both Dollar and Dollars, with or without a final
     * period, are accepted.
     */
    private static final Pattern BUY_FROM_OTHER_SHOP_PATTERN = Pattern.compile(
            "^\\[NeoChestShop\\] You successfully purchased \\d+ (.+?) from (.+?)'s shop for ([0-9][0-9,]*(?:\\.[0-9]+)?) Dollars?\\.?$"
    );
    private static final Pattern SELL_TO_OTHER_SHOP_PATTERN = Pattern.compile(
            "^\\[NeoChestShop\\] You successfully sold \\d+ (.+?) to (.+?)'s shop for ([0-9][0-9,]*(?:\\.[0-9]+)?) Dollars?\\.?$"
    );
    /**
     * In the two own-shop forms the other player comes first, so group 1 is the player and group 2
     * the product; that is why their calls pass 2, 1, 3.
     */
    private static final Pattern SELL_FROM_OWN_SHOP_PATTERN = Pattern.compile(
            "^\\[NeoChestShop\\] (.+?) purchased \\d+ (.+?) from your shop for ([0-9][0-9,]*(?:\\.[0-9]+)?) Dollars?\\.?$"
    );
    private static final Pattern BUY_TO_OWN_SHOP_PATTERN = Pattern.compile(
            "^\\[NeoChestShop\\] (.+?) sold \\d+ (.+?) to your shop for ([0-9][0-9,]*(?:\\.[0-9]+)?) Dollars?\\.?$"
    );

    /**
     * Each EnumMap holds one HashMap per TransactionType, put there by resetData, so get never
     * returns null.
     */
    private final EnumMap<TransactionType, Map<String, BigDecimal>> productTotals = new EnumMap<>(TransactionType.class);
    private final EnumMap<TransactionType, Map<String, BigDecimal>> playerTotals = new EnumMap<>(TransactionType.class);

    private ChestShopBreakdownTracker() {
        this.resetData();
    }

    public void init() {
        // Any exception, including a version mismatch or an unknown type name, is printed and all
        // totals are reset to empty rather than left half-loaded.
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

        // Trimmed first because every pattern is anchored at both ends.
        String message = rawMessage.trim();
        if (message.isEmpty()) {
            return;
        }

        // Checks stop at the first match, so a line is recorded under at most one type.
        if (this.tryHandleTransaction(message, TransactionType.BUY_FROM_OTHER_SHOPS, BUY_FROM_OTHER_SHOP_PATTERN, 1, 2, 3)) {
            return;
        }

        if (this.tryHandleTransaction(message, TransactionType.SELL_TO_OTHER_SHOPS, SELL_TO_OTHER_SHOP_PATTERN, 1, 2, 3)) {
            return;
        }

        if (this.tryHandleTransaction(message, TransactionType.SELL_FROM_OWN_SHOP, SELL_FROM_OWN_SHOP_PATTERN, 2, 1, 3)) {
            return;
        }

        this.tryHandleTransaction(message, TransactionType.BUY_TO_OWN_SHOP, BUY_TO_OWN_SHOP_PATTERN, 2, 1, 3);
    }

    public ChestShopBreakdownSnapshot createSnapshot(TransactionType transactionType, BreakdownDimension dimension) {
        Map<String, BigDecimal> selectedMap = switch (dimension) {
            case PRODUCT -> this.productTotals.get(transactionType);
            case PLAYER -> this.playerTotals.get(transactionType);
        };

        List<ChestShopBreakdownSnapshot.Entry> entries = new ArrayList<>();
        BigDecimal total = ZERO;

        for (Map.Entry<String, BigDecimal> entry : selectedMap.entrySet()) {
            BigDecimal value = entry.getValue();
            total = total.add(value);
            entries.add(new ChestShopBreakdownSnapshot.Entry(entry.getKey(), value));
        }

        // Highest value first, with equal values ordered by name ignoring case: Stone 9, apple 5
        // and Oak Log 5 come out in that order.
        entries.sort(Comparator.comparing(ChestShopBreakdownSnapshot.Entry::value).reversed()
                .thenComparing(ChestShopBreakdownSnapshot.Entry::name, String.CASE_INSENSITIVE_ORDER));

        return new ChestShopBreakdownSnapshot(transactionType, dimension, total, entries);
    }

    private boolean tryHandleTransaction(
            String message,
            TransactionType transactionType,
            Pattern pattern,
            int productGroup,
            int playerGroup,
            int amountGroup
    ) {
        Matcher matcher = pattern.matcher(message);
        if (!matcher.matches()) {
            return false;
        }

        // Captured names are trimmed so that they become map keys without surrounding whitespace.
        String product = matcher.group(productGroup).trim();
        String player = matcher.group(playerGroup).trim();
        BigDecimal amount = parseDecimalAmount(matcher.group(amountGroup));
        this.recordTransaction(transactionType, product, player, amount);
        return true;
    }

    private void recordTransaction(TransactionType transactionType, String product, String player, BigDecimal amount) {
        // Zero and negative amounts are dropped before any map or the file is touched.
        if (amount == null || amount.signum() <= 0) {
            return;
        }

        merge(this.productTotals.get(transactionType), product, amount);
        merge(this.playerTotals.get(transactionType), player, amount);

        // The file is rewritten after every recorded transaction; a write failure is only printed,
        // and the in-memory totals keep the new amount.
        try {
            this.saveData();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    private static void merge(Map<String, BigDecimal> totals, String key, BigDecimal amount) {
        // A missing key starts from zero, so an existing 10 plus 2.5 gives 12.5 and a new key plus
        // 2.5 gives 2.5.
        totals.put(key, totals.getOrDefault(key, ZERO).add(amount));
    }

    private void resetData() {
        this.productTotals.clear();
        this.playerTotals.clear();
        for (TransactionType type : TransactionType.values()) {
            this.productTotals.put(type, new HashMap<>());
            this.playerTotals.put(type, new HashMap<>());
        }
    }

    private void loadOrCreateData() throws IOException {
        Path file = this.getDataFile();
        // A missing file is written back at once with four empty types, so the next start reads it
        // instead of creating it.
        if (!Files.exists(file)) {
            this.resetData();
            this.saveData();
            return;
        }

        try (DataInputStream input = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            int version = input.readInt();
            if (version != DATA_FORMAT_VERSION) {
                throw new IOException("Unsupported ChestShop breakdown data version: " + version);
            }

            // Maps are reset only after the version check passes; types absent from the file stay
            // empty.
            this.resetData();
            int typeCount = input.readInt();
            for (int i = 0; i < typeCount; i++) {
                // valueOf throws IllegalArgumentException for an unknown name, which init catches.
                TransactionType type = TransactionType.valueOf(input.readUTF());
                this.readTotalsInto(input, this.productTotals.get(type));
                this.readTotalsInto(input, this.playerTotals.get(type));
            }
        }
    }

    private void readTotalsInto(DataInputStream input, Map<String, BigDecimal> target) throws IOException {
        int entryCount = input.readInt();
        for (int i = 0; i < entryCount; i++) {
            String key = input.readUTF();
            // Values are stored as strings, so the scale comes back unchanged: "12.50" stays
            // 12.50.
            BigDecimal value = new BigDecimal(input.readUTF());
            target.put(key, value);
        }
    }

    private void saveData() throws IOException {
        // Layout: int version, int type count, then for each type its name, the product map and
        // then the player map, each map written as an int count followed by key and value string
        // pairs. Files.newOutputStream truncates an existing file.
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(this.getDataFile())))) {
            output.writeInt(DATA_FORMAT_VERSION);
            output.writeInt(TransactionType.values().length);
            for (TransactionType type : TransactionType.values()) {
                output.writeUTF(type.name());
                this.writeTotals(output, this.productTotals.get(type));
                this.writeTotals(output, this.playerTotals.get(type));
            }
        }
    }

    private void writeTotals(DataOutputStream output, Map<String, BigDecimal> totals) throws IOException {
        output.writeInt(totals.size());
        for (Map.Entry<String, BigDecimal> entry : totals.entrySet()) {
            output.writeUTF(entry.getKey());
            // toPlainString avoids exponent notation, so a value such as 1E+3 is stored as "1000".
            output.writeUTF(entry.getValue().toPlainString());
        }
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(this.getBaseFolder());
    }

    private Path getBaseFolder() {
        // Resolves a folder named valraria under the path held in field_1697 of the instance
        // returned by class_310.method_1551.
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return this.getBaseFolder().resolve(DATA_FILE_NAME);
    }

    private static BigDecimal parseDecimalAmount(String rawAmount) {
        // Commas only group digits, so "1,234.50" becomes 1234.50; the patterns let through only
        // digits, commas and one optional fraction.
        return new BigDecimal(rawAmount.replace(",", ""));
    }

    @Environment(EnvType.CLIENT)
    public enum TransactionType {
        BUY_FROM_OTHER_SHOPS("Bought From Other Shops"),
        SELL_TO_OTHER_SHOPS("Sold To Other Shops"),
        SELL_FROM_OWN_SHOP("Sold From Own Shop"),
        BUY_TO_OWN_SHOP("Bought Into Own Shop");

        private final String label;

        TransactionType(String label) {
            this.label = label;
        }

        public String label() {
            return this.label;
        }

        public TransactionType next() {
            TransactionType[] values = values();
            // Wraps around: BUY_TO_OWN_SHOP at ordinal 3 goes to (3 + 1) % 4 = 0, which is
            // BUY_FROM_OTHER_SHOPS.
            return values[(this.ordinal() + 1) % values.length];
        }

        public TransactionType previous() {
            TransactionType[] values = values();
            // Adding values.length before the modulo keeps the index non-negative: from ordinal 0
            // it gives (0 - 1 + 4) % 4 = 3.
            return values[(this.ordinal() - 1 + values.length) % values.length];
        }
    }

    @Environment(EnvType.CLIENT)
    public enum BreakdownDimension {
        PRODUCT("Products"),
        PLAYER("Players");

        private final String label;

        BreakdownDimension(String label) {
            this.label = label;
        }

        public String label() {
            return this.label;
        }

        public BreakdownDimension next() {
            BreakdownDimension[] values = values();
            // With two values this toggles between PRODUCT and PLAYER.
            return values[(this.ordinal() + 1) % values.length];
        }
    }
}
