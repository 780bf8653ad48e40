/*
 * Checks chat-triggered notification rules: their immediate messages, later reminder messages with
 * beeps, cancellation by stop lines, the scheduled legendary and raid reminders, and per-rule
 * sound settings. Time moves with wait actions, and played sounds are compared by index from the
 * point before each action. Rule settings live in the shared config, so overrides are reset in
 * finally.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class NotificationJobTest {

    /**
     * Each sound prints as its id followed by volume and pitch, and only sounds from index from
     * onward are returned.
     */
    static List<String> soundsAfter(int from) {
        List<String> out = new ArrayList<>();
        List<?> played = JobTestSupport.client().soundManager.played;
        played.subList(from, played.size()).forEach(sound -> out.add(sound.toString()));
        return out;
    }

    @Test
    void rulesShowTheirMessageThenRemindWithBeeps() {
        JobTestSupport.rejoin();
        int sounds = JobTestSupport.client().soundManager.played.size();
        // Raid, VP, legendary and wondertrade lines each show a message on this tick, while the
        // daycare egg line shows none yet.
        List<String> chat = exec("recv \u26a0 RAID has started!", "recv Someone Just voted! VP-count: 115/120!",
                "recv [KobbleKarp] » A legendary Zapdos has spawned!", "recv [WT]  You have received a Pikachu",
                "recv <Daycare> Hey! We found an Egg for you", "tick");
        assertTrue(chat.containsAll(List.of("Raid Started!", "VP Legendary is about to spawn!",
                "A legendary Pokemon has spawned!", "WT timer started.")));
        assertFalse(chat.contains("Egg ready!"));
        // After 1.5 seconds the first reminders fire, including the egg's; the 30-minute
        // wondertrade timer is far from done, so no reminder for it.
        chat = exec("wait 1.5");
        assertTrue(chat.containsAll(List.of("Reminder: Raid Started!", "Reminder: VP Legendary is about to spawn!",
                "Reminder: A legendary Pokemon has spawned!", "Reminder: Egg ready!")));
        assertFalse(chat.contains("Reminder: Wondertrade is ready!"));
        assertTrue(soundsAfter(sounds).containsAll(List.of("minecraft:block.bell.use volume=1.0 pitch=1.0",
                "minecraft:entity.player.levelup volume=0.5 pitch=1.0")));
    }

    @Test
    void stopLinesCancelPendingReminders() {
        JobTestSupport.rejoin();
        // Each start line is followed by its stop line: the hutch egg line cancels the egg rule,
        // and joining the raid cancels the raid rule.
        List<String> chat = exec("recv <Daycare> Hey! We found an Egg for you", "recv \u26a0 RAID has started!",
                "recv You found an Egg in the Hutch!", "recv [RAID] You've successfully joined the raid!", "wait 1.3");
        // Even the plain Raid Started! message is missing, so a stop line also drops a message not
        // yet shown.
        assertFalse(chat.stream().anyMatch(line -> line.startsWith("Reminder:") || line.equals("Raid Started!")), chat::toString);
    }

    @Test
    void nextSpawnAttemptRemindsAtThreeAndOneMinuteAndIsKept() throws Exception {
        JobTestSupport.rejoin();
        // 1 minute 1 second is 61 s: the 3-minute reminder is already due, in 0s, and the 1-minute
        // one comes in 61 - 60 = 1s.
        List<String> chat = exec("recv Next Spawn Attempt: 1 minute 1 second", "tick");
        assertTrue(chat.contains("Spawn reminders scheduled in 0s (3 min before) and 1s (1 min before)."), chat::toString);
        assertTrue(chat.contains("Legendary spawn soon (3 min)!"));
        assertTrue(exec("wait 1.2").contains("Legendary spawn very soon (1 min)!"));
        // The spawn time is kept as legendarySpawnAtMs in the timers file under the game
        // directory.
        long spawnAt = JsonParser.parseString(Files.readString(FabricLoader.getInstance().getGameDir()
                .resolve("ValraRia/main_hud_timers_data.json"))).getAsJsonObject().get("legendarySpawnAtMs").getAsLong();
        assertTrue(spawnAt > System.currentTimeMillis());
        // A rejoin restores the kept time; reminders already past are dropped, not fired again.
        chat = JobTestSupport.rejoin();
        chat.addAll(exec("tick"));
        assertFalse(chat.stream().anyMatch(line -> line.startsWith("Legendary spawn")), chat::toString);
        long remaining = MyReminderClient.getLegendaryRemainingMs();
        // The restored countdown is positive and no longer than what was left of the kept time.
        assertTrue(remaining > 0L && remaining <= spawnAt - System.currentTimeMillis());
    }

    @Test
    void roamingAuraLineNamesTheBiomeWithASound() {
        JobTestSupport.rejoin();
        int sounds = JobTestSupport.client().soundManager.played.size();
        // The biome id minecraft:dark_forest loses its namespace and is shown as Dark Forest.
        assertTrue(exec("recv [CobbleRoam] A roaming aura stirs. Suicune is tied to minecraft:dark_forest.", "tick")
                .contains("[ValraRia] Roaming biome: Dark Forest"));
        assertEquals(List.of("minecraft:block.note_block.bit volume=1.0 pitch=1.0"), soundsAfter(sounds));
    }

    @Test
    void raidScheduleLineCountsDownAndRemindsAMinuteBefore() {
        JobTestSupport.rejoin();
        // Rounding down to a whole second before adding 62 s lets a timestamp printed without
        // milliseconds parse back to exactly target.
        long target = (System.currentTimeMillis() / 1000L + 62L) * 1000L;
        String when = DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy, h:mm:ss a", Locale.ENGLISH)
                .withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(target));
        List<String> chat = exec("recv - " + when + " UTC+00:00");
        // About 62 s remain, so the countdown reads 1m followed by seconds.
        assertTrue(chat.stream().anyMatch(line -> line.startsWith("[ValraRia] in 1m ")), chat::toString);
        assertEquals(target, MainHudTimerStorage.INSTANCE.getRaidScheduleStartsAtMs());
        // After 2.2 s fewer than 60 s remain, and the one-minute reminder fires.
        assertTrue(exec("wait 2.2").contains("Raid starts in 1 min!"));
    }

    @Test
    void rulesPlayTheirConfiguredSoundUnlessMuted() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Notifications notifications = ValraRiaConfigManager.INSTANCE.getConfig().notifications;
        ValraRiaConfig.NotificationRuleSettings roam = notifications.roamingAuraBiome;
        String line = "recv [CobbleRoam] Roaming aura shifts toward minecraft:";
        try {
            // The bare sound id gets the minecraft namespace, and beepCount 2 plays it twice at
            // the set volume.
            roam.soundEventId = "block.note_block.harp";
            roam.soundVolume = 0.3F;
            roam.beepCount = 2;
            int sounds = JobTestSupport.client().soundManager.played.size();
            exec(line + "desert.", "wait 0.5");
            assertEquals(List.of("minecraft:block.note_block.harp volume=0.3 pitch=1.0",
                    "minecraft:block.note_block.harp volume=0.3 pitch=1.0"), soundsAfter(sounds));
            // Muting this rule, and then muting all sounds, each keep the total at the two sounds
            // from the first line.
            roam.soundEnabled = false;
            exec(line + "jungle.", "wait 0.5");
            roam.soundEnabled = true;
            notifications.disableAllSounds = true;
            exec(line + "taiga.", "wait 0.5");
            assertEquals(2, soundsAfter(sounds).size());
        } finally {
            // Resets the overrides to null and the flags to their starting values so later tests
            // see the rule as before.
            roam.soundEventId = null;
            roam.soundVolume = null;
            roam.beepCount = null;
            roam.soundEnabled = true;
            notifications.disableAllSounds = false;
        }
    }
}
