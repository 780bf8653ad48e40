/*
 * Tests the stats feature: the /stats screen and its sub-screens, counters raised by chat lines
 * and kept in the data file, balance history, pay log and chest shop breakdowns. Stat values carry
 * over between tests in the JVM, so counter checks compare differences from values read at the
 * start. Screens are checked by title and by the strings of one rendered frame.
 */
package com.valraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valraria.stats.BalanceFilterMode;
import com.valraria.stats.BalanceHistoryTracker;
import com.valraria.stats.ChestShopBreakdownTracker;
import com.valraria.stats.ChestShopBreakdownTracker.BreakdownDimension;
import com.valraria.stats.ChestShopBreakdownTracker.TransactionType;
import com.valraria.stats.PayLogTracker;
import com.valraria.stats.PayLogTracker.PayLogView;
import com.valraria.stats.PayLogTracker.TransactionDirection;
import com.valraria.stats.ValraRiaStatsTracker;

import host.ConsoleHost;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

class StatsJobTest {
    /**
     * Null when no screen is open; otherwise the open screen's title as plain text.
     */
    private static String screenTitle() {
        var screen = JobTestSupport.client().field_1755;
        return screen == null ? null : screen.method_25440().getString();
    }

    private static List<String> drawn() {
        JobTestSupport.exec("frame");
        return ConsoleHost.lastFrame.drawnStrings;
    }

    private static BigDecimal stat(String key) {
        return ValraRiaStatsTracker.INSTANCE.getStat(key);
    }

    @Test
    void statsCommandOpensScreenAndItsButtonsOpenTheSubScreens() {
        JobTestSupport.rejoin();
        JobTestSupport.exec("/stats");
        // /stats only asks for the screen, and it opens on the next tick.
        assertNull(screenTitle(), "the screen switch waits for the next tick");
        JobTestSupport.exec("tick");
        assertEquals("ValraRia Stats", screenTitle());
        assertTrue(drawn().contains("Legend spawns witnessed"));
        // Each pair holds a button label and the title of the screen it opens.
        String[][] subScreens = {{"Balance", "Balance History"}, {"Pay Log", "Pay Log"}, {"ChestShops", "ChestShop Breakdown"}};
        for (String[] sub : subScreens) {
            JobTestSupport.exec("press " + sub[0]);
            assertEquals(sub[1], screenTitle());
            JobTestSupport.exec("press Back");
            assertEquals("ValraRia Stats", screenTitle());
        }
        JobTestSupport.exec("press Done");
        assertNull(screenTitle());
    }

    @Test
    void chatLinesRaiseStatsCountersKeptInTheDataFile() {
        JobTestSupport.rejoin();
        // Values read now because earlier tests may already have raised these counters.
        BigDecimal witnessed = stat("legendary_spawns_witnessed");
        BigDecimal obtained = stat("legendary_spawns_obtained");
        BigDecimal raids = stat("raids_completed");
        BigDecimal sent = stat("total_pay_money_sent");
        JobTestSupport.exec(
                "recv [KobbleKarp] » A legendary Mewtwo spawned on Player in a plains biome!",
                "recv [KobbleKarp] » A legendary Mew spawned on Someone in a forest biome!",
                // Only the first placement after a results header counts.
                "recv ------- Raid Results -------",
                "recv You placed 2nd with 500 damage!",
                "recv You placed 1st with 900 damage!",
                "recv Transaction completed successfully! Hover for transaction info! || Source: $1,250.50 --> $1,000");
        assertEquals(witnessed.add(BigDecimal.valueOf(2)), stat("legendary_spawns_witnessed"));
        assertEquals(obtained.add(BigDecimal.ONE), stat("legendary_spawns_obtained"));
        assertEquals(raids.add(BigDecimal.ONE), stat("raids_completed"));
        // compareTo ignores scale, so 250.50 and 250.5 count as equal.
        assertEquals(0, sent.add(new BigDecimal("250.50")).compareTo(stat("total_pay_money_sent")));
        // Read back from valraria/stats_data.bin as at the next start.
        ValraRiaStatsTracker.INSTANCE.init();
        // Reloading returns the raised count, so the increment was written out.
        assertEquals(raids.add(BigDecimal.ONE), stat("raids_completed"));
    }

