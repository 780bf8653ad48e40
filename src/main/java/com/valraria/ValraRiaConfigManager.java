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

    private static final Path CONFIG_PATH =
            FabricLoader.getInstance()
                    .getConfigDir()
                    .resolve("valraria.json");

    private final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .create();

    private ValraRiaConfig config;

    /**
     * Three outcomes. A missing file gets defaults and is written at once. A file that parses to
     * null (empty, or the literal null) gets defaults and is rewritten. Any exception keeps
     * defaults in memory only, leaving the bad file on disk until the next save().
     */
    public void load() {
        try {
            if (Files.notExists(CONFIG_PATH)) {
                // This path returns before ensureDefaults(), so a brand-new config relies on
                // ValraRiaConfig's own initial values plus the sound defaults.
                config = createDefault();
                save();
                return;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                config = gson.fromJson(reader, ValraRiaConfig.class);
            }

            if (config == null) {
                config = createDefault();
                save();
            }

            // Fields missing from an older file are filled here, but they are not saved back. They
            // reach disk only on the next save().
            ensureDefaults();
        } catch (Exception e) {
            e.printStackTrace();
            config = createDefault();
        }
    }

    /**
     * Overwrites the whole file and swallows errors after printing them. If config is still null,
     * Gson writes the literal null, which load() then treats like an empty file.
     */
    public void save() {
        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            gson.toJson(config, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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

    /**
     * Only null fields are filled and existing user values are kept. The exceptions are the two
     * mirrored booleans, which are always recomputed from their mode enums, and the volume and
     * beep clamping.
     */
    private void ensureDefaults() {
        if (config.notifications == null) config.notifications = new ValraRiaConfig.Notifications();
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

        // This must be filled before the two reminders below, because they copy from it. An older
        // file's settings for this rule therefore carry into both reminders.
        if (config.notifications.legendarySpawnAttempt == null) {
            config.notifications.legendarySpawnAttempt = new ValraRiaConfig.NotificationRuleSettings();
        }

        if (config.notifications.legendarySpawnReminder3Min == null) {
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
            // friendLeave alone is built through the constructor taking false.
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

        // Runs after all null rules are filled, so none of these is skipped. legendarySpawnAttempt
        // is not passed here, so its sound fields stay as read.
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

        if (config.huds == null) config.huds = new ValraRiaConfig.Huds();
        if (config.misc == null) config.misc = new ValraRiaConfig.Misc();

        // Prefers misc.hideShinyBoostBossBar, then huds.hideShinyBoostBossBar, then true. For
        // example, a file holding only huds.hideShinyBoostBossBar=false leaves both misc fields
        // false.
        if (config.misc.hideBoostTimerBossBars == null) {
            if (config.misc.hideShinyBoostBossBar != null) {
                config.misc.hideBoostTimerBossBars = config.misc.hideShinyBoostBossBar;
            } else if (config.huds.hideShinyBoostBossBar != null) {
                config.misc.hideBoostTimerBossBars = config.huds.hideShinyBoostBossBar;
            } else {
                config.misc.hideBoostTimerBossBars = true;
            }
        }
        // Mirrors back so the older misc field is never null after loading.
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
            config.huds.raidTrackerHudScale = 0.65f;
        }

        if (config.huds.timerHudRaidVisible == null) {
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

        // The mode is derived from the older boolean only when the file has no mode yet.
        if (config.huds.detailsHudMode == null) {
            config.huds.detailsHudMode = config.huds.detailsHudAlwaysVisible
                    ? ValraRiaConfig.LegendDetailsHudMode.ALWAYS
                    : ValraRiaConfig.LegendDetailsHudMode.HOLD_KEY;
        }
        // Always rewritten, so when both are present the mode wins. For example, mode HOLD_KEY
        // with detailsHudAlwaysVisible true ends with the boolean false.
        config.huds.detailsHudAlwaysVisible = config.huds.detailsHudMode == ValraRiaConfig.LegendDetailsHudMode.ALWAYS;

        // Same mode and boolean pairing as the details HUD above.
        if (config.huds.cooldownDetailsHudMode == null) {
            config.huds.cooldownDetailsHudMode = config.huds.cooldownHudExpandedAlwaysVisible
                    ? ValraRiaConfig.CooldownDetailsHudMode.ALWAYS
                    : ValraRiaConfig.CooldownDetailsHudMode.HOLD_KEY;
        }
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
            config.huds.timerHudBackgroundEnabled = false;
        }

        if (config.huds.raidTrackerHudBackgroundAlpha == null) {
            config.huds.raidTrackerHudBackgroundAlpha = 0.50f;
        }

        if (config.huds.showHudDetailsKeyCode == null) {
            config.huds.showHudDetailsKeyCode = 342;
        }

        if (config.huds.mainHudBackgroundAlpha == null) {
            config.huds.mainHudBackgroundAlpha = 0.50f;
        }

        if (config.huds.detailsHudBackgroundAlpha == null) {
            config.huds.detailsHudBackgroundAlpha = 0.50f;
        }

        if (config.huds.cooldownHudBackgroundAlpha == null) {
            config.huds.cooldownHudBackgroundAlpha = 0.50f;
        }

        if (config.huds.timerHudBackgroundAlpha == null) {
            config.huds.timerHudBackgroundAlpha = 0.50f;
        }

        if (config.huds.mainHudScale == null) {
            config.huds.mainHudScale = 0.65f;
        }

        if (config.huds.detailsHudScale == null) {
            config.huds.detailsHudScale = 0.65f;
        }

        if (config.huds.cooldownHudScale == null) {
            config.huds.cooldownHudScale = 0.65f;
        }

        if (config.huds.timerHudScale == null) {
            config.huds.timerHudScale = 0.65f;
        }

        if (config.huds.mainHudNormalColor == null) {
            config.huds.mainHudNormalColor = 0xFFFFFF;
        }

        if (config.huds.mainHudUnknownColor == null) {
            config.huds.mainHudUnknownColor = 0x777777;
        }

        if (config.huds.mainHudSoonColor == null) {
            config.huds.mainHudSoonColor = 0xFFFF55;
        }

        if (config.huds.mainHudUrgentColor == null) {
            config.huds.mainHudUrgentColor = 0xFF5555;
        }

        if (config.huds.mainXAnchor == null) {
            config.huds.mainXAnchor = 0.01f;
        }

        if (config.huds.mainYAnchor == null) {
            config.huds.mainYAnchor = 0.02f;
        }

        if (config.huds.detailsXAnchor == null) {
            config.huds.detailsXAnchor = 0.15f;
        }

        if (config.huds.detailsYAnchor == null) {
            config.huds.detailsYAnchor = 0.10f;
        }

        if (config.huds.cooldownXAnchor == null) {
            config.huds.cooldownXAnchor = 0.83f;
        }

        if (config.huds.cooldownYAnchor == null) {
            config.huds.cooldownYAnchor = 0.50f;
        }

        if (config.huds.timerXAnchor == null) {
            config.huds.timerXAnchor = 0.73f;
        }

        if (config.huds.timerYAnchor == null) {
            config.huds.timerYAnchor = 0.05f;
        }

        if (config.huds.raidTrackerXAnchor == null) {
            config.huds.raidTrackerXAnchor = 0.60f;
        }

        if (config.huds.raidTrackerYAnchor == null) {
            config.huds.raidTrackerYAnchor = 0.38f;
        }
    }

    /**
     * A null source yields a fresh default object. Only these five fields are carried over, and
     * the result is a separate object, so changing one reminder never changes the other or the
     * source.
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

    /**
     * A null rule is ignored. A null or blank sound id, a null volume or a null beep count takes
     * the per-key default. Values that were already set are clamped: volume into 0..1 (1.5 becomes
     * 1.0, -0.2 becomes 0.0) and beeps into 1..10 (0 becomes 1, 25 becomes 10).
     */
    private void applyNotificationDefaults(ValraRiaConfig.NotificationRuleSettings settings, String key) {
        if (settings == null) {
            return;
        }

        if (settings.soundEventId == null || settings.soundEventId.isBlank()) {
            settings.soundEventId = NotificationManager.getDefaultSoundEventId(key);
        }

        if (settings.soundVolume == null) {
            settings.soundVolume = NotificationManager.getDefaultSoundVolume(key);
        } else {
            settings.soundVolume = Math.max(0.0f, Math.min(1.0f, settings.soundVolume));
        }

        if (settings.beepCount == null) {
            settings.beepCount = NotificationManager.getDefaultBeepCount(key);
        } else {
            settings.beepCount = Math.max(1, Math.min(10, settings.beepCount));
        }
    }
}
