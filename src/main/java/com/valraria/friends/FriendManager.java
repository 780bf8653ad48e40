/*
 * Keeps a saved list of friend names and checks it against the server's tab list. init reads the
 * JSON array once; addFriend and removeFriend change the list in memory and rewrite the whole
 * file. onServerJoin and onServerDisconnect reset the state for each connection, and tick, run
 * every client tick, compares the tab names with those of the previous tick to announce joins and
 * leaves. It also prints the online list once, a few seconds after joining. Names keep the case
 * they were saved with, but every comparison ignores case.
 */
package com.valraria.friends;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valraria.MyReminderClient;
import com.valraria.NotificationManager;
import com.valraria.ValraRiaConfigManager;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

/**
 * The saved friend list behind /friend, kept in ValraRia/friends.json, and the join and leave
 * notices read from the tab list.
 */
@Environment(EnvType.CLIENT)
public class FriendManager {
    public static final FriendManager INSTANCE = new FriendManager();

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FOLDER_NAME = "ValraRia";
    private static final String FILE_NAME = "friends.json";
    /**
     * The tab list fills in over the first seconds after joining, so the online list waits.
     */
    private static final long SHOW_ONLINE_AFTER_JOIN_MS = 5000L;

    /**
     * Saved names in insertion order and original case; addFriend never adds a name that matches
     * an existing one ignoring case.
     */
    private final List<String> friends = new ArrayList<>();
    /**
     * Lower-case names in the tab list at the last tick, so a friend added while online is not
     * taken for one who just joined; null until the first tab list after joining, which fills it
     * without printing anything.
     */
    private Set<String> onlineSnapshot = null;
    /**
     * Time in epoch ms when the join summary is due, or -1 when none is pending; tick clears it
     * once it fires.
     */
    private long showOnlineAtMs = -1L;

    private FriendManager() {
    }

