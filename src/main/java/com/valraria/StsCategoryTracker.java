/*
 * Decides whether a sale should be tracked from the player's latest pick on the STS Categories
 * screen. Static state holds the last clicked item and the last hovered item, each with its
 * category and a timestamp, and opening the screen clears both. shouldTrackStsSale() lets a click
 * from the last 120 seconds decide, and falls back to a recent hover only when no such click
 * exists. Only an item named exactly 'STS' counts as NORMAL, which is the one category that yields
 * true.
 */
package com.valraria;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class StsCategoryTracker {
    private static final String STS_CATEGORIES_TITLE = "STS Categories";
    /**
     * 120 seconds. Older click or hover records are dropped lazily, when they are next read.
     */
    private static final long CATEGORY_SELECTION_TIMEOUT_MS = 120000L;
    private static final boolean DEBUG_MESSAGES_ENABLED = false;

    private static boolean trackingStsCategories = false;
    private static Category lastClickedCategory = Category.UNKNOWN;
    private static long lastClickedAtMs = -1L;
    private static String lastClickedItemName = "--";
    private static Category lastHoveredCategory = Category.UNKNOWN;
    private static long lastHoveredAtMs = -1L;
    private static String lastHoveredItemName = "--";

    private StsCategoryTracker() {
    }

    /**
     * Resets the selection each time the STS screen becomes current, even if it already was, so a
     * pick from an earlier visit never carries over.
     */
    public static void onScreenChanged(class_437 screen) {
        boolean wasTracking = trackingStsCategories;
        trackingStsCategories = isStsCategoriesScreen(screen);
        if (trackingStsCategories) {
            clearSelection();
            printDebugLine("screen", "opened/reset");
        } else if (wasTracking) {
            printDebugLine("screen", "closed");
        }
    }

    /**
     * Picks up the screen when onScreenChanged did not. The selection is cleared only on the
     * switch into tracking, not on every call, so picks survive repeated renders.
     */
    public static boolean onContainerRendered(class_437 screen) {
        if (!isStsCategoriesScreen(screen)) {
            trackingStsCategories = false;
            return false;
        }

        if (!trackingStsCategories) {
            trackingStsCategories = true;
            clearSelection();
            printDebugLine("screen", "opened/reset");
        }
        return true;
    }

    public static boolean isTrackingStsCategories() {
        return trackingStsCategories;
    }

    /**
     * A click on a non-NORMAL item also discards the hover record. After that click expires, the
     * hover fallback therefore cannot turn its false into true.
     */
    public static void onClickedSlot(class_1735 slot) {
        if (slot == null || !slot.method_7681()) {
            return;
        }

        String itemName = getItemName(slot.method_7677());
        Category category = getCategory(itemName);
        lastClickedCategory = category;
        lastClickedAtMs = System.currentTimeMillis();
        lastClickedItemName = itemName;
        if (category != Category.NORMAL) {
            lastHoveredCategory = Category.UNKNOWN;
            lastHoveredAtMs = -1L;
            lastHoveredItemName = "--";
        }
        printDebugLine("click", "category=" + category);
    }

    /**
     * Repeat hovers on the same item name keep the first timestamp, so a hover expires 120 seconds
     * after it began even if the pointer never leaves. Expiry resets the stored name, so the next
     * hover on that item is recorded again.
     */
    public static void onHoveredSlot(class_1735 slot) {
        if (slot == null || !slot.method_7681()) {
            return;
        }

        String itemName = getItemName(slot.method_7677());
        if (itemName.equals(lastHoveredItemName)) {
            return;
        }

        Category category = getCategory(itemName);
        lastHoveredCategory = category;
        lastHoveredAtMs = System.currentTimeMillis();
        lastHoveredItemName = itemName;
        printDebugLine("hover", "category=" + category);
    }

    /**
     * For example, a click on 'STS' 30 s ago gives true, and a click on any other item gives false
     * whatever was hovered. With no click in the last 120 s, a hover on 'STS' 10 s ago gives true,
     * and no recent hover gives false.
     */
    public static boolean shouldTrackStsSale() {
        Category clickedCategory = getRecentClickedCategory();
        if (clickedCategory != Category.UNKNOWN) {
            return clickedCategory == Category.NORMAL;
        }

        return getRecentHoveredCategory() == Category.NORMAL;
    }

    public static void debugStsSaleDecision(boolean trackSale) {
        printDebugLine("sale", "track=" + trackSale);
    }

    public static void clearSelection() {
        lastClickedCategory = Category.UNKNOWN;
        lastClickedAtMs = -1L;
        lastClickedItemName = "--";
        lastHoveredCategory = Category.UNKNOWN;
        lastHoveredAtMs = -1L;
        lastHoveredItemName = "--";
    }

    /**
     * A timestamp of -1 means there is no record; an expired record is cleared here as a side
     * effect.
     */
    private static Category getRecentClickedCategory() {
        if (lastClickedAtMs < 0L) {
            return Category.UNKNOWN;
        }

        if (System.currentTimeMillis() - lastClickedAtMs > CATEGORY_SELECTION_TIMEOUT_MS) {
            lastClickedCategory = Category.UNKNOWN;
            lastClickedAtMs = -1L;
            lastClickedItemName = "--";
            return Category.UNKNOWN;
        }

        return lastClickedCategory;
    }

    private static Category getRecentHoveredCategory() {
        if (lastHoveredAtMs < 0L) {
            return Category.UNKNOWN;
        }

        if (System.currentTimeMillis() - lastHoveredAtMs > CATEGORY_SELECTION_TIMEOUT_MS) {
            lastHoveredCategory = Category.UNKNOWN;
            lastHoveredAtMs = -1L;
            lastHoveredItemName = "--";
            return Category.UNKNOWN;
        }

        return lastHoveredCategory;
    }

    public static boolean isStsCategoriesScreen(class_437 screen) {
        return screen != null
                && STS_CATEGORIES_TITLE.equals(screen.method_25440().getString());
    }

    private static String getItemName(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "--";
        }

        return stack.method_7964().getString();
    }

    /**
     * This is an exact, case-sensitive comparison against the item name.
     */
    private static Category getCategory(String itemName) {
        if (itemName.equals("STS")) {
            return Category.NORMAL;
        }
        return Category.OTHER;
    }

    private static void printDebugLine(String source, String extra) {
    }

    @Environment(EnvType.CLIENT)
    private enum Category {
        UNKNOWN,
        NORMAL,
        OTHER
    }
}
