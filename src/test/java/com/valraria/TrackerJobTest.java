/*
 * Drives the client mod through the console host. Each string given to JobTestSupport.exec is one
 * host step: a received chat line, an opened or filled container, a tick, a frame, a key change or
 * esc. exec returns the chat that came out. Tests then check that chat, the strings and pixels of
 * ConsoleHost.lastFrame, or files in the game folder. The broken-save test instead runs a separate
 * process with a folder of its own.
 */
package com.valraria;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackerJobTest {
    /**
     * Cooldowns are saved from three sources: the daily kit chat line, an ended battle with Normal
     * Leader, and a completed Weekly Challenges slot with 2 days 03:04:05 left. The expected HUD
     * lines show that times are rounded down: that slot reads 2d 3h, and the kit that was just
     * received reads 23h 59m.
     */
    @Test
    void cooldownHudShowsKitGymAndWeeklyChallenge() {
        JobTestSupport.rejoin("Steve");
        List<String> chat = JobTestSupport.exec("recv You have received the kit ᴅᴀɪʟʏ! Check your /pokemail!",
                "battle Normal Leader", "tick", "battleend", "tick",
                "container Weekly Challenges",
                "slot 4 minecraft:paper;name=Catch 1 Legendary Pokemon;comp=minecraft:lore=literal{Status: Completed} literal{Available again in: 2 days 03:04:05}",
                "frame", "esc");
        assertTrue(chat.contains("Saved cooldown for Normal Leader"), chat::toString);
        assertTrue(chat.contains("Saved storage menu cooldown for Catch Legend"), chat::toString);
        // The key is released in finally, so a failed assertion cannot leave it held for later
        // steps on the same client.
        try {
            JobTestSupport.exec("key 342 down", "tick", "frame");
            List<String> drawn = ConsoleHost.lastFrame.drawnStrings;
            assertTrue(drawn.containsAll(List.of("    Normal in 6d 23h", "    daily in 23h 59m", "    Catch Legend in 2d 3h")), drawn::toString);
        } finally {
            JobTestSupport.exec("key 342 up", "tick");
        }
        // A completion chat line for the same challenge resets its cooldown, which is reported
        // under the short label Catch Legend.
        assertTrue(JobTestSupport.exec("recv Challenges: Challenge completed: Catch 1 Legendary Pokemon")
                .contains("Reset storage menu cooldown for Catch Legend"));
    }

    /**
     * Every save file holds a cut-off JSON object. The HUD must still draw the daily line, and no
     * host line may start with a java. name. The card file must also keep its broken text after a
     * binder page is opened and closed, a step that writes the file in the card binder test.
     */
    @Test
    void unreadableSaveFilesLeaveTheCooldownHudWorkingAndTheCardFileKept(@TempDir Path runDir) throws Exception {
        // Cooldown files sit under ValraRia and the card file under valraria; on a case-sensitive
        // file system these are two folders.
        Path folder = Files.createDirectories(runDir.resolve("ValraRia"));
        for (String name : List.of("battle_cooldowns_data", "chat_cooldowns_data", "storage_menu_cooldowns_data")) {
            Files.writeString(folder.resolve(name + ".json"), "{\"lastCompleted\": {");
        }
        Path cards = Files.createDirectories(runDir.resolve("valraria")).resolve("card_collection.json");
        Files.writeString(cards, "{\"servers\": {");
        String output = JobTestSupport.startInOwnProcess(runDir, "join play.kobbledkarp.com Steve",
                "recv You have received the kit ᴅᴀɪʟʏ! Check your /pokemail!", "key 342 down", "tick", "frame",
                "container Fire Binder Page", "slot 0 minecraft:paper;name=Fire Cat;comp=minecraft:lore=literal{Not collected yet.}", "frame", "esc");
        assertTrue(output.contains("[drawn]     daily in 23h 59m") && !output.contains("[host] java."), output);
        assertEquals("{\"servers\": {", Files.readString(cards));
    }

    @Test
    void baitWarningWhenHeldRodRunsOut() {
        JobTestSupport.rejoin("Steve");
        List<String> chat = JobTestSupport.exec("hold cobblemon:poke_rod;bait", "tick", "hold cobblemon:poke_rod", "wait 0.3");
        assertEquals(List.of("[ValraRia] Your Poké Rod has run out of bait!"), chat);
    }

    /**
     * Fire Cat is in inventory slot 5 and listed as not collected. Meteor is collected, and is
     * spelled Treasurecard Meteor in slot 1 and Treasure Card Meteor in slot 10, so both spellings
     * must name one card. Closing the page saves the collection, and chat asking for Card Fire Cat
     * draws a reply that it is missing.
     */
    @Test
    void cardBinderPagesMarkSlotsAnswerChatAndSave() throws Exception {
        JobTestSupport.rejoin("Steve");
        JobTestSupport.exec("inv 5 minecraft:paper;name=Card Fire Cat;comp=minecraft:custom_data=wizard101:card_fire_cat",
                "container Fire Binder Page",
                "slot 0 minecraft:paper;name=Fire Cat;comp=minecraft:lore=literal{Not collected yet.}",
                "slot 1 minecraft:paper;name=Treasurecard Meteor;comp=minecraft:lore=literal{Collected.}",
                "slot 9 minecraft:paper;name=Card Fire Cat;comp=minecraft:custom_data=wizard101:card_fire_cat",
                "slot 10 minecraft:paper;name=Treasure Card Meteor;comp=minecraft:custom_data=wizard101:treasurecard_meteor",
                "frame", "frame");
        // Slot 0 (8,18) gets the store-from-inventory marker; slots 9 (8,36) and 10 (26,36) their status.
        assertEquals(0xFF31D7F2, pixel(8 + 11, 18 + 1));
        // Slots 9 and 10 are sampled at the same offset but expect different colours: one for the
        // missing card, one for the collected one.
        assertEquals(0xFFFF5555, pixel(8 + 13, 36 + 13));
        assertEquals(0xFF36D66B, pixel(26 + 13, 36 + 13));
        JobTestSupport.exec("esc");
        assertTrue(Files.readString(FabricLoader.getInstance().getGameDir().resolve("valraria/card_collection.json")).contains("\"Fire Cat\""));
        assertEquals(List.of("[Card Fire Cat] anyone?", "[ValraRia] Fire Cat is missing."),
                JobTestSupport.exec("recv [Card Fire Cat] anyone?", "tick"));
    }

    /**
     * Turns a point in the centred 176 by 166 panel into a frame pixel, halving with integer
     * division and then doubling. For example, with field_22789 = 480, slot 0's marker x of 8 + 11
     * = 19 gives ((480 - 176) / 2 + 19) * 2 = 342.
     */
    private static int pixel(int x, int y) {
        var screen = JobTestSupport.client().field_1755;
        // The frame image has twice the GUI size.
        return ConsoleHost.lastFrame.image.getRGB(((screen.field_22789 - 176) / 2 + x) * 2, ((screen.field_22790 - 166) / 2 + y) * 2);
    }

    @Test
    void stsSaleStartsTimerOnlyForTrackedCategory() {
        JobTestSupport.rejoin("Steve");
        String sale = "recv [UltraSTS]  You sold 3 Pokémon for $1,200!";
        String[] menu = {"container STS Categories", "slot 2 minecraft:paper;name=STS", "slot 4 minecraft:paper;name=Legendary STS"};
        JobTestSupport.exec(menu);
        // With no category chosen the sale is not tracked.
        assertFalse(JobTestSupport.exec("esc", sale, "tick").contains("STS timer started."));
        JobTestSupport.exec(menu);
        // A click on another category outweighs an earlier hover over "STS".
        assertFalse(JobTestSupport.exec("hover 2", "click 4", "esc", sale, "tick").contains("STS timer started."));
        JobTestSupport.exec(menu);
        assertTrue(JobTestSupport.exec("click 2", "esc", sale, "tick").contains("STS timer started."));
        // Four minutes per Pokemon sold.
        long remaining = MyReminderClient.getStsRemainingMs();
        assertTrue(remaining > 11 * 60_000L && remaining <= 12 * 60_000L, () -> "remaining " + remaining);
    }

    /**
     * The #25 in the item name must yield a first tooltip line naming Pikachu. The client() call
     * below is made only so the client exists before the event fires.
     */
    @Test
    void kobbledpopTooltipNamesThePop() {
        JobTestSupport.client();
        List<class_2561> lines = new ArrayList<>();
        ItemTooltipCallback.EVENT.invoker().getTooltip(ConsoleHost.item("minecraft:paper;name=Kobbledpop #25"), null, null, lines);
        assertEquals("ValraRia: Pikachu", lines.get(0).getString());
    }
}
