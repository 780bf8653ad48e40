/*
 * Checks how the mod reacts to world events on the console host: spawned and despawned Pokemon
 * entities, received chat, opened containers and mod screens. Assertions read the chat that exec
 * returns, the client's sound list, method_5851 on entities found by loaded, ConsoleHost.RADAR,
 * frame pixels and the static class_437.blursApplied counter. Tests that switch flags of the
 * shared ValraRiaConfigManager config off turn them back on in finally, so the tests that follow
 * see them on again.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import host.ConsoleHost;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

class WorldJobTest {
    /**
     * Returns the first Pokemon entity with that species name in the client's field_1687.entities,
     * and throws when there is none. Spawning a name again would still find the earlier entity,
     * which is why later spawns use names such as Wunseen2 and Plushmon2.
     */
    private static class_1297 loaded(String species) {
        return JobTestSupport.client().field_1687.entities.stream()
                .filter(e -> e instanceof PokemonEntity p && p.getPokemon().getSpecies().getName().equals(species))
                .findFirst().orElseThrow();
    }

    /**
     * Only the species at dex=seen alerts; the dex=owned one gets no chat and method_5851 stays
     * false. Turning the flag off silences a new seen spawn and also makes method_5851 false again
     * for the entity already marked.
     */
    @Test
    void uncaughtSpawnAlertsWithChatSoundAndGlow() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Misc misc = ValraRiaConfigManager.INSTANCE.getConfig().misc;
        // The played list only grows, so the count before the spawns serves as the baseline for
        // proving an alert sound played.
        int sounds = JobTestSupport.client().soundManager.played.size();
        assertEquals(List.of("[ValraRia] Uncaught Pokemon spawned: Wunseen"),
                exec("spawn Wunseen dex=seen level=10", "spawn Wowned dex=owned level=10", "tick", "tick"));
        assertTrue(loaded("Wunseen").method_5851());
        assertFalse(loaded("Wowned").method_5851());
        assertTrue(JobTestSupport.client().soundManager.played.size() > sounds);
        try {
            misc.uncaughtDexSpawnAlertsEnabled = false;
            assertEquals(List.of(), exec("tick", "spawn Wunseen2 dex=seen level=10", "tick"));
            assertFalse(loaded("Wunseen").method_5851());
        } finally {
            misc.uncaughtDexSpawnAlertsEnabled = true;
        }
    }

    /**
     * A boss announcement starts a search. An entity named Boss_Zapdos is taken as that boss and
     * gets method_5851 true, and its despawn sends a lost-track line. With the flag off, exec
     * returns only the announcement itself.
     */
    @Test
    void bossFinderSearchesFindsGlowsAndLosesTheBoss() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Misc misc = ValraRiaConfigManager.INSTANCE.getConfig().misc;
        assertEquals(List.of("(!) A Legendary Boss Zapdos has spawned in Snowy biome near Frostvale!",
                "[ValraRia] Searching for Boss Zapdos", "[ValraRia] Found Boss Zapdos"),
                exec("tick", "recv (!) A Legendary Boss Zapdos has spawned in Snowy biome near Frostvale!",
                        "spawn Zapdos name=Boss_Zapdos level=50 dex=owned", "tick"));
        assertTrue(loaded("Zapdos").method_5851());
        assertEquals(List.of("[ValraRia] Lost track of Boss Zapdos. Continuing search..."), exec("despawn Zapdos"));
        try {
            misc.bossFinderEnabled = false;
            assertEquals(1, exec("recv (!) A Boss Moltres has spawned in Plains biome near Spawn!").size());
        } finally {
            misc.bossFinderEnabled = true;
        }
    }

    @Test
    void plushiesMarkedInCobbleGtsAndKeptOffTheRadar() {
        JobTestSupport.rejoin();
        ValraRiaConfig.Misc misc = ValraRiaConfigManager.INSTANCE.getConfig().misc;
        // Slot 0 is at 160,70 (GUI), drawn at twice the size; the marker fills its top-right 6 px.
        exec("container CobbleGTS Market", "slot 0 minecraft:stone;name=Pikachu Plushie", "slot 1 minecraft:stone", "tick");
        // Slot 0's top-right 6 GUI pixels span 170..175 by 70..75, which doubles to 340..351 by
        // 140..151, so 346,146 lies in the marker. 382,146 is GUI 191,73 in slot 1, whose plain
        // stone keeps the unmarked colour.
        assertEquals(0xFFE8D75A, ConsoleHost.lastFrame.image.getRGB(346, 146));
        assertEquals(0xFF8B8B8B, ConsoleHost.lastFrame.image.getRGB(382, 146));
        // The same item in a container titled Chest gets no marker, so the marker depends on the
        // container title.
        exec("container Chest", "slot 0 minecraft:stone;name=Pikachu Plushie", "tick");
        assertEquals(0xFF8B8B8B, ConsoleHost.lastFrame.image.getRGB(346, 146));
        // The entity spawned with plushie is left out of ConsoleHost.RADAR, while a plain spawn is
        // listed.
        exec("esc", "spawn Plushmon plushie", "spawn Radarmon");
        assertTrue(ConsoleHost.RADAR.entities.contains(loaded("Radarmon")));
        assertFalse(ConsoleHost.RADAR.entities.contains(loaded("Plushmon")));
        try {
            misc.plushieItemMarkerEnabled = false;
            misc.hidePlushiesOnXaeroRadar = false;
            exec("container CobbleGTS Market", "slot 0 minecraft:stone;name=Pikachu Plushie", "tick", "esc", "spawn Plushmon2 plushie");
            assertEquals(0xFF8B8B8B, ConsoleHost.lastFrame.image.getRGB(346, 146));
            assertTrue(ConsoleHost.RADAR.entities.contains(loaded("Plushmon2")));
        } finally {
            misc.plushieItemMarkerEnabled = true;
            misc.hidePlushiesOnXaeroRadar = true;
        }
    }

    /**
     * A container adds one blur. The /dexhelper and /stats screens add none, the modmenu screen
     * adds one, and stepping through the HUD preview adds none.
     */
    @Test
    void modScreensSkipTheMenuBlurAndConfigOnlyInCleanPreview() {
        JobTestSupport.rejoin();
        // The counter is static and other tests raise it too, so counts are compared to the value
        // read here.
        int blurs = class_437.blursApplied;
        exec("container Chest", "tick");
        assertEquals(blurs + 1, class_437.blursApplied);
        exec("esc", "/dexhelper", "tick", "esc", "/stats", "tick", "esc");
        assertEquals(blurs + 1, class_437.blursApplied);
        exec("modmenu", "tick");
        assertEquals(blurs + 2, class_437.blursApplied);
        exec("press HUD", "scroll 240 150 -10", "press HUD Position", "press OFF", "tick", "esc");
        assertEquals(blurs + 2, class_437.blursApplied);
    }
}
