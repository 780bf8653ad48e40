/*
 * Checks the valraria.json file in the Fabric config directory and the settings screen. The tests
 * cover defaults written to the file, older files filled in and clamped on load, screen actions
 * saved at once, and the target-server restriction following both the address and the setting.
 * Each test restores what it changed in a finally block, so the shared client and file stay as the
 * other tests expect.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class ConfigJobTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("valraria.json");
    private static final String SPAWN_LINE = "recv Next Spawn Attempt: 10 minutes";

    /**
     * Reads what is on disk rather than the manager's in-memory config, so the assertions prove a
     * save happened.
     */
    private static ValraRiaConfig readFile() throws Exception {
        return new Gson().fromJson(Files.readString(FILE), ValraRiaConfig.class);
    }

    @Test
    void configFileHoldsDefaultsAndScreenToggleSavesToIt() throws Exception {
        JobTestSupport.client();
        assertEquals("minecraft:entity.player.levelup", readFile().notifications.eggReady.soundEventId);
        ValraRiaConfig.Notifications notifications = ValraRiaConfigManager.INSTANCE.getConfig().notifications;
        try {
            // The first OFF button on the Notifications page is "Disable All Notification Sounds".
            exec("modmenu", "press OFF", "esc");
            assertTrue(readFile().notifications.disableAllSounds);
        } finally {
            notifications.disableAllSounds = false;
            ValraRiaConfigManager.INSTANCE.save();
        }
    }

    @Test
    void olderConfigFileIsFilledAndClampedOnLoad() throws Exception {
        JobTestSupport.client();
        String saved = Files.readString(FILE);
        try {
            // The partial file holds a null restriction, an out-of-range volume and beep count,
            // and an older boolean HUD flag; load must fill in, clamp and convert each of them as
            // the assertions below expect.
            Files.writeString(FILE, "{\"notifications\":{\"onlyWorkOnTargetServer\":null,\"eggReady\":{\"soundVolume\":1.5,\"beepCount\":0}},"
                    + "\"huds\":{\"detailsHudAlwaysVisible\":true}}");
            ValraRiaConfigManager.INSTANCE.load();
            ValraRiaConfig config = ValraRiaConfigManager.INSTANCE.getConfig();
            assertTrue(config.notifications.onlyWorkOnTargetServer);
            assertEquals(1.0F, config.notifications.eggReady.soundVolume);
            assertEquals(1, config.notifications.eggReady.beepCount);
            assertEquals("minecraft:entity.player.levelup", config.notifications.eggReady.soundEventId);
            assertEquals(ValraRiaConfig.LegendDetailsHudMode.ALWAYS, config.huds.detailsHudMode);
        } finally {
            // Writing back the saved text and reloading makes the in-memory config match the file
            // again.
            Files.writeString(FILE, saved);
            ValraRiaConfigManager.INSTANCE.load();
        }
    }

    @Test
    void screenPlaysRuleSoundCapturesKeyAndCleansPreview() throws Exception {
        class_310 client = JobTestSupport.client();
        ValraRiaConfig.Huds huds = ValraRiaConfigManager.INSTANCE.getConfig().huds;
        Integer key = huds.showHudDetailsKeyCode;
        try {
            int played = client.soundManager.played.size();
            // Only sounds recorded after the earlier count are searched, so sounds played by other
            // steps do not count.
            exec("leave", "modmenu", "press Notification Rules", "press Config", "press Play", "tick");
            assertTrue(client.soundManager.played.subList(played, client.soundManager.played.size()).stream()
                    .anyMatch(sound -> sound.method_4775().toString().equals("minecraft:block.bell.use")));

            exec("press Back", "press HUD", "press Key " + key, "keypress 75");
            assertEquals(75, readFile().huds.showHudDetailsKeyCode);

            // Keeps the blur value to show that the clean HUD preview sets it to 0 and that esc
            // puts it back.
            int blur = client.field_1690.method_57703();
            exec("scroll 240 180 -5", "press HUD Position", "scroll 240 180 -5", "press OFF");
            assertTrue(SimpleConfigScreen.isCleanHudPreviewActive());
            assertEquals(0, client.field_1690.method_57703());
            exec("esc");
            assertEquals(blur, client.field_1690.method_57703());
        } finally {
            huds.showHudDetailsKeyCode = key;
            ValraRiaConfigManager.INSTANCE.save();
            client.method_1507(null);
        }
    }

    @Test
    void restrictionFollowsAddressAndSetting() {
        JobTestSupport.client();
        ValraRiaConfig.Notifications notifications = ValraRiaConfigManager.INSTANCE.getConfig().notifications;
        try {
            // A host in mixed case with a port is still recognised, and the spawn line produces a
            // "Spawn reminders" message.
            assertTrue(exec("leave", "join Play.KobbledKarp.com:25565", SPAWN_LINE, "tick").stream().anyMatch(l -> l.startsWith("Spawn reminders")));
            // On another host the mod stays inactive: across all these steps the only output is
            // the raw spawn line, with no reminder or bait notice.
            assertEquals(List.of("Next Spawn Attempt: 10 minutes"), exec("leave", "join example.org", SPAWN_LINE, "tick",
                    "hold cobblemon:poke_rod;bait", "tick", "wait 0.3", "hold cobblemon:poke_rod", "wait 0.6"));
            // Switched off on the screen, the mod runs on this other server at once.
            exec("modmenu", "press Misc", "press ON", "esc");
            assertTrue(exec(SPAWN_LINE, "tick").stream().anyMatch(l -> l.startsWith("Spawn reminders")));
            // Switched back on, it stops and drops what it was tracking.
            exec("modmenu", "press Misc", "press OFF", "esc");
            assertTrue(notifications.onlyWorkOnTargetServer);
            assertEquals(-1L, MyReminderClient.getLegendaryRemainingMs());
        } finally {
            // Setting the field directly and saving puts both memory and file back to the
            // restriction being on.
            notifications.onlyWorkOnTargetServer = true;
            ValraRiaConfigManager.INSTANCE.save();
            exec("leave");
            // The spawn time is kept for restarts; other tests should not find it on joining.
            MainHudTimerStorage.INSTANCE.saveLegendarySpawnAtMs(-1L);
        }
    }
}
