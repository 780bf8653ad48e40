/*
 * Client-side notification engine that reads incoming chat text, matches it against trigger rules
 * and schedules chat reminders and repeated sounds from those matches. handleIncoming parses each
 * message, caches the legendary spawn time, arms reminder timestamps and queues chat lines. tick
 * runs those actions once they fall due, using the client it is given. Both share the rules list,
 * the pending-message and queued-sound lists, and the reminder timestamps. init must run before
 * handleIncoming, or no rule can match, and tick must be called repeatedly with the current epoch
 * time for anything scheduled to fire.
 */
package com.valraria;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * Client-only singleton, since the constructor is private. Every time it stores is absolute epoch
 * milliseconds, and -1 or null means nothing is scheduled.
 */
@Environment(EnvType.CLIENT)
public class NotificationManager {
	/**
	 * These keys also select the config settings in getRuleSettings and the entries in
	 * getNotificationOptions. Only the six added in init are Rule objects; the rest are driven by
	 * dedicated code here or by callers of playNotificationSound.
	 */
	public static final String RULE_STS_AVAILABLE = "stsAvailable";
	public static final String RULE_EGG_READY = "eggReady";
	public static final String RULE_RAID_STARTED = "raidStarted";
	public static final String RULE_LEGENDARY_SOON = "legendarySoon";
	public static final String RULE_LEGENDARY_SPAWNED = "legendarySpawned";
	public static final String RULE_ROAMING_AURA_BIOME = "roamingAuraBiome";
	public static final String RULE_LEGENDARY_SPAWN_REMINDER_3_MIN = "legendarySpawnReminder3Min";
	public static final String RULE_LEGENDARY_SPAWN_REMINDER_1_MIN = "legendarySpawnReminder1Min";
	public static final String RULE_RAID_START_REMINDER_1_MIN = "raidStartReminder1Min";
	public static final String RULE_WONDERTRADE_READY = "wondertradeReady";
	public static final String RULE_FRIEND_JOIN = "friendJoin";
	public static final String RULE_FRIEND_LEAVE = "friendLeave";
	public static final String RULE_BAIT_DEPLETED = "baitDepleted";
	public static final String RULE_SHOW_FRIENDS_ON_JOIN = "showFriendsOnlineOnJoin";
	public static final String RULE_UNCAUGHT_SPAWN_ALERT = "uncaughtSpawnAlert";
	public static final String RULE_BOSS_FINDER_NOTIFICATION = "bossFinderNotification";

	public static final NotificationManager INSTANCE = new NotificationManager();

	/**
	 * Text from this prefix to the end of the line is passed to parseDurationMs.
	 */
	private static final String NEXT_SPAWN_PREFIX = "Next Spawn Attempt:";

	//Legendary timer - reminder offsets before spawn (3 min and 1 min)
	private static final long SPAWN_REMIND_BEFORE_3_MIN_MS = 3 * 60L * 1000L;
	/**
	 * The one-minute offset is also reused for the raid start reminder.
	 */
	private static final long SPAWN_REMIND_BEFORE_1_MIN_MS = 1 * 60L * 1000L;
	private static final class_3414 SPAWN_REMINDER_SOUND = class_3417.field_17265;
	private static final int SPAWN_REMINDER_BEEPS = 3;
	private static final long SPAWN_REMINDER_BEEP_SPACING_MS = 350L;
	/**
	 * Gap between consecutive beeps for rule beeps, spawn reminder beeps and queued sounds alike.
	 */
	private static final long DEFAULT_BEEP_SPACING_MS = 350L;
	private static final String DEFAULT_BELL_SOUND_ID = "minecraft:block.bell.use";
	private static final String DEFAULT_NOTE_BLOCK_BELL_SOUND_ID = "minecraft:block.note_block.bell";
	private static final String DEFAULT_NOTE_BLOCK_CHIME_SOUND_ID = "minecraft:block.note_block.chime";
	private static final String DEFAULT_LEVELUP_SOUND_ID = "minecraft:entity.player.levelup";
	/**
	 * Clamp range applied to configured volumes in getConfiguredSoundVolume.
	 */
	public static final float MIN_SOUND_VOLUME = 0.0F;
	public static final float MAX_SOUND_VOLUME = 1.0F;

