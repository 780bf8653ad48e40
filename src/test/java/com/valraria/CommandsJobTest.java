/*
 * Runs client commands end to end through JobTestSupport: rejoin starts a fresh session as a
 * player, and exec runs host actions and slash commands in order and returns the chat lines they
 * produce. The tests cover the legendary spawn lookups against biome, weather and time, the
 * fishing info command, copying missing binder cards to the clipboard, and a command with no
 * client registration being sent to the server.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static com.valraria.JobTestSupport.rejoin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class CommandsJobTest {
    @Test
    void checkLegendNowAndNextMatchBiomeWeatherAndTime() throws Exception {
        rejoin("Me");
        // In the output, index 1 is the conditions header and index 3 is the first species listed.
        List<String> now = exec("biome minecraft:plains", "weather thunder", "time 7000", "/checklegend now");
        assertEquals("Biome: Plains | Weather: Thunder | Time: Afternoon", now.get(1));
        assertEquals(" - Zapdos | Weight: 1.5 | Max Y: --", now.get(3));
        // 10 minutes are 12000 ticks: from tick 7000 the spawn falls at 19000, at Night.
        List<String> next = exec("recv Next Spawn Attempt: 10 minutes", "/checklegend next");
        assertEquals("Biome: Plains | Weather: Thunder | Time: Night", next.get(2));
        assertEquals(" - Mewtwo | Weight: -- | Max Y: --", next.get(4));
        // A table in the run directory replaces the bundled one.
        Path override = class_310.method_1551().field_1697.toPath().resolve("legendary_spawn_info.json");
        try {
            // The single entry lists Any for every condition, so it matches whatever the current
            // biome, weather and time are.
            Files.writeString(override, "{\"x\": {\"name\": \"Override\", \"times\": [\"Any\"], \"biomes\": [\"Any\"], \"weather\": [\"Any\"]}}");
            assertEquals(" - Override | Weight: -- | Max Y: --", exec("/checklegend now").get(3));
        } finally {
            Files.deleteIfExists(override);
        }
    }

    @Test
    void checkLegendFilterAppliesOnlyTheChosenFilters() {
        rejoin("Me");
        List<String> next = exec("biome minecraft:plains", "weather thunder", "time 7000",
                "recv Next Spawn Attempt: 10 minutes", "/checklegendfilter next here thisweather");
        assertEquals("Biome: Plains | Weather: Thunder | Time: Night|Overground: 1| - Mewtwo | Weight: -- | Max Y: --",
                String.join("|", next.subList(2, 5)));
        // With every filter opened, each condition shows "*" in the header and the whole table is
        // printed, 11 lines in all.
        List<String> open = exec("/checklegendfilter anytime anywhere anyweather");
        assertEquals("Biome: * | Weather: * | Time: *", open.get(1));
        assertTrue(open.contains(" - Groudon | Weight: 1.0 | Max Y: 0 | Weather: Clear | Time: Morning, Afternoon"));
        assertEquals(11, open.size());
    }

    @Test
    void fishInfoSuggestsBiomesAndPrintsTheOneAsked() throws Exception {
        rejoin("Me");
        assertEquals(List.of("Deep Ocean"), ConsoleHost.suggestions("/fishinfo d"));
        assertEquals(List.of("[ValraRia] Fishing info here", " - Deep Ocean", "   Rod: Ultra Rod | Bait: Deep Bait",
                "   Fish: Lapras, Wailmer, Lanturn"), exec("biome minecraft:deep_ocean", "/fishinfo here"));
        assertEquals("[ValraRia] Fishing info for Swamp", exec("/fishinfo swamp").get(0));
        assertEquals(9, exec("/fishinfo all").size());
    }

    @Test
    void copyMissingCardsPutsUncollectedBinderCardsOnTheClipboard() {
        rejoin("Me");
        // Only the card whose lore reads "Not collected yet." should reach the clipboard, under
        // the category taken from the container title.
        List<String> lines = exec("container Myth Binder Page",
                "slot 0 paper;name=Card Pixie Queen;comp=minecraft:lore=Not collected yet.",
                "slot 1 paper;name=Card Sprite King;comp=minecraft:lore=Collected.", "frame", "esc", "/copymissingcards");
        assertTrue(lines.get(0).matches("\\[ValraRia] Copied \\d+ missing cards from \\d+ categories to clipboard\\."));
        String clipboard = class_310.method_1551().field_1774.method_1460();
        assertTrue(clipboard.contains("Myth:\nPixie Queen"));
        assertFalse(clipboard.contains("Sprite King"));
    }

    @Test
    void karpDebugIsNotAClientCommandAndGoesToTheServer() throws Exception {
        rejoin("Me");
        List<String> sent = new ArrayList<>();
        // Recording outgoing commands shows the line left the client unchanged, without its slash,
        // and no client suggestion matched it.
        ClientSendMessageEvents.COMMAND.register(sent::add);
        assertEquals(List.of(), ConsoleHost.suggestions("/karp"));
        assertEquals(List.of(), exec("/karpdebug trigger Next Spawn Attempt: 10 minutes"));
        assertEquals(List.of("karpdebug trigger Next Spawn Attempt: 10 minutes"), sent);
    }
}
