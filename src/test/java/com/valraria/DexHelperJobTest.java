/*
 * Drives the dex helper screen end to end through console actions: it seeds three species with
 * owned, seen and unseen states, searches, narrows by status and generation, exports, and opens a
 * species link. Each step reads the strings drawn on the next tick. The filter buttons cycle
 * through states and stay set for later runs, so the test walks them back to All at the end.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.util.List;

import net.minecraft.class_407;

import org.junit.jupiter.api.Test;

class DexHelperJobTest {
    /**
     * Runs one tick first so the list reflects the last action, then returns that frame's drawn
     * strings.
     */
    private static List<String> drawn() {
        exec("tick");
        return ConsoleHost.lastFrame.drawnStrings;
    }

    @Test
    void dexHelperSearchesFiltersExportsAndOpensTheLink() {
        JobTestSupport.rejoin();
        exec("species Dexqone=25:owned Dexqtwo=152:seen Dexqthree=906", "/dexhelper", "tick", "press Search", "type dexq");
        // Species 906 is drawn as 0906, so numbers are zero-padded to four digits.
        assertTrue(drawn().containsAll(List.of("Dexqone", "Dexqtwo", "Dexqthree", "0906")));
        // All -> Uncaptured drops the owned one; switching generation 2 off drops Dexqtwo.
        exec("press All", "press [x] 2");
        assertFalse(drawn().contains("Dexqone"));
        assertFalse(drawn().contains("Dexqtwo"));
        exec("press Export", "press Copy numbers and names");
        // Only Dexqthree survives both filters, so the export holds one line in the form number
        // then name.
        assertEquals("0906 Dexqthree", JobTestSupport.client().field_1774.method_1460());
        // Re-enabling generation 2 brings Dexqtwo back; the four keypresses match the four letters
        // typed earlier, and the query 0152 then leaves only the entry numbered 152.
        exec("press Back", "press [ ] 2", "press Search", "keypress 259", "keypress 259", "keypress 259", "keypress 259", "type 0152");
        assertEquals(List.of("Dexqtwo"), drawn().stream().filter(s -> s.startsWith("Dexq")).toList());
        // With one row left, a mouse action at this point hits that row, and the opened screen
        // carries a link built from the species name.
        exec("mouse 30 70");
        assertEquals("https://bulbapedia.bulbagarden.net/wiki/Dexqtwo", ((class_407) JobTestSupport.client().field_1755).url);
        // Back to All for later runs: Uncaptured -> Unencountered -> Encountered -> Captured -> All.
        exec("press Cancel", "press Uncaptured", "press Unencountered", "press Encountered", "press Captured", "press Done");
    }
}
