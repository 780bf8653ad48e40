/*
 * A plain mutable settings tree for the client, split into notification rules, HUD layout and
 * miscellaneous toggles, each a nested object of public fields with defaults. The DEFAULT_*
 * constants seed the Huds fields, so a new instance holds exactly those values. Many fields use
 * wrapper types (Boolean, Float, Integer) that can hold null, so code reading them must handle
 * null, unlike the primitive fields.
 */
package com.valraria;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ValraRiaConfig {
	public Notifications notifications = new Notifications();
	public Huds huds = new Huds();
	public Misc misc = new Misc();

	/**
	 * Paired X/Y anchor defaults per HUD; each Huds anchor field starts from its matching
	 * constant.
	 */
	public static final float DEFAULT_MAIN_X_ANCHOR = 0.01f;
	public static final float DEFAULT_MAIN_Y_ANCHOR = 0.02f;
	public static final float DEFAULT_DETAILS_X_ANCHOR = 0.15f;
	public static final float DEFAULT_DETAILS_Y_ANCHOR = 0.10f;
	public static final float DEFAULT_COOLDOWN_X_ANCHOR = 0.83f;
	public static final float DEFAULT_COOLDOWN_Y_ANCHOR = 0.50f;
	public static final float DEFAULT_TIMER_X_ANCHOR = 0.73f;
	public static final float DEFAULT_TIMER_Y_ANCHOR = 0.05f;
	public static final float DEFAULT_RAID_TRACKER_X_ANCHOR = 0.60f;
	public static final float DEFAULT_RAID_TRACKER_Y_ANCHOR = 0.38f;

	public static final float DEFAULT_HUD_BACKGROUND_ALPHA = 0.50f;

	public static final float DEFAULT_MAIN_HUD_SCALE = 0.65f;
	public static final float DEFAULT_DETAILS_HUD_SCALE = 0.65f;
	public static final float DEFAULT_COOLDOWN_HUD_SCALE = 0.65f;
	public static final float DEFAULT_TIMER_HUD_SCALE = 0.65f;
	public static final float DEFAULT_RAID_TRACKER_HUD_SCALE = 0.65f;

	/**
	 * Written as six hex digits, so the top byte of each int is zero.
	 */
	public static final int DEFAULT_MAIN_HUD_NORMAL_COLOR = 0xFFFFFF;
	public static final int DEFAULT_MAIN_HUD_UNKNOWN_COLOR = 0x777777;
	public static final int DEFAULT_MAIN_HUD_SOON_COLOR = 0xFFFF55;
	public static final int DEFAULT_MAIN_HUD_URGENT_COLOR = 0xFF5555;

	/**
	 * Seeds Huds.showHudDetailsKeyCode.
	 */
	public static final int DEFAULT_SHOW_HUD_DETAILS_KEY_CODE = 342;

	@Environment(EnvType.CLIENT)
    public static class Notifications {
		public boolean enabled = true;
		public boolean disableAllSounds = false;
		/**
		 * Boxed, unlike enabled and disableAllSounds, so it can also hold null.
		 */
		public Boolean onlyWorkOnTargetServer = true;

		public NotificationRuleSettings stsAvailable = new NotificationRuleSettings();
		public NotificationRuleSettings eggReady = new NotificationRuleSettings();
		public NotificationRuleSettings raidStarted = new NotificationRuleSettings();
		public NotificationRuleSettings legendarySoon = new NotificationRuleSettings();
		public NotificationRuleSettings legendarySpawned = new NotificationRuleSettings();
		public NotificationRuleSettings roamingAuraBiome = new NotificationRuleSettings();
		public NotificationRuleSettings legendarySpawnReminder3Min = new NotificationRuleSettings();
		public NotificationRuleSettings legendarySpawnReminder1Min = new NotificationRuleSettings();
		public NotificationRuleSettings legendarySpawnAttempt = new NotificationRuleSettings();
		public NotificationRuleSettings raidStartReminder1Min = new NotificationRuleSettings();
		public NotificationRuleSettings wondertradeReady = new NotificationRuleSettings();
		public NotificationRuleSettings friendJoin = new NotificationRuleSettings();
		/**
		 * The only rule built with sound off; every other rule uses the no-arg constructor and
		 * starts with enabled and soundEnabled both true.
		 */
		public NotificationRuleSettings friendLeave = new NotificationRuleSettings(false);
		public NotificationRuleSettings baitDepleted = new NotificationRuleSettings();
		public NotificationRuleSettings showFriendsOnlineOnJoin = new NotificationRuleSettings();
		public NotificationRuleSettings uncaughtSpawnAlert = new NotificationRuleSettings();
		public NotificationRuleSettings bossFinderNotification = new NotificationRuleSettings();
	}

	@Environment(EnvType.CLIENT)
    public static class NotificationRuleSettings {
		public boolean enabled = true;
		public boolean soundEnabled = true;
		public String soundEventId = null;
        public Float soundVolume = null;
        public Integer beepCount = null;

		public NotificationRuleSettings() {
		}

		/**
		 * Changes only soundEnabled; every other field keeps its initializer.
		 */
		public NotificationRuleSettings(boolean soundEnabled) {
			this.soundEnabled = soundEnabled;
		}
    }

	@Environment(EnvType.CLIENT)
    public enum TimerHudItemClearMode {
		ON,
		LAST_MINUTE,
		OFF
    }

	/**
	 * Shares its constant names with CooldownDetailsHudMode, but the two are separate types, so a
	 * value of one cannot be stored in a field of the other.
	 */
	@Environment(EnvType.CLIENT)
    public enum LegendDetailsHudMode {
		HOLD_KEY,
		ALWAYS,
		TOGGLE
    }

	@Environment(EnvType.CLIENT)
    public enum CooldownDetailsHudMode {
		HOLD_KEY,
		ALWAYS,
		TOGGLE
    }

	@Environment(EnvType.CLIENT)
    public enum CooldownCompactHudMode {
		WHEN_READY,
		NEVER
    }

	@Environment(EnvType.CLIENT)
    public static class Huds {
		public boolean mainHudEnabled = true;
		public boolean detailsHudEnabled = true;
		public boolean cooldownHudEnabled = true;
		public Boolean timerHudEnabled = true;
		public boolean raidTrackerHudEnabled = true;

		public boolean mainHudStsVisible = true;
		public boolean mainHudDaycareVisible = true;
		public boolean mainHudLegendaryVisible = true;
		public boolean mainHudVotePartyVisible = true;
		public boolean mainHudRaidScheduleVisible = false;
		public boolean mainHudWondertradeVisible = false;
		public boolean mainHudTimeVisible = true;
		public boolean mainHudNowVisible = true;
		public boolean mainHudRaidVisible = true;

		public Boolean timerHudRaidVisible = true;
		public Boolean timerHudRestartVisible = true;
		public Boolean timerHudBoostVisible = true;
		public TimerHudItemClearMode timerHudItemClearMode =
                TimerHudItemClearMode.LAST_MINUTE;

		public boolean detailsHudAlwaysVisible = false;
		/**
		 * Starts null rather than at a constant, next to the boolean detailsHudAlwaysVisible;
		 * readers must handle null.
		 */
		public LegendDetailsHudMode detailsHudMode =
                null;

		public boolean cooldownHudExpandedAlwaysVisible = false;
		/**
		 * Also starts null, like detailsHudMode.
		 */
		public CooldownDetailsHudMode cooldownDetailsHudMode =
                null;
		public CooldownCompactHudMode cooldownCompactHudMode =
                CooldownCompactHudMode.WHEN_READY;
		public Boolean cooldownHudDailyKitsVisible = true;
		public Boolean cooldownHudWeeklyKitsVisible = true;
		public Boolean cooldownHudDistortionGymsVisible = true;
		public Boolean cooldownHudLegendaryCatchChallengeVisible = true;

		/**
		 * These two default to null here, while the same-named fields in Misc default to true;
		 * they are independent fields, and setting one leaves the other unchanged.
		 */
		public Boolean hideShinyBoostBossBar =
                null;
		public Boolean hideBoostTimerBossBars =
                null;

		public boolean mainHudBackgroundEnabled = false;
		public boolean detailsHudBackgroundEnabled = true;
		public boolean cooldownHudBackgroundEnabled = false;
		public Boolean timerHudBackgroundEnabled =
                false;
		public boolean raidTrackerHudBackgroundEnabled = true;

		public Integer showHudDetailsKeyCode =
                DEFAULT_SHOW_HUD_DETAILS_KEY_CODE;

		/**
		 * Each background alpha starts at DEFAULT_HUD_BACKGROUND_ALPHA (0.50) and each scale below
		 * starts at its DEFAULT_*_HUD_SCALE constant (0.65 for all five).
		 */
		public Float mainHudBackgroundAlpha =
                DEFAULT_HUD_BACKGROUND_ALPHA;
		public Float detailsHudBackgroundAlpha =
                DEFAULT_HUD_BACKGROUND_ALPHA;
		public Float cooldownHudBackgroundAlpha =
                DEFAULT_HUD_BACKGROUND_ALPHA;
		public Float timerHudBackgroundAlpha =
                DEFAULT_HUD_BACKGROUND_ALPHA;
		public Float raidTrackerHudBackgroundAlpha =
                DEFAULT_HUD_BACKGROUND_ALPHA;

		public Float mainHudScale =
                DEFAULT_MAIN_HUD_SCALE;
		public Float detailsHudScale =
                DEFAULT_DETAILS_HUD_SCALE;
		public Float cooldownHudScale =
                DEFAULT_COOLDOWN_HUD_SCALE;
		public Float timerHudScale =
                DEFAULT_TIMER_HUD_SCALE;
		public Float raidTrackerHudScale =
                DEFAULT_RAID_TRACKER_HUD_SCALE;

		public Integer mainHudNormalColor =
                DEFAULT_MAIN_HUD_NORMAL_COLOR;
		public Integer mainHudUnknownColor =
                DEFAULT_MAIN_HUD_UNKNOWN_COLOR;
		public Integer mainHudSoonColor =
                DEFAULT_MAIN_HUD_SOON_COLOR;
		public Integer mainHudUrgentColor =
                DEFAULT_MAIN_HUD_URGENT_COLOR;

		/**
		 * Each anchor starts at its DEFAULT_* constant; for example cooldownXAnchor is 0.83 and
		 * cooldownYAnchor is 0.50.
		 */
		public Float mainXAnchor = DEFAULT_MAIN_X_ANCHOR;
		public Float mainYAnchor = DEFAULT_MAIN_Y_ANCHOR;
		public Float detailsXAnchor = DEFAULT_DETAILS_X_ANCHOR;
		public Float detailsYAnchor = DEFAULT_DETAILS_Y_ANCHOR;
		public Float cooldownXAnchor = DEFAULT_COOLDOWN_X_ANCHOR;
		public Float cooldownYAnchor = DEFAULT_COOLDOWN_Y_ANCHOR;
		public Float timerXAnchor = DEFAULT_TIMER_X_ANCHOR;
		public Float timerYAnchor = DEFAULT_TIMER_Y_ANCHOR;
		public Float raidTrackerXAnchor = DEFAULT_RAID_TRACKER_X_ANCHOR;
		public Float raidTrackerYAnchor = DEFAULT_RAID_TRACKER_Y_ANCHOR;
    }

	@Environment(EnvType.CLIENT)
    public static class Misc {
		public Boolean hideShinyBoostBossBar =
                true;
		public Boolean hideBoostTimerBossBars =
                true;
		public Boolean plushieItemMarkerEnabled =
                true;
		public Boolean cardItemMarkerEnabled =
                true;
		public Boolean hidePlushiesOnXaeroRadar =
                true;
		public Boolean uncaughtDexSpawnAlertsEnabled =
                true;
		public Boolean bossFinderEnabled =
                true;
    }
}
