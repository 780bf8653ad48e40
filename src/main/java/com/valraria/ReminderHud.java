/*
 * Builds the client-side HUD panels and keeps the static caches that their text, color and
 * visibility suppliers read. init registers six HudPanel instances with HudManager: main, server
 * timer, legend details, compact and expanded cooldown, and raid tracker. Their anchors, scale,
 * background and visibility are suppliers that read the config again on each call. tick refreshes
 * the cooldown, raid, boost-timer and legend-detail caches and the shared details toggle, and most
 * getters also refresh their cache on demand. Other code calls markCooldownHudDirty and
 * markRaidHudDirty after data changes; the raid snapshot rebuilds only after such a mark, while
 * the other caches also rebuild when time buckets or inputs change.
 */
package com.valraria;

import com.cobblemon.mod.common.client.CobblemonClient;
import com.valraria.hud.HudEntry;
import com.valraria.hud.HudManager;
import com.valraria.hud.HudPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

@Environment(EnvType.CLIENT)
/**
 * Client HUD backend and HUD-related caches.
 * <p>
 * Handles compact/expanded cooldown HUD state, raid tracker caches, legendary
 * detail caches, boost timer snapshots, key-driven HUD visibility, and the
 * internal panels registered with the HUD manager.
 */
public class ReminderHud {

    // Maximum number of cooldown groups shown in the cooldown HUD.
    private static final int MAX_COOLDOWN_GROUPS_SHOWN = 16;
    /**
     * Caps both the number of standings requested from RaidTracker and the raid panel slots, which
     * occupy rows 2 to 6; that is why the local-player line starts at row 7.
     */
    private static final int MAX_RAID_PLAYERS_SHOWN = 5;

    // Inner padding of the built-in HUD panels. Panel scale itself is configured separately.
    private static final int HUD_BACKGROUND_PADDING_X = 4;
    /**
     * Used by all six panels built in init.
     */
    private static final int HUD_BACKGROUND_PADDING_Y = 3;

    /**
     * Name colors for legendary entries by spawn location; getLegendarySpawnLocationColor checks
     * underwater before underground.
     */
    private static final int LEGENDARY_OVERGROUND_COLOR = 0xFFFFFF;
    private static final int LEGENDARY_UNDERGROUND_COLOR = 0x8B5A2B;
    private static final int LEGENDARY_UNDERWATER_COLOR = 0x5599FF;

    /**
     * Merged cooldown groups, at most MAX_COOLDOWN_GROUPS_SHOWN, shared by the compact and
     * expanded panels; empty until the first build.
     */
    private static List<CooldownDisplayGroup> cachedCooldownHudGroups = List.of();
    /**
     * Starts true so that the first access builds the list even if no input has changed yet.
     */
    private static boolean cooldownHudDirty = true;
    /**
     * Inputs seen at the last rebuild; a change in any of them, or in the minute bucket, forces
     * another rebuild.
     */
    private static boolean lastCooldownDetailsShown = false;
    private static boolean lastCooldownPreviewShown = false;
    private static boolean lastCooldownExpandedAlwaysVisible = false;
    /**
     * Long.MIN_VALUE never equals a real bucket, so the first comparison always differs.
     */
    private static long lastCooldownMinuteBucket = Long.MIN_VALUE;

    /**
     * Replaced wholesale on each rebuild; the getters read its final fields and never modify them.
     */
    private static RaidHudSnapshot cachedRaidHudSnapshot = RaidHudSnapshot.empty();
    /**
     * The raid snapshot rebuilds only while this is true, which happens only after
     * markRaidHudDirty or at startup.
     */
    private static boolean raidHudDirty = true;

    private static BoostTimerHudSnapshot cachedBoostTimerHudSnapshot = BoostTimerHudSnapshot.empty();
    /**
     * The initial signature and Long.MIN_VALUE bucket make the first call rebuild, because the
     * current second can never match that bucket.
     */
    private static String lastBoostTimerSignature = "";
    private static long lastBoostTimerSecondBucket = Long.MIN_VALUE;

    /**
     * Both lines start as the "Spawns: --" placeholder and are replaced only by
     * updateLegendDetailHudCacheIfNeeded.
     */
    private static class_2561 cachedCurrentLegendaryNamesLine = createUnavailableLegendaryLine();
    private static class_2561 cachedNextLegendaryNamesLine = createUnavailableLegendaryLine();
    private static boolean legendDetailHudDirty = true;
    /**
     * Biome, weather and period strings from the last rebuild; null at start, and equalsNullable
     * treats two nulls as equal.
     */
    private static String lastLegendDetailBiome = null;
    private static String lastLegendDetailWeather = null;
    private static String lastLegendDetailCurrentPeriod = null;
    private static String lastLegendDetailNextPeriod = null;
    /**
     * -1 marks "never rebuilt", which lets the first rebuild bypass the throttle.
     */
    private static long lastLegendDetailRebuildAtMs = -1L;
    /**
     * Minimum spacing between two legend-detail rebuilds; a change inside this window waits for a
     * later call.
     */
    private static final long LEGEND_DETAIL_REBUILD_THROTTLE_MS = 1_000L;
    // Toggle-mode state is edge-triggered here so the HUD visibility can respond to key presses.
    private static boolean hudDetailsToggledVisible = false;
    /**
     * Key state from the previous tick, compared against the current state to detect the rising
     * edge of a press.
     */
    private static boolean lastHudDetailsKeyDown = false;

