/*
 * Tests the /friend client command against a joined server with a controlled tab list. Each test
 * first clears the saved friends with the command's own removal suggestions, then adds the wanted
 * ones, so results never depend on earlier tests. Assertions check suggestions, chat replies, the
 * saved friends file, and announcements and sounds when names enter or leave the tab list over
 * ticks.
 */
package com.valraria;

import static com.valraria.JobTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1113;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class FriendJobTest {
    /** Joins with this tab list and leaves exactly these saved friends, all through /friend. */
    private static void setUp(String tabList, String... friends) throws Exception {
        // Rejoining first lets the tab list be set before any friend state is touched.
        JobTestSupport.rejoin(tabList.split(" "));
        // The removal suggestions list every saved name, so removing each one empties the list.
        for (String name : ConsoleHost.suggestions("/friend remove ")) {
            exec("/friend remove " + name);
        }
        for (String name : friends) {
            exec("/friend add " + name);
        }
    }

    @Test
    void addSuggestsTabNamesSavesAndDoesNotAnnounceAFriendAlreadyOnline() throws Exception {
        setUp("Me Alice Bob");
        // The prefix matches case-insensitively: "a" suggests Alice but not Bob or Me.
        assertEquals(List.of("Alice"), ConsoleHost.suggestions("/friend add a"));
        // Names compare case-insensitively, and the reply echoes the typed ALICE. The ticks add no
        // join line because Alice was already in the tab list.
        assertEquals(List.of("[ValraRia] Added Alice to your friends.", "[ValraRia] ALICE is already your friend."),
                exec("tick", "/friend add Alice", "/friend add ALICE", "tick"));
        assertTrue(Files.readString(class_310.method_1551().field_1697.toPath().resolve("ValraRia/friends.json")).contains("\"Alice\""));
    }

    @Test
    void removeSuggestsSavedNames() throws Exception {
        setUp("Me", "Carol");
        assertEquals(List.of("Carol"), ConsoleHost.suggestions("/friend remove c"));
        // Removal matches regardless of case; the second attempt finds nothing and echoes the
        // typed name.
        assertEquals(List.of("[ValraRia] Removed Carol from your friends.", "[ValraRia] carol is not in your friend list."),
                exec("/friend remove carol", "/friend remove carol"));
    }

    @Test
    void onlineListsFriendsInTheTabList() throws Exception {
        setUp("Me Alice", "Alice", "Carol");
        assertEquals(List.of("[ValraRia] Friends online (1): Alice"), exec("/friend online"));
    }

    @Test
    void listMarksEachFriendOnlineOrOffline() throws Exception {
        setUp("Me Alice", "Alice", "Carol");
        // Each saved friend is tagged by whether the name is currently in the tab list.
        assertEquals(List.of("[ValraRia] Friends (2): Alice (online), Carol (offline)"), exec("/friend list"));
    }

    @Test
    void joinAndLeaveAreAnnouncedAndOnlineFriendsShownAfterJoining() throws Exception {
        setUp("Me Alice", "Alice");
        List<class_1113> played = class_310.method_1551().soundManager.played;
        // Only sounds played from here on are compared.
        int soundsBefore = played.size();
        // Friends already in the tab list at joining are only remembered.
        assertEquals(List.of(), exec("tick"));
        // Dropping Alice from the tab list gives a left message on the next tick.
        assertEquals(List.of("[ValraRia] Alice left."), exec("tablist Me", "tick"));
        // Two ticks pass after Alice reappears, yet only one join message appears.
        assertEquals(List.of("[ValraRia] Alice joined."), exec("tablist Me Alice", "tick", "tick"));
        List<String> sounds = new ArrayList<>();
        // Collects each new sound's method_4775 value as text.
        played.subList(soundsBefore, played.size()).forEach(sound -> sounds.add(sound.method_4775().toString()));
        // Only the join sound: friendLeave starts with its sound off.
        assertEquals(List.of("minecraft:block.note_block.chime"), sounds);
        // Online friends are listed only after some seconds have passed since joining.
        assertEquals(List.of("[ValraRia] Friends online (1): Alice"), exec("wait 5"));
    }
}
