/*
 * Checks what the HUD overlays draw after chat lines, world time, boss bars and key presses are
 * fed in. Each check renders one frame and matches drawn strings, often by prefix because timers
 * lose seconds while the test runs. Config fields and stored timers are shared by all tests in the
 * JVM, so every test that changes one restores it in a finally block.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.util.List;

import org.junit.jupiter.api.Test;

class HudJobTest {
    /**
     * Runs the given lines, then renders one frame and returns its drawn strings.
     */
    private static List<String> frame(String... lines) {
        exec(lines);
        exec("frame");
        return ConsoleHost.lastFrame.drawnStrings;
    }

    /**
     * Matches by prefix, because timer text such as Egg: 19:5x changes its last digit as time
     * passes.
     */
    private static boolean drawn(List<String> strings, String prefix) {
        return strings.stream().anyMatch(s -> s.startsWith(prefix));
    }

    @Test
    void mainHudShowsTimersCountersAndTime() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Huds huds = ValraRiaConfigManager.INSTANCE.getConfig().huds;
        // The wondertrade and raid schedule rows are hidden unless enabled, so both are switched
        // on here.
        try {
            huds.mainHudWondertradeVisible = true;
            huds.mainHudRaidScheduleVisible = true;
            // World time 18000 is drawn as Time: 00:00 with the Night label.
            List<String> strings = frame("time 18000", "recv You found an Egg in the Hutch!",
                    "recv Someone Just voted! VP-count: 101/120!", "recv [WT]  You have received a Pikachu", "tick");
            assertTrue(strings.contains("VP: 101/120") && strings.contains("Time: 00:00") && strings.contains("Night"), strings::toString);
            // A fresh 20-minute egg timer shows 19:5x and a fresh wondertrade timer 29:5x; the
            // other rows are checked only for being drawn.
            for (String prefix : List.of("STS: ", "Egg: 19:5", "Leg: ", "WT: 29:5", "Raid: ")) {
                assertTrue(drawn(strings, prefix), prefix);
            }
        } finally {
            huds.mainHudWondertradeVisible = false;
            huds.mainHudRaidScheduleVisible = false;
        }
    }

    @Test
    void timersUseUnknownElapsedAndRemainingSentinels() {
        JobTestSupport.rejoin();
        // Kept so the stored raid start can be put back afterwards.
        long kept = MainHudTimerStorage.INSTANCE.getRaidScheduleStartsAtMs();
        try {
            // A stored start of -2 comes back unchanged as the remaining time.
            MainHudTimerStorage.INSTANCE.saveRaidScheduleStartsAtMs(-2L);
            assertEquals(-2L, MyReminderClient.getRaidScheduleRemainingMs());
            // A start equal to now is already reached when read, which yields -1.
            MainHudTimerStorage.INSTANCE.saveRaidScheduleStartsAtMs(System.currentTimeMillis());
            assertEquals(-1L, MyReminderClient.getRaidScheduleRemainingMs());
        } finally {
            MainHudTimerStorage.INSTANCE.saveRaidScheduleStartsAtMs(kept);
        }
        exec("recv You found an Egg in the Hutch!");
        long remaining = MyReminderClient.getEggRemainingMs();
        // The hutch line starts a 20-minute egg timer, so just under or at 20 minutes remain.
        assertTrue(remaining > 19 * 60_000L && remaining <= 20 * 60_000L);
        exec("recv <Daycare> Hey! We found an Egg for you");
        // The daycare line marks the egg ready, and the remaining time becomes -1.
        assertEquals(-1L, MyReminderClient.getEggRemainingMs());
    }

    @Test
    void serverTimerHudShowsCountdownsAndBoostBars() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Misc misc = ValraRiaConfigManager.INSTANCE.getConfig().misc;
        String boost = "2x Experience Boost | 5m 30s Remaining";
        try {
            // Clearing boss bars first stops bars left by other tests from appearing in this
            // frame.
            List<String> strings = frame("bossbars clear", "recv Raid starts in 5 minutes",
                    "recv Ground items will be cleared in 30 seconds", "recv Server restarting in 10 minutes",
                    "bossbar " + boost, "bossbar Weekly Event");
            // Raid in 5 minutes reads 4:5x and restart in 10 minutes 9:5x; the boost bar 5m 30s
            // becomes 2x Exp: 5:30, and a bar without timer text is shown as it is.
            for (String prefix : List.of("Raid: 4:5", "Clear: 0:2", "Restart: 9:5", "2x Exp: 5:30", "Weekly Event")) {
                assertTrue(drawn(strings, prefix), prefix);
            }
            // While hideBoostTimerBossBars is on, the boost bar's raw text is not drawn.
            assertFalse(strings.contains(boost));
            misc.hideBoostTimerBossBars = false;
            assertTrue(frame().contains(boost));
        } finally {
            // Puts the flag back to on and clears the bars for later tests.
            misc.hideBoostTimerBossBars = true;
            exec("bossbars clear");
        }
    }

    @Test
    void legendDetailsHudFollowsHoldAlwaysAndToggle() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Huds huds = ValraRiaConfigManager.INSTANCE.getConfig().huds;
        String title = "Current Legend Spawn Info";
        ValraRiaConfig.LegendDetailsHudMode mode = huds.detailsHudMode;
        try {
            huds.detailsHudMode = ValraRiaConfig.LegendDetailsHudMode.HOLD_KEY;
            assertFalse(frame("tick").contains(title));
            // In HOLD_KEY mode the panel shows only while key 342 is held down.
            assertTrue(frame("key 342 down", "tick").contains(title));
            assertFalse(frame("key 342 up", "tick").contains(title));
            huds.detailsHudMode = ValraRiaConfig.LegendDetailsHudMode.ALWAYS;
            assertTrue(frame("tick").contains(title));
            huds.detailsHudMode = ValraRiaConfig.LegendDetailsHudMode.TOGGLE;
            // The toggle state left from earlier runs is unknown, so it is read first.
            boolean before = frame("tick").contains(title);
            // A full press and release flips the panel; a second one flips it back.
            assertEquals(!before, frame("key 342 down", "tick", "key 342 up", "tick").contains(title));
            assertEquals(before, frame("key 342 down", "tick", "key 342 up", "tick").contains(title));
        } finally {
            huds.detailsHudMode = mode;
            // Releases the key so no later test starts with it held.
            exec("key 342 up");
        }
    }

    @Test
    void raidTrackerHudRanksDamageLines() {
        JobTestSupport.rejoin();
        // Boss HP 1000 minus 250 and 300 damage leaves 450, drawn as 45.0%; rows rank by damage,
        // and the You row repeats Player's row.
        List<String> strings = frame("recv [RAID] Time to fight Mewtwo (1000 HP)!", "recv [RAID] Player did 250 to the boss!",
                "recv [RAID] Bob did 300 to the boss!", "tick");
        assertTrue(strings.containsAll(List.of("Raid Damage", "Mewtwo HP: 45.0% (450/1000)", "#1 Bob - 300",
                "#2 Player - 250", "You: #2 Player - 250")), strings::toString);
    }
}
