/*
 * Counts player statistics on the client by matching each incoming chat line against an ordered
 * list of regex-driven stat definitions and keeping running totals as BigDecimal values in a
 * string-keyed map. handleIncoming is the entry point: it trims the line, updates time-window
 * state for raids, lets every matching definition compute a new value for its key, and rewrites
 * the whole data file after any change. The class_2561 overload also reads hover text to total
 * money sent in pay transactions. Shared mutable state is the values map, a catch-combo grace
 * deadline set by onServerJoin, and a raid-results window that limits placement counting. init
 * should run first; until it does the map is empty, and any save writes that map over the data
 * file.
 */
package com.valraria.stats;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class ValraRiaStatsTracker {

    /**
     * Written as the first int of the data file, and loadOrCreateData rejects any file whose first
     * int differs, so a change to the on-disk layout needs a new value here.
     */
    private static final int DATA_FORMAT_VERSION = 1;
    private static final String FOLDER_NAME = "valraria";
    private static final String DATA_FILE_NAME = "stats_data.bin";
    /**
     * After onServerJoin, catch-combo lines are ignored for this many milliseconds; a join at
     * t=10,000 ignores them until t=11,000.
     */
    private static final long CATCH_COMBO_JOIN_GRACE_WINDOW_MS = 1000L;
    private static final long DEDUPE_WINDOW_MS = 1500L;
    private static final long SCAM_PARTY_WINDOW_MS = 30000L;
    private static final boolean ENABLE_SCAM_PARTY_TRACKING = false;
    private static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * Group 1 allows digits with an optional fraction but no commas, and it is added through
     * context.decimalGroup(1) rather than parseDecimalAmount.
     */
    private static final Pattern GTS_TAX_PATTERN = Pattern.compile(
            "^\\[GTS\\]\\s+» Applied taxes to the product .+?\\. The price removed taxes is ([0-9]+(?:\\.[0-9]+)?)\\.$"
    );
    /**
     * Group 1 is the spawned legendary, group 2 the single token after "spawned on" and group 3
     * the biome; legendary_spawns_obtained compares group 2 with the local name.
     */
    private static final Pattern LEGENDARY_SPAWN_PATTERN = Pattern.compile(
            "^\\[KobbleKarp\\]\\s+» A legendary (.+?) spawned on (\\S+) in a (.+?) biome!?$"
    );
    /**
     * Group 1 is the single token after "appeared near"; roaming_legends_gotten compares it with
     * the local name.
     */
    private static final Pattern ROAMING_LEGEND_PATTERN = Pattern.compile(
            "^\\[CobbleRoam\\]\\s+.+? has appeared near (\\S+)\\.$"
    );
    private static final Pattern DAYCARE_EGG_FOUND_PATTERN = Pattern.compile(
            "^<Daycare> Hey! We found an Egg in the Daycare for you!$"
    );
    private static final Pattern EGG_HATCHED_PATTERN = Pattern.compile(
            "^Your Egg hatched!$"
    );
    /**
     * Unlike the chest shop, STS, GTS sale and pay patterns, the shop amounts here accept no
     * thousands separators.
     */
    private static final Pattern SHOPS_SOLD_PATTERN = Pattern.compile(
            "^Sold .+? for ([0-9]+(?:\\.[0-9]+)?)!$"
    );
    private static final Pattern SHOPS_PURCHASED_PATTERN = Pattern.compile(
            "^Purchased .+? for ([0-9]+(?:\\.[0-9]+)?)!$"
    );
    /**
     * Case-insensitive and accepts the accented or plain spelling; an amount such as "$1,250.5"
     * yields group 1 "1,250.5", which parseDecimalAmount turns into 1250.5.
     */
    private static final Pattern STS_SOLD_MONEY_PATTERN = Pattern.compile(
        "^\\[UltraSTS\\]\\s+You sold\\s+\\d+\\s+Pok(?:e|é)mon\\s+for\\s+\\$([0-9][0-9,]*(?:\\.[0-9]+)?)!$",
        Pattern.CASE_INSENSITIVE
    );
    private static final Pattern CHESTSHOP_PURCHASE_PATTERN = Pattern.compile(
            "^\\[NeoChestShop\\] .+? purchased \\d+ .+? from your shop for ([0-9][0-9,]*(?:\\.[0-9]+)?) Dollars?\\.?$"
    );
    private static final Pattern CHESTSHOP_SPENT_PATTERN = Pattern.compile(
            "^\\[NeoChestShop\\] You successfully purchased \\d+ .+? from .+?'s shop for ([0-9][0-9,]*(?:\\.[0-9]+)?) Dollars?\\.?$"
    );
    /**
     * Personal crate line; group 1 is the reward name, used by the key-counting definitions.
     */
    private static final Pattern VOTE_CRATE_REWARD_PATTERN = Pattern.compile(
            "^\\[Vote Crate\\] You got (.+?) from the Vote Crate$"
    );
    /**
     * Global crate line; group 1 is a single-token name and group 2 the reward, and it counts only
     * when group 1 equals the local name.
     */
    private static final Pattern VOTE_CRATE_GLOBAL_REWARD_PATTERN = Pattern.compile(
            "^\\[Crate\\] (\\S+) won (.+?) from Vote Crate!$"
    );
    private static final Pattern RAID_CRATE_REWARD_PATTERN = Pattern.compile(
            "^\\[Raid Crate\\] You got (.+?) from the Raid Crate$"
    );
    private static final Pattern RAID_CRATE_GLOBAL_REWARD_PATTERN = Pattern.compile(
            "^\\[Crate\\] (\\S+) won (.+?) from Raid Crate!$"
    );
    private static final Pattern GTS_ONLINE_SALE_PATTERN = Pattern.compile(
        "^\\[GTS\\]\\s+» Your listing for\\s*.+? has been bought for: \\$([0-9][0-9,]*(?:\\.[0-9]+)?), by: .+\\.$"
    );
    private static final Pattern PAY_RECEIVED_PATTERN = Pattern.compile(
            "^\\S+ has paid you \\$([0-9][0-9,]*(?:\\.[0-9]+)?)!$"
    );
    private static final Pattern FULL_VOTE_PARTY_PATTERN = Pattern.compile(
            "^Someone Just voted! VP-count: 120/120!$"
    );
    private static final Pattern TRIVIA_WIN_PATTERN = Pattern.compile(
            "^ᴄᴏʀʀᴇᴄᴛ! ʏᴏᴜ ᴀɴsᴡᴇʀᴇᴅ ɪɴ .+\\.$"
    );
    /**
     * Matches any line ending in "Catch Combo: n"; shouldTrackCatchComboMessage then filters it by
     * prefix, markers and the join grace window.
     */
    private static final Pattern CATCH_COMBO_PATTERN = Pattern.compile(
            "^.+ Catch Combo: \\d+$"
    );
    /**
     * Opens a raid-results window in updateRaidResultsTrackingState.
     */
    private static final Pattern RAID_RESULTS_HEADER_PATTERN = Pattern.compile(
            "^------- Raid Results -------$"
    );
    /**
     * Group 1 is the place without its suffix; "You placed 2nd with 900 damage!" yields "2".
     */
    private static final Pattern RAID_PLACEMENT_PATTERN = Pattern.compile(
            "^You placed (\\d+)(?:st|nd|rd|th) with \\d+ damage!$"
    );
    /**
     * Closes any open raid-results window as soon as it is seen.
     */
    private static final Pattern RAID_PREPARE_TO_CATCH_PATTERN = Pattern.compile(
            "^\\[RAID\\] Prepare to catch .+$"
    );
    private static final Pattern PAY_TRANSACTION_VISIBLE_PATTERN = Pattern.compile(
            "^Transaction completed successfully! Hover for transaction info!$"
    );
    /**
     * Matches a hover line such as "Source: $1,000 --> $750", capturing the balance before and
     * after; one or more dashes must precede the ">".
     */
    private static final Pattern PAY_TRANSACTION_SOURCE_PATTERN = Pattern.compile(
            "^Source:\\s*\\$([0-9][0-9,]*(?:\\.[0-9]+)?)\\s*-+>\\s*\\$([0-9][0-9,]*(?:\\.[0-9]+)?)$"
    );
    /**
     * Length of the raid-results window opened by the header line.
     */
    private static final long RAID_RESULTS_WINDOW_MS = 15000L;

    /**
     * The only instance, since the constructor is private; all state lives in this object.
     */
    public static final ValraRiaStatsTracker INSTANCE = new ValraRiaStatsTracker();

    @Environment(EnvType.CLIENT)
    public static final class StatsData {
        /**
         * Keyed by stat name; no code here removes entries, and a key absent from the map reads as
         * zero through getStat.
         */
        public Map<String, BigDecimal> values = new HashMap<>();
    }

    /**
     * Its order matters: definitions run in list order, and a later one can read a value an
     * earlier one has just stored for the same line.
     */
    private final List<StatDefinition> definitions = createDefinitions();

    private StatsData data = new StatsData();
    private String lastProcessedMessage = "";
    private long lastProcessedAtMs = -1L;
    /**
     * Epoch milliseconds before which catch-combo lines are ignored; -1 means no grace window has
     * been set.
     */
    private long ignoreCatchComboUntilMs = -1L;
    /**
     * Epoch milliseconds up to which a raid placement line may be counted; -1 when no results
     * window is open.
     */
    private long raidResultsWindowExpiresAtMs = -1L;
    /**
     * Set once placement stats were updated in the current window, so any further placement line
     * before the window closes is ignored.
     */
    private boolean raidPlacementAcceptedInCurrentWindow = false;
    /**
     * Epoch milliseconds at which a pending scam party would be counted; -1 means nothing is
     * pending.
     */
    private long pendingScamPartyExpiresAtMs = -1L;

    private ValraRiaStatsTracker() {
    }

    /**
     * Creates the folder and loads the file, or creates an empty file when none exists; on any
     * failure it falls back to an empty map and reports the error in chat, and the next save
     * writes that map to the file.
     */
    public void init() {
        try {
            ensureFolderExists();
            loadOrCreateData();
        } catch (Exception exception) {
            exception.printStackTrace();
            this.data = new StatsData();
            sendClientMessage("Stats tracker init failed: " + exception.getMessage(), class_124.field_1061);
        }
    }

    /**
     * Starts the catch-combo grace window from the current time.
     */
    public void onServerJoin() {
        this.ignoreCatchComboUntilMs = System.currentTimeMillis() + CATCH_COMBO_JOIN_GRACE_WINDOW_MS;
    }

    /**
     * Null and blank lines are dropped before any state is touched, so they neither advance nor
     * clear the raid window.
     */
    public void handleIncoming(String rawMessage) {
        if (rawMessage == null) {
            return;
        }

        String message = rawMessage.trim();
        if (message.isEmpty()) {
            return;
        }

        boolean changed = false;

        // Both calls use |= rather than || so each runs on every line; the expiry check comes
        // first, so a pending deadline that has passed is counted before
        // updateScamPartyTrackingState resets it.
        changed |= resolveExpiredScamPartyIfNeeded();
        changed |= updateScamPartyTrackingState(message);
        // Must run before the loop, because the raid-placement definitions read the window that
        // this call opens, expires or closes.
        updateRaidResultsTrackingState(message);

        boolean raidPlacementMatched = false;

        // Every definition is tried, so one line can update several stats; a placement line
        // updates raids_completed, raids_top_3_finishes and raids_average_position, in that order.
        for (StatDefinition definition : this.definitions) {
            Optional<StatMatchContext> match = definition.match(message);
            if (match.isEmpty()) {
                continue;
            }

            StatMatchContext context = match.get();
            String statKey = definition.resolveStatKey(context);
            // The value is read from the map at the time of each definition, so a later definition
            // sees what an earlier one stored for the same line.
            BigDecimal currentValue = this.data.values.getOrDefault(statKey, definition.defaultValue());
            BigDecimal updatedValue = definition.applyUpdate(currentValue, context);
            if (updatedValue == null) {
                continue;
            }

            // Any non-null result is stored, even one equal to currentValue, so a definition that
            // leaves the count unchanged still adds its key and triggers a save.
            this.data.values.put(statKey, updatedValue);
            changed = true;

            if ("raids_completed".equals(statKey)
                    || "raids_top_3_finishes".equals(statKey)
                    || "raids_average_position".equals(statKey)) {
                raidPlacementMatched = true;
            }
        }

        // Only one placement line is counted per raid results window
        if (raidPlacementMatched) {
            // The flag is set after the loop rather than inside it, so all three placement
            // definitions pass shouldTrackRaidPlacementMessage for the same line, while later
            // placement lines in this window fail it.
            markRaidPlacementAccepted();
        }

        // No matching update means no file write.
        if (!changed) {
            return;
        }

        // Each change rewrites the whole file; if the write fails, the in-memory values keep the
        // update and the next successful save includes it.
        try {
            saveData();
        } catch (IOException exception) {
            exception.printStackTrace();
            sendClientMessage("Failed to save stats data: " + exception.getMessage(), class_124.field_1061);
        }
    }

    /**
     * Runs the plain-text stats on the component's string first, then the pay check, which needs
     * the component itself because the sent amount is only in its hover text.
     */
    public void handleIncoming(class_2561 message) {
        if (message == null) {
            return;
        }

        handleIncoming(message.getString());
        handlePayTransactionComponent(message);
    }

    /**
     * Counts an expired pending scam party before reading, and returns zero for any key never
     * stored.
     */
    public BigDecimal getStat(String key) {
        resolveExpiredScamPartyIfNeeded();
        return this.data.values.getOrDefault(key, ZERO);
    }

    /**
     * Each entry gives its patterns, an optional method that accepts or rejects the raw line, the
     * stat key, the default value and an update taking the current value, the match context and
     * the client object.
     */
    private List<StatDefinition> createDefinitions() {
        List<StatDefinition> entries = new ArrayList<>();

        entries.add(new StatDefinition(
                List.of(GTS_TAX_PATTERN),
                context -> "total_gts_taxes_paid",
                ZERO,
                (currentValue, context, minecraft) -> currentValue.add(context.decimalGroup(1))
        ));

        entries.add(new StatDefinition(
                List.of(LEGENDARY_SPAWN_PATTERN),
                context -> "legendary_spawns_witnessed",
                ZERO,
                (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        // Compares group 2 with the name from method_1548().method_1676(), ignoring case; when
        // method_1548() is unavailable or the names differ it returns currentValue unchanged,
        // which handleIncoming still stores.
        entries.add(new StatDefinition(
            List.of(LEGENDARY_SPAWN_PATTERN),
            context -> "legendary_spawns_obtained",
            ZERO,
            (currentValue, context, minecraft) -> {
            if (minecraft == null || minecraft.method_1548() == null) {
                return currentValue;
            }

            String playerName = context.group(2);
            String localPlayerName = minecraft.method_1548().method_1676();
            if (!playerName.equalsIgnoreCase(localPlayerName)) {
                return currentValue;
            }

            return currentValue.add(BigDecimal.ONE);
            }
        ));

        entries.add(new StatDefinition(
            List.of(ROAMING_LEGEND_PATTERN),
            context -> "roaming_legends_witnessed",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        // Same check as above but on group 1 of the roaming pattern.
        entries.add(new StatDefinition(
            List.of(ROAMING_LEGEND_PATTERN),
            context -> "roaming_legends_gotten",
            ZERO,
            (currentValue, context, minecraft) -> {
            if (minecraft == null || minecraft.method_1548() == null) {
                return currentValue;
            }

            String playerName = context.group(1);
            String localPlayerName = minecraft.method_1548().method_1676();
            if (!playerName.equalsIgnoreCase(localPlayerName)) {
                return currentValue;
            }

            return currentValue.add(BigDecimal.ONE);
            }
        ));

        entries.add(new StatDefinition(
            List.of(DAYCARE_EGG_FOUND_PATTERN),
            context -> "eggs_bred",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(EGG_HATCHED_PATTERN),
            context -> "eggs_hatched",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(STS_SOLD_MONEY_PATTERN),
            context -> "total_sts_money_made",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(SHOPS_SOLD_PATTERN),
            context -> "total_shops_money_made",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(SHOPS_PURCHASED_PATTERN),
            context -> "total_shops_money_spent",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(CHESTSHOP_PURCHASE_PATTERN),
            context -> "total_chestshop_money_made_online",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(CHESTSHOP_SPENT_PATTERN),
            context -> "total_chestshop_money_spent_online",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(VOTE_CRATE_REWARD_PATTERN),
            context -> "total_vote_crates_opened",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        // A global announcement naming the local player adds to the same key as the personal crate
        // line above.
        entries.add(new StatDefinition(
            List.of(VOTE_CRATE_GLOBAL_REWARD_PATTERN),
            this::isLocalPlayerVoteCrateAnnouncement,
            context -> "total_vote_crates_opened",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        // Both personal and global crate lines are listed; shouldTrackLegendaryKeyFromVoteCrate
        // decides from the reward name and, for global lines, the player name.
        entries.add(new StatDefinition(
            List.of(VOTE_CRATE_REWARD_PATTERN, VOTE_CRATE_GLOBAL_REWARD_PATTERN),
            this::shouldTrackLegendaryKeyFromVoteCrate,
            context -> "total_vote_crate_legendary_keys",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(VOTE_CRATE_REWARD_PATTERN, VOTE_CRATE_GLOBAL_REWARD_PATTERN),
            this::shouldTrackSpecialTextureKeyFromVoteCrate,
            context -> "total_vote_crate_special_texture_keys",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(RAID_CRATE_REWARD_PATTERN),
            context -> "total_raid_crates_opened",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(RAID_CRATE_GLOBAL_REWARD_PATTERN),
            this::isLocalPlayerRaidCrateAnnouncement,
            context -> "total_raid_crates_opened",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(RAID_CRATE_REWARD_PATTERN, RAID_CRATE_GLOBAL_REWARD_PATTERN),
            this::shouldTrackLegendaryKeyFromRaidCrate,
            context -> "total_raid_crate_legendary_keys",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(RAID_CRATE_REWARD_PATTERN, RAID_CRATE_GLOBAL_REWARD_PATTERN),
            this::shouldTrackSpecialTextureKeyFromRaidCrate,
            context -> "total_raid_crate_special_texture_keys",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(GTS_ONLINE_SALE_PATTERN),
            context -> "total_gts_money_made_online",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(PAY_RECEIVED_PATTERN),
            context -> "total_pay_money_received",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(parseDecimalAmount(context.group(1)))
        ));

        entries.add(new StatDefinition(
            List.of(TRIVIA_WIN_PATTERN),
            context -> "trivia_wins",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        // Counts one catch per accepted combo line; the number after "Catch Combo:" is not read.
        entries.add(new StatDefinition(
            List.of(CATCH_COMBO_PATTERN),
            this::shouldTrackCatchComboMessage,
            context -> "pokemon_caught",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(RAID_PLACEMENT_PATTERN),
            this::shouldTrackRaidPlacementMessage,
            context -> "raids_completed",
            ZERO,
            (currentValue, context, minecraft) -> currentValue.add(BigDecimal.ONE)
        ));

        entries.add(new StatDefinition(
            List.of(RAID_PLACEMENT_PATTERN),
            this::shouldTrackRaidPlacementMessage,
            context -> "raids_top_3_finishes",
            ZERO,
            (currentValue, context, minecraft) -> {
                // Places 1 to 3 count; "3rd" adds one, while "4th" returns currentValue unchanged.
                int raidPosition = Integer.parseInt(context.group(1));
                if (raidPosition > 3) {
                    return currentValue;
                }

                return currentValue.add(BigDecimal.ONE);
            }
        ));

        entries.add(new StatDefinition(
            List.of(RAID_PLACEMENT_PATTERN),
            this::shouldTrackRaidPlacementMessage,
            context -> "raids_average_position",
            ZERO,
            (currentValue, context, minecraft) -> {
                // "raids_completed" has already been incremented by the definition above
                BigDecimal totalRaidsAfterUpdate = this.data.values.getOrDefault("raids_completed", ZERO);
                // Avoids a zero divisor when raids_completed is missing or not positive; it
                // becomes one, so previousTotalRaids is zero and the result equals this placement.
                if (totalRaidsAfterUpdate.signum() <= 0) {
                    totalRaidsAfterUpdate = BigDecimal.ONE;
                }

                // The stored average times the earlier raid count rebuilds the earlier sum of
                // placements.
                BigDecimal previousTotalRaids = totalRaidsAfterUpdate.subtract(BigDecimal.ONE);
                BigDecimal raidPosition = BigDecimal.valueOf(Long.parseLong(context.group(1)));
                BigDecimal weightedPreviousAverage = previousTotalRaids.multiply(currentValue);

                // Rounded to eight decimal places, HALF_UP; an average of 2 over 2 raids plus a
                // new 5th place gives (2*2+5)/3 = 3.00000000.
                return weightedPreviousAverage
                        .add(raidPosition)
                        .divide(totalRaidsAfterUpdate, 8, RoundingMode.HALF_UP);
            }
        ));

        return entries;
    }

    /**
     * Commas are removed before parsing, so "12,345.67" becomes 12345.67; any other non-numeric
     * text makes the BigDecimal constructor throw NumberFormatException.
     */
    private static BigDecimal parseDecimalAmount(String rawAmount) {
        return new BigDecimal(rawAmount.replace(",", ""));
    }

    /**
     * Acts only on the fixed confirmation line; the amount comes from the hover text, which shows
     * the balance before and after.
     */
    private void handlePayTransactionComponent(class_2561 message) {
        String visibleText = message.getString().trim();
        if (!PAY_TRANSACTION_VISIBLE_PATTERN.matcher(visibleText).matches()) {
            return;
        }

        String hoverText = extractHoverText(message);
        if (hoverText == null || hoverText.isBlank()) {
            return;
        }

        BigDecimal sentAmount = extractSentPayAmount(hoverText);
        // A missing or non-positive difference adds nothing and skips the save.
        if (sentAmount == null || sentAmount.signum() <= 0) {
            return;
        }

        BigDecimal currentValue = this.data.values.getOrDefault("total_pay_money_sent", ZERO);
        // Updated directly rather than through a definition, so this stat is changed here alone.
        this.data.values.put("total_pay_money_sent", currentValue.add(sentAmount));

        try {
            saveData();
        } catch (IOException exception) {
            exception.printStackTrace();
            sendClientMessage("Failed to save stats data: " + exception.getMessage(), class_124.field_1061);
        }
    }

    /**
     * Returns the first Source line whose balance dropped; "$1,000 --> $750" gives 250, while a
     * line with an unchanged or higher balance is skipped and the scan continues.
     */
    private static BigDecimal extractSentPayAmount(String hoverText) {
        for (String rawLine : hoverText.split("\\R")) {
            String line = rawLine.trim();

            java.util.regex.Matcher matcher = PAY_TRANSACTION_SOURCE_PATTERN.matcher(line);
            if (!matcher.matches()) {
                continue;
            }

            BigDecimal sourceBefore = parseDecimalAmount(matcher.group(1));
            BigDecimal sourceAfter = parseDecimalAmount(matcher.group(2));
            BigDecimal difference = sourceBefore.subtract(sourceAfter);
            if (difference.signum() > 0) {
                return difference;
            }
        }

        return null;
    }

    /**
     * Searches depth-first: the component's own hover text first, then each sibling from
     * method_10855 in order, recursively; the first non-blank text wins.
     */
    private static String extractHoverText(class_2561 component) {
        class_2583 style = component.method_10866();
        class_2568 hoverEvent = style.method_10969();
        // Only hover events of kind class_2568.class_5247.field_24342 are read.
        if (hoverEvent != null && hoverEvent.method_10892() == class_2568.class_5247.field_24342) {
            class_2561 hoverText = hoverEvent.method_10891(class_2568.class_5247.field_24342);
            if (hoverText != null) {
                String hoverString = hoverText.getString().trim();
                if (!hoverString.isEmpty()) {
                    return hoverString;
                }
            }
        }

        // Siblings are searched only when this component has no usable hover text of that kind.
        for (class_2561 sibling : component.method_10855()) {
            String hoverText = extractHoverText(sibling);
            if (hoverText != null && !hoverText.isBlank()) {
                return hoverText;
            }
        }

        return null;
    }

    /**
     * Accepts only lines that do not start with "[" and contain neither "»" nor "-> me]"; "[Chat]
     * x Catch Combo: 3" is rejected.
     */
    private static boolean isSystemCatchComboMessage(String rawMessage) {
        return !rawMessage.startsWith("[")
                && !rawMessage.contains("»")
                && !rawMessage.contains("-> me]");
    }

    private boolean isLocalPlayerVoteCrateAnnouncement(String rawMessage) {
        return isLocalPlayerCrateAnnouncement(rawMessage, VOTE_CRATE_GLOBAL_REWARD_PATTERN);
    }

    private boolean isLocalPlayerRaidCrateAnnouncement(String rawMessage) {
        return isLocalPlayerCrateAnnouncement(rawMessage, RAID_CRATE_GLOBAL_REWARD_PATTERN);
    }

    /**
     * The whole line must match the pattern, and group 1 must equal the local name ignoring case;
     * false when the client or method_1548() is unavailable.
     */
    private boolean isLocalPlayerCrateAnnouncement(String rawMessage, Pattern pattern) {
        if (rawMessage == null) {
            return false;
        }

        java.util.regex.Matcher matcher = pattern.matcher(rawMessage);
        if (!matcher.matches()) {
            return false;
        }

        class_310 minecraft = class_310.method_1551();
        if (minecraft == null || minecraft.method_1548() == null) {
            return false;
        }

        return matcher.group(1).equalsIgnoreCase(minecraft.method_1548().method_1676());
    }

    /**
     * The reward must contain both "legendary" and "key".
     */
    private boolean shouldTrackLegendaryKeyFromVoteCrate(String rawMessage) {
        return shouldTrackSpecificCrateRewardBySubstrings(
                rawMessage,
                "legendary",
                "key",
            VOTE_CRATE_REWARD_PATTERN,
            VOTE_CRATE_GLOBAL_REWARD_PATTERN
        );
    }

    /**
     * The reward must contain both "texture" and "key".
     */
    private boolean shouldTrackSpecialTextureKeyFromVoteCrate(String rawMessage) {
        return shouldTrackSpecificCrateRewardBySubstrings(
                rawMessage,
                "texture",
                "key",
            VOTE_CRATE_REWARD_PATTERN,
            VOTE_CRATE_GLOBAL_REWARD_PATTERN
        );
    }

    private boolean shouldTrackLegendaryKeyFromRaidCrate(String rawMessage) {
        return shouldTrackSpecificCrateRewardBySubstrings(
                rawMessage,
                "legendary",
                "key",
            RAID_CRATE_REWARD_PATTERN,
            RAID_CRATE_GLOBAL_REWARD_PATTERN
        );
    }

    private boolean shouldTrackSpecialTextureKeyFromRaidCrate(String rawMessage) {
        return shouldTrackSpecificCrateRewardBySubstrings(
                rawMessage,
                "texture",
                "key",
            RAID_CRATE_REWARD_PATTERN,
            RAID_CRATE_GLOBAL_REWARD_PATTERN
        );
    }

    private boolean shouldTrackSpecificCrateReward(
            String rawMessage,
            String rewardName,
            Pattern personalPattern,
            Pattern globalPattern
    ) {
        if (rawMessage == null || rewardName == null) {
            return false;
        }

        java.util.regex.Matcher personalRewardMatcher = personalPattern.matcher(rawMessage);
        if (personalRewardMatcher.matches()) {
            return rewardName.equalsIgnoreCase(personalRewardMatcher.group(1).trim());
        }

        java.util.regex.Matcher globalRewardMatcher = globalPattern.matcher(rawMessage);
        if (!globalRewardMatcher.matches() || !isLocalPlayerCrateAnnouncement(rawMessage, globalPattern)) {
            return false;
        }

        return rewardName.equalsIgnoreCase(globalRewardMatcher.group(2).trim());
    }

    /**
     * Both substrings may appear anywhere in the lowercased reward and in any order; "Legendary
     * Crate Key" counts for "legendary" and "key", while "Legendary Ball" does not.
     */
    private boolean shouldTrackSpecificCrateRewardBySubstrings(
            String rawMessage,
            String requiredSubstringA,
            String requiredSubstringB,
            Pattern personalPattern,
            Pattern globalPattern
    ) {
        String reward = extractMatchingCrateRewardName(rawMessage, personalPattern, globalPattern);
        if (reward == null) {
            return false;
        }

        String normalizedReward = reward.toLowerCase(Locale.ROOT);
        return normalizedReward.contains(requiredSubstringA) && normalizedReward.contains(requiredSubstringB);
    }

    /**
     * The personal pattern is tried first and needs no name check; a global line yields its group
     * 2 only when it names the local player, otherwise null.
     */
    private String extractMatchingCrateRewardName(
            String rawMessage,
            Pattern personalPattern,
            Pattern globalPattern
    ) {
        java.util.regex.Matcher personalRewardMatcher = personalPattern.matcher(rawMessage);
        if (personalRewardMatcher.matches()) {
            return personalRewardMatcher.group(1).trim();
        }

        java.util.regex.Matcher globalRewardMatcher = globalPattern.matcher(rawMessage);
        if (globalRewardMatcher.matches() && isLocalPlayerCrateAnnouncement(rawMessage, globalPattern)) {
            return globalRewardMatcher.group(2).trim();
        }

        return null;
    }

    /**
     * Both the prefix rules and the join grace window must allow the line.
     */
    private boolean shouldTrackCatchComboMessage(String rawMessage) {
        return isSystemCatchComboMessage(rawMessage) && !isWithinCatchComboJoinGraceWindow();
    }

    private boolean isWithinCatchComboJoinGraceWindow() {
        // The > 0 check means no grace window applies before the first onServerJoin.
        return this.ignoreCatchComboUntilMs > 0L && System.currentTimeMillis() < this.ignoreCatchComboUntilMs;
    }

    /**
     * Ignores the line itself, whose pattern has already matched; it only checks that a window is
     * open, not past its deadline (inclusive), and not yet used.
     */
    private boolean shouldTrackRaidPlacementMessage(String rawMessage) {
        long now = System.currentTimeMillis();
        return this.raidResultsWindowExpiresAtMs > 0L
                && now <= this.raidResultsWindowExpiresAtMs
                && !this.raidPlacementAcceptedInCurrentWindow;
    }

    /**
     * A header opens a fresh window and clears the accepted flag even if a window was already
     * open; a "Prepare to catch" line closes the window at once.
     */
    private void updateRaidResultsTrackingState(String message) {
        long now = System.currentTimeMillis();

        // An expired window is cleared first, so a header arriving later starts a new one from
        // now.
        if (this.raidResultsWindowExpiresAtMs > 0L && now > this.raidResultsWindowExpiresAtMs) {
            clearRaidResultsWindow();
        }

        if (RAID_RESULTS_HEADER_PATTERN.matcher(message).matches()) {
            this.raidResultsWindowExpiresAtMs = now + RAID_RESULTS_WINDOW_MS;
            this.raidPlacementAcceptedInCurrentWindow = false;
            return;
        }

        if (RAID_PREPARE_TO_CATCH_PATTERN.matcher(message).matches()) {
            clearRaidResultsWindow();
        }
    }

    private void markRaidPlacementAccepted() {
        this.raidPlacementAcceptedInCurrentWindow = true;
    }

    private void clearRaidResultsWindow() {
        this.raidResultsWindowExpiresAtMs = -1L;
        this.raidPlacementAcceptedInCurrentWindow = false;
    }

    // Scam party tracking is disabled; any pending state is discarded
    private boolean updateScamPartyTrackingState(String message) {
        this.pendingScamPartyExpiresAtMs = -1L;
        return false;
    }

    /**
     * When a pending deadline has passed, adds one to scam_parties_witnessed, clears the deadline
     * so it counts once, saves, and returns true so handleIncoming treats the line as a change.
     */
    private boolean resolveExpiredScamPartyIfNeeded() {
        if (this.pendingScamPartyExpiresAtMs <= 0L) {
            return false;
        }

        if (System.currentTimeMillis() < this.pendingScamPartyExpiresAtMs) {
            return false;
        }

        this.pendingScamPartyExpiresAtMs = -1L;
        BigDecimal currentValue = this.data.values.getOrDefault("scam_parties_witnessed", ZERO);
        this.data.values.put("scam_parties_witnessed", currentValue.add(BigDecimal.ONE));

        try {
            saveData();
        } catch (IOException exception) {
            exception.printStackTrace();
            sendClientMessage("Failed to save stats data: " + exception.getMessage(), class_124.field_1061);
        }

        return true;
    }

    private boolean isDuplicateMessage(String message) {
        long now = System.currentTimeMillis();
        return message.equals(this.lastProcessedMessage)
                && this.lastProcessedAtMs >= 0L
                && (now - this.lastProcessedAtMs) <= DEDUPE_WINDOW_MS;
    }

    private void rememberProcessedMessage(String message) {
        this.lastProcessedMessage = message;
        this.lastProcessedAtMs = System.currentTimeMillis();
    }

    private void ensureFolderExists() throws IOException {
        Files.createDirectories(getBaseFolder());
    }

    /**
     * Format: int version, int entry count, then one pair of modified-UTF strings per entry, key
     * then plain decimal value; a short, corrupt or non-numeric file throws, and the exception
     * reaches init.
     */
    private void loadOrCreateData() throws IOException {
        Path file = getDataFile();
        if (!Files.exists(file)) {
            // A missing file gets an empty one written at once, so later loads find a valid
            // header.
            this.data = new StatsData();
            saveData();
            return;
        }

        try (DataInputStream input = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            int version = input.readInt();
            if (version != DATA_FORMAT_VERSION) {
                throw new IOException("Unsupported stats data version: " + version);
            }

            // A negative count reads no entries.
            int entryCount = input.readInt();
            StatsData loadedData = new StatsData();
            for (int i = 0; i < entryCount; i++) {
                String key = input.readUTF();
                String value = input.readUTF();
                loadedData.values.put(key, new BigDecimal(value));
            }

            // Assigned only after every entry has been read, so a failure partway leaves the
            // earlier map in place.
            this.data = loadedData;
        }

        if (this.data == null) {
            this.data = new StatsData();
        }
        if (this.data.values == null) {
            this.data.values = new HashMap<>();
        }
    }

    /**
     * Files.newOutputStream truncates an existing file, so each save replaces its entire content;
     * values are written with toPlainString, so a value such as 1E+3 is stored as 1000.
     */
    private void saveData() throws IOException {
        try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(getDataFile())))) {
            output.writeInt(DATA_FORMAT_VERSION);
            // The count is written before the entries, as loadOrCreateData reads it first to know
            // how many pairs follow.
            output.writeInt(this.data.values.size());

            for (Map.Entry<String, BigDecimal> entry : this.data.values.entrySet()) {
                output.writeUTF(entry.getKey());
                output.writeUTF(entry.getValue().toPlainString());
            }
        }
    }

    /**
     * Called on each load and save; it relies on class_310.method_1551() returning a client.
     */
    private Path getBaseFolder() {
        // The stats folder is "valraria" resolved against the path from field_1697.
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME);
    }

    private Path getDataFile() {
        return getBaseFolder().resolve(DATA_FILE_NAME);
    }

    /**
     * Shows the text in chat with the given color only when field_1724 is set; otherwise the
     * message is dropped.
     */
    private void sendClientMessage(String text, class_124 color) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1724 != null) {
            minecraft.field_1705.method_1743().method_1812(class_2561.method_43470(text).method_27692(color));
        }
    }
}