	/**
	 * Finds every number-and-unit pair so that parseDurationMs can add them up, for example "1
	 * hour 5 seconds".
	 */
	private static final Pattern DURATION_PART = Pattern.compile(
			"(\\d+)\\s*(hour|hours|minute|minutes|second|seconds)", Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the number of Pokémon sold, which getStsCooldownMs turns into a cooldown. The
	 * whole line must match, including the trailing "!".
	 */
	private static final Pattern STS_SOLD_PATTERN = Pattern.compile(
			"^\\[UltraSTS\\]\\s+You sold\\s+(\\d+)\\s+Pok(?:e|\u00e9)mon\\s+for\\s+\\$[0-9][0-9,]*(?:\\.[0-9]+)?!$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Group 1 is the text after "is tied to", matched lazily up to the final period.
	 */
	private static final Pattern ROAMING_AURA_STIRS_PATTERN = Pattern.compile(
			"^\\[CobbleRoam\\]\\s+A roaming aura stirs\\.\\s+.+?\\s+is tied to\\s+(.+?)\\.$",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern ROAMING_AURA_SHIFTS_PATTERN = Pattern.compile(
			"^\\[CobbleRoam\\]\\s+Roaming aura shifts toward\\s+(.+?)\\.$",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Chat lines produced in handleIncoming, which has no client reference; they are sent and
	 * cleared on the next enabled tick.
	 */
	private final List<class_2561> pendingClientMessages = new ArrayList<>();
	private final List<Rule> rules = new ArrayList<>();
	/**
	 * One-shot sound bursts that are separate from the beep counters of the rules and the spawn
	 * reminders. tick advances them at most one beep per tick.
	 */
	private final List<QueuedSound> queuedSounds = new ArrayList<>();

	/**
	 * Makes init idempotent, so the rules are not added twice.
	 */
	private boolean initialized = false;

	//Legendary timer
	private Long nextSpawnReminderAt3MinMs = null;
	private Long nextSpawnReminderAt1MinMs = null;
	/**
	 * Absolute time at which the raid reminder fires, or null. It is set only by
	 * scheduleRaidStartReminderAtMs.
	 */
	private Long nextRaidStartReminderAt1MinMs = null;
	/**
	 * This beep state is shared by the 3 and 1 minute spawn reminders, so a reminder firing later
	 * overwrites any beeps still left from the earlier one.
	 */
	private int spawnBeepsLeft = 0;
	private long nextSpawnBeepAtMs = -1L;
	private String activeSpawnReminderSoundKey = null;
	/**
	 * Remembers the last roaming-aura line and when it arrived, so repeats within one second are
	 * dropped.
	 */
	private String lastRoamingAuraMessage = null;
	private long lastRoamingAuraMessageAtMs = -1L;

	// cached absolute spawn time
	private long legendarySpawnAtMs = -1L;

	private NotificationManager() {
	}

	/**
	 * Arguments are, in order: key, name, starts-with trigger, contains trigger, stop prefix, show
	 * immediate message, message, schedule reminders, first delay, repeat interval, max repeats,
	 * sound, beep count, beep spacing, and sound only on first reminder.
	 */
	public void init() {
		if (initialized) {
			return;
		}
		initialized = true;

		// Wait 5 minutes unless the sale count gives a cooldown, then remind every minute.
		// maxRepeats 0 means no cap, so reminders continue until the rule is disabled or reset,
		// and only the first one beeps. The trigger needs the two spaces literally, while the sold
		// pattern accepts any whitespace.
		rules.add(new Rule(
				RULE_STS_AVAILABLE,
				"STS available",
				"[UltraSTS]  You sold",
				null,
				null,
				true,
				class_2561.method_43470("STS timer started.").method_27692(class_124.field_1080),
				true,
				5L * 60L * 1000L,
				60L * 1000L,
				0,
				class_3417.field_17265,
				1,
				DEFAULT_BEEP_SPACING_MS,
				true
		));

		// maxRepeats 1 ends the schedule after the first reminder, so one silent-message-free
		// reminder arrives a second after the daycare line. The Hutch message cancels it.
		rules.add(new Rule(
				RULE_EGG_READY,
				"Egg ready",
				"<Daycare> Hey! We found an Egg",
				null,
				"You found an Egg in the Hutch!",
				false,
				class_2561.method_43470("Egg ready!").method_27692(class_124.field_1080),
				true,
				1000L,
				1000L,
				1,
				class_3417.field_14709,
				1,
				DEFAULT_BEEP_SPACING_MS,
				true
		));

		// Trace: reminder 1 at +1s sets repeatsDone to 1, reminder 2 at about +2m sets it to 2,
		// and reminder 3 at about +4m reaches 3 and cancels. Every one beeps, because
		// soundOnlyFirstReminder is false.
		rules.add(new Rule(
				RULE_RAID_STARTED,
				"Raid Started",
				"⚠ RAID",
				null,
				"[RAID] You've successfully",
				true,
				class_2561.method_43470("Raid Started!").method_27692(class_124.field_1080),
				true,
				1000L,
				2L * 60L * 1000L,
				3,
				class_3417.field_17265,
				2,
				DEFAULT_BEEP_SPACING_MS,
				false
		));

		// Matches only this exact vote-count prefix, then gives one reminder after one second.
		rules.add(new Rule(
				RULE_LEGENDARY_SOON,
				"VP Legendary is about to spawn",
				"Someone Just voted! VP-count: 115/120!",
				null,
				null,
				true,
				class_2561.method_43470("VP Legendary is about to spawn!").method_27692(class_124.field_1080),
				true,
				1000L,
				1000L,
				1,
				class_3417.field_17265,
				3,
				DEFAULT_BEEP_SPACING_MS,
				true
		));

		rules.add(new Rule(
				RULE_LEGENDARY_SPAWNED,
				"A legendary Pokemon has spawned",
				"[KobbleKarp] » A legendary",
				null,
				null,
				true,
				class_2561.method_43470("A legendary Pokemon has spawned!").method_27692(class_124.field_1080),
				true,
				1000L,
				1000L,
				1,
				class_3417.field_17265,
				2,
				DEFAULT_BEEP_SPACING_MS,
				true
		));

		// A repeat interval of 0 makes tick cancel the schedule after the single reminder 30
		// minutes later, so maxRepeats has no effect here.
		rules.add(new Rule(
				RULE_WONDERTRADE_READY,
				"Wondertrade is ready",
				"[WT]  You have received",
				null,
				null,
				true,
				class_2561.method_43470("WT timer started.").method_27692(class_124.field_1080),
				true,
				30L * 60L * 1000L,
				0,
				1,
				class_3417.field_17265,
				1,
				DEFAULT_BEEP_SPACING_MS,
				true
		));
	}

	public void handleIncoming(String raw) {
		handleIncoming(raw, false);
	}

	/**
	 * Returns before any parsing when notifications are disabled. Spawn and roaming parsing work
	 * line by line, but rule matching below tests the whole trimmed message.
	 */
	public void handleIncoming(String raw, boolean ignoreStsSale) {
		final String s = raw.trim();
		final long now = System.currentTimeMillis();
		if (!ValraRiaConfigManager.INSTANCE.getConfig().notifications.enabled) {
			return;
		}

		// Parse spawn time for spawn reminder scheduling
		for (String line : s.split("\\R")) {
			String t = line.trim();
			// Every line is checked for a roaming-aura biome before the spawn prefix, including
			// lines after it is found, up to the break.
			handleRoamingAuraBiomeMessage(t, now);
			int idx = t.indexOf(NEXT_SPAWN_PREFIX);
			// The break below sits inside this branch, so only the first line with the prefix is
			// considered, even when both spawn reminders are disabled.
			if (idx >= 0) {
				boolean reminder3MinEnabled = isRuleEnabled(RULE_LEGENDARY_SPAWN_REMINDER_3_MIN);
				boolean reminder1MinEnabled = isRuleEnabled(RULE_LEGENDARY_SPAWN_REMINDER_1_MIN);
				if (reminder3MinEnabled || reminder1MinEnabled) {
					String spawnLine = t.substring(idx);
					// Example: "Next Spawn Attempt: 5 minutes 30 seconds" gives 330000 ms. The
					// reminders then fall due in 150000 ms ("2m 30s") and 270000 ms ("4m 30s").
					long durationMs = parseDurationMs(spawnLine);

					if (durationMs > 0) {
						// The clamp handles a spawn closer than the offset: with a spawn 2 minutes
						// away, the 3 minute reminder is set to now and fires on the next tick.
						long remindIn3MinMs = Math.max(0L, durationMs - SPAWN_REMIND_BEFORE_3_MIN_MS);
						long remindIn1MinMs = Math.max(0L, durationMs - SPAWN_REMIND_BEFORE_1_MIN_MS);

						// Cache spawn time for HUD
						legendarySpawnAtMs = now + durationMs;
						nextSpawnReminderAt3MinMs = reminder3MinEnabled ? (now + remindIn3MinMs) : null;
						nextSpawnReminderAt1MinMs = reminder1MinEnabled ? (now + remindIn1MinMs) : null;
						// Persisted so that restorePersistedLegendarySpawn can rebuild the timer
						// later.
						MainHudTimerStorage.INSTANCE.saveLegendarySpawnAtMs(legendarySpawnAtMs);

						List<String> scheduledReminders = new ArrayList<>();
						if (reminder3MinEnabled) {
							scheduledReminders.add(formatDuration(remindIn3MinMs) + " (3 min before)");
						}
						if (reminder1MinEnabled) {
							scheduledReminders.add(formatDuration(remindIn1MinMs) + " (1 min before)");
						}
						pendingClientMessages.add(
								class_2561.method_43470("Spawn reminders scheduled in " + String.join(" and ", scheduledReminders) + ".")
										.method_27692(class_124.field_1080)
						);
					} else {
						pendingClientMessages.add(
								class_2561.method_43470("Could not parse spawn attempt time from: " + spawnLine)
										.method_27692(class_124.field_1079)
						);
					}
				}
				break;
			}
		}

		for (Rule r : rules) {
			// The stop check comes before the enabled check, so a disabled rule is still cleared.
			// The continue means a message matching both stop and trigger never triggers.
			if (r.matchesStop(s)) {
				r.stopAll();
				continue;
			}

			if (!isRuleEnabled(r.key)) {
				continue;
			}
			if (ignoreStsSale && RULE_STS_AVAILABLE.equals(r.key)) {
				continue;
			}
			if (r.matchesTrigger(s)) {
				// Triggering again restarts the count and replaces any pending reminder time.
				r.onTriggered(now, getRuleFirstReminderDelayMs(r, s));
			}
		}
	}

	/**
	 * Expiry of the spawn time and the queued sounds run before the enabled check, so sounds
	 * queued with ignoreMute still play while notifications are off. Non-test sounds are dropped
	 * by clearRuntimeState afterwards.
	 */
	public void tick(class_310 client, long now) {
		if (legendarySpawnAtMs > 0 && now >= legendarySpawnAtMs) {
			legendarySpawnAtMs = -1;
			MainHudTimerStorage.INSTANCE.saveLegendarySpawnAtMs(-1L);
		}
		tickQueuedSounds(client, now);
		if (!ValraRiaConfigManager.INSTANCE.getConfig().notifications.enabled) {
			clearRuntimeState();
			return;
		}
		if (!pendingClientMessages.isEmpty()) {
			for (class_2561 c : pendingClientMessages) {
				client.field_1705.method_1743().method_1812(c);
			}
			pendingClientMessages.clear();
		}

		// ===== Spawn reminder beeps =====
		if (spawnBeepsLeft > 0 && now >= nextSpawnBeepAtMs) {
			if (activeSpawnReminderSoundKey != null && isSoundEnabled(activeSpawnReminderSoundKey)) {
				playConfiguredSoundOnce(client, activeSpawnReminderSoundKey, false);
			}
			spawnBeepsLeft--;
			nextSpawnBeepAtMs = now + DEFAULT_BEEP_SPACING_MS;
			if (spawnBeepsLeft <= 0) {
				activeSpawnReminderSoundKey = null;
			}
		}

		// ===== 3-minute spawn reminder =====
		if (nextSpawnReminderAt3MinMs != null && now >= nextSpawnReminderAt3MinMs) {
			// Cleared before the enabled check, so disabling the rule drops this reminder instead
			// of postponing it.
			nextSpawnReminderAt3MinMs = null;
			if (isRuleEnabled(RULE_LEGENDARY_SPAWN_REMINDER_3_MIN)) {
				client.field_1705.method_1743().method_1812(
						class_2561.method_43470("Legendary spawn soon (3 min)!")
								.method_27692(class_124.field_1061)
				);
				// The beep count comes from config, clamped to 1..10, with the default of 3 when
				// unset.
				spawnBeepsLeft = getConfiguredBeepCount(RULE_LEGENDARY_SPAWN_REMINDER_3_MIN);
				nextSpawnBeepAtMs = now;
				activeSpawnReminderSoundKey = RULE_LEGENDARY_SPAWN_REMINDER_3_MIN;
			}
		}

		// ===== 1-minute spawn reminder =====
		if (nextSpawnReminderAt1MinMs != null && now >= nextSpawnReminderAt1MinMs) {
			nextSpawnReminderAt1MinMs = null;
			if (isRuleEnabled(RULE_LEGENDARY_SPAWN_REMINDER_1_MIN)) {
				client.field_1705.method_1743().method_1812(
						class_2561.method_43470("Legendary spawn very soon (1 min)!")
								.method_27692(class_124.field_1065)
				);
				spawnBeepsLeft = getConfiguredBeepCount(RULE_LEGENDARY_SPAWN_REMINDER_1_MIN);
				nextSpawnBeepAtMs = now;
				activeSpawnReminderSoundKey = RULE_LEGENDARY_SPAWN_REMINDER_1_MIN;
			}
		}

		// ===== 1-minute raid reminder =====
		if (nextRaidStartReminderAt1MinMs != null && now >= nextRaidStartReminderAt1MinMs) {
			nextRaidStartReminderAt1MinMs = null;
			if (isRuleEnabled(RULE_RAID_START_REMINDER_1_MIN)) {
				client.field_1705.method_1743().method_1812(
						class_2561.method_43470("Raid starts in 1 min!")
								.method_27692(class_124.field_1061)
				);
				if (isSoundEnabled(RULE_RAID_START_REMINDER_1_MIN)) {
					// Raid reminder sounds go through queuedSounds rather than the shared spawn
					// beep counters, so a spawn reminder does not cut them off.
					queueConfiguredSound(RULE_RAID_START_REMINDER_1_MIN, now, false);
				}
			}
		}

		// ===== Rules =====
		for (Rule r : rules) {
			if (!isRuleEnabled(r.key)) {
				// Disabling a rule clears its pending reminder, beeps and deferred message on
				// every tick.
				r.stopAll();
				continue;
			}

			// Set by onTriggered and sent here, because the client is only available in tick.
			if (r.pendingImmediateMessage) {
				r.pendingImmediateMessage = false;
				client.field_1705.method_1743().method_1812(r.immediateMessage);
			}

			if (r.beepsLeft > 0 && now >= r.nextBeepAt) {
				if (isSoundEnabled(r.key)) {
					playConfiguredSoundOnce(client, r.key, false);
				}
				r.beepsLeft--;
				r.nextBeepAt = now + DEFAULT_BEEP_SPACING_MS;
			}

			if (r.nextReminderAt > 0 && now >= r.nextReminderAt) {
				client.field_1705.method_1743().method_1812(
						class_2561.method_43470("Reminder: " + r.name + "!")
								.method_27692(class_124.field_1061)
				);

				// repeatsDone is 0 at the first reminder, so rules marked soundOnlyFirstReminder
				// beep only then.
				boolean playSound = !r.soundOnlyFirstReminder || r.repeatsDone <= 0;
				if (playSound && isSoundEnabled(r.key)) {
					// The beep count comes from config or the per-key default, not from the count
					// stored in the Rule.
					r.beepsLeft = getConfiguredBeepCount(r.key);
					r.nextBeepAt = now;
				}

				if (r.repeatIntervalMs > 0) {
					r.repeatsDone++;
					// maxRepeats of 0 or below means unlimited. cancelSchedule leaves beepsLeft
					// alone, so the beeps just armed still play.
					if (r.maxRepeats > 0 && r.repeatsDone >= r.maxRepeats) {
						r.cancelSchedule();
					} else {
						r.nextReminderAt = now + r.repeatIntervalMs;
					}
				} else {
					r.cancelSchedule();
				}
			}
		}
	}

	// HUD helper
	public long getLegendaryRemainingMs() {
		if (legendarySpawnAtMs < 0L) {
			return -1L;
		}
		long remaining = legendarySpawnAtMs - System.currentTimeMillis();
		return remaining < -1L ? -1L : remaining;
	}

	/**
	 * A persisted time in the future is adopted only if nothing is cached or it is later, and then
	 * its reminders are rebuilt. A stale stored value is wiped only when no spawn time is cached
	 * in memory.
	 */
	public void restorePersistedLegendarySpawn(long now) {
		long persistedSpawnAtMs = MainHudTimerStorage.INSTANCE.getLegendarySpawnAtMs();
		if (persistedSpawnAtMs > now) {
			if (legendarySpawnAtMs <= 0L || persistedSpawnAtMs > legendarySpawnAtMs) {
				legendarySpawnAtMs = persistedSpawnAtMs;
				restoreLegendarySpawnReminders(now);
			}
		} else if (legendarySpawnAtMs <= 0L) {
			legendarySpawnAtMs = -1L;
			if (persistedSpawnAtMs != -1L) {
				MainHudTimerStorage.INSTANCE.saveLegendarySpawnAtMs(-1L);
			}
		}
	}

	/**
	 * Has no effect when the end time is not after now.
	 */
	public void restoreStsReminderAtMs(long stsEndsAtMs, long now) {
		restoreRuleReminderAtMs(RULE_STS_AVAILABLE, stsEndsAtMs, now);
	}

	public void restoreWondertradeReminderAtMs(long wondertradeEndsAtMs, long now) {
		restoreRuleReminderAtMs(RULE_WONDERTRADE_READY, wondertradeEndsAtMs, now);
	}

	/**
	 * Example: a start at now+90s gives a reminder at now+30s. A start at now+45s, or a disabled
	 * rule, clears any earlier raid reminder.
	 */
	public void scheduleRaidStartReminderAtMs(long raidStartAtMs, long now) {
		long reminderAtMs = raidStartAtMs - SPAWN_REMIND_BEFORE_1_MIN_MS;
		nextRaidStartReminderAt1MinMs = isRuleEnabled(RULE_RAID_START_REMINDER_1_MIN) && reminderAtMs > now
				? reminderAtMs
				: null;
	}

	public void clearRaidStartReminder() {
		nextRaidStartReminderAt1MinMs = null;
	}

	/**
	 * Lists the rules in init order, then the ten keys that have no Rule, giving one entry for
	 * each of the sixteen key constants.
	 */
	public List<NotificationOption> getNotificationOptions() {
		List<NotificationOption> options = new ArrayList<>();
		for (Rule rule : rules) {
			options.add(new NotificationOption(rule.key, rule.name));
		}
		options.add(new NotificationOption(RULE_LEGENDARY_SPAWN_REMINDER_3_MIN, "Legendary Spawn Reminder (3 min)"));
		options.add(new NotificationOption(RULE_LEGENDARY_SPAWN_REMINDER_1_MIN, "Legendary Spawn Reminder (1 min)"));
		options.add(new NotificationOption(RULE_ROAMING_AURA_BIOME, "Roaming Biome"));
		options.add(new NotificationOption(RULE_RAID_START_REMINDER_1_MIN, "Raid Start Reminder (1 min)"));
		options.add(new NotificationOption(RULE_FRIEND_JOIN, "Friend Join"));
		options.add(new NotificationOption(RULE_FRIEND_LEAVE, "Friend Leave"));
		options.add(new NotificationOption(RULE_BAIT_DEPLETED, "Fishing Rod Out Of Bait"));
		options.add(new NotificationOption(RULE_SHOW_FRIENDS_ON_JOIN, "Show Friends Online On Join"));
		options.add(new NotificationOption(RULE_UNCAUGHT_SPAWN_ALERT, "Uncaught Spawn Alert Sound"));
		options.add(new NotificationOption(RULE_BOSS_FINDER_NOTIFICATION, "Boss Finder Sound"));
		return options;
	}

	/**
	 * Checks sound settings when queuing; playConfiguredSoundOnce checks them again on each beep.
	 */
	public void playNotificationSound(String key, long now) {
		if (!isSoundEnabled(key)) {
			return;
		}

		queueConfiguredSound(key, now, false);
	}

	/**
	 * ignoreMute skips the per-key and global sound switches, and the queued entry survives
	 * clearRuntimeState.
	 */
	public void testNotificationSound(String key) {
		queueConfiguredSound(key, System.currentTimeMillis(), true);
	}

	public static String getDefaultSoundEventId(String key) {
		return switch (key) {
			case RULE_EGG_READY -> DEFAULT_LEVELUP_SOUND_ID;
			case RULE_FRIEND_JOIN, RULE_FRIEND_LEAVE -> DEFAULT_NOTE_BLOCK_CHIME_SOUND_ID;
			case RULE_BAIT_DEPLETED -> "minecraft:block.note_block.cow_bell";
			case RULE_UNCAUGHT_SPAWN_ALERT, RULE_BOSS_FINDER_NOTIFICATION, RULE_ROAMING_AURA_BIOME -> "minecraft:block.note_block.bit";
			default -> DEFAULT_BELL_SOUND_ID;
		};
	}

	/**
	 * Quieter default of 0.5 for egg, friend and bait sounds; 1.0 for everything else.
	 */
	public static float getDefaultSoundVolume(String key) {
		return RULE_EGG_READY.equals(key)
				|| RULE_FRIEND_JOIN.equals(key)
				|| RULE_FRIEND_LEAVE.equals(key)
				|| RULE_BAIT_DEPLETED.equals(key)
				? 0.5F
				: 1.0F;
	}

	/**
	 * Used only when config leaves beepCount null.
	 */
	public static int getDefaultBeepCount(String key) {
		return switch (key) {
			case RULE_LEGENDARY_SOON,
					RULE_LEGENDARY_SPAWN_REMINDER_3_MIN,
					RULE_LEGENDARY_SPAWN_REMINDER_1_MIN -> 3;
			case RULE_LEGENDARY_SPAWNED,
					RULE_RAID_STARTED,
					RULE_RAID_START_REMINDER_1_MIN,
					RULE_BAIT_DEPLETED -> 2;
			default -> 1;
		};
	}

	/**
	 * Unlike clearRuntimeState, this also forgets the cached spawn time. It does not clear the
	 * persisted value.
	 */
	public void resetRuntimeState() {
		legendarySpawnAtMs = -1L;
		clearRuntimeState();
	}

	/**
	 * Keeps legendarySpawnAtMs, so the spawn countdown survives notifications being switched off.
	 * Test sounds are kept as well.
	 */
	private void clearRuntimeState() {
		pendingClientMessages.clear();
		nextSpawnReminderAt3MinMs = null;
		nextSpawnReminderAt1MinMs = null;
		nextRaidStartReminderAt1MinMs = null;
		spawnBeepsLeft = 0;
		nextSpawnBeepAtMs = -1L;
		activeSpawnReminderSoundKey = null;
		lastRoamingAuraMessage = null;
		lastRoamingAuraMessageAtMs = -1L;
		queuedSounds.removeIf(queuedSound -> !queuedSound.ignoreMute);
		for (Rule rule : rules) {
			rule.stopAll();
		}
	}

	/**
	 * Only reminders still in the future are armed. Example: a spawn at now+2m drops the 3 minute
	 * reminder and sets the 1 minute reminder to now+1m.
	 */
	private void restoreLegendarySpawnReminders(long now) {
		nextSpawnReminderAt3MinMs = null;
		nextSpawnReminderAt1MinMs = null;
		spawnBeepsLeft = 0;
		nextSpawnBeepAtMs = -1L;
		activeSpawnReminderSoundKey = null;

		long reminderAt3MinMs = legendarySpawnAtMs - SPAWN_REMIND_BEFORE_3_MIN_MS;
		long reminderAt1MinMs = legendarySpawnAtMs - SPAWN_REMIND_BEFORE_1_MIN_MS;
		if (isRuleEnabled(RULE_LEGENDARY_SPAWN_REMINDER_3_MIN) && reminderAt3MinMs > now) {
			nextSpawnReminderAt3MinMs = reminderAt3MinMs;
		}
		if (isRuleEnabled(RULE_LEGENDARY_SPAWN_REMINDER_1_MIN) && reminderAt1MinMs > now) {
			nextSpawnReminderAt1MinMs = reminderAt1MinMs;
		}
	}
	
	/**
	 * Linear search over the rules from init. Returns null for keys that have no Rule object.
	 */
	private Rule getRule(String key) {
		for (Rule rule : rules) {
			if (rule.key.equals(key)) {
				return rule;
			}
		}
		return null;
	}
	private void handleRoamingAuraBiomeMessage(String message, long now) {
		if (!isRuleEnabled(RULE_ROAMING_AURA_BIOME)) {
			return;
		}

		String biome = extractRoamingAuraBiome(message);
		if (biome == null) {
			return;
		}
		// An identical line arriving within 1000 ms of the previous one is ignored; a different
		// biome line is always accepted.
		if (message.equals(lastRoamingAuraMessage) && now - lastRoamingAuraMessageAtMs < 1_000L) {
			return;
		}

		lastRoamingAuraMessage = message;
		lastRoamingAuraMessageAtMs = now;
		pendingClientMessages.add(
				class_2561.method_43470("[ValraRia] Roaming biome: ")
						.method_27692(class_124.field_1075)
						.method_10852(class_2561.method_43470(biome).method_27692(class_124.field_1065))
		);
		// The sound is queued without an enabled check; whether it plays is decided per beep in
		// playConfiguredSoundOnce.
		queueConfiguredSound(RULE_ROAMING_AURA_BIOME, now, false);
	}

	/**
	 * The "stirs" form is tried before the "shifts" form, and each must match the whole trimmed
	 * line.
	 */
	private static String extractRoamingAuraBiome(String message) {
		if (message == null || message.isBlank()) {
			return null;
		}

		Matcher stirsMatcher = ROAMING_AURA_STIRS_PATTERN.matcher(message.trim());
		if (stirsMatcher.matches()) {
			return cleanRoamingAuraBiome(stirsMatcher.group(1));
		}

		Matcher shiftsMatcher = ROAMING_AURA_SHIFTS_PATTERN.matcher(message.trim());
		if (shiftsMatcher.matches()) {
			return cleanRoamingAuraBiome(shiftsMatcher.group(1));
		}

		return null;
	}

	/**
	 * Example: "minecraft:dark_forest." loses the trailing dot and the namespace, leaving
	 * "dark_forest" for formatBiomeName. A colon as the last character is kept.
	 */
	private static String cleanRoamingAuraBiome(String rawBiome) {
		if (rawBiome == null) {
			return null;
		}
		String cleaned = rawBiome.trim();
		while (cleaned.endsWith(".") || cleaned.endsWith("!") || cleaned.endsWith("?")) {
			cleaned = cleaned.substring(0, cleaned.length() - 1).trim();
		}

		int namespaceIndex = cleaned.indexOf(':');
		if (namespaceIndex >= 0 && namespaceIndex + 1 < cleaned.length()) {
			cleaned = cleaned.substring(namespaceIndex + 1);
		}
		if (cleaned.isBlank()) {
			return null;
		}
		return MyReminderClient.formatBiomeName(cleaned);
	}

	/**
	 * Only the STS rule derives its delay from the message. Any other rule, or an unparsable sale
	 * line, uses the fixed delay.
	 */
	private long getRuleFirstReminderDelayMs(Rule rule, String message) {
		if (RULE_STS_AVAILABLE.equals(rule.key)) {
			long stsCooldownMs = getStsCooldownMs(message);
			if (stsCooldownMs > 0L) {
				return stsCooldownMs;
			}
		}
		return rule.firstReminderDelayMs;
	}

	/**
	 * Four minutes per Pokémon sold; for example, 3 sold gives 720000 ms. A count too large for an
	 * int, or a count of zero, gives -1.
	 */
	public static long getStsCooldownMs(String message) {
		if (message == null) {
			return -1L;
		}
		Matcher matcher = STS_SOLD_PATTERN.matcher(message.trim());
		if (!matcher.matches()) {
			return -1L;
		}

		int soldCount;
		try {
			soldCount = Integer.parseInt(matcher.group(1));
		} catch (NumberFormatException ignored) {
			return -1L;
		}
		if (soldCount <= 0) {
			return -1L;
		}
		return soldCount * 4L * 60L * 1000L;
	}

	/**
	 * Only the reminder time and the repeat count change. Resetting repeatsDone makes a
	 * soundOnlyFirstReminder rule beep again on the restored reminder.
	 */
	private void restoreRuleReminderAtMs(String key, long reminderAtMs, long now) {
		if (reminderAtMs <= now) {
			return;
		}
		Rule rule = getRule(key);
		if (rule == null) {
			return;
		}
		rule.repeatsDone = 0;
		rule.nextReminderAt = reminderAtMs;
	}

	/**
	 * An unknown key falls back to the STS settings through the default branch of getRuleSettings.
	 */
	private boolean isRuleEnabled(String key) {
		return getRuleSettings(key).enabled;
	}

	/**
	 * The global disableAllSounds switch overrides the per-key sound flag.
	 */
	private boolean isSoundEnabled(String key) {
		ValraRiaConfig.Notifications notifications = ValraRiaConfigManager.INSTANCE.getConfig().notifications;
		return !notifications.disableAllSounds && getRuleSettings(key).soundEnabled;
	}

	/**
	 * The first beep is due at now, so it plays on the next tick.
	 */
	private void queueConfiguredSound(String key, long now, boolean ignoreMute) {
		int beepCount = getConfiguredBeepCount(key);
		if (beepCount <= 0) {
			return;
		}
		queuedSounds.add(new QueuedSound(key, beepCount, now, ignoreMute));
	}

	private void tickQueuedSounds(class_310 client, long now) {
		// Iterates backwards so that removing by index does not skip the next entry.
		for (int i = queuedSounds.size() - 1; i >= 0; i--) {
			QueuedSound queuedSound = queuedSounds.get(i);
			if (queuedSound.beepsLeft <= 0) {
				queuedSounds.remove(i);
				continue;
			}
			if (now < queuedSound.nextBeepAtMs) {
				continue;
			}
			playConfiguredSoundOnce(client, queuedSound.key, queuedSound.ignoreMute);
			queuedSound.beepsLeft--;
			queuedSound.nextBeepAtMs = now + DEFAULT_BEEP_SPACING_MS;
			if (queuedSound.beepsLeft <= 0) {
				queuedSounds.remove(i);
			}
		}
	}

	private void playConfiguredSoundOnce(class_310 client, String key, boolean ignoreMute) {
		if (client == null || (!ignoreMute && !isSoundEnabled(key))) {
			return;
		}
		ValraRiaConfig.NotificationRuleSettings settings = getRuleSettings(key);
		// The configured event id is used when set, and the per-key default otherwise.
		class_2960 soundId = parseSoundId(settings.soundEventId, getDefaultSoundEventId(key));
		float volume = getConfiguredSoundVolume(key);
		client.method_1483().method_4873(new class_1109(
				soundId,
				class_3419.field_15250,
				volume,
				1.0F,
				class_1113.method_43221(),
				false,
				0,
				class_1113.class_1114.field_5478,
				0.0,
				0.0,
				0.0,
				true
		));
	}

	/**
	 * A blank id uses the fallback, and a bare path gets the "minecraft:" namespace, so
	 * "block.bell.use" becomes "minecraft:block.bell.use". A null parse result falls back to the
	 * default id.
	 */
	private class_2960 parseSoundId(String configuredId, String fallbackId) {
		String id = configuredId == null || configuredId.isBlank() ? fallbackId : configuredId.trim();
		if (!id.contains(":")) {
			id = "minecraft:" + id;
		}
		class_2960 parsed = class_2960.method_12829(id);
		return parsed != null ? parsed : class_2960.method_60654(fallbackId);
	}

	private float getConfiguredSoundVolume(String key) {
		Float volume = getRuleSettings(key).soundVolume;
		if (volume == null) {
			return getDefaultSoundVolume(key);
		}
		// Clamped to MIN_SOUND_VOLUME..MAX_SOUND_VOLUME, so 1.5 becomes 1.0; null uses the per-key
		// default.
		return Math.max(MIN_SOUND_VOLUME, Math.min(MAX_SOUND_VOLUME, volume));
	}

	private int getConfiguredBeepCount(String key) {
		Integer beepCount = getRuleSettings(key).beepCount;
		if (beepCount == null) {
			return getDefaultBeepCount(key);
		}
		// Clamped to 1..10, so a configured 0 still gives one beep and 25 gives ten.
		return Math.max(1, Math.min(10, beepCount));
	}

	private ValraRiaConfig.NotificationRuleSettings getRuleSettings(String key) {
		ValraRiaConfig.Notifications notifications = ValraRiaConfigManager.INSTANCE.getConfig().notifications;
		return switch (key) {
			case RULE_STS_AVAILABLE -> notifications.stsAvailable;
			case RULE_EGG_READY -> notifications.eggReady;
			case RULE_RAID_STARTED -> notifications.raidStarted;
			case RULE_LEGENDARY_SOON -> notifications.legendarySoon;
			case RULE_LEGENDARY_SPAWNED -> notifications.legendarySpawned;
			case RULE_ROAMING_AURA_BIOME -> notifications.roamingAuraBiome;
			case RULE_LEGENDARY_SPAWN_REMINDER_3_MIN -> notifications.legendarySpawnReminder3Min;
			case RULE_LEGENDARY_SPAWN_REMINDER_1_MIN -> notifications.legendarySpawnReminder1Min;
			case RULE_RAID_START_REMINDER_1_MIN -> notifications.raidStartReminder1Min;
			case RULE_WONDERTRADE_READY -> notifications.wondertradeReady;
			case RULE_FRIEND_JOIN -> notifications.friendJoin;
			case RULE_FRIEND_LEAVE -> notifications.friendLeave;
			case RULE_BAIT_DEPLETED -> notifications.baitDepleted;
			case RULE_SHOW_FRIENDS_ON_JOIN -> notifications.showFriendsOnlineOnJoin;
			case RULE_UNCAUGHT_SPAWN_ALERT -> notifications.uncaughtSpawnAlert;
			case RULE_BOSS_FINDER_NOTIFICATION -> notifications.bossFinderNotification;
			default -> notifications.stsAvailable;
		};
	}

	/**
	 * Units are summed after lowercasing: "1 hour 2 minutes 5 seconds" gives 3725 s, that is
	 * 3725000 ms. Returns -1 when no unit is found or the total is zero.
	 */
	static long parseDurationMs(String fullLine) {
		String lower = fullLine.toLowerCase(Locale.ROOT);

		Matcher m = DURATION_PART.matcher(lower);
		long hours = 0, minutes = 0, seconds = 0;
		boolean found = false;

		while (m.find()) {
			found = true;
			long value = Long.parseLong(m.group(1));
			String unit = m.group(2);

			if (unit.startsWith("hour")) hours += value;
			else if (unit.startsWith("minute")) minutes += value;
			else if (unit.startsWith("second")) seconds += value;
		}

		if (!found) return -1;

		long totalSeconds = hours * 3600 + minutes * 60 + seconds;
		if (totalSeconds <= 0) return -1;

		return totalSeconds * 1000L;
	}

	/**
	 * Examples: 150000 gives "2m 30s", 3725000 gives "1h 2m 5s", and anything under a second gives
	 * "0s".
	 */
	private static String formatDuration(long ms) {
		long totalSeconds = Math.max(0, ms / 1000);
		long hours = totalSeconds / 3600;
		long rem = totalSeconds % 3600;
		long minutes = rem / 60;
		long seconds = rem % 60;

		if (hours > 0) {
			return String.format(Locale.ROOT, "%dh %dm %ds", hours, minutes, seconds);
		}
		if (minutes > 0) {
			return String.format(Locale.ROOT, "%dm %ds", minutes, seconds);
		}
		return String.format(Locale.ROOT, "%ds", seconds);
	}

	/**
	 * Fixed matching and scheduling settings from init, plus mutable runtime state that
	 * handleIncoming and tick advance.
	 */
	@Environment(EnvType.CLIENT)
	private static class Rule {
		final String key;
		final String name;

		/**
		 * The rule triggers when either condition holds; a null value disables that check.
		 */
		final String triggerStartsWith;
		final String triggerContains;
		final String stopStartsWith;

		final boolean showImmediateMessage;
		final class_2561 immediateMessage;

		final boolean scheduleReminders;
		final long firstReminderDelayMs;
		final long repeatIntervalMs;
		final int maxRepeats;

		final class_3414 sound;
		final int beepCount;
		final long beepSpacingMs;
		final boolean soundOnlyFirstReminder;

		/**
		 * -1 means no reminder is pending; otherwise this is the absolute epoch time of the next
		 * reminder.
		 */
		long nextReminderAt = -1;
		int repeatsDone = 0;
		int beepsLeft = 0;
		long nextBeepAt = -1;

		boolean pendingImmediateMessage = false;

		Rule(String key, String name,
			 String triggerStartsWith,
			 String triggerContains,
			 String stopStartsWith,
			 boolean showImmediateMessage,
			 class_2561 immediateMessage,
			 boolean scheduleReminders,
			 long firstReminderDelayMs,
			 long repeatIntervalMs,
			 int maxRepeats,
			 class_3414 sound,
			 int beepCount,
			 long beepSpacingMs,
			 boolean soundOnlyFirstReminder) {
			this.key = key;
			this.name = name;
			this.triggerStartsWith = triggerStartsWith;
			this.triggerContains = triggerContains;
			this.stopStartsWith = stopStartsWith;
			this.showImmediateMessage = showImmediateMessage;
			this.immediateMessage = immediateMessage;
			this.scheduleReminders = scheduleReminders;
			this.firstReminderDelayMs = firstReminderDelayMs;
			this.repeatIntervalMs = repeatIntervalMs;
			this.maxRepeats = maxRepeats;
			this.sound = sound;
			this.beepCount = beepCount;
			this.beepSpacingMs = beepSpacingMs;
			this.soundOnlyFirstReminder = soundOnlyFirstReminder;
		}

		/**
		 * Plain case-sensitive comparison against the whole trimmed message.
		 */
		boolean matchesTrigger(String s) {
			if (triggerStartsWith != null && s.startsWith(triggerStartsWith)) return true;
			if (triggerContains != null && s.contains(triggerContains)) return true;
			return false;
		}

		boolean matchesStop(String s) {
			return stopStartsWith != null && s.startsWith(stopStartsWith);
		}

		/**
		 * With scheduleReminders false, a previously pending reminder is left unchanged.
		 */
		void onTriggered(long now, long firstReminderDelayMs) {
			repeatsDone = 0;

			if (showImmediateMessage && immediateMessage != null) {
				pendingImmediateMessage = true;
			}

			if (scheduleReminders) {
				nextReminderAt = now + firstReminderDelayMs;
			}
		}

		/**
		 * Leaves beepsLeft and nextBeepAt intact so that beeps already armed can finish; stopAll
		 * clears those too.
		 */
		void cancelSchedule() {
			nextReminderAt = -1;
			repeatsDone = 0;
			pendingImmediateMessage = false;
		}

		void stopAll() {
			nextReminderAt = -1;
			repeatsDone = 0;
			beepsLeft = 0;
			nextBeepAt = -1;
			pendingImmediateMessage = false;
		}
	}

	/**
	 * One queued burst: the remaining beep count and the time of its next beep, played under the
	 * settings for this key.
	 */
	@Environment(EnvType.CLIENT)
	private static class QueuedSound {
		final String key;
		final boolean ignoreMute;
		int beepsLeft;
		long nextBeepAtMs;

		QueuedSound(String key, int beepsLeft, long nextBeepAtMs, boolean ignoreMute) {
			this.key = key;
			this.beepsLeft = beepsLeft;
			this.nextBeepAtMs = nextBeepAtMs;
			this.ignoreMute = ignoreMute;
		}
	}

	/**
	 * A key and display label pair built by getNotificationOptions.
	 */
	@Environment(EnvType.CLIENT)
	public record NotificationOption(String key, String label) {
	}
}
