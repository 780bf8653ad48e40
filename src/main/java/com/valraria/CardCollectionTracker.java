/*
 * Tracks which cards the player has collected by reading binder container screens, and stores the
 * result as JSON grouped by server key, then category, then normalized card name. On each render
 * of a binder screen, onContainerRendered reads every slot item's lore through getBinderCardState
 * and records it with rememberBinderCard. That sets dirty only on real changes, and saveIfDirty
 * writes at most once per second unless a save is forced, as when a non-binder screen opens. Item
 * tooltips, binder slots and chat mentions are resolved to a name and looked up in the same nested
 * maps. Chat results are queued and only sent from tick. All state is static, ensureLoaded must
 * run before data is read, and every public entry point is gated by the config flag read in
 * isEnabled.
 */
package com.valraria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public final class CardCollectionTracker {
    /**
     * The save file sits in this folder under the directory given by
     * class_310.method_1551().field_1697, as built in getStoragePath.
     */
    private static final String FOLDER_NAME = "valraria";
    private static final String FILE_NAME = "card_collection.json";
    /**
     * A screen whose title ends in either suffix counts as a binder, and getBinderCategory uses
     * the text before the suffix as the category name.
     */
    private static final String BINDER_PAGE_TITLE_SUFFIX = "Binder Page";
    private static final String CARD_BINDER_TITLE_SUFFIX = "Card Binder";
    private static final String CARD_ITEM_NAMESPACE = "wizard101:";
    private static final String CARD_TRANSLATION_NAMESPACE = "item.wizard101.";
    private static final String CARD_ID_PREFIX = "card_";
    private static final String TREASURE_CARD_ID_PREFIX = "treasurecard_";
    private static final String SECRET_RARE_CARD_ID_PREFIX = "srcard_";
    /**
     * cleanCardName drops "Card " and rewrites "Treasure Card " to "Treasurecard ", so inventory
     * names and chat mentions match the names shown in binder slots.
     */
    private static final String INVENTORY_CARD_NAME_PREFIX = "Card ";
    private static final String INVENTORY_TREASURE_CARD_NAME_PREFIX = "Treasure Card ";
    private static final String BINDER_TREASURE_CARD_NAME_PREFIX = "Treasurecard ";
    /**
     * These lore texts appear only on binder display items: getBinderCardState reads collected
     * status from them, and getCardName uses them to refuse such items as inventory cards.
     */
    private static final String COLLECTED_LORE_TEXT = "Collected.";
    private static final String UNCOLLECTED_LORE_TEXT = "Not collected yet.";
    private static final String COLLECTION_REWARDS_TEXT = "Collection Rewards";
    private static final String CARD_PACK_ID_PREFIX = "wizard101:card_pack";
    private static final String CARD_PACK_TRANSLATION_PREFIX = "item.wizard101.card_pack";
    /**
     * Group 1 is the card type and group 2 the lower-case id name, so
     * "wizard101:treasurecard_fire_cat" yields "treasurecard" and "fire_cat".
     */
    private static final Pattern WIZARD101_CARD_ID_PATTERN = Pattern.compile("wizard101:(card|treasurecard|srcard)_([a-z0-9_]+)");
    private static final Pattern WIZARD101_CARD_TRANSLATION_PATTERN = Pattern.compile("item\\.wizard101\\.(card|treasurecard|srcard)_([a-z0-9_]+)");
    /**
     * Matches a chat mention such as "[Card Fire Cat]", allowing one two-character formatting code
     * after the bracket; group 1 is the type word and group 2 runs to the closing bracket.
     */
    private static final Pattern BRACKETED_CARD_PATTERN = Pattern.compile("\\[(?:\u00a7.)?(Card|Treasure Card|Secret-Rare) ([^\\]]+)]");
    /**
     * Read only when no file exists at getStoragePath; the loaded data is then marked dirty so the
     * next save writes it to the new path.
     */
    private static final Path LEGACY_CONFIG_STORAGE_PATH = FabricLoader.getInstance().getConfigDir().resolve("valraria-card-collection.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Null until the first ensureLoaded call, and every method that reads it calls ensureLoaded
     * first.
     */
    private static CardCollectionData data;
    /**
     * loaded is never reset, so the file is read at most once per session; loadFailed blocks every
     * later save; dirty marks unsaved changes; lastSaveAtMs throttles unforced saves.
     */
    private static boolean loaded = false;
    private static boolean loadFailed = false;
    private static boolean dirty = false;
    private static long lastSaveAtMs = 0L;
    /**
     * handleChatMessage only queues text here, and tick sends it later.
     */
    private static final Queue<String> pendingChatMessages = new ArrayDeque<>();

    private CardCollectionTracker() {
    }

    /**
     * Opening a binder screen triggers the load; any other screen, null included, forces a save,
     * so changes pending when a binder closes are written at once.
     */
    public static void onScreenChanged(class_437 screen) {
        if (!isEnabled()) {
            return;
        }

        if (isCardBinderScreen(screen)) {
            ensureLoaded();
        } else {
            saveIfDirty(true);
        }
    }

    /**
     * Returns true only for a binder screen while enabled. The category comes from the title and
     * the server key from getCurrentServerKey, so the same card seen on two servers is stored
     * twice.
     */
    public static boolean onContainerRendered(class_465<?> screen) {
        if (!isEnabled()) {
            return false;
        }

        if (!isCardBinderScreen(screen)) {
            saveIfDirty(false);
            return false;
        }

        ensureLoaded();

        String category = getBinderCategory(screen.method_25440().getString());
        String serverKey = getCurrentServerKey();

        // Slots that are null or for which method_7681() returns false are skipped, and slot items
        // without binder lore are ignored by getBinderCardState.
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot != null && slot.method_7681()) {
                Optional<BinderCardState> cardState = getBinderCardState(slot.method_7677());
                cardState.ifPresent(state -> rememberBinderCard(serverKey, category, state));
            }
        }

        // This runs on every render of a binder screen, so the one-second throttle in saveIfDirty
        // bounds how often the file is rewritten.
        saveIfDirty(false);
        return true;
    }

    /**
     * Matching is by suffix only, so "Fire Binder Page" and "Card Binder" both qualify.
     */
    public static boolean isCardBinderScreen(class_437 screen) {
        if (screen == null) {
            return false;
        }

        String title = screen.method_25440().getString();
        return title.endsWith(BINDER_PAGE_TITLE_SUFFIX) || title.endsWith(CARD_BINDER_TITLE_SUFFIX);
    }

    /**
     * Checks only the item itself and never loads the collection data.
     */
    public static boolean isCardItem(class_1799 stack) {
        if (!isEnabled()) {
            return false;
        }

        return getCardName(stack).isPresent();
    }

    public static CardCollectionState getCollectionState(class_1799 stack) {
        return getCollectionInfo(stack).state();
    }

    /**
     * Each category is searched in insertion order. Within a category an exact key hit wins, then
     * a normalized comparison against stored names, before the next category is tried. Example:
     * item id "wizard101:card_fire_cat" gives "Fire Cat", normalized to "fire cat", which hits a
     * record stored under that key.
     */
    public static CardCollectionInfo getCollectionInfo(class_1799 stack) {
        if (!isEnabled()) {
            return new CardCollectionInfo(CardCollectionState.NOT_CARD, null);
        }

        Optional<String> cardName = getCardName(stack);
        if (cardName.isEmpty()) {
            return new CardCollectionInfo(CardCollectionState.NOT_CARD, null);
        }

        ensureLoaded();

        String normalizedName = normalizeKey(cardName.get());
        ServerCards serverCards = data.servers.get(getCurrentServerKey());
        if (serverCards == null) {
            return new CardCollectionInfo(CardCollectionState.UNKNOWN, null);
        }

        for (Map.Entry<String, CategoryCards> categoryEntry : serverCards.categories.entrySet()) {
            CategoryCards category = categoryEntry.getValue();
            CardRecord record = category.cards.get(normalizedName);
            if (record != null) {
                return new CardCollectionInfo(
                    record.collected ? CardCollectionState.COLLECTED : CardCollectionState.UNCOLLECTED,
                    getCategoryIconKey(categoryEntry.getKey(), category)
                );
            }

            // This fallback finds records whose map key differs from the normalized form of their
            // stored name, which can occur in a loaded file.
            for (CardRecord candidate : category.cards.values()) {
                if (candidate != null && normalizeKey(candidate.name).equals(normalizedName)) {
                    return new CardCollectionInfo(
                        candidate.collected ? CardCollectionState.COLLECTED : CardCollectionState.UNCOLLECTED,
                        getCategoryIconKey(categoryEntry.getKey(), category)
                    );
                }
            }
        }

        return new CardCollectionInfo(CardCollectionState.UNKNOWN, null);
    }

    /**
     * Reads the slot item's lore directly, so no stored data is needed. matchingCardInInventory
     * requires a card of the same normalized name among the player's stacks.
     */
    public static BinderSlotInfo getBinderSlotInfo(class_1799 stack) {
        if (!isEnabled()) {
            return new BinderSlotInfo(false, false, false);
        }

        Optional<BinderCardState> binderCardState = getBinderCardState(stack);
        if (binderCardState.isEmpty()) {
            return new BinderSlotInfo(false, false, false);
        }

        BinderCardState state = binderCardState.get();
        return new BinderSlotInfo(
            true,
            state.collected(),
            hasCardInPlayerInventory(state.name())
        );
    }

    /**
     * Returns 0 when disabled or when nothing is known for this server, and 1 once text has been
     * written through field_1774.method_1455.
     */
    public static int copyMissingCardsToClipboard() {
        class_310 client = class_310.method_1551();
        if (!isEnabled()) {
            sendClientMessage(client, "Card item markers are disabled.");
            return 0;
        }

        ensureLoaded();

        ServerCards serverCards = data.servers.get(getCurrentServerKey());
        if (serverCards == null || serverCards.categories.isEmpty()) {
            sendClientMessage(client, "No learned card collection data yet. Open card binder pages first.");
            return 0;
        }

        StringBuilder out = new StringBuilder();
        int missingCount = 0;
        int categoryCount = 0;
        for (CategoryCards category : serverCards.categories.values()) {
            StringBuilder categoryLines = new StringBuilder();
            // Duplicates are dropped per category after normalization, so "Fire-Cat" and "fire
            // cat" list once, while the same name in two categories is listed under each.
            Set<String> exportedCardKeys = new LinkedHashSet<>();
            for (CardRecord card : category.cards.values()) {
                if (card != null && !card.collected && card.name != null && !card.name.isBlank() && exportedCardKeys.add(normalizeKey(card.name))) {
                    categoryLines.append(card.name).append('\n');
                    missingCount++;
                }
            }

            // Categories with nothing missing are left out, and blocks are separated by a blank
            // line, e.g. "Fire:\nFire Cat\n\nIce:\nFrost Beetle".
            if (categoryLines.length() > 0) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                out.append(category.name != null && !category.name.isBlank() ? category.name : "Unknown")
                        .append(":\n")
                        .append(categoryLines);
                categoryCount++;
            }
        }

        // When every learned card is collected, a fixed summary is copied and the result is still
        // 1.
        if (missingCount == 0) {
            client.field_1774.method_1455("No missing cards.");
            sendClientMessage(client, "No missing cards found. Copied summary to clipboard.");
            return 1;
        }

        // trim removes the newline after the last card line.
        client.field_1774.method_1455(out.toString().trim());
        sendClientMessage(client, "Copied " + missingCount + " missing cards from " + categoryCount + " categories to clipboard.");
        return 1;
    }

    /**
     * Only the first mention in a message is checked. A name with no stored record yields UNKNOWN
     * and queues nothing; "[Card Fire Cat]" stored as uncollected queues "Fire Cat is missing.".
     */
    public static void handleChatMessage(String rawMessage) {
        if (!isEnabled() || rawMessage == null || rawMessage.isBlank()) {
            return;
        }

        Optional<String> cardName = findMentionedCardName(rawMessage);
        if (cardName.isEmpty()) {
            return;
        }

        CardCollectionInfo info = getCollectionInfoByName(cardName.get());
        if (info.state() == CardCollectionState.UNKNOWN || info.state() == CardCollectionState.NOT_CARD) {
            return;
        }

        String status = info.state() == CardCollectionState.COLLECTED ? "already collected" : "missing";
        pendingChatMessages.add(cardName.get() + " is " + status + ".");
    }

    /**
     * The whole queue is drained on each call; if field_1724 is null, sendClientMessage skips a
     * message, but poll has already removed it.
     */
    public static void tick() {
        class_310 client = class_310.method_1551();
        while (!pendingChatMessages.isEmpty()) {
            sendClientMessage(client, pendingChatMessages.poll());
        }
    }

    /**
     * A translation key takes priority over a bracketed mention, e.g.
     * "item.wizard101.card_fire_cat" gives "Fire Cat".
     */
    private static Optional<String> findMentionedCardName(String rawMessage) {
        Matcher translationMatcher = WIZARD101_CARD_TRANSLATION_PATTERN.matcher(rawMessage);
        if (translationMatcher.find()) {
            return Optional.of(getDisplayNameFromCardId(translationMatcher.group(1), translationMatcher.group(2)));
        }

        // The replacement collapses a mis-decoded '§' sequence into a single '§' before matching,
        // so the optional "§." in the pattern can absorb it.
        Matcher bracketedMatcher = BRACKETED_CARD_PATTERN.matcher(rawMessage.replace("\u00c3\u201a\u00c2\u00a7", "\u00a7"));
        if (bracketedMatcher.find()) {
            String prefix = bracketedMatcher.group(1);
            // The prefix is rejoined so cleanCardName applies the same rewriting as for items:
            // "[Treasure Card Fire Cat]" becomes "Treasurecard Fire Cat", and a "Secret-Rare"
            // prefix stays as written.
            String name = cleanCardName(prefix + " " + bracketedMatcher.group(2));
            return name.isBlank() ? Optional.empty() : Optional.of(name);
        }

        return Optional.empty();
    }

    /**
     * A null config, null misc section or null flag all count as disabled; only Boolean.TRUE
     * enables tracking.
     */
    private static boolean isEnabled() {
        ValraRiaConfig config = ValraRiaConfigManager.INSTANCE.getConfig();
        return config != null
                && config.misc != null
                && Boolean.TRUE.equals(config.misc.cardItemMarkerEnabled);
    }

    /**
     * Messages get a "[ValraRia] " prefix and are dropped when field_1724 is null.
     */
    private static void sendClientMessage(class_310 client, String message) {
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("[ValraRia] " + message), false);
        }
    }

    /**
     * Binder display and reward items are refused before the id check. The name then comes from
     * the item id when the id pattern matches, otherwise from the cleaned method_7964() text.
     */
    private static Optional<String> getCardName(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }

        // All checks below are plain substring or regex matches on the toString() of
        // method_57353(), covering ids, translation keys and lore alike.
        String componentText = stack.method_57353().toString();
        if (isBinderDisplayOrRewardItem(componentText)) {
            return Optional.empty();
        }

        if (!containsInventoryCardId(componentText)) {
            return Optional.empty();
        }

        String cardName = extractCardNameFromItemId(componentText)
                .orElseGet(() -> cleanCardName(stack.method_7964().getString()));

        if (cardName.isBlank()) {
            return Optional.empty();
        }

        return Optional.of(cardName);
    }

    /**
     * Searches the stacks in field_7547, then field_7544, then the cursor stack; returns false
     * when field_1724 is null.
     */
    private static boolean hasCardInPlayerInventory(String binderCardName) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) {
            return false;
        }

        String normalizedBinderCardName = normalizeKey(binderCardName);
        for (class_1799 inventoryStack : client.field_1724.method_31548().field_7547) {
            if (inventoryCardMatches(inventoryStack, normalizedBinderCardName)) {
                return true;
            }
        }

        for (class_1799 inventoryStack : client.field_1724.method_31548().field_7544) {
            if (inventoryCardMatches(inventoryStack, normalizedBinderCardName)) {
                return true;
            }
        }

        // Also check the stack currently held on the cursor
        return inventoryCardMatches(client.field_1724.field_7512.method_34255(), normalizedBinderCardName);
    }

    private static boolean inventoryCardMatches(class_1799 stack, String normalizedBinderCardName) {
        Optional<String> cardName = getCardName(stack);
        return cardName.isPresent() && normalizeKey(cardName.get()).equals(normalizedBinderCardName);
    }

    private static Optional<String> extractCardNameFromItemId(String componentText) {
        Matcher matcher = WIZARD101_CARD_ID_PATTERN.matcher(componentText);
        if (!matcher.find()) {
            return Optional.empty();
        }

        return Optional.of(getDisplayNameFromCardId(matcher.group(1), matcher.group(2)));
    }

    /**
     * ("card", "fire_cat") gives "Fire Cat" and ("treasurecard", "fire_cat") gives "Treasurecard
     * Fire Cat". ("srcard", "fire_cat") gives "Secret-Rare fire_cat" with the raw id, which
     * normalizeKey still reduces to "secret rare fire cat".
     */
    private static String getDisplayNameFromCardId(String type, String idName) {
        String displayName = titleCaseIdName(idName);
        if (type.equals("treasurecard")) {
            displayName = BINDER_TREASURE_CARD_NAME_PREFIX + displayName;
        } else if (type.equals("srcard")) {
            displayName = "Secret-Rare " + idName;
        }
        return displayName;
    }

    /**
     * A full item id anywhere qualifies, as does a translation key starting with one of the three
     * card prefixes.
     */
    private static boolean containsInventoryCardId(String componentText) {
        return WIZARD101_CARD_ID_PATTERN.matcher(componentText).find()
                || containsWizard101TranslationKey(componentText, CARD_ID_PREFIX)
                || containsWizard101TranslationKey(componentText, TREASURE_CARD_ID_PREFIX)
                || containsWizard101TranslationKey(componentText, SECRET_RARE_CARD_ID_PREFIX);
    }

    private static boolean containsWizard101TranslationKey(String componentText, String itemPrefix) {
        return componentText.contains(CARD_TRANSLATION_NAMESPACE + itemPrefix);
    }

    /**
     * The card binder and card pack ids also match the card id pattern, e.g.
     * "wizard101:card_binder" would read as type "card" and name "binder", so they are excluded
     * here first.
     */
    private static boolean isBinderDisplayOrRewardItem(String componentText) {
        return componentText.contains(COLLECTED_LORE_TEXT)
                || componentText.contains(UNCOLLECTED_LORE_TEXT)
                || componentText.contains(COLLECTION_REWARDS_TEXT)
                || componentText.contains(CARD_PACK_ID_PREFIX)
                || componentText.contains(CARD_PACK_TRANSLATION_PREFIX)
                || componentText.contains("wizard101:card_binder");
    }

    /**
     * An item carrying both lore texts counts as uncollected, and the name comes from the cleaned
     * method_7964() text.
     */
    private static Optional<BinderCardState> getBinderCardState(class_1799 stack) {
        String componentText = stack.method_57353().toString();
        boolean collected = componentText.contains(COLLECTED_LORE_TEXT);
        boolean uncollected = componentText.contains(UNCOLLECTED_LORE_TEXT);

        if (!collected && !uncollected) {
            return Optional.empty();
        }

        String cardName = cleanCardName(stack.method_7964().getString());
        if (cardName.isBlank()) {
            return Optional.empty();
        }

        boolean isCollected = collected && !uncollected;
        return Optional.of(new BinderCardState(cardName, isCollected));
    }

    /**
     * Missing server, category and card entries are created, and timestamps refresh on every call.
     * dirty is set only when the name or collected flag changes, so re-rendering an unchanged page
     * does not by itself trigger a save.
     */
    private static void rememberBinderCard(String serverKey, String category, BinderCardState state) {
        String now = Instant.now().toString();
        data.updatedAt = now;
        ServerCards serverCards = data.servers.computeIfAbsent(serverKey, ignored -> new ServerCards());
        serverCards.updatedAt = now;

        // Categories and cards are keyed by normalized text, so "Fire-Cat" and "Fire Cat" share
        // one record, while name keeps the latest raw form.
        String categoryKey = normalizeKey(category);
        CategoryCards categoryCards = serverCards.categories.computeIfAbsent(categoryKey, ignored -> new CategoryCards());
        categoryCards.name = category;
        categoryCards.updatedAt = now;

        String cardKey = normalizeKey(state.name());
        CardRecord record = categoryCards.cards.computeIfAbsent(cardKey, ignored -> new CardRecord());
        boolean changed = record.name == null || !record.name.equals(state.name()) || record.collected != state.collected();
        record.name = state.name();
        record.collected = state.collected();
        record.updatedAt = now;

        if (changed) {
            dirty = true;
        }
    }

    /**
     * "Fire Binder Page" gives "Fire", a bare "Binder Page" gives "Unknown", and a title with
     * neither suffix is returned as is.
     */
    private static String getBinderCategory(String title) {
        String category = title;
        if (title.endsWith(BINDER_PAGE_TITLE_SUFFIX)) {
            category = title.substring(0, title.length() - BINDER_PAGE_TITLE_SUFFIX.length()).trim();
        } else if (title.endsWith(CARD_BINDER_TITLE_SUFFIX)) {
            category = title.substring(0, title.length() - CARD_BINDER_TITLE_SUFFIX.length()).trim();
        }

        return category.isBlank() ? "Unknown" : category;
    }

    /**
     * Null gives "". Formatting pairs are removed before the prefixes are checked, so "§6Card Fire
     * Cat" becomes "Fire Cat" and "Treasure Card Fire Cat" becomes "Treasurecard Fire Cat".
     */
    private static String cleanCardName(String rawName) {
        if (rawName == null) {
            return "";
        }

        String name = rawName.trim();
        // This runs before the formatting strip, so a mis-decoded '§' becomes one '§' that the next
        // line removes together with its following character.
        name = name.replace("\u00c2\u00a7", "\u00a7");
        name = name.replaceAll("\u00a7.", "").trim();
        if (name.startsWith(INVENTORY_CARD_NAME_PREFIX) && name.length() > INVENTORY_CARD_NAME_PREFIX.length()) {
            name = name.substring(INVENTORY_CARD_NAME_PREFIX.length()).trim();
        }
        if (name.startsWith(INVENTORY_TREASURE_CARD_NAME_PREFIX) && name.length() > INVENTORY_TREASURE_CARD_NAME_PREFIX.length()) {
            name = BINDER_TREASURE_CARD_NAME_PREFIX + name.substring(INVENTORY_TREASURE_CARD_NAME_PREFIX.length()).trim();
        }
        return name;
    }

    /**
     * Runs of underscores split words and empty pieces are skipped; only the first character is
     * uppercased, so "fire__cat" gives "Fire Cat" and "2x_cat" gives "2x Cat".
     */
    private static String titleCaseIdName(String idName) {
        String[] words = idName.split("_+");
        StringBuilder displayName = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) {
                continue;
            }

            if (!displayName.isEmpty()) {
                displayName.append(' ');
            }
            displayName.append(Character.toUpperCase(word.charAt(0)));
            if (word.length() > 1) {
                displayName.append(word.substring(1));
            }
        }

        return displayName.toString();
    }

    /**
     * Same search order as getCollectionInfo, starting from a name string taken from chat.
     */
    private static CardCollectionInfo getCollectionInfoByName(String cardName) {
        ensureLoaded();

        String normalizedName = normalizeKey(cardName);
        ServerCards serverCards = data.servers.get(getCurrentServerKey());
        if (serverCards == null) {
            return new CardCollectionInfo(CardCollectionState.UNKNOWN, null);
        }

        for (Map.Entry<String, CategoryCards> categoryEntry : serverCards.categories.entrySet()) {
            CategoryCards category = categoryEntry.getValue();
            CardRecord record = category.cards.get(normalizedName);
            if (record != null) {
                return new CardCollectionInfo(
                    record.collected ? CardCollectionState.COLLECTED : CardCollectionState.UNCOLLECTED,
                    getCategoryIconKey(categoryEntry.getKey(), category)
                );
            }

            for (CardRecord candidate : category.cards.values()) {
                if (candidate != null && normalizeKey(candidate.name).equals(normalizedName)) {
                    return new CardCollectionInfo(
                        candidate.collected ? CardCollectionState.COLLECTED : CardCollectionState.UNCOLLECTED,
                        getCategoryIconKey(categoryEntry.getKey(), category)
                    );
                }
            }
        }

        return new CardCollectionInfo(CardCollectionState.UNKNOWN, null);
    }

    /**
     * Uses field_3761 of method_1558(), lowercased, so "MyServer" and "myserver" share data; when
     * it is null or blank, all such sessions share the "singleplayer" bucket.
     */
    private static String getCurrentServerKey() {
        class_310 client = class_310.method_1551();
        if (client.method_1558() != null && client.method_1558().field_3761 != null && !client.method_1558().field_3761.isBlank()) {
            return client.method_1558().field_3761.toLowerCase(Locale.ROOT);
        }

        return "singleplayer";
    }

    /**
     * "  Secret-Rare   Fire_Cat " gives "secret rare fire cat"; null gives "", which no non-blank
     * card name can match.
     */
    private static String normalizeKey(String value) {
        if (value == null) {
            return "";
        }
        return value.trim()
                .replace('-', ' ')
                .replace('_', ' ')
                .replaceAll("\\s+", " ")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * Uses the stored category name, else the map key. "Secret Rare" and "Secret-Rares" both map
     * to "secret_rares", and other names just swap spaces for underscores, e.g. "Fire School"
     * gives "fire_school".
     */
    private static String getCategoryIconKey(String categoryMapKey, CategoryCards category) {
        String normalizedCategory = normalizeKey(category != null && category.name != null && !category.name.isBlank()
                ? category.name
                : categoryMapKey);

        if (normalizedCategory.equals("secret rare") || normalizedCategory.equals("secret rares")) {
            return "secret_rares";
        }

        return normalizedCategory.replace(' ', '_');
    }

    private static void ensureLoaded() {
        if (loaded) {
            return;
        }

        // Set before reading, so a missing or unreadable file is never retried this session. The
        // tracker keeps running with empty data, which is never saved over an unreadable file.
        loaded = true;
        data = new CardCollectionData();

        Path storagePath = getStoragePath();
        // When neither file exists, the data stays empty and loadFailed stays false, so a later
        // save creates the file.
        Path loadPath = Files.exists(storagePath) ? storagePath : LEGACY_CONFIG_STORAGE_PATH;
        if (Files.notExists(loadPath)) {
            return;
        }

        try (Reader reader = Files.newBufferedReader(loadPath, StandardCharsets.UTF_8)) {
            // A null result keeps the fresh empty data.
            CardCollectionData loadedData = GSON.fromJson(reader, CardCollectionData.class);
            if (loadedData != null) {
                data = loadedData;
            }
            // Data read from the legacy location is written back to the new one
            if (loadPath.equals(LEGACY_CONFIG_STORAGE_PATH)) {
                dirty = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = new CardCollectionData();
            loadFailed = true;
        }

        // Maps that the file sets to null are replaced with empty ones, so lookups and
        // computeIfAbsent never meet a null map.
        if (data.servers == null) {
            data.servers = new LinkedHashMap<>();
        }
        for (ServerCards serverCards : data.servers.values()) {
            if (serverCards.categories == null) {
                serverCards.categories = new LinkedHashMap<>();
            }
            for (CategoryCards categoryCards : serverCards.categories.values()) {
                if (categoryCards.cards == null) {
                    categoryCards.cards = new LinkedHashMap<>();
                }
            }
        }
    }

    private static void saveIfDirty(boolean force) {
        // Nothing is written before a load or after a failed one, so the empty placeholder data can
        // never overwrite the file. A forced save writes even when nothing changed.
        if (!loaded || loadFailed || (!dirty && !force)) {
            return;
        }

        long nowMs = System.currentTimeMillis();
        // An unforced save within 1000 ms of the last success is skipped with dirty left set; with
        // lastSaveAtMs at 5000, a call at 5600 waits and one at 6000 writes.
        if (!force && nowMs - lastSaveAtMs < 1000L) {
            return;
        }

        try {
            Path storagePath = getStoragePath();
            // On failure the exception is only printed, and dirty and lastSaveAtMs stay unchanged,
            // so the next call tries again.
            Files.createDirectories(storagePath.getParent());
            try (Writer writer = Files.newBufferedWriter(storagePath, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
            // Cleared only after the whole document has been written and the writer closed.
            dirty = false;
            lastSaveAtMs = nowMs;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Path getStoragePath() {
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME).resolve(FILE_NAME);
    }

    /**
     * NOT_CARD means disabled or not a card item; UNKNOWN means a card with no record for the
     * current server.
     */
    @Environment(EnvType.CLIENT)
    public enum CardCollectionState {
        NOT_CARD,
        UNKNOWN,
        UNCOLLECTED,
        COLLECTED
    }

    /**
     * categoryIconKey is null unless the state is COLLECTED or UNCOLLECTED.
     */
    @Environment(EnvType.CLIENT)
    public record CardCollectionInfo(CardCollectionState state, String categoryIconKey) {
    }

    @Environment(EnvType.CLIENT)
    public record BinderSlotInfo(boolean binderCard, boolean collected, boolean matchingCardInInventory) {
        public boolean canStoreFromInventory() {
            return binderCard && !collected && matchingCardInInventory;
        }
    }

    /**
     * Root of the JSON document; timestamps are Instant.toString() text, and the server keys come
     * from getCurrentServerKey.
     */
    @Environment(EnvType.CLIENT)
    private static final class CardCollectionData {
        String updatedAt = Instant.now().toString();
        Map<String, ServerCards> servers = new LinkedHashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static final class ServerCards {
        String updatedAt = Instant.now().toString();
        Map<String, CategoryCards> categories = new LinkedHashMap<>();
    }

    @Environment(EnvType.CLIENT)
    private static final class CategoryCards {
        String name = "";
        String updatedAt = Instant.now().toString();
        Map<String, CardRecord> cards = new LinkedHashMap<>();
    }

    /**
     * name holds the last display form seen, while the map key holding this record is its
     * normalized form.
     */
    @Environment(EnvType.CLIENT)
    private static final class CardRecord {
        String name = "";
        boolean collected = false;
        String updatedAt = Instant.now().toString();
    }

    /**
     * Name and status read from one binder slot item by getBinderCardState.
     */
    @Environment(EnvType.CLIENT)
    private record BinderCardState(String name, boolean collected) {
    }
}
