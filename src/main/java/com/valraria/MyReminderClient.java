/*
 * Wires the client mod together. onInitializeClient loads the config first, initializes each
 * tracker singleton, and then registers command, chat, send, tick, connection, entity and tooltip
 * listeners that pass host events to those trackers. Every received line goes through
 * handleReceivedLine, which checks the cached modActive flag, hands the text to each tracker and
 * ends in updateTimers, which turns recognised lines into absolute end times. The static getters
 * turn those end times into remaining milliseconds, using the UNKNOWN and ELAPSED values for the
 * HUD. modActive is recomputed on join, on disconnect and when the restriction setting changes.
 */
package com.valraria;

import com.valraria.dexhelper.DexHelperFeature;
import com.valraria.friends.FriendCommand;
import com.valraria.friends.FriendManager;
import com.valraria.spawnalert.SpawnAlertSystem;
import com.valraria.stats.BalanceHistoryTracker;
import com.valraria.stats.ChestShopBreakdownTracker;
import com.valraria.stats.PayLogTracker;
import com.valraria.stats.ValraRiaStatsCommand;
import com.valraria.stats.ValraRiaStatsTracker;

import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_638;
import net.minecraft.class_642;

/**
 * The client entry point: loads the config, starts every tracker, registers the client commands
 * and feeds the host's events (chat lines, sent commands, ticks, join and disconnect, entities,
 * tooltips) to them. It also keeps the main HUD's own timers.
 */
@Environment(EnvType.CLIENT)
public class MyReminderClient implements ClientModInitializer {

    /**
     * Compared against the address after it is trimmed, lower-cased and stripped of any port, so
     * this constant must itself be lower case and have no port.
     */
    private static final String TARGET_SERVER = "play.kobbledkarp.com";

    private static final String EGG_CYCLE_START = "You found an Egg in the Hutch!";
    private static final String EGG_READY = "<Daycare> Hey! We found an Egg";
    /**
     * Twenty minutes from the hutch message to the expected egg; a later EGG_READY line sets the
     * egg timer to ELAPSED even if this time has not run out.
     */
    private static final long EGG_CYCLE_MS = 20L * 60L * 1000L;
    /**
     * Used only when getStsCooldownMs finds no positive cooldown in the sale line.
     */
    private static final long STS_DEFAULT_MS = 5L * 60L * 1000L;
    /**
     * A fixed wait counted from each received wonder trade, whatever the line says.
     */
    private static final long WONDERTRADE_MS = 30L * 60L * 1000L;
    /**
     * Matched with find() on the trimmed line, so other text around the message does not stop a
     * match; group 1 is the current count and group 2 the goal.
     */
    private static final Pattern VOTE_PARTY_PATTERN = Pattern.compile("Someone Just voted! VP-count: (\\d+)/(\\d+)!");

    /**
     * Timers use -2 for not known yet and -1 for ready or elapsed; ReminderHud colours by these.
     */
    private static final long UNKNOWN = -2L;
    private static final long ELAPSED = -1L;

    /**
     * Cached result of computeModActive; the event gates read this flag instead of repeating the
     * address check on every line or tick.
     */
    private static boolean modActive = false;
    /**
     * Starts as UNKNOWN, so the HUD shows no egg time until a hutch or daycare line arrives; only
     * updateTimers changes it, so it is not reset on disconnect.
     */
    private static long eggReadyAtMs = UNKNOWN;
    /**
     * Stays -1 until the first vote-party line; votePartyMax starts at 120 and is replaced by the
     * goal that each such line reports.
     */
    private static int votePartyCurrent = -1;
    private static int votePartyMax = 120;
    /**
     * These three start as ELAPSED rather than UNKNOWN, so before any countdown is seen the HUD
     * treats them as done, not as unknown; resetRuntimeState sets them back to ELAPSED.
     */
    private static long raidEndsAtMs = ELAPSED;
    private static long itemClearEndsAtMs = ELAPSED;
    private static long restartEndsAtMs = ELAPSED;

