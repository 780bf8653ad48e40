/*
 * Loads the mod's JSON settings from the Fabric config directory into one shared ValraRiaConfig.
 * When no file exists, or the file parses to null, it creates a default and saves it. After a
 * successful read, ensureDefaults fills missing sections and fields, migrates older fields into
 * newer ones, and passes each listed notification rule through applyNotificationDefaults, which
 * fills sound settings from NotificationManager and clamps volume and beep count. Callers must run
 * load() before getConfig(), and save() writes whatever config holds back to the same file.
 */
package com.valraria;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-only singleton that reads and writes valraria.json in the Fabric config directory. config
 * stays null until load() has run, so getConfig() returns null before that.
 */
@Environment(EnvType.CLIENT)
public class ValraRiaConfigManager {

    public static final ValraRiaConfigManager INSTANCE = new ValraRiaConfigManager();

    /**
     * Resolved once when the class initialises, so the file location is fixed for the life of the
     * process.
     */
    private static final Path CONFIG_PATH =
            FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("valraria.json");

    /**
     * Writes indented, multi-line JSON instead of a single line.
     */
    private final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    /**
     * Replaced on every load() and mutated in place by ensureDefaults, so callers holding the
     * returned object see those filled values.
     */
    private ValraRiaConfig config;

    public void load() {
        try {
            if (Files.notExists(CONFIG_PATH)) {
                // This path returns before ensureDefaults(), so a brand-new config relies on
                // ValraRiaConfig's own initial values plus the sound defaults.
                config = createDefault();
                save();
                return;
            }

            // Files.newBufferedReader decodes as UTF-8, and the reader is closed before the null
            // check below runs.
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                config = gson.fromJson(reader, ValraRiaConfig.class);
            }

            // Gson yields null for an empty file or one holding a bare JSON null. The default is
            // saved here before ensureDefaults runs below, so the file only receives those filled
            // values on a later save().
            if (config == null) {
                config = createDefault();
                save();
            }

            ensureDefaults();
        } catch (Exception e) {
            e.printStackTrace();
            config = createDefault();
        }
    }

    public void save() {
        // Creates the file or truncates an existing one, then writes the whole config. Errors are
        // printed and not rethrown, so callers get no signal that saving failed.
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            gson.toJson(config, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live object, not a copy, so edits to it take effect at once and reach disk only
     * through save().
     */
    public ValraRiaConfig getConfig() {
        return config;
    }

    /**
     * Every rule listed here must already be non-null in a new ValraRiaConfig, or
     * applyNotificationDefaults() skips it silently. Each key string must match the rule name
     * NotificationManager expects.
     */
    private ValraRiaConfig createDefault() {
    ValraRiaConfig config = new ValraRiaConfig();
    // Only sound fields are touched on this path; every other field keeps ValraRiaConfig's initial
    // value, and legendarySpawnAttempt is not in this list.
    applyNotificationDefaults(config.notifications.stsAvailable, "stsAvailable");
    applyNotificationDefaults(config.notifications.eggReady, "eggReady");
    applyNotificationDefaults(config.notifications.raidStarted, "raidStarted");
    applyNotificationDefaults(config.notifications.legendarySoon, "legendarySoon");
    applyNotificationDefaults(config.notifications.legendarySpawned, "legendarySpawned");
    applyNotificationDefaults(config.notifications.roamingAuraBiome, "roamingAuraBiome");
    applyNotificationDefaults(config.notifications.legendarySpawnReminder3Min, "legendarySpawnReminder3Min");
    applyNotificationDefaults(config.notifications.legendarySpawnReminder1Min, "legendarySpawnReminder1Min");
    applyNotificationDefaults(config.notifications.raidStartReminder1Min, "raidStartReminder1Min");
    applyNotificationDefaults(config.notifications.wondertradeReady, "wondertradeReady");
    applyNotificationDefaults(config.notifications.friendJoin, "friendJoin");
    applyNotificationDefaults(config.notifications.friendLeave, "friendLeave");
    applyNotificationDefaults(config.notifications.baitDepleted, "baitDepleted");
    applyNotificationDefaults(config.notifications.showFriendsOnlineOnJoin, "showFriendsOnlineOnJoin");
    applyNotificationDefaults(config.notifications.uncaughtSpawnAlert, "uncaughtSpawnAlert");
    applyNotificationDefaults(config.notifications.bossFinderNotification, "bossFinderNotification");
    return config;
}

    private void ensureDefaults() {
        // Sections and rules are filled before applyNotificationDefaults runs, because that method
        // returns early on a null rule and would leave a missing one unset.
        if (config.notifications == null) config.notifications = new ValraRiaConfig.Notifications();
        // Only null is replaced; an explicit false read from the file is kept.
        if (config.notifications.onlyWorkOnTargetServer == null) {
            config.notifications.onlyWorkOnTargetServer = true;
        }

        if (config.notifications.stsAvailable == null) {
            config.notifications.stsAvailable = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.eggReady == null) {
            config.notifications.eggReady = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.raidStarted == null) {
            config.notifications.raidStarted = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.legendarySoon == null) {
            config.notifications.legendarySoon = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.legendarySpawned == null) {
            config.notifications.legendarySpawned = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.roamingAuraBiome == null) {
        config.notifications.roamingAuraBiome = new ValraRiaConfig.NotificationRuleSettings();
       }

        // Filled before the two reminder rules below because they are copied from it when missing.
        if (config.notifications.legendarySpawnAttempt == null) {
            config.notifications.legendarySpawnAttempt = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.legendarySpawnReminder3Min == null) {
            // The copy takes the attempt rule's current enabled, sound and beep values, so both
            // reminders start with whatever the user set there. Blank or null sound fields in the
            // copy are then filled with each reminder's own defaults by applyNotificationDefaults
            // further down.
            config.notifications.legendarySpawnReminder3Min =
                    copyRuleSettings(config.notifications.legendarySpawnAttempt);
        }

        if (config.notifications.legendarySpawnReminder1Min == null) {
            config.notifications.legendarySpawnReminder1Min =
                    copyRuleSettings(config.notifications.legendarySpawnAttempt);
        }

        if (config.notifications.raidStartReminder1Min == null) {
            config.notifications.raidStartReminder1Min = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.wondertradeReady == null) {
            config.notifications.wondertradeReady = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.friendJoin == null) {
            config.notifications.friendJoin = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.friendLeave == null) {
            // Built through the one-argument constructor with false, unlike every other rule here.
            config.notifications.friendLeave = new ValraRiaConfig.NotificationRuleSettings(false);
        }

        if (config.notifications.baitDepleted == null) {
            config.notifications.baitDepleted = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.showFriendsOnlineOnJoin == null) {
            config.notifications.showFriendsOnlineOnJoin = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.uncaughtSpawnAlert == null) {
            config.notifications.uncaughtSpawnAlert = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.bossFinderNotification == null) {
            config.notifications.bossFinderNotification = new ValraRiaConfig.NotificationRuleSettings();
        }

        // Runs on both freshly filled and loaded rules. Blank sound ids and null volumes or beep
        // counts get per-key defaults, while values already present are clamped.
        // legendarySpawnAttempt is not in this list, so its values stay as read.
        applyNotificationDefaults(config.notifications.stsAvailable, "stsAvailable");
        applyNotificationDefaults(config.notifications.eggReady, "eggReady");
        applyNotificationDefaults(config.notifications.raidStarted, "raidStarted");
        applyNotificationDefaults(config.notifications.legendarySoon, "legendarySoon");
        applyNotificationDefaults(config.notifications.legendarySpawned, "legendarySpawned");
        applyNotificationDefaults(config.notifications.roamingAuraBiome, "roamingAuraBiome");
        applyNotificationDefaults(config.notifications.legendarySpawnReminder3Min, "legendarySpawnReminder3Min");
        applyNotificationDefaults(config.notifications.legendarySpawnReminder1Min, "legendarySpawnReminder1Min");
        applyNotificationDefaults(config.notifications.raidStartReminder1Min, "raidStartReminder1Min");
        applyNotificationDefaults(config.notifications.wondertradeReady, "wondertradeReady");
        applyNotificationDefaults(config.notifications.friendJoin, "friendJoin");
        applyNotificationDefaults(config.notifications.friendLeave, "friendLeave");
        applyNotificationDefaults(config.notifications.baitDepleted, "baitDepleted");
        applyNotificationDefaults(config.notifications.showFriendsOnlineOnJoin, "showFriendsOnlineOnJoin");
        applyNotificationDefaults(config.notifications.uncaughtSpawnAlert, "uncaughtSpawnAlert");
        applyNotificationDefaults(config.notifications.bossFinderNotification, "bossFinderNotification");

        // Both sections must exist before the boss-bar migration below, because it reads from each
        // of them.
        if (config.huds == null) config.huds = new ValraRiaConfig.Huds();
        if (config.misc == null) config.misc = new ValraRiaConfig.Misc();

        // Migration with precedence: misc.hideShinyBoostBossBar first, then
        // huds.hideShinyBoostBossBar, then true. For example, a file holding only
        // huds.hideShinyBoostBossBar=false ends with hideBoostTimerBossBars=false.
        if (config.misc.hideBoostTimerBossBars == null) {
            if (config.misc.hideShinyBoostBossBar != null) {
                config.misc.hideBoostTimerBossBars = config.misc.hideShinyBoostBossBar;
            } else if (config.huds.hideShinyBoostBossBar != null) {
                config.misc.hideBoostTimerBossBars = config.huds.hideShinyBoostBossBar;
            } else {
                config.misc.hideBoostTimerBossBars = true;
            }
        }
        // Keeps the old misc field populated with the resolved value, so both names read the same
        // when the old one was missing.
        if (config.misc.hideShinyBoostBossBar == null) {
            config.misc.hideShinyBoostBossBar = config.misc.hideBoostTimerBossBars;
        }

        if (config.misc.plushieItemMarkerEnabled == null) {
            config.misc.plushieItemMarkerEnabled = true;
        }

        if (config.misc.cardItemMarkerEnabled == null) {
        config.misc.cardItemMarkerEnabled = true;
       }

        if (config.misc.hidePlushiesOnXaeroRadar == null) {
        config.misc.hidePlushiesOnXaeroRadar = true;
       }

       if (config.misc.uncaughtDexSpawnAlertsEnabled == null) {
       config.misc.uncaughtDexSpawnAlertsEnabled = true;
       }

       if (config.misc.bossFinderEnabled == null) {
       config.misc.bossFinderEnabled = true;
       }

        if (config.huds.timerHudEnabled == null) {
            config.huds.timerHudEnabled = true;
        }

        if (config.huds.raidTrackerHudScale == null) {
            config.huds.raidTrackerHudScale = ValraRiaConfig.DEFAULT_RAID_TRACKER_HUD_SCALE;
        }

        if (config.huds.timerHudRaidVisible == null) {
            // A missing raid toggle for the timer HUD inherits the main HUD's raid toggle rather
            // than a fixed default.
            config.huds.timerHudRaidVisible = config.huds.mainHudRaidVisible;
        }

        if (config.huds.timerHudRestartVisible == null) {
            config.huds.timerHudRestartVisible = true;
        }

        if (config.huds.timerHudBoostVisible == null) {
            config.huds.timerHudBoostVisible = true;
        }

        if (config.huds.timerHudItemClearMode == null) {
            config.huds.timerHudItemClearMode = ValraRiaConfig.TimerHudItemClearMode.LAST_MINUTE;
        }

        // The mode is derived from the older boolean only when the mode itself is missing.
        if (config.huds.detailsHudMode == null) {
            config.huds.detailsHudMode = config.huds.detailsHudAlwaysVisible
                    ? ValraRiaConfig.LegendDetailsHudMode.ALWAYS
                    : ValraRiaConfig.LegendDetailsHudMode.HOLD_KEY;
        }
        // Always rewritten from the mode, so the mode wins on conflict. A file with detailsHudMode
        // HOLD_KEY and detailsHudAlwaysVisible true ends with the boolean false.
        config.huds.detailsHudAlwaysVisible = config.huds.detailsHudMode == ValraRiaConfig.LegendDetailsHudMode.ALWAYS;

        if (config.huds.cooldownDetailsHudMode == null) {
            config.huds.cooldownDetailsHudMode = config.huds.cooldownHudExpandedAlwaysVisible
                    ? ValraRiaConfig.CooldownDetailsHudMode.ALWAYS
                    : ValraRiaConfig.CooldownDetailsHudMode.HOLD_KEY;
        }
        // Same rule for cooldown details: the boolean always mirrors whether
        // cooldownDetailsHudMode is ALWAYS.
        config.huds.cooldownHudExpandedAlwaysVisible = config.huds.cooldownDetailsHudMode == ValraRiaConfig.CooldownDetailsHudMode.ALWAYS;

        if (config.huds.cooldownCompactHudMode == null) {
            config.huds.cooldownCompactHudMode = ValraRiaConfig.CooldownCompactHudMode.WHEN_READY;
        }


        if (config.huds.cooldownHudDailyKitsVisible == null) {
            config.huds.cooldownHudDailyKitsVisible = true;
        }

        if (config.huds.cooldownHudWeeklyKitsVisible == null) {
            config.huds.cooldownHudWeeklyKitsVisible = true;
        }

        if (config.huds.cooldownHudDistortionGymsVisible == null) {
            config.huds.cooldownHudDistortionGymsVisible = true;
        }

        if (config.huds.cooldownHudLegendaryCatchChallengeVisible == null) {
            config.huds.cooldownHudLegendaryCatchChallengeVisible = true;
        }

        if (config.huds.timerHudBackgroundEnabled == null) {
            // Defaults to false, unlike the HUD visibility flags above, which default to true.
            config.huds.timerHudBackgroundEnabled = false;
        }

        // All five background alphas share DEFAULT_HUD_BACKGROUND_ALPHA, while scales and anchors
        // have a separate default for each HUD.
        if (config.huds.raidTrackerHudBackgroundAlpha == null) {
            config.huds.raidTrackerHudBackgroundAlpha = ValraRiaConfig.DEFAULT_HUD_BACKGROUND_ALPHA;
        }

        if (config.huds.showHudDetailsKeyCode == null) {
            config.huds.showHudDetailsKeyCode = ValraRiaConfig.DEFAULT_SHOW_HUD_DETAILS_KEY_CODE;
        }

        if (config.huds.mainHudBackgroundAlpha == null) {
            config.huds.mainHudBackgroundAlpha = ValraRiaConfig.DEFAULT_HUD_BACKGROUND_ALPHA;
        }

        if (config.huds.detailsHudBackgroundAlpha == null) {
            config.huds.detailsHudBackgroundAlpha = ValraRiaConfig.DEFAULT_HUD_BACKGROUND_ALPHA;
        }

        if (config.huds.cooldownHudBackgroundAlpha == null) {
            config.huds.cooldownHudBackgroundAlpha = ValraRiaConfig.DEFAULT_HUD_BACKGROUND_ALPHA;
        }

        if (config.huds.timerHudBackgroundAlpha == null) {
            config.huds.timerHudBackgroundAlpha = ValraRiaConfig.DEFAULT_HUD_BACKGROUND_ALPHA;
        }

        if (config.huds.mainHudScale == null) {
            config.huds.mainHudScale = ValraRiaConfig.DEFAULT_MAIN_HUD_SCALE;
        }

        if (config.huds.detailsHudScale == null) {
            config.huds.detailsHudScale = ValraRiaConfig.DEFAULT_DETAILS_HUD_SCALE;
        }

        if (config.huds.cooldownHudScale == null) {
            config.huds.cooldownHudScale = ValraRiaConfig.DEFAULT_COOLDOWN_HUD_SCALE;
        }

        if (config.huds.timerHudScale == null) {
            config.huds.timerHudScale = ValraRiaConfig.DEFAULT_TIMER_HUD_SCALE;
        }

        if (config.huds.mainHudNormalColor == null) {
            config.huds.mainHudNormalColor = ValraRiaConfig.DEFAULT_MAIN_HUD_NORMAL_COLOR;
        }

        if (config.huds.mainHudUnknownColor == null) {
            config.huds.mainHudUnknownColor = ValraRiaConfig.DEFAULT_MAIN_HUD_UNKNOWN_COLOR;
        }

        if (config.huds.mainHudSoonColor == null) {
            config.huds.mainHudSoonColor = ValraRiaConfig.DEFAULT_MAIN_HUD_SOON_COLOR;
        }

        if (config.huds.mainHudUrgentColor == null) {
            config.huds.mainHudUrgentColor = ValraRiaConfig.DEFAULT_MAIN_HUD_URGENT_COLOR;
        }

        // Anchors are filled per axis, so a file missing only the Y value keeps its saved X.
        if (config.huds.mainXAnchor == null) {
            config.huds.mainXAnchor = ValraRiaConfig.DEFAULT_MAIN_X_ANCHOR;
        }

        if (config.huds.mainYAnchor == null) {
            config.huds.mainYAnchor = ValraRiaConfig.DEFAULT_MAIN_Y_ANCHOR;
        }

        if (config.huds.detailsXAnchor == null) {
            config.huds.detailsXAnchor = ValraRiaConfig.DEFAULT_DETAILS_X_ANCHOR;
        }

        if (config.huds.detailsYAnchor == null) {
            config.huds.detailsYAnchor = ValraRiaConfig.DEFAULT_DETAILS_Y_ANCHOR;
        }

        if (config.huds.cooldownXAnchor == null) {
            config.huds.cooldownXAnchor = ValraRiaConfig.DEFAULT_COOLDOWN_X_ANCHOR;
        }

        if (config.huds.cooldownYAnchor == null) {
            config.huds.cooldownYAnchor = ValraRiaConfig.DEFAULT_COOLDOWN_Y_ANCHOR;
        }

        if (config.huds.timerXAnchor == null) {
            config.huds.timerXAnchor = ValraRiaConfig.DEFAULT_TIMER_X_ANCHOR;
        }

        if (config.huds.timerYAnchor == null) {
            config.huds.timerYAnchor = ValraRiaConfig.DEFAULT_TIMER_Y_ANCHOR;
        }

        if (config.huds.raidTrackerXAnchor == null) {
            config.huds.raidTrackerXAnchor = ValraRiaConfig.DEFAULT_RAID_TRACKER_X_ANCHOR;
        }

        if (config.huds.raidTrackerYAnchor == null) {
            config.huds.raidTrackerYAnchor = ValraRiaConfig.DEFAULT_RAID_TRACKER_Y_ANCHOR;
        }
    }

    /**
     * Copies the enable, sound and beep fields into a fresh object, so neither reminder shares an
     * instance with the source. Any other fields keep the new object's initial values, and a null
     * source yields a plain new rule.
     */
    private ValraRiaConfig.NotificationRuleSettings copyRuleSettings(ValraRiaConfig.NotificationRuleSettings source) {
        ValraRiaConfig.NotificationRuleSettings copy = new ValraRiaConfig.NotificationRuleSettings();
        if (source != null) {
            copy.enabled = source.enabled;
            copy.soundEnabled = source.soundEnabled;
            copy.soundEventId = source.soundEventId;
            copy.soundVolume = source.soundVolume;
            copy.beepCount = source.beepCount;
        }
        return copy;
    }

    private void applyNotificationDefaults(ValraRiaConfig.NotificationRuleSettings settings, String key) {
        if (settings == null) {
            return;
        }

        // A blank id counts as missing, so an empty or all-space id in the file is replaced by the
        // key's default sound.
        if (settings.soundEventId == null || settings.soundEventId.isBlank()) {
            settings.soundEventId = NotificationManager.getDefaultSoundEventId(key);
        }

        if (settings.soundVolume == null) {
            settings.soundVolume = NotificationManager.getDefaultSoundVolume(key);
        } else {
            // A present volume is clamped into NotificationManager's range rather than reset, so
            // an over-range value becomes MAX_SOUND_VOLUME.
            settings.soundVolume = Math.max(NotificationManager.MIN_SOUND_VOLUME, Math.min(NotificationManager.MAX_SOUND_VOLUME, settings.soundVolume));
        }

        if (settings.beepCount == null) {
            settings.beepCount = NotificationManager.getDefaultBeepCount(key);
        } else {
            // Beep count is held to 1 through 10: 0 becomes 1 and 25 becomes 10. Only a missing
            // count takes the per-key default.
            settings.beepCount = Math.max(1, Math.min(10, settings.beepCount));
        }
    }
}