    /**
     * Registers all default HUD panels.
     */
    public static void init() {
        // The manager is initialised before any panel is added below.
        HudManager.init();

        // Visibility requires both the per-server activity check and the enable flag, while the
        // preview supplier reads only the enable flag. Because every getter is a supplier, config
        // edits apply without registering the panel again.
        HudPanel mainPanel = new HudPanel(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainXAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainYAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudScale.floatValue()).setPadding(HUD_BACKGROUND_PADDING_X, HUD_BACKGROUND_PADDING_Y).setGap(8, 1).setBackground(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudBackgroundEnabled, () -> getHudBackgroundColor(ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudBackgroundAlpha)).setVisible(() -> MyReminderClient.isModActiveForCurrentServer() && ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudEnabled).setPreview(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudEnabled, () -> "Main HUD");
        // Entries form a grid of columns 0 to 3 and rows 0 to 1. Each countdown goes through
        // formatRemaining, so a negative remaining time shows as "--", and its color helper picks
        // the unknown or urgent color from the same value.
        mainPanel
                .addEntry(new HudEntry(0, 0, () -> "STS: " + formatRemaining(MyReminderClient.getStsRemainingMs()), () -> getStsColor(MyReminderClient.getStsRemainingMs()), () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudStsVisible, 35))
                .addEntry(new HudEntry(0, 1, () -> "Egg: " + formatRemaining(MyReminderClient.getEggRemainingMs()), () -> getEggColor(MyReminderClient.getEggRemainingMs()), () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudDaycareVisible, 35))
                .addEntry(new HudEntry(1, 0, () -> "Leg: " + formatRemaining(MyReminderClient.getLegendaryRemainingMs()), () -> getLegendaryColor(MyReminderClient.getLegendaryRemainingMs()), () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudLegendaryVisible, 50))
                .addEntry(new HudEntry(1, 1, () -> "VP: " + formatVote(MyReminderClient.getVotePartyCurrent(), MyReminderClient.getVotePartyMax()), () -> getVotePartyColor(MyReminderClient.getVotePartyCurrent()), () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudVotePartyVisible, 50))
                .addEntry(new HudEntry(2, 0, () -> "WT: " + formatRemaining(MyReminderClient.getWondertradeRemainingMs()), () -> getWondertradeColor(MyReminderClient.getWondertradeRemainingMs()), () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudWondertradeVisible, 35))
                .addEntry(new HudEntry(2, 1, () -> "Raid: " + formatRemaining(MyReminderClient.getRaidScheduleRemainingMs()), () -> getRaidScheduleColor(MyReminderClient.getRaidScheduleRemainingMs()), () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudRaidScheduleVisible, 35))
                .addEntry(new HudEntry(3, 0, () -> "Time: " + MyReminderClient.formatMinecraftTime(MyReminderClient.getCurrentTimeOfDayTicks()), ReminderHud::getMainHudNormalColor, () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudTimeVisible, 35))
                .addEntry(new HudEntry(3, 1, () -> MyReminderClient.getTimePeriod(MyReminderClient.getCurrentTimeOfDayTicks()), ReminderHud::getMainHudNormalColor, () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudNowVisible, 80));

        // The timer HUD flags are compared with Boolean.TRUE.equals, so a null config value counts
        // as off. The panel is also hidden when hasAnyTimerHudEntries finds no row to show, which
        // keeps an empty background from being drawn.
        HudPanel timerPanel = new HudPanel(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.timerXAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.timerYAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudScale.floatValue()).setPadding(HUD_BACKGROUND_PADDING_X, HUD_BACKGROUND_PADDING_Y).setGap(0, 1).setBackground(() -> Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudBackgroundEnabled), () -> getHudBackgroundColor(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudBackgroundAlpha)).setVisible(() -> MyReminderClient.isModActiveForCurrentServer() && Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudEnabled) && hasAnyTimerHudEntries()).setPreview(() -> Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudEnabled), () -> "Server Timer HUD");
        // One column with six rows. Rows 3 to 5 map to boost snapshot indexes 0 to 2, matching the
        // three-iteration loop in updateBoostTimerHudCacheIfNeeded.
        timerPanel
                .addEntry(new HudEntry(0, 0, () -> "Raid: " + formatRemaining(MyReminderClient.getRaidRemainingMs()), () -> getTimerColor(MyReminderClient.getRaidRemainingMs()), ReminderHud::shouldShowRaidTimer, 60))
                .addEntry(new HudEntry(0, 1, () -> "Clear: " + formatRemaining(MyReminderClient.getItemClearRemainingMs()), () -> getTimerColor(MyReminderClient.getItemClearRemainingMs()), ReminderHud::shouldShowItemClearTimer, 60))
                .addEntry(new HudEntry(0, 2, () -> "Restart: " + formatRemaining(MyReminderClient.getRestartRemainingMs()), () -> getTimerColor(MyReminderClient.getRestartRemainingMs()), ReminderHud::shouldShowRestartTimer, 60))
                .addEntry(new HudEntry(0, 3, () -> getBoostTimerLine(0), () -> getBoostTimerColor(0), () -> shouldShowBoostTimer(0), 125))
                .addEntry(new HudEntry(0, 4, () -> getBoostTimerLine(1), () -> getBoostTimerColor(1), () -> shouldShowBoostTimer(1), 125))
                .addEntry(new HudEntry(0, 5, () -> getBoostTimerLine(2), () -> getBoostTimerColor(2), () -> shouldShowBoostTimer(2), 125));

        // Besides the enable flag, shouldShowDetailsHud decides visibility from the configured
        // mode (always, toggle or hold key), and it forces the panel on during the clean HUD
        // preview.
        HudPanel detailsPanel = new HudPanel(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsXAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsYAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudScale.floatValue()).setPadding(HUD_BACKGROUND_PADDING_X, HUD_BACKGROUND_PADDING_Y).setGap(0, 0).setBackground(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudBackgroundEnabled, () -> getHudBackgroundColor(ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudBackgroundAlpha)).setVisible(() -> MyReminderClient.isModActiveForCurrentServer() && ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudEnabled && shouldShowDetailsHud()).setPreview(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudEnabled, () -> "Legend Details HUD");
        // Every row always reports visible, so the whole panel appears or disappears through its
        // panel-level supplier. Rows 5 and 11 take no color supplier because the cached lines
        // carry their own per-name colors.
        detailsPanel
                .addEntry(new HudEntry(0, 0, () -> "Current Legend Spawn Info", () -> 0xB8E0FF, () -> true, 70))
                .addEntry(new HudEntry(0, 1, () -> "Biome: " + MyReminderClient.getCurrentBiomeName(), () -> 0xE0E0E0, () -> true, 110))
                .addEntry(new HudEntry(0, 2, () -> "Weather: " + MyReminderClient.getCurrentWeather(), () -> 0xE0E0E0, () -> true, 120))
                .addEntry(new HudEntry(0, 3, () -> "Time: " + MyReminderClient.formatMinecraftTime(MyReminderClient.getCurrentTimeOfDayTicks()), () -> 0xE0E0E0, () -> true, 110))
                .addEntry(new HudEntry(0, 4, () -> "Phase: " + MyReminderClient.getTimePeriod(MyReminderClient.getCurrentTimeOfDayTicks()), () -> 0xE0E0E0, () -> true, 110))
                .addEntry(new HudEntry(0, 5, ReminderHud::getCurrentLegendaryNamesLine, () -> true, 160))
                .addEntry(new HudEntry(0, 6, () -> "----------", () -> 0x777777, () -> true, 80))
                .addEntry(new HudEntry(0, 7, () -> "Next Legend Spawn Info (estimated)", () -> 0xFFE6A8, () -> true, 90))
                .addEntry(new HudEntry(0, 8, () -> "In: " + formatRemaining(MyReminderClient.getLegendaryRemainingMs()), () -> getLegendaryColor(MyReminderClient.getLegendaryRemainingMs()), () -> true, 95))
                .addEntry(new HudEntry(0, 9, () -> "At: " + MyReminderClient.formatMinecraftTime(MyReminderClient.getLegendarySpawnTimeOfDayTicks()), () -> getLegendaryColor(MyReminderClient.getLegendaryRemainingMs()), () -> true, 95))
                .addEntry(new HudEntry(0, 10, () -> "Phase: " + MyReminderClient.getTimePeriod(MyReminderClient.getLegendarySpawnTimeOfDayTicks()), () -> 0xFFFFFF, () -> true, 110))
                .addEntry(new HudEntry(0, 11, ReminderHud::getNextLegendaryNamesLine, () -> true, 160));

        // Only registered panels are drawn; anything built here but never added would stay unused.
        HudManager.addPanel(mainPanel);
        HudManager.addPanel(timerPanel);
        HudManager.addPanel(detailsPanel);

        // Cooldown HUD uses two mutually exclusive panels:
        // - compact: title + ready group names
        // - expanded: title + ready group names + details/time-to-ready
        // shouldShow* methods decide which one is currently visible.
        HudPanel cooldownCompactPanel = new HudPanel(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownXAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownYAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudScale.floatValue()).setPadding(HUD_BACKGROUND_PADDING_X, HUD_BACKGROUND_PADDING_Y).setGap(0, 0).setBackground(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudBackgroundEnabled, () -> getHudBackgroundColor(ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudBackgroundAlpha)).setVisible(() -> MyReminderClient.isModActiveForCurrentServer() && ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudEnabled && shouldShowCompactCooldownHud()).setPreview(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudEnabled && getCooldownCompactHudMode() != ValraRiaConfig.CooldownCompactHudMode.NEVER && getCooldownDetailsHudMode() != ValraRiaConfig.CooldownDetailsHudMode.ALWAYS, () -> "Tasks Cooldown HUD");
        // The preview suppliers of the compact and expanded panels are complementary: compact
        // previews unless the mode is NEVER or details are ALWAYS, and expanded previews only with
        // ALWAYS. Both panels share the same anchor and scale.
        cooldownCompactPanel.addEntry(new HudEntry(0, 0, () -> "Tasks Ready:", () -> 0xFFFFFF, () -> shouldShowCompactCooldownHud(), 140));
        // One slot per possible group, on rows 1 to 16. index is copied into an effectively final
        // local for the lambdas, and gray alternates starting with slot 0. A slot shows only while
        // a group exists at its index.
        for (int i = 0; i < MAX_COOLDOWN_GROUPS_SHOWN; i++) {
            int index = i;
            boolean gray = (i % 2 == 0);
            cooldownCompactPanel.addEntry(new HudEntry(0, index + 1, () -> " - " + getCooldownHudGroupTitle(index), () -> gray ? 0xBBBBBB : 0xFFFFFF, () -> isCooldownHudGroupVisible(index) && shouldShowCompactCooldownHud(), 140));
        }

        // Same anchors and scale as the compact panel, so the two panels occupy the same place on
        // screen and only their visibility suppliers decide which one is drawn.
        HudPanel cooldownExpandedPanel = new HudPanel(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownXAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownYAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudScale.floatValue()).setPadding(HUD_BACKGROUND_PADDING_X, HUD_BACKGROUND_PADDING_Y).setGap(0, 0).setBackground(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudBackgroundEnabled, () -> getHudBackgroundColor(ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudBackgroundAlpha)).setVisible(() -> MyReminderClient.isModActiveForCurrentServer() && ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudEnabled && shouldShowExpandedCooldownHud()).setPreview(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudEnabled && getCooldownDetailsHudMode() == ValraRiaConfig.CooldownDetailsHudMode.ALWAYS, () -> "Tasks Cooldown HUD");
        cooldownExpandedPanel.addEntry(new HudEntry(0, 0, () -> "Tasks Ready:", () -> 0xFFFFFF, ReminderHud::shouldShowCooldownExpandedHeader, 100));
        // Each group uses two rows, the title at index*2+1 and the body at index*2+2. For example,
        // index 3 uses rows 7 and 8, so 16 groups fill rows 1 to 32 below the header.
        for (int i = 0; i < MAX_COOLDOWN_GROUPS_SHOWN; i++) {
            int index = i;
            boolean gray = (i % 2 == 0);
            cooldownExpandedPanel.addEntry(new HudEntry(0, index * 2 + 1, () -> " - " + getCooldownHudGroupTitle(index), () -> gray ? 0xBBBBBB : 0xFFFFFF, () -> isCooldownHudGroupVisible(index) && shouldShowExpandedCooldownHud(), 100));
            // The body is indented four spaces and uses a dimmer gray than the title on even
            // slots.
            cooldownExpandedPanel.addEntry(new HudEntry(0, index * 2 + 2, () -> "    " + getCooldownHudGroupBody(index), () -> gray ? 0x999999 : 0xFFFFFF, () -> isCooldownHudGroupVisible(index) && shouldShowExpandedCooldownHud(), 100));
        }

        // shouldShowCompactCooldownHud returns false whenever the expanded panel is showing, so at
        // most one of the two is visible outside the preview.
        HudManager.addPanel(cooldownCompactPanel);
        HudManager.addPanel(cooldownExpandedPanel);

        // setAllowOpenScreen keeps the panel available while a screen is open only when a raid is
        // active and CobblemonClient reports a current battle. Normal visibility also requires
        // RaidTracker to report an active raid.
        HudPanel raidTrackerPanel = new HudPanel(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerXAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerYAnchor.floatValue(),
                () -> ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerHudScale.floatValue()).setPadding(HUD_BACKGROUND_PADDING_X, HUD_BACKGROUND_PADDING_Y).setGap(0, 0).setBackground(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerHudBackgroundEnabled, () -> getHudBackgroundColor(ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerHudBackgroundAlpha)).setAllowOpenScreen(ReminderHud::shouldAllowRaidHudWithOpenScreen).setVisible(() -> MyReminderClient.isModActiveForCurrentServer() && ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerHudEnabled && RaidTracker.INSTANCE.isRaidActive()).setPreview(() -> ValraRiaConfigManager.INSTANCE.getConfig().huds.raidTrackerHudEnabled, () -> "Raid Tracker HUD");
        // Header row 0; row 1 (boss health) is added after the loop.
        raidTrackerPanel.addEntry(new HudEntry(0, 0, () -> "Raid Damage", () -> 0xFF8080, () -> RaidTracker.INSTANCE.isRaidActive(), 160));
        // Standing slots use rows 2 to 6 (index + 2) and alternate between white and light gray,
        // starting with white.
        for (int i = 0; i < MAX_RAID_PLAYERS_SHOWN; i++) {
            int index = i;
            raidTrackerPanel.addEntry(new HudEntry(0, index + 2, () -> getRaidTopPlayerLine(index), () -> (index % 2 == 0) ? 0xFFFFFF : 0xD8D8D8, () -> isRaidTopPlayerVisible(index), 190));
        }
        // These rows give explicit numbers 1 and 7 to 9, around the standing rows; all four are
        // visible only while a raid is active.
        raidTrackerPanel.addEntry(new HudEntry(0, 1, ReminderHud::getRaidBossHealthLine, ReminderHud::getRaidBossHealthColor, () -> RaidTracker.INSTANCE.isRaidActive(), 210)).addEntry(new HudEntry(0, 7, ReminderHud::getRaidLocalPlayerLine, () -> 0x9FE0FF, () -> RaidTracker.INSTANCE.isRaidActive(), 210)).addEntry(new HudEntry(0, 8, ReminderHud::getRaidFastestLine, () -> 0xFFE08A, () -> RaidTracker.INSTANCE.isRaidActive(), 210)).addEntry(new HudEntry(0, 9, ReminderHud::getRaidLocalIntervalsLine, () -> 0xB8FFB8, () -> RaidTracker.INSTANCE.isRaidActive(), 210));

        HudManager.addPanel(raidTrackerPanel);
    }

    /**
     * Runs the per-tick HUD maintenance such as detail-visibility toggles and
     * dirty cache rebuilds.
     */
    public static void tick() {
        // The three data caches refresh before the toggle update. A press on this tick therefore
        // reaches the cooldown cache through the showDetails comparison on its next refresh.
        updateCooldownHudCacheIfNeeded();
        updateRaidHudCacheIfNeeded();
        updateBoostTimerHudCacheIfNeeded();
        // Reads the key once per tick, so a press is counted once however many frames it spans.
        updateHudDetailsToggleState();
        // Runs last; its own one-second throttle limits how often spawn lookups happen.
        updateLegendDetailHudCacheIfNeeded();
    }

    /**
     * Marks the cooldown-summary HUD cache for rebuild after data changes.
     */
    public static void markCooldownHudDirty() {
        // Only sets the flag; the list rebuilds on the next tick or the next slot supplier call.
        cooldownHudDirty = true;
    }

    /**
     * Marks the raid-tracker HUD cache for rebuild after raid/boss updates.
     */
    public static void markRaidHudDirty() {
        // The raid snapshot has no time-based refresh, so any change to raid data must be followed
        // by this call or the panel keeps showing the old values.
        raidHudDirty = true;
    }

    /**
     * A negative value means unknown and shows as "--". Otherwise the result is m:ss with
     * unbounded minutes and truncated seconds: 3_725_400 ms gives 3725 s, which is "62:05", and
     * 999 ms gives "0:00".
     */
    private static String formatRemaining(long ms) {
        if (ms < 0) {
            return "--";
        }

        long totalSeconds = Math.max(0L, ms / 1000L);
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * A negative current count means unknown, so -1 with max 150 shows "--/150"; max is printed as
     * given.
     */
    private static String formatVote(int current, int max) {
        if (current < 0) {
            return "--/" + max;
        }

        return current + "/" + max;
    }
    // Color helpers
    private static int getLegendaryColor(long ms) {
        if (ms < 0) return getMainHudUrgentColor();
        if (ms <= 60_000L) return getMainHudUrgentColor();
        if (ms <= 3 * 60_000L) return getMainHudSoonColor();
        return getMainHudNormalColor();
    }

    /**
     * -2 is checked before the general negative case, so it gets the unknown color while other
     * negatives such as -1 get the urgent color. Positive values never become urgent; up to 30 s
     * is soon.
     */
    private static int getStsColor(long ms) {
        if (ms == -2L) return getMainHudUnknownColor();
        if (ms < 0L) return getMainHudUrgentColor();
        if (ms <= 30_000L) return getMainHudSoonColor();
        return getMainHudNormalColor();
    }

    /**
     * Same sentinel rules as getStsColor, but with a one-minute soon window.
     */
    private static int getWondertradeColor(long ms) {
        if (ms == -2L) return getMainHudUnknownColor();
        if (ms < 0L) return getMainHudUrgentColor();
        if (ms <= 60_000L) return getMainHudSoonColor();
        return getMainHudNormalColor();
    }

    /**
     * Follows getLegendaryColor's thresholds, except that -2 maps to the unknown color first.
     */
    private static int getRaidScheduleColor(long ms) {
        if (ms == -2L) return getMainHudUnknownColor();
        if (ms < 0L) return getMainHudUrgentColor();
        if (ms <= 60_000L) return getMainHudUrgentColor();
        if (ms <= 3 * 60_000L) return getMainHudSoonColor();
        return getMainHudNormalColor();
    }

    /**
     * The soon window is five minutes, so 240_000 ms is soon and 400_000 ms is normal.
     */
    private static int getEggColor(long ms) {
        if (ms == -2L) return getMainHudUnknownColor();
        if (ms < 0L) return getMainHudUrgentColor();
        if (ms <= 300_000L) return getMainHudSoonColor();
        return getMainHudNormalColor();
    }

    /**
     * Fixed colors that do not come from the config: gray for unknown, yellow for the last minute,
     * white otherwise. The boost rows use it too, so their colors follow the same thresholds.
     */
    private static int getTimerColor(long ms) {
        if (ms < 0) return 0x777777;
        if (ms <= 60_000L) return 0xFFFF55;
        return 0xFFFFFF;
    }

    /**
     * Thresholds are absolute counts, not fractions of the maximum: 110 is soon and 115 or more is
     * urgent, whatever max is.
     */
    private static int getVotePartyColor(int current) {
        if (current < 0) return getMainHudUnknownColor();
        if (current >= 115) return getMainHudUrgentColor();
        if (current >= 100) return getMainHudSoonColor();
        return getMainHudNormalColor();
    }

    /**
     * The four main-HUD colors are read from the config on every call, so edits apply immediately.
     */
    private static int getMainHudNormalColor() {
        return ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudNormalColor;
    }

    private static int getMainHudUnknownColor() {
        return ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudUnknownColor;
    }

    private static int getMainHudSoonColor() {
        return ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudSoonColor;
    }

    private static int getMainHudUrgentColor() {
        return ValraRiaConfigManager.INSTANCE.getConfig().huds.mainHudUrgentColor;
    }

    /**
     * The alpha is clamped to 0..1, scaled to 0..255, rounded and placed in the top byte, with the
     * RGB bits left zero. For example, 0.5 gives round(127.5) = 128, which is 0x80000000.
     */
    private static int getHudBackgroundColor(float alpha) {
        int alphaChannel = Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * 255.0f);
        return alphaChannel << 24;
    }

    /**
     * Returns the cached line, so drawing never triggers a spawn lookup.
     */
    private static class_2561 getCurrentLegendaryNamesLine() {
        return cachedCurrentLegendaryNamesLine;
    }

    private static class_2561 getNextLegendaryNamesLine() {
        return cachedNextLegendaryNamesLine;
    }

    /**
     * Queries LegendarySpawnCommands for matches, then prints names grouped as overground,
     * underground and underwater, in that order. An entry flagged both underwater and underground
     * falls into the underwater group, consistent with its color. No matches produce "label: none"
     * in gray.
     */
    private static class_2561 buildLegendaryNamesLine(String label, String biome, String weather, String time) {
        List<LegendarySpawnEntry> matches = LegendarySpawnCommands.getMatchingLegendary(biome, weather, time);
        class_5250 line = coloredText(label + ": ", 0xE0E0E0);
        if (matches.isEmpty()) {
            line.method_10852(coloredText("none", 0x777777));
            return line;
        }

        List<LegendarySpawnEntry> overground = new ArrayList<>();
        List<LegendarySpawnEntry> underground = new ArrayList<>();
        List<LegendarySpawnEntry> underwater = new ArrayList<>();
        for (LegendarySpawnEntry entry : matches) {
            if (entry.underwater) {
                underwater.add(entry);
            } else if (entry.underground) {
                underground.add(entry);
            } else {
                overground.add(entry);
            }
        }

        // first is threaded through all three groups so that a separator appears only between
        // names. If overground is empty and underground holds A and B, the result is "Spawns: A,
        // B" with no leading comma.
        boolean first = true;
        first = appendLegendaryNameGroup(line, overground, first);
        first = appendLegendaryNameGroup(line, underground, first);
        appendLegendaryNameGroup(line, underwater, first);
        return line;
    }

    /**
     * Appends each name with its location color, preceded by a gray ", " unless it is the first
     * name overall. Returns the updated flag, which stays true if this group was empty and no name
     * came before.
     */
    private static boolean appendLegendaryNameGroup(class_5250 line, List<LegendarySpawnEntry> entries, boolean first) {
        for (LegendarySpawnEntry entry : entries) {
            if (!first) {
                line.method_10852(coloredText(", ", 0x777777));
            }
            first = false;
            line.method_10852(coloredText(entry.name, getLegendarySpawnLocationColor(entry)));
        }
        return first;
    }

    private static int getLegendarySpawnLocationColor(LegendarySpawnEntry entry) {
        if (entry.underwater) {
            return LEGENDARY_UNDERWATER_COLOR;
        }
        if (entry.underground) {
            return LEGENDARY_UNDERGROUND_COLOR;
        }
        return LEGENDARY_OVERGROUND_COLOR;
    }

    /**
     * Returns a class_5250 built from text, with the given color applied through its style
     * callback.
     */
    private static class_5250 coloredText(String text, int color) {
        return class_2561.method_43470(text).method_27694(style -> style.method_27703(class_5251.method_27717(color)));
    }

    /**
     * The "Spawns: --" placeholder used before the first rebuild and when the next-spawn period is
     * "--"; a new instance is built on each call.
     */
    private static class_2561 createUnavailableLegendaryLine() {
        class_5250 line = coloredText("Spawns: ", 0xE0E0E0);
        line.method_10852(coloredText("--", 0x777777));
        return line;
    }
    // HUD support types and cached snapshots
    @Environment(EnvType.CLIENT)
    private static class CooldownDisplayGroup {
        final String groupName;
        final String bodyText;

        CooldownDisplayGroup(String groupName, String bodyText) {
            this.groupName = groupName;
            this.bodyText = bodyText;
        }
    }

    /**
     * Everything the raid panel draws, precomputed once per dirty mark so that the row suppliers
     * only read fields.
     */
    @Environment(EnvType.CLIENT)
    private static class RaidHudSnapshot {
        final boolean active;
        final List<String> topPlayerLines;
        final String localPlayerLine;
        final String fastestLine;
        final String localIntervalsLine;
        final String bossHealthLine;
        final int bossHealthColor;

        RaidHudSnapshot(boolean active, List<String> topPlayerLines, String localPlayerLine, String fastestLine, String localIntervalsLine, String bossHealthLine, int bossHealthColor) {
            this.active = active;
            this.topPlayerLines = topPlayerLines;
            this.localPlayerLine = localPlayerLine;
            this.fastestLine = fastestLine;
            this.localIntervalsLine = localIntervalsLine;
            this.bossHealthLine = bossHealthLine;
            this.bossHealthColor = bossHealthColor;
        }

        /**
         * Uses the same fallback strings that updateRaidHudCacheIfNeeded uses when an active raid
         * lacks data, with active set to false and no standings.
         */
        static RaidHudSnapshot empty() {
            return new RaidHudSnapshot(false, List.of(), "You: --", "Fastest: --", "You PB/Last: -- / --", "Boss HP: --", 0xFFFFFF);
        }
    }

    /**
     * Parallel lists: lines.get(i) and remainingMs.get(i) describe the same timer, and both hold
     * at most three entries.
     */
    @Environment(EnvType.CLIENT)
    private static class BoostTimerHudSnapshot {
        final List<String> lines;
        final List<Long> remainingMs;

        BoostTimerHudSnapshot(List<String> lines, List<Long> remainingMs) {
            this.lines = lines;
            this.remainingMs = remainingMs;
        }

        static BoostTimerHudSnapshot empty() {
            return new BoostTimerHudSnapshot(List.of(), List.of());
        }
    }

    /**
     * Coarse format that drops seconds: 93_784_000 ms is 93_784 s, giving 1 d, then 2 h from the
     * remaining 7_384 s, so the result is "1d 2h". 3_599_000 ms gives "59m", and anything under a
     * minute, or negative, gives "0m".
     */
    private static String formatRemainingCooldown(long ms) {
        long totalSeconds = Math.max(0L, ms / 1000L);
        long days = totalSeconds / 86_400L;
        long rem = totalSeconds % 86_400L;
        long hours = rem / 3_600L;
        rem %= 3_600L;
        long minutes = rem / 60L;

        if (days > 0) {
            return days + "d " + hours + "h";
        }
        if (hours > 0) {
            return hours + "h " + minutes + "m";
        }
        return minutes + "m";
    }
    // Cooldown HUD data merging
    private static List<CooldownDisplayGroup> getCooldownHudGroups() {
        updateCooldownHudCacheIfNeeded();
        return cachedCooldownHudGroups;
    }

    /**
     * showDetails shapes the body text. The preview flag and the ALWAYS flag only trigger
     * rebuilds, because they change which panel shows rather than the list content.
     */
    private static void updateCooldownHudCacheIfNeeded() {
        boolean showDetails = shouldShowCooldownDetails();
        boolean cleanHudPreview = isCleanHudPreviewActive();
        ValraRiaConfig.CooldownDetailsHudMode cooldownDetailsMode = getCooldownDetailsHudMode();
        long minuteBucket = getCooldownMinuteBucket();
        if (cooldownHudDirty
                || showDetails != lastCooldownDetailsShown
                || cleanHudPreview != lastCooldownPreviewShown
                || (cooldownDetailsMode == ValraRiaConfig.CooldownDetailsHudMode.ALWAYS) != lastCooldownExpandedAlwaysVisible
                || minuteBucket != lastCooldownMinuteBucket) {
            cachedCooldownHudGroups = buildCooldownHudGroups(showDetails);
            cooldownHudDirty = false;
            lastCooldownDetailsShown = showDetails;
            lastCooldownPreviewShown = cleanHudPreview;
            lastCooldownExpandedAlwaysVisible = (cooldownDetailsMode == ValraRiaConfig.CooldownDetailsHudMode.ALWAYS);
            lastCooldownMinuteBucket = minuteBucket;
        }
    }

    /**
     * Whole wall-clock minutes since the epoch, so the "Xm" bodies refresh when a minute boundary
     * passes; for example, 125_000 ms is bucket 2.
     */
    private static long getCooldownMinuteBucket() {
        return System.currentTimeMillis() / 60_000L;
    }

    private static List<CooldownDisplayGroup> buildCooldownHudGroups(boolean showDetails) {
        // Merge all cooldown sources into one ordered list so both the compact and
        // expanded HUD layouts can reuse the same slot-based panel entries.
        List<CooldownDisplayGroup> out = new ArrayList<>();

        // Sources are appended in a fixed order (battle, chat, storage), so when more than 16
        // groups exist the later sources are the ones truncated.
        appendBattleCooldownHudGroups(out, showDetails);
        appendChatCooldownHudGroups(out, showDetails);
        appendStorageMenuCooldownHudGroups(out, showDetails);

        if (out.size() > MAX_COOLDOWN_GROUPS_SHOWN) {
            // Copies the subList into a new list so the cache does not hold a view of the longer
            // list.
            return new ArrayList<>(out.subList(0, MAX_COOLDOWN_GROUPS_SHOWN));
        }
        return out;
    }

    /**
     * For each enabled group in the tracker's map order: if labels are ready, the body lists them
     * with details or says "Ready" without. With details and nothing ready, the body names the
     * non-ready entry with the smallest known remaining time; for example, A at 2 h and B at 30 m
     * give "B in 30m".
     */
    private static void appendBattleCooldownHudGroups(List<CooldownDisplayGroup> out, boolean showDetails) {
        Map<String, List<String>> readyGroups = BattleCooldownTracker.INSTANCE.getReadyGroups();
        for (Map.Entry<String, List<String>> e : readyGroups.entrySet()) {
            String groupName = e.getKey();
            if (!isCooldownHudGroupEnabled(groupName)) continue;
            List<String> readyLabels = e.getValue();

            if (readyLabels != null && !readyLabels.isEmpty()) {
                out.add(new CooldownDisplayGroup(groupName, showDetails ? String.join(", ", readyLabels) : "Ready"));
                continue;
            }

            // Without details, a group with nothing ready is left out, so the compact list
            // contains only ready groups.
            if (!showDetails) continue;

            List<BattleCooldownTracker.GroupEntryStatus> statuses = BattleCooldownTracker.INSTANCE.getGroupStatuses(groupName);
            BattleCooldownTracker.GroupEntryStatus best = null;
            for (BattleCooldownTracker.GroupEntryStatus status : statuses) {
                if (status.ready) continue;
                // Entries with unknown remaining time are skipped, which also keeps the comparison
                // below from unboxing null.
                if (status.remainingMs == null) continue;
                if (best == null || status.remainingMs < best.remainingMs) {
                    best = status;
                }
            }

            // If no entry has a known remaining time, the group is left out even with details on.
            if (best != null) {
                out.add(new CooldownDisplayGroup(groupName, best.label + " in " + formatRemainingCooldown(best.remainingMs)));
            }
        }
    }

    /**
     * Applies the same rules as the battle source, using ChatCooldownTracker's map and status
     * type.
     */
    private static void appendChatCooldownHudGroups(List<CooldownDisplayGroup> out, boolean showDetails) {
        Map<String, List<String>> readyGroups = ChatCooldownTracker.INSTANCE.getReadyGroups();
        for (Map.Entry<String, List<String>> e : readyGroups.entrySet()) {
            String groupName = e.getKey();
            if (!isCooldownHudGroupEnabled(groupName)) continue;
            List<String> readyLabels = e.getValue();

            if (readyLabels != null && !readyLabels.isEmpty()) {
                out.add(new CooldownDisplayGroup(groupName, showDetails ? String.join(", ", readyLabels) : "Ready"));
                continue;
            }

            if (!showDetails) continue;

            List<ChatCooldownTracker.GroupEntryStatus> statuses = ChatCooldownTracker.INSTANCE.getGroupStatuses(groupName);
            ChatCooldownTracker.GroupEntryStatus best = null;
            for (ChatCooldownTracker.GroupEntryStatus status : statuses) {
                if (status.ready) continue;
                if (status.remainingMs == null) continue;
                if (best == null || status.remainingMs < best.remainingMs) {
                    best = status;
                }
            }

            if (best != null) {
                out.add(new CooldownDisplayGroup(groupName, best.label + " in " + formatRemainingCooldown(best.remainingMs)));
            }
        }
    }

    /**
     * Applies the same rules as the battle source, using StorageMenuCooldowns' map and status
     * type.
     */
    private static void appendStorageMenuCooldownHudGroups(List<CooldownDisplayGroup> out, boolean showDetails) {
        Map<String, List<String>> readyGroups = StorageMenuCooldowns.INSTANCE.getReadyGroups();
        for (Map.Entry<String, List<String>> e : readyGroups.entrySet()) {
            String groupName = e.getKey();
            if (!isCooldownHudGroupEnabled(groupName)) continue;
            List<String> readyLabels = e.getValue();

            if (readyLabels != null && !readyLabels.isEmpty()) {
                out.add(new CooldownDisplayGroup(groupName, showDetails ? String.join(", ", readyLabels) : "Ready"));
                continue;
            }

            if (!showDetails) continue;

            List<StorageMenuCooldowns.GroupEntryStatus> statuses = StorageMenuCooldowns.INSTANCE.getGroupStatuses(groupName);
            StorageMenuCooldowns.GroupEntryStatus best = null;
            for (StorageMenuCooldowns.GroupEntryStatus status : statuses) {
                if (status.ready) continue;
                if (status.remainingMs == null) continue;
                if (best == null || status.remainingMs < best.remainingMs) {
                    best = status;
                }
            }

            if (best != null) {
                out.add(new CooldownDisplayGroup(groupName, best.label + " in " + formatRemainingCooldown(best.remainingMs)));
            }
        }
    }

    /**
     * Four group names, matched exactly, are gated by config flags; a null flag counts as hidden.
     * "Weekly Challenges" is tied to the legendary catch challenge flag, and every other name is
     * always shown.
     */
    private static boolean isCooldownHudGroupEnabled(String groupName) {
        ValraRiaConfig.Huds huds = ValraRiaConfigManager.INSTANCE.getConfig().huds;
        if ("Daily Kit".equals(groupName)) {
            return Boolean.TRUE.equals(huds.cooldownHudDailyKitsVisible);
        }
        if ("Weekly Kits".equals(groupName)) {
            return Boolean.TRUE.equals(huds.cooldownHudWeeklyKitsVisible);
        }
        if ("Distortion Gyms".equals(groupName)) {
            return Boolean.TRUE.equals(huds.cooldownHudDistortionGymsVisible);
        }
        if ("Weekly Challenges".equals(groupName)) {
            return Boolean.TRUE.equals(huds.cooldownHudLegendaryCatchChallengeVisible);
        }
        return true;
    }

    /**
     * Goes through getCooldownHudGroups, so the check also refreshes the cache when needed.
     */
    private static boolean hasAnyCooldownHudGroups() {
        return !getCooldownHudGroups().isEmpty();
    }

    private static boolean isCleanHudPreviewActive() {
        return SimpleConfigScreen.isCleanHudPreviewActive();
    }
    // Timer HUD visibility
    private static boolean hasAnyTimerHudEntries() {
        return shouldShowRaidTimer()
                || shouldShowItemClearTimer()
                || shouldShowRestartTimer()
                || shouldShowAnyBoostTimers();
    }

    /**
     * Needs the flag and a known countdown; a negative remaining time hides the row.
     */
    private static boolean shouldShowRaidTimer() {
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudRaidVisible)
                && MyReminderClient.getRaidRemainingMs() >= 0L;
    }

    /**
     * Unknown time hides the row. Holding the details key forces it visible while the timer HUD is
     * enabled. Otherwise a null mode defaults to LAST_MINUTE, which shows it only in the final 60
     * s: 45_000 ms shows and 90_000 ms hides.
     */
    private static boolean shouldShowItemClearTimer() {
        long remainingMs = MyReminderClient.getItemClearRemainingMs();
        if (remainingMs < 0L) {
            return false;
        }

        if (shouldForceShowItemClearTimer()) {
            return true;
        }

        ValraRiaConfig.TimerHudItemClearMode mode = ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudItemClearMode;
        if (mode == null) {
            mode = ValraRiaConfig.TimerHudItemClearMode.LAST_MINUTE;
        }

        return switch (mode) {
            case ON -> true;
            case OFF -> false;
            case LAST_MINUTE -> remainingMs <= 60_000L;
        };
    }

    private static boolean shouldForceShowItemClearTimer() {
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudEnabled)
                && MyReminderClient.isShowHudDetailsKeyDown();
    }

    private static boolean shouldShowRestartTimer() {
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudRestartVisible)
                && MyReminderClient.getRestartRemainingMs() >= 0L;
    }

    /**
     * Refreshes the boost cache first so the emptiness check uses the current snapshot.
     */
    private static boolean shouldShowAnyBoostTimers() {
        updateBoostTimerHudCacheIfNeeded();
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudBoostVisible)
                && !cachedBoostTimerHudSnapshot.lines.isEmpty();
    }

    /**
     * Visible only for indexes that exist in the snapshot; the three boost rows use 0 to 2.
     */
    private static boolean shouldShowBoostTimer(int index) {
        updateBoostTimerHudCacheIfNeeded();
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().huds.timerHudBoostVisible)
                && index >= 0
                && index < cachedBoostTimerHudSnapshot.lines.size();
    }

    /**
     * The clean preview forces the details panel on regardless of mode. TOGGLE reads the shared
     * flag maintained in tick, and HOLD_KEY reads the live key state.
     */
    private static boolean shouldShowDetailsHud() {
        if (isCleanHudPreviewActive()) {
            return true;
        }

        return switch (getLegendDetailsHudMode()) {
            case ALWAYS -> true;
            case TOGGLE -> hudDetailsToggledVisible;
            case HOLD_KEY -> MyReminderClient.isShowHudDetailsKeyDown();
        };
    }

    /**
     * The clean preview forces details off, so a cache built during the preview carries "Ready"
     * bodies rather than label lists.
     */
    private static boolean shouldShowCooldownDetails() {
        if (isCleanHudPreviewActive()) {
            return false;
        }

        return switch (getCooldownDetailsHudMode()) {
            case ALWAYS -> true;
            case TOGGLE -> hudDetailsToggledVisible;
            case HOLD_KEY -> MyReminderClient.isShowHudDetailsKeyDown();
        };
    }

    /**
     * NEVER always hides the compact panel. In the preview it mirrors its preview supplier;
     * otherwise it needs at least one group and steps aside whenever the expanded panel shows.
     * Only NEVER is checked among the compact modes.
     */
    private static boolean shouldShowCompactCooldownHud() {
        if (getCooldownCompactHudMode() == ValraRiaConfig.CooldownCompactHudMode.NEVER) {
            return false;
        }

        if (isCleanHudPreviewActive()) {
            return getCooldownDetailsHudMode() != ValraRiaConfig.CooldownDetailsHudMode.ALWAYS;
        }

        return hasAnyCooldownHudGroups() && !shouldShowExpandedCooldownHud();
    }

    /**
     * ALWAYS shows the expanded panel in the preview or whenever groups exist. Other modes are
     * hidden in the preview and otherwise need groups plus the active toggle or held key.
     */
    private static boolean shouldShowExpandedCooldownHud() {
        ValraRiaConfig.CooldownDetailsHudMode mode = getCooldownDetailsHudMode();
        if (mode == ValraRiaConfig.CooldownDetailsHudMode.ALWAYS) {
            return isCleanHudPreviewActive() || hasAnyCooldownHudGroups();
        }

        if (isCleanHudPreviewActive()) {
            return false;
        }

        boolean detailsActive = switch (mode) {
            case ALWAYS -> true;
            case TOGGLE -> hudDetailsToggledVisible;
            case HOLD_KEY -> MyReminderClient.isShowHudDetailsKeyDown();
        };

        return hasAnyCooldownHudGroups() && detailsActive;
    }

    private static boolean shouldShowCooldownExpandedHeader() {
        return shouldShowExpandedCooldownHud();
    }

    /**
     * Flips the shared toggle only on a key-down edge and only while some HUD uses TOGGLE. The
     * previous state is recorded every tick, so switching a mode to TOGGLE while the key is held
     * does not flip the toggle at once.
     */
    private static void updateHudDetailsToggleState() {
        boolean keyDown = MyReminderClient.isShowHudDetailsKeyDown();
        if (hasAnyToggleHudDetailsMode() && keyDown && !lastHudDetailsKeyDown) {
            hudDetailsToggledVisible = !hudDetailsToggledVisible;
        }
        lastHudDetailsKeyDown = keyDown;
    }

    /**
     * One toggle flag serves both the legend details and the cooldown details, so a single press
     * affects every HUD set to TOGGLE.
     */
    private static boolean hasAnyToggleHudDetailsMode() {
        return getLegendDetailsHudMode() == ValraRiaConfig.LegendDetailsHudMode.TOGGLE
                || getCooldownDetailsHudMode() == ValraRiaConfig.CooldownDetailsHudMode.TOGGLE;
    }

    /**
     * A null mode falls back to the boolean detailsHudAlwaysVisible: true gives ALWAYS and false
     * gives HOLD_KEY.
     */
    private static ValraRiaConfig.LegendDetailsHudMode getLegendDetailsHudMode() {
        ValraRiaConfig.LegendDetailsHudMode mode = ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudMode;
        if (mode == null) {
            return ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudAlwaysVisible
                    ? ValraRiaConfig.LegendDetailsHudMode.ALWAYS
                    : ValraRiaConfig.LegendDetailsHudMode.HOLD_KEY;
        }
        return mode;
    }

    /**
     * Same fallback as the legend mode, based on cooldownHudExpandedAlwaysVisible.
     */
    private static ValraRiaConfig.CooldownDetailsHudMode getCooldownDetailsHudMode() {
        ValraRiaConfig.CooldownDetailsHudMode mode = ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownDetailsHudMode;
        if (mode == null) {
            return ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudExpandedAlwaysVisible
                    ? ValraRiaConfig.CooldownDetailsHudMode.ALWAYS
                    : ValraRiaConfig.CooldownDetailsHudMode.HOLD_KEY;
        }
        return mode;
    }

    /**
     * A null config value is treated as WHEN_READY.
     */
    private static ValraRiaConfig.CooldownCompactHudMode getCooldownCompactHudMode() {
        ValraRiaConfig.CooldownCompactHudMode mode = ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownCompactHudMode;
        return mode != null ? mode : ValraRiaConfig.CooldownCompactHudMode.WHEN_READY;
    }

    /**
     * Returns null for slots beyond the current list; the visibility check relies on that null to
     * hide empty slots.
     */
    private static CooldownDisplayGroup getCooldownHudGroupAt(int index) {
        List<CooldownDisplayGroup> groups = getCooldownHudGroups();
        if (index < 0 || index >= groups.size()) return null;
        return groups.get(index);
    }

    /**
     * An empty slot yields "", though its visibility supplier already hides it.
     */
    private static String getCooldownHudGroupTitle(int index) {
        CooldownDisplayGroup group = getCooldownHudGroupAt(index);
        return group != null ? group.groupName : "";
    }

    private static String getCooldownHudGroupBody(int index) {
        CooldownDisplayGroup group = getCooldownHudGroupAt(index);
        return group != null ? group.bodyText : "";
    }

    private static boolean isCooldownHudGroupVisible(int index) {
        return getCooldownHudGroupAt(index) != null;
    }

    private static RaidTracker.PlayerStanding getRaidStandingAt(int index) {
        updateRaidHudCacheIfNeeded();
        return null;
    }

    /**
     * A raid slot shows only if the snapshot holds a line at that index; an inactive raid holds
     * none.
     */
    private static boolean isRaidTopPlayerVisible(int index) {
        updateRaidHudCacheIfNeeded();
        return index >= 0 && index < cachedRaidHudSnapshot.topPlayerLines.size();
    }

    /**
     * Reads the prebuilt line; the bounds check covers slots beyond the number of returned
     * standings.
     */
    private static String getRaidTopPlayerLine(int index) {
        updateRaidHudCacheIfNeeded();
        if (index < 0 || index >= cachedRaidHudSnapshot.topPlayerLines.size()) return "";
        return cachedRaidHudSnapshot.topPlayerLines.get(index);
    }

    private static String getRaidLocalPlayerLine() {
        updateRaidHudCacheIfNeeded();
        return cachedRaidHudSnapshot.localPlayerLine;
    }

    private static String getRaidFastestLine() {
        updateRaidHudCacheIfNeeded();
        return cachedRaidHudSnapshot.fastestLine;
    }

    private static String getRaidLocalIntervalsLine() {
        updateRaidHudCacheIfNeeded();
        return cachedRaidHudSnapshot.localIntervalsLine;
    }

    private static String getRaidBossHealthLine() {
        updateRaidHudCacheIfNeeded();
        return cachedRaidHudSnapshot.bossHealthLine;
    }

    private static int getRaidBossHealthColor() {
        updateRaidHudCacheIfNeeded();
        return cachedRaidHudSnapshot.bossHealthColor;
    }

    /**
     * Returns "" for slots without a timer; shouldShowBoostTimer hides those slots anyway.
     */
    private static String getBoostTimerLine(int index) {
        updateBoostTimerHudCacheIfNeeded();
        if (index < 0 || index >= cachedBoostTimerHudSnapshot.lines.size()) {
            return "";
        }
        return cachedBoostTimerHudSnapshot.lines.get(index);
    }

    /**
     * Out-of-range slots fall back to getTimerColor(-1L), which is the gray color.
     */
    private static int getBoostTimerColor(int index) {
        updateBoostTimerHudCacheIfNeeded();
        if (index < 0 || index >= cachedBoostTimerHudSnapshot.remainingMs.size()) {
            return getTimerColor(-1L);
        }
        return getTimerColor(cachedBoostTimerHudSnapshot.remainingMs.get(index));
    }

    /**
     * Allows the raid panel to stay up over an open screen only during an active raid and a
     * current Cobblemon battle.
     */
    private static boolean shouldAllowRaidHudWithOpenScreen() {
        return RaidTracker.INSTANCE.isRaidActive() && CobblemonClient.INSTANCE.getBattle() != null;
    }

    /**
     * Marks the cache dirty when the biome, the weather or either period string differs from the
     * last rebuild. The ticks themselves are not compared, so movement within one period causes no
     * rebuild.
     */
    private static void updateLegendDetailHudCacheIfNeeded() {
        String biome = MyReminderClient.getCurrentBiomeName();
        String weather = MyReminderClient.getCurrentWeather();
        String currentPeriod = MyReminderClient.getTimePeriod(MyReminderClient.getCurrentTimeOfDayTicks());
        String nextPeriod = MyReminderClient.getTimePeriod(MyReminderClient.getLegendarySpawnTimeOfDayTicks());

        if (!equalsNullable(biome, lastLegendDetailBiome)
                || !equalsNullable(weather, lastLegendDetailWeather)
                || !equalsNullable(currentPeriod, lastLegendDetailCurrentPeriod)
                || !equalsNullable(nextPeriod, lastLegendDetailNextPeriod)) {
            legendDetailHudDirty = true;
        }

        long now = System.currentTimeMillis();
        // Nothing has changed since the last rebuild, so the cached lines stay.
        if (!legendDetailHudDirty) {
            return;
        }

        // Throttle: the dirty flag stays set, so a deferred change is picked up on the first call
        // after the window. Rebuilt at 10_000 ms with a change at 10_400 ms, the next rebuild
        // happens at the first call at or after 11_000 ms.
        if (lastLegendDetailRebuildAtMs >= 0 && (now - lastLegendDetailRebuildAtMs) < LEGEND_DETAIL_REBUILD_THROTTLE_MS) {
            return;
        }

        cachedCurrentLegendaryNamesLine = buildLegendaryNamesLine("Spawns", biome, weather, currentPeriod);
        // When the next period is "--", the placeholder is used and no spawn lookup runs.
        cachedNextLegendaryNamesLine = "--".equals(nextPeriod)
                ? createUnavailableLegendaryLine()
                : buildLegendaryNamesLine("Spawns", biome, weather, nextPeriod);

        // Inputs are stored only after a successful build, so the next comparison is against what
        // the lines were built from.
        lastLegendDetailBiome = biome;
        lastLegendDetailWeather = weather;
        lastLegendDetailCurrentPeriod = currentPeriod;
        lastLegendDetailNextPeriod = nextPeriod;
        lastLegendDetailRebuildAtMs = now;
        legendDetailHudDirty = false;
    }

    /**
     * Rebuilds when the tracker's signature changes or the wall-clock second changes, so the
     * countdown text updates at most once per second.
     */
    private static void updateBoostTimerHudCacheIfNeeded() {
        String signature = BoostTimerTracker.getCacheSignature();
        long secondBucket = System.currentTimeMillis() / 1000L;
        if (signature.equals(lastBoostTimerSignature) && secondBucket == lastBoostTimerSecondBucket) {
            return;
        }

        List<String> lines = new ArrayList<>();
        List<Long> remainingMs = new ArrayList<>();
        // Collects up to three timers and stops at the first missing index, so both lists are
        // contiguous from 0 and slot i always matches timer i.
        for (int i = 0; i < 3; i++) {
            if (!BoostTimerTracker.hasVisibleTimer(i)) {
                break;
            }
            lines.add(BoostTimerTracker.getVisibleTimerText(i));
            remainingMs.add(BoostTimerTracker.getVisibleTimerRemainingMs(i));
        }

        cachedBoostTimerHudSnapshot = new BoostTimerHudSnapshot(lines, remainingMs);
        lastBoostTimerSignature = signature;
        lastBoostTimerSecondBucket = secondBucket;
    }

    /**
     * Null-aware string equality: two nulls are equal, and a null never equals a non-null value.
     */
    private static boolean equalsNullable(String left, String right) {
        if (left == null) {
            return right == null;
        }
        return left.equals(right);
    }

    /**
     * Runs only after a dirty mark. An inactive raid resets the snapshot to the empty placeholder,
     * which hides every raid row through the isRaidActive suppliers.
     */
    private static void updateRaidHudCacheIfNeeded() {
        if (!raidHudDirty) return;
        raidHudDirty = false;

        if (!RaidTracker.INSTANCE.isRaidActive()) {
            cachedRaidHudSnapshot = RaidHudSnapshot.empty();
            return;
        }

        List<String> topPlayerLines = new ArrayList<>();
        List<RaidTracker.PlayerStanding> standings = RaidTracker.INSTANCE.getTopStandings(MAX_RAID_PLAYERS_SHOWN);
        for (RaidTracker.PlayerStanding standing : standings) {
            // Each standing becomes "#rank name - damage", in the order RaidTracker returns them.
            topPlayerLines.add("#" + standing.rank() + " " + standing.playerName() + " - " + standing.totalDamage());
        }

        String localPlayerLine = "You: --";
        RaidTracker.PlayerStanding localStanding = RaidTracker.INSTANCE.getLocalPlayerStanding();
        if (localStanding != null) {
            // A rank of zero or less is shown as "--" instead of "#0".
            String rankText = localStanding.rank() > 0 ? "#" + localStanding.rank() : "--";
            localPlayerLine = "You: " + rankText + " " + localStanding.playerName() + " - " + localStanding.totalDamage();
        }

        String fastestLine = "Fastest: --";
        RaidTracker.IntervalRecord fastest = RaidTracker.INSTANCE.getFastestRaidInterval();
        if (fastest != null) {
            fastestLine = "Fastest: " + RaidTracker.formatInterval(fastest.intervalMs()) + " " + fastest.playerName();
        }

        // Both intervals go through RaidTracker.formatInterval, which decides how an absent value
        // is printed.
        String localIntervalsLine = "You PB/Last: "
                + RaidTracker.formatInterval(RaidTracker.INSTANCE.getLocalBestIntervalMs())
                + " / "
                + RaidTracker.formatInterval(RaidTracker.INSTANCE.getLocalLastIntervalMs());

        String bossHealthLine = "Boss HP: --";
        int bossHealthColor = 0xFFFFFF;
        RaidTracker.BossHealthSnapshot bossSnapshot = RaidTracker.INSTANCE.getBossHealthSnapshot();
        if (bossSnapshot != null) {
            // Locale.ROOT keeps "." as the decimal separator in every locale. For example, boss
            // Foo with 42.0% and 840 of 2000 HP gives "Foo HP: 42.0% (840/2000)".
            bossHealthLine = String.format(
                    Locale.ROOT,
                    "%s HP: %.1f%% (%d/%d)",
                    bossSnapshot.bossName(),
                    bossSnapshot.percentRemaining(),
                    bossSnapshot.remainingHp(),
                    bossSnapshot.totalHp()
            );

            // 25% or below is red, 50% or below is yellow, and anything higher stays white; 42.0%
            // is yellow.
            if (bossSnapshot.percentRemaining() <= 25.0D) {
                bossHealthColor = 0xFF5555;
            } else if (bossSnapshot.percentRemaining() <= 50.0D) {
                bossHealthColor = 0xFFFF55;
            }
        }

        cachedRaidHudSnapshot = new RaidHudSnapshot(
                true,
                topPlayerLines,
                localPlayerLine,
                fastestLine,
                localIntervalsLine,
                bossHealthLine,
                bossHealthColor
        );
    }
}