    @Override
    public void onInitializeClient() {
        // The config comes first: every part reads it, and getConfig() is null until load().
        ValraRiaConfigManager.INSTANCE.load();
        MainHudTimerStorage.INSTANCE.init();
        NotificationManager.INSTANCE.init();
        ChatCooldownTracker.INSTANCE.init();
        StorageMenuCooldowns.INSTANCE.init();
        BattleCooldownTracker.INSTANCE.init();
        ValraRiaStatsTracker.INSTANCE.init();
        BalanceHistoryTracker.INSTANCE.init();
        PayLogTracker.INSTANCE.init();
        ChestShopBreakdownTracker.INSTANCE.init();
        FriendManager.INSTANCE.init();
        SpawnAlertSystem.INSTANCE.init();
        DexHelperFeature.init();
        ReminderHud.init();
        // Evaluated here too, so the flag already reflects the restriction setting before the
        // first JOIN event arrives.
        modActive = computeModActive();

        // The dispatcher callback adds every client command; DebugTriggerCommand is registered
        // only when ValraRiaBuildFlags.DEBUG_TRIGGER_COMMAND is true.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(LegendarySpawnCommands.createCheckLegendCommand());
            dispatcher.register(LegendarySpawnCommands.createCheckLegendFilterCommand());
            dispatcher.register(FishInfoCommands.createCommand());
            dispatcher.register(FriendCommand.createCommand());
            dispatcher.register(ValraRiaStatsCommand.createStatsCommand());
            // copymissingcards takes no arguments, and its command result is whatever
            // copyMissingCardsToClipboard returns.
            dispatcher.register(ClientCommandManager.literal("copymissingcards")
                    .executes(context -> CardCollectionTracker.copyMissingCardsToClipboard()));
            if (ValraRiaBuildFlags.DEBUG_TRIGGER_COMMAND) {
                dispatcher.register(DebugTriggerCommand.createCommand());
            }
        });

        // Overlay (action bar) lines are not chat lines and are left out.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            if (!overlay) {
                handleReceivedLine(message);
            }
        });
        // Player chat goes to the same handler as game lines, so the trackers see both kinds in
        // the same way and behind the same modActive gate.
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> handleReceivedLine(message));

        // Outgoing commands reach only the balance and pay trackers, and only while modActive is
        // true, so commands typed on other servers are never recorded.
        ClientSendMessageEvents.COMMAND.register(command -> {
            if (isModActiveForCurrentServer()) {
                BalanceHistoryTracker.INSTANCE.handleOutgoingCommand(command);
                PayLogTracker.INSTANCE.handleOutgoingCommand(command);
            }
        });

        // Runs at the end of every client tick with one shared now, so all trackers compare
        // against the same instant. Only the bait tracker is gated on modActive here;
        // FriendManager.tick checks the flag itself.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            long now = System.currentTimeMillis();
            NotificationManager.INSTANCE.tick(client, now);
            ReminderHud.tick();
            RaidTracker.INSTANCE.tick(now);
            SpawnAlertSystem.INSTANCE.tick(client, now);
            CardCollectionTracker.tick();
            if (isModActiveForCurrentServer()) {
                BaitNotificationTracker.INSTANCE.tick(client, now);
            }
            FriendManager.INSTANCE.tick(client, now);
        });

        // The flag is recomputed for the server just joined, and nothing is restored when it is
        // inactive. When active, the STS, wonder trade and raid-start reminders are rebuilt from
        // the end times kept in MainHudTimerStorage, so they carry across reconnects.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            modActive = computeModActive();
            if (!modActive) {
                return;
            }
            long now = System.currentTimeMillis();
            NotificationManager.INSTANCE.restorePersistedLegendarySpawn(now);
            NotificationManager.INSTANCE.restoreStsReminderAtMs(MainHudTimerStorage.INSTANCE.getStsEndsAtMs(), now);
            NotificationManager.INSTANCE.restoreWondertradeReminderAtMs(MainHudTimerStorage.INSTANCE.getWondertradeEndsAtMs(), now);
            NotificationManager.INSTANCE.scheduleRaidStartReminderAtMs(MainHudTimerStorage.INSTANCE.getRaidScheduleStartsAtMs(), now);
            SpawnAlertSystem.INSTANCE.onServerJoin();
            ValraRiaStatsTracker.INSTANCE.onServerJoin();
            FriendManager.INSTANCE.onServerJoin(now);
        });

        // Disconnect passes a null address, which by computeModActive(String) leaves the mod
        // active only when the target-server restriction is switched off.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            resetRuntimeState();
            modActive = computeModActive(null);
        });

        ClientEntityEvents.ENTITY_LOAD.register(SpawnAlertSystem.INSTANCE::onEntityLoaded);
        ClientEntityEvents.ENTITY_UNLOAD.register(SpawnAlertSystem.INSTANCE::onEntityUnloaded);

        // Adds at most one line per stack, and only when getTooltipLine returns a value; this
        // listener is not gated on modActive.
        ItemTooltipCallback.EVENT.register((stack, tooltipContext, tooltipType, lines) ->
                KobbledpopChatNotifier.getTooltipLine(stack).ifPresent(lines::add));
    }

    /**
     * Shared by disconnect and by onServerRestrictionSettingChanged. It leaves eggReadyAtMs, the
     * vote-party counts and every time stored in MainHudTimerStorage untouched.
     */
    private static void resetRuntimeState() {
        NotificationManager.INSTANCE.resetRuntimeState();
        RaidTracker.INSTANCE.reset();
        BoostTimerTracker.clear();
        BaitNotificationTracker.INSTANCE.reset();
        SpawnAlertSystem.INSTANCE.onServerDisconnect();
        FriendManager.INSTANCE.onServerDisconnect();
        raidEndsAtMs = ELAPSED;
        itemClearEndsAtMs = ELAPSED;
        restartEndsAtMs = ELAPSED;
    }

    /**
     * Every line the server sends goes to each tracker once, and only while the mod is active.
     */
    private static void handleReceivedLine(class_2561 text) {
        if (!isModActiveForCurrentServer()) {
            return;
        }

        // getString flattens the styled text to plain characters, so every pattern below ignores
        // colour and formatting.
        String s = text.getString();
        long now = System.currentTimeMillis();
        // Only an STS sale may be skipped: StsCategoryTracker says whether the sold category is one
        // to track.
        boolean stsSale = isStsSaleLine(s);
        // shouldTrackStsSale is asked only for sale lines, and debugStsSaleDecision receives that
        // same answer.
        boolean trackStsSale = stsSale && StsCategoryTracker.shouldTrackStsSale();
        if (stsSale) {
            StsCategoryTracker.debugStsSaleDecision(trackStsSale);
        }

        // The second argument is true only for an STS sale that is not tracked, which
        // NotificationManager uses to skip it; other lines and tracked sales pass false.
        NotificationManager.INSTANCE.handleIncoming(s, stsSale && !trackStsSale);
        RaidTracker.INSTANCE.handleIncoming(s);
        TimestampChatResponder.INSTANCE.handleIncoming(s);
        ChatCooldownTracker.INSTANCE.handleIncoming(s);
        StorageMenuCooldowns.INSTANCE.handleIncoming(s);
        BalanceHistoryTracker.INSTANCE.handleIncoming(s);
        ChestShopBreakdownTracker.INSTANCE.handleIncoming(s);
        CardCollectionTracker.handleChatMessage(s);
        SpawnAlertSystem.INSTANCE.onChatMessage(s);
        // The Text overload of the stats tracker already runs its String one; PayLogTracker's does
        // not, so it gets both.
        ValraRiaStatsTracker.INSTANCE.handleIncoming(text);
        PayLogTracker.INSTANCE.handleIncoming(s);
        PayLogTracker.INSTANCE.handleIncoming(text);
        // The timers update last, after every tracker has seen the line.
        updateTimers(s, trackStsSale, now);
    }

    /**
     * Both checks run on the trimmed line: it must begin with the [UltraSTS] tag and contain "You
     * sold" anywhere in it.
     */
    private static boolean isStsSaleLine(String s) {
        String trimmed = s.trim();
        return trimmed.startsWith("[UltraSTS]") && trimmed.contains("You sold");
    }

    /**
     * One line may move several timers, because the checks are independent except for the egg pair
     * and the raid, clear and restart branch.
     */
    private static void updateTimers(String s, boolean trackStsSale, long now) {
        String trimmed = s.trim();
        if (trackStsSale) {
            long cooldownMs = NotificationManager.getStsCooldownMs(trimmed);
            // Example: a tracked sale at now = 1,000,000 whose cooldown parses to 0 stores
            // 1,000,000 + 300,000 = 1,300,000 as the STS end.
            MainHudTimerStorage.INSTANCE.saveStsEndsAtMs(now + (cooldownMs > 0L ? cooldownMs : STS_DEFAULT_MS));
        }
        if (trimmed.startsWith("[WT]") && trimmed.contains("You have received")) {
            MainHudTimerStorage.INSTANCE.saveWondertradeEndsAtMs(now + WONDERTRADE_MS);
        }
        // A hutch line restarts the 20-minute cycle even while one is running; a daycare ready
        // line marks it ELAPSED at once.
        if (trimmed.startsWith(EGG_CYCLE_START)) {
            eggReadyAtMs = now + EGG_CYCLE_MS;
        } else if (trimmed.startsWith(EGG_READY)) {
            eggReadyAtMs = ELAPSED;
        }

        Matcher vote = VOTE_PARTY_PATTERN.matcher(trimmed);
        // Only the first match in a line is used.
        if (vote.find()) {
            votePartyCurrent = Integer.parseInt(vote.group(1));
            votePartyMax = Integer.parseInt(vote.group(2));
        }

        // The sooner of two announced raids wins, unless the kept one has already started.
        Long raidAtMs = TimestampChatResponder.INSTANCE.parseTargetAtMs(trimmed);
        // parseTargetAtMs returns null when the line holds no target time, and past targets are
        // ignored. Example with now 10,000: a kept start of 5,000 has passed, so any future time
        // replaces it; with a kept start of 50,000, an announced 40,000 replaces it but 60,000
        // does not.
        if (raidAtMs != null && raidAtMs > now) {
            long keptAtMs = MainHudTimerStorage.INSTANCE.getRaidScheduleStartsAtMs();
            if (keptAtMs <= now || raidAtMs < keptAtMs) {
                MainHudTimerStorage.INSTANCE.saveRaidScheduleStartsAtMs(raidAtMs);
                // The reminder is rescheduled only when the stored start actually changes.
                NotificationManager.INSTANCE.scheduleRaidStartReminderAtMs(raidAtMs, now);
            }
        }

        // Countdown broadcasts, e.g. "Raid starts in 5 minutes", "Ground items will be cleared in
        // 30 seconds", "Server restarting in 10 minutes".
        long durationMs = NotificationManager.parseDurationMs(trimmed);
        // The first keyword found wins, in the order raid, clear, restart, so a line containing
        // both "raid" and "restart" sets only the raid timer. A line with a duration but none of
        // these words changes nothing.
        if (durationMs > 0L) {
            String lower = trimmed.toLowerCase(Locale.ROOT);
            if (lower.contains("raid")) {
                raidEndsAtMs = now + durationMs;
            } else if (lower.contains("clear")) {
                itemClearEndsAtMs = now + durationMs;
            } else if (lower.contains("restart")) {
                restartEndsAtMs = now + durationMs;
            }
        }
    }

    /**
     * Goes through the same path as a received line, including the modActive gate, so injected
     * text does nothing while the mod is inactive.
     */
    public static void debugInjectChatMessage(String text) {
        handleReceivedLine(class_2561.method_43470(text));
    }

    public static boolean isModActiveForCurrentServer() {
        return modActive;
    }

    /**
     * Called after the restriction setting changes. Becoming active restores nothing; only the
     * step from active to inactive resets runtime state, so trackers drop what they collected on a
     * server that no longer counts.
     */
    public static void onServerRestrictionSettingChanged() {
        boolean wasActive = modActive;
        modActive = computeModActive();
        if (wasActive && !modActive) {
            resetRuntimeState();
        }
    }

    /**
     * A missing client or server entry gives a null address, which counts as inactive unless the
     * restriction is off.
     */
    private static boolean computeModActive() {
        class_310 client = class_310.method_1551();
        class_642 server = client == null ? null : client.method_1558();
        return computeModActive(server == null ? null : server.field_3761);
    }

    /**
     * A null setting counts as on. The address is compared without its port and case.
     */
    private static boolean computeModActive(String address) {
        if (Boolean.FALSE.equals(ValraRiaConfigManager.INSTANCE.getConfig().notifications.onlyWorkOnTargetServer)) {
            return true;
        }
        if (address == null) {
            return false;
        }
        // Example: " Host:25565 " becomes "host", which is then compared with TARGET_SERVER.
        String host = address.trim().toLowerCase(Locale.ROOT);
        // The cut is made at the last colon, so only the text after the final colon is removed.
        int portIndex = host.lastIndexOf(':');
        if (portIndex >= 0) {
            host = host.substring(0, portIndex);
        }
        return TARGET_SERVER.equals(host);
    }

    /**
     * A null stored code falls back to ValraRiaConfig.DEFAULT_SHOW_HUD_DETAILS_KEY_CODE, so
     * callers always get a number.
     */
    public static int getShowHudDetailsKeyCode() {
        Integer keyCode = ValraRiaConfigManager.INSTANCE.getConfig().huds.showHudDetailsKeyCode;
        return keyCode == null ? ValraRiaConfig.DEFAULT_SHOW_HUD_DETAILS_KEY_CODE : keyCode;
    }

    /**
     * Only sets the value; the caller saves the config.
     */
    public static void setShowHudDetailsKeyCode(int keyCode) {
        ValraRiaConfigManager.INSTANCE.getConfig().huds.showHudDetailsKeyCode = keyCode;
    }

    public static boolean isShowHudDetailsKeyDown() {
        int keyCode = getShowHudDetailsKeyCode();
        class_310 client = class_310.method_1551();
        // A key code equal to class_3675.field_16237.method_1444(), or a missing client or window
        // value, returns false before any key state is queried.
        if (keyCode == class_3675.field_16237.method_1444() || client == null || client.method_22683() == null) {
            return false;
        }
        return class_3675.method_15987(client.method_22683().method_4490(), keyCode);
    }

    /**
     * Turns an absolute end time into the HUD value: UNKNOWN stays UNKNOWN, a future time gives
     * the milliseconds left, and anything at or before now, including ELAPSED, gives ELAPSED.
     * Example: an end of 1,300,000 gives 300,000 at now 1,000,000 and -1 at now 1,300,000.
     */
    private static long remainingUntil(long endsAtMs) {
        if (endsAtMs == UNKNOWN) {
            return UNKNOWN;
        }
        long remaining = endsAtMs - System.currentTimeMillis();
        return remaining > 0L ? remaining : ELAPSED;
    }

    public static long getStsRemainingMs() {
        return remainingUntil(MainHudTimerStorage.INSTANCE.getStsEndsAtMs());
    }

    public static long getWondertradeRemainingMs() {
        return remainingUntil(MainHudTimerStorage.INSTANCE.getWondertradeEndsAtMs());
    }

    public static long getEggRemainingMs() {
        return remainingUntil(eggReadyAtMs);
    }

    public static long getRaidScheduleRemainingMs() {
        return remainingUntil(MainHudTimerStorage.INSTANCE.getRaidScheduleStartsAtMs());
    }

    public static long getRaidRemainingMs() {
        return remainingUntil(raidEndsAtMs);
    }

    public static long getItemClearRemainingMs() {
        return remainingUntil(itemClearEndsAtMs);
    }

    public static long getRestartRemainingMs() {
        return remainingUntil(restartEndsAtMs);
    }

    /**
     * Negative results mean there is no spawn time, and getLegendarySpawnTimeOfDayTicks treats any
     * negative value as unknown.
     */
    public static long getLegendaryRemainingMs() {
        return NotificationManager.INSTANCE.getLegendaryRemainingMs();
    }

    /**
     * The time of day at the legendary spawn: 20 ticks a second, so remaining ms / 50 ticks.
     */
    public static long getLegendarySpawnTimeOfDayTicks() {
        long currentTicks = getCurrentTimeOfDayTicks();
        long remainingMs = getLegendaryRemainingMs();
        if (currentTicks < 0L || remainingMs < 0L) {
            return -1L;
        }
        // Example: current tick 7000 with 600,000 ms left gives 7000 + 12000 = 19000, which the
        // modulo leaves unchanged.
        return (currentTicks + remainingMs / 50L) % 24000L;
    }

    public static int getVotePartyCurrent() {
        return votePartyCurrent;
    }

    public static int getVotePartyMax() {
        return votePartyMax;
    }

    /**
     * floorMod keeps the result in 0..23999 for any world value, so -1 only ever means there is no
     * world.
     */
    public static long getCurrentTimeOfDayTicks() {
        class_638 world = class_310.method_1551().field_1687;
        return world == null ? -1L : Math.floorMod(world.method_8532(), 24000L);
    }

    /**
     * The period names are the ones the legendary spawn data lists under "times".
     */
    public static String getTimePeriod(long ticks) {
        // Bands: 23000 to 999 is Dawn, 1000 to 5999 Morning, 6000 to 11999 Afternoon, 12000 to
        // 12999 Dusk and 13000 to 22999 Night. For example, 7000 is Afternoon and 19000 is Night.
        if (ticks < 0L) {
            return "--";
        }
        long t = ticks % 24000L;
        if (t < 1000L || t >= 23000L) {
            return "Dawn";
        }
        if (t < 6000L) {
            return "Morning";
        }
        if (t < 12000L) {
            return "Afternoon";
        }
        if (t < 13000L) {
            return "Dusk";
        }
        return "Night";
    }

    /**
     * Tick 0 is 06:00, and 1000 ticks are one hour.
     */
    public static String formatMinecraftTime(long ticks) {
        // Example: 7000 gives hour (7 + 6) % 24 = 13 and 0 minutes, so "13:00"; 19500 gives hour
        // 25 % 24 = 1 and 500 * 60 / 1000 = 30 minutes, so "01:30".
        if (ticks < 0L) {
            return "--";
        }
        long t = ticks % 24000L;
        long hours = (t / 1000L + 6L) % 24L;
        long minutes = (t % 1000L) * 60L / 1000L;
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    /**
     * Returns null when there is no world or player, or when the lookup yields no key; otherwise
     * the key's path is formatted.
     */
    public static String getCurrentBiomeName() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return null;
        }
        return client.field_1687.method_23753(client.field_1724.method_24515()).method_40230()
                .map(key -> formatBiomeName(key.method_29177().method_12832()))
                .orElse(null);
    }

    /**
     * "dark_forest" gives "Dark Forest"; a "cave/lush_caves" path gives "Cave/lush Caves".
     */
    public static String formatBiomeName(String name) {
        // Empty pieces are skipped, so doubled, leading or trailing underscores add no extra
        // spaces; only the first character of each piece changes case.
        if (name == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (String word : name.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /**
     * The first check wins, so when both flags are set the result is Thunder and not Rain.
     */
    public static String getCurrentWeather() {
        class_638 world = class_310.method_1551().field_1687;
        if (world == null) {
            return null;
        }
        if (world.method_8546()) {
            return "Thunder";
        }
        return world.method_8419() ? "Rain" : "Clear";
    }
}