    @Test
    void balanceLineIsRecordedOnlyAsTheAnswerToBalanceSent() {
        JobTestSupport.rejoin();
        // The balance line directly after /balance is recorded as 1000.
        JobTestSupport.exec("/balance", "recv Balance: $1,000");
        // Without /balance, or with another command sent in between, the line is someone else's.
        JobTestSupport.exec("recv Balance: $7,777", "/balance", "/spawn", "recv Balance: $8,888");
        assertEquals(0, new BigDecimal("1000").compareTo(BalanceHistoryTracker.INSTANCE.createSnapshot(BalanceFilterMode.TOTAL).latestBalance()));
        // 1,234.50 minus 1,000 is 234.50, reported as +234.
        List<String> chat = JobTestSupport.exec("/balance", "recv Balance: $1,234.50");
        assertEquals("[ValraRia] Balance change: +234", chat.get(chat.size() - 1));
        JobTestSupport.exec("/stats", "tick", "press Balance");
        // The balance screen shortens 1,234.50 to 1.2k.
        assertTrue(drawn().contains("1.2k"));
    }

    @Test
    void payLogRecordsReceivedAndSentPaymentsAndShowsThem() {
        JobTestSupport.rejoin();
        JobTestSupport.exec(
                "recv Payer9 has paid you $42!",
                // A confirmation counts only when paired with a /pay of the same amount.
                "/pay 12.50 Payee9",
                "recv Transaction completed successfully! Hover for transaction info! || Source: $100 --> $80",
                "recv Transaction completed successfully! Hover for transaction info! || Source: $80 --> $67.50");
        var received = PayLogTracker.INSTANCE.createSnapshot(TransactionDirection.RECEIVED, PayLogView.RECENT).recentEntries().get(0);
        assertEquals("Payer9", received.player());
        var sent = PayLogTracker.INSTANCE.createSnapshot(TransactionDirection.SENT, PayLogView.RECENT).recentEntries().get(0);
        assertEquals("Payee9", sent.player());
        assertEquals(0, new BigDecimal("12.50").compareTo(sent.amount()));
        // Type switches to sent payments and View to the per-player list.
        JobTestSupport.exec("/stats", "tick", "press Pay Log", "press Type", "press View");
        List<String> strings = drawn();
        assertTrue(strings.contains("View: Players") && strings.stream().anyMatch(s -> s.endsWith(". Payee9")), strings::toString);
    }

    @Test
    void chestShopLinesAreSummedByTypeProductAndPlayer() {
        JobTestSupport.rejoin();
        JobTestSupport.exec(
                "recv [NeoChestShop] You successfully purchased 4 Gem9 from Shopper9's shop for 1,200 Dollars.",
                "recv [NeoChestShop] You successfully sold 2 Ore9 to Shopper9's shop for 30 Dollars.",
                "recv [NeoChestShop] Buyer9 purchased 3 Candy9 from your shop for 900 Dollars.",
                "recv [NeoChestShop] Seller9 sold 10 Ball9 to your shop for 40 Dollar");
        // Rows follow the order of TransactionType, since each type picks its row by ordinal.
        String[][] expected = {{"Gem9", "Shopper9"}, {"Ore9", "Shopper9"}, {"Candy9", "Buyer9"}, {"Ball9", "Seller9"}};
        for (TransactionType type : TransactionType.values()) {
            var products = ChestShopBreakdownTracker.INSTANCE.createSnapshot(type, BreakdownDimension.PRODUCT).entries();
            var players = ChestShopBreakdownTracker.INSTANCE.createSnapshot(type, BreakdownDimension.PLAYER).entries();
            // Every type must list its product and its other party.
            assertTrue(products.stream().anyMatch(e -> e.name().equals(expected[type.ordinal()][0])), type + " " + products);
            assertTrue(players.stream().anyMatch(e -> e.name().equals(expected[type.ordinal()][1])), type + " " + players);
        }
        // Two presses of Type reach the third type, whose product list holds Candy9.
        JobTestSupport.exec("/stats", "tick", "press ChestShops", "press Type", "press Type");
        List<String> strings = drawn();
        assertTrue(strings.contains("Type: Sold From Own Shop") && strings.stream().anyMatch(s -> s.endsWith(". Candy9")), strings::toString);
    }
}