    /**
     * A missing file leaves the list as it is, and null or blank entries in the file are dropped.
     * Any read or parse error is printed, and the list keeps whatever it held before.
     */
    public void init() {
        try {
            Path file = getDataFile();
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    List<String> loaded = GSON.fromJson(reader, new TypeToken<List<String>>() {}.getType());
                    friends.clear();
                    if (loaded != null) {
                        loaded.stream().filter(name -> name != null && !name.isBlank()).forEach(friends::add);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the command result: 0 for a blank name or one already saved (matched ignoring case),
     * and 1 after adding and saving.
     */
    public int addFriend(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            sendMessage("Enter a player name.", class_124.field_1061);
            return 0;
        }
        if (indexOf(trimmed) >= 0) {
            sendMessage(trimmed + " is already your friend.", class_124.field_1054);
            return 0;
        }
        friends.add(trimmed);
        save();
        sendMessage("Added " + trimmed + " to your friends.", class_124.field_1060);
        return 1;
    }

    /**
     * The message names the entry as it was saved, so an argument in different case still removes
     * it and reports the saved spelling.
     */
    public int removeFriend(String name) {
        String trimmed = name == null ? "" : name.trim();
        if (trimmed.isEmpty()) {
            sendMessage("Enter a player name.", class_124.field_1061);
            return 0;
        }
        int index = indexOf(trimmed);
        if (index < 0) {
            sendMessage(trimmed + " is not in your friend list.", class_124.field_1054);
            return 0;
        }
        String removed = friends.remove(index);
        save();
        sendMessage("Removed " + removed + " from your friends.", class_124.field_1060);
        return 1;
    }

    /**
     * Always returns 1, even when nobody is online; the empty-list message takes priority over the
     * no-one-online message.
     */
    public int showOnlineFriends() {
        List<String> online = getOnlineFriends();
        if (friends.isEmpty()) {
            sendMessage("Your friend list is empty. Add one with /friend add <name>.", class_124.field_1080);
        } else if (online.isEmpty()) {
            sendMessage("No friends online.", class_124.field_1080);
        } else {
            sendMessage("Friends online (" + online.size() + "): " + String.join(", ", online), class_124.field_1060);
        }
        return 1;
    }

    public int showFriendList() {
        if (friends.isEmpty()) {
            sendMessage("Your friend list is empty. Add one with /friend add <name>.", class_124.field_1080);
            return 1;
        }
        // Each friend is looked up by its lower-cased name, because getTabNames lower-cases every
        // entry.
        Set<String> online = getTabNames();
        List<String> entries = new ArrayList<>();
        for (String friend : friends) {
            entries.add(friend + (online.contains(friend.toLowerCase(Locale.ROOT)) ? " (online)" : " (offline)"));
        }
        sendMessage("Friends (" + friends.size() + "): " + String.join(", ", entries), class_124.field_1075);
        return 1;
    }

    public List<String> getFriendNameSuggestions() {
        return new ArrayList<>(friends);
    }

    /**
     * Clearing the snapshot makes the first filled tab list on this server be recorded without
     * announcements. The summary is scheduled 5 seconds ahead only when showFriendsOnlineOnJoin is
     * enabled.
     */
    public void onServerJoin(long now) {
        onlineSnapshot = null;
        showOnlineAtMs = ValraRiaConfigManager.INSTANCE.getConfig().notifications.showFriendsOnlineOnJoin.enabled
                ? now + SHOW_ONLINE_AFTER_JOIN_MS
                : -1L;
    }

    public void onServerDisconnect() {
        onlineSnapshot = null;
        showOnlineAtMs = -1L;
    }

    /**
     * Compares the friends in the tab list with the last tick's and announces who came and went.
     */
    public void tick(class_310 client, long now) {
        // Nothing runs while inactive or without a connection handler; the snapshot and the
        // pending summary keep their values until then.
        if (!MyReminderClient.isModActiveForCurrentServer() || client.method_1562() == null) {
            return;
        }

        Set<String> online = getTabNames();
        if (onlineSnapshot == null) {
            // The first filled tab list after joining is only remembered.
            if (!client.method_1562().method_2880().isEmpty()) {
                onlineSnapshot = online;
            }
        } else {
            for (String friend : friends) {
                String key = friend.toLowerCase(Locale.ROOT);
                // Example: a friend absent from the snapshot but present now gets "joined." and
                // the join sound; the reverse gets "left." and the leave sound.
                if (online.contains(key) && !onlineSnapshot.contains(key)) {
                    sendMessage(friend + " joined.", class_124.field_1060);
                    NotificationManager.INSTANCE.playNotificationSound(NotificationManager.RULE_FRIEND_JOIN, now);
                } else if (!online.contains(key) && onlineSnapshot.contains(key)) {
                    sendMessage(friend + " left.", class_124.field_1054);
                    NotificationManager.INSTANCE.playNotificationSound(NotificationManager.RULE_FRIEND_LEAVE, now);
                }
            }
            // Replacing the snapshot every tick means each change is announced only once.
            onlineSnapshot = online;
        }

        // The > 0 test skips the -1 meaning nothing is pending; clearing it before printing makes
        // the summary fire once per join.
        if (showOnlineAtMs > 0L && now >= showOnlineAtMs) {
            showOnlineAtMs = -1L;
            // With no friends saved there is nothing to show on each join.
            if (!friends.isEmpty()) {
                showOnlineFriends();
            }
        }
    }

    /**
     * Saved friends found in the tab list, as saved.
     */
    private List<String> getOnlineFriends() {
        List<String> online = new ArrayList<>();
        Set<String> tabNames = getTabNames();
        for (String friend : friends) {
            if (tabNames.contains(friend.toLowerCase(Locale.ROOT))) {
                online.add(friend);
            }
        }
        return online;
    }

    /**
     * Lower-case names in the tab list (class_310.method_1562().method_2880()), the same source
     * FriendCommand suggests from.
     */
    private static Set<String> getTabNames() {
        // Returns an empty set, never null, when there is no client or connection, so callers
        // treat that as nobody online.
        Set<String> tabNames = new LinkedHashSet<>();
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1562() == null) {
            return tabNames;
        }
        for (class_640 entry : client.method_1562().method_2880()) {
            if (entry != null && entry.method_2966() != null && entry.method_2966().getName() != null) {
                tabNames.add(entry.method_2966().getName().toLowerCase(Locale.ROOT));
            }
        }
        return tabNames;
    }

    /**
     * A linear scan that ignores case and returns the position of the first match, or -1.
     */
    private int indexOf(String name) {
        for (int i = 0; i < friends.size(); i++) {
            if (friends.get(i).equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the whole list, creating the folder first if needed; a failed write is printed, and
     * the change stays in memory.
     */
    private void save() {
        try {
            Path file = getDataFile();
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(friends, writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolved on every call from the client's field_1697 directory, so init and save use the same
     * path.
     */
    private static Path getDataFile() {
        return class_310.method_1551().field_1697.toPath().resolve(FOLDER_NAME).resolve(FILE_NAME);
    }

    /**
     * Every message gets the "[ValraRia] " prefix in one colour, followed by the text in the given
     * colour.
     */
    private static void sendMessage(String text, class_124 color) {
        class_310.method_1551().field_1705.method_1743().method_1812(
                class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1065)
                        .method_10852(class_2561.method_43470(text).method_27692(color)));
    }
}
