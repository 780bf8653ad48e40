/*
 * Sends a chat alert with a sound the first time each tracked Pokemon of a species not OWNED in
 * the client Pokedex becomes available, and asks the spawn system to make it glow. The feature
 * stays idle when the config disables it, or when a once-per-session scan finds every implemented
 * species in the dex range already owned. Alerts that arrive within ten seconds of the last
 * notification are held, then sent as one combined message on a later tick or update. A throttled
 * check drops glows and pending alerts once a Pokemon's species is caught, and stopping the
 * session resets all of this state.
 */
package com.valraria.spawnalert;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.pokemon.Species;
import com.valraria.ValraRiaConfigManager;
import com.valraria.NotificationManager;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
final class UncaughtDexSpawnAlertFeature implements SpawnAlertFeature {

    /**
     * Glow requests are keyed by this id, so clearGlowRequests removes only this feature's glows.
     */
    private static final String FEATURE_ID = "uncaught_dex_spawn_alert";
    private static final int MIN_DEX_NUMBER = 1;
    private static final int MAX_DEX_NUMBER = 5000;
    /**
     * For example, after a notification at t=0, alerts up to t=9999 are queued; from t=10000 they
     * are sent at once.
     */
    private static final long ALERT_BATCH_WINDOW_MS = 10_000L;
    private static final long CAUGHT_STATUS_CHECK_INTERVAL_MS = 1_000L;

    /**
     * The return value of add() ensures each UUID alerts only once while it stays tracked; the set
     * also marks which glows the caught check re-examines.
     */
    private final Set<UUID> alertedPokemonIds = new HashSet<>();
    /**
     * Insertion order makes the combined message list names in arrival order, and keying by UUID
     * means a repeat queue replaces the old entry.
     */
    private final Map<UUID, PendingAlert> pendingAlertsByPokemonId = new LinkedHashMap<>();

    private boolean sessionDexCheckCompleted = false;
    /**
     * Starts true, so the feature counts as operational until the scan has actually run.
     */
    private boolean sessionHasEligibleUncaughtSpecies = true;
    /**
     * -1 means no notification has been sent yet, which isWithinBatchWindow treats as outside the
     * window.
     */
    private long lastNotificationAtMs = -1L;
    /**
     * A value of 0 lets the first tick run the caught check straight away.
     */
    private long nextCaughtStatusCheckAtMs = 0L;

    @Override
    public String id() {
        return FEATURE_ID;
    }

    @Override
    public boolean wantsEntityTracking(long now) {
        return isOperational();
    }

    @Override
    public void onSessionStarted(class_310 client, long now, SpawnAlertSystem system) {
        evaluateSessionDexState();
    }

    @Override
    public void onSessionStopped(class_310 client, long now, SpawnAlertSystem system) {
        // Clearing the completed flag makes the next session scan the dex again.
        alertedPokemonIds.clear();
        pendingAlertsByPokemonId.clear();
        sessionDexCheckCompleted = false;
        sessionHasEligibleUncaughtSpecies = true;
        lastNotificationAtMs = -1L;
        nextCaughtStatusCheckAtMs = 0L;
        system.clearGlowRequests(FEATURE_ID);
    }

    @Override
    public void tick(class_310 client, long now, SpawnAlertSystem system) {
        // Flushing runs on every tick, so held alerts go out once the window ends even if no
        // tracked Pokemon changes.
        flushPendingAlertsIfReady(now);
        clearCaughtPokemonGlows(now, system);
    }

    @Override
    public void onTrackedPokemonAdded(SpawnAlertTrackedPokemon tracked, long now, SpawnAlertSystem system) {
        if (!isOperational()) {
            return;
        }

        // A Pokemon that is unavailable or already caught gets no glow request here. A UUID that
        // was already alerted still has its glow set again.
        if (tracked.isAvailableForAlerts() && !isCaught(tracked)) {
            if (alertedPokemonIds.add(tracked.uuid())) {
                queueOrSendAlert(tracked, now);
            }
        } else {
            return;
        }

        system.setGlowRequest(FEATURE_ID, tracked.uuid(), SpawnAlertSystem.GlowMode.VISIBLE_ONLY);
    }

    @Override
    public void onTrackedPokemonUpdated(
            SpawnAlertTrackedPokemon tracked,
            SpawnAlertTrackedPokemon.Snapshot previous,
            long now,
            SpawnAlertSystem system
    ) {
        // Flushes before any operational check, so held alerts are still delivered after the
        // feature turns itself off.
        flushPendingAlertsIfReady(now);

        // Pokemon that were already alerted skip the operational and caught checks;
        // clearCaughtPokemonGlows handles their capture instead.
        if (!alertedPokemonIds.contains(tracked.uuid())) {
            if (!isOperational() || !tracked.isAvailableForAlerts() || isCaught(tracked)) {
                return;
            }

            if (alertedPokemonIds.add(tracked.uuid())) {
                queueOrSendAlert(tracked, now);
            }
        }

        // The UUID stays in alertedPokemonIds. If the Pokemon becomes available again, its glow
        // comes back without a second alert.
        if (!tracked.isAvailableForAlerts()) {
            system.setGlowRequest(FEATURE_ID, tracked.uuid(), null);
            return;
        }

        system.setGlowRequest(FEATURE_ID, tracked.uuid(), SpawnAlertSystem.GlowMode.VISIBLE_ONLY);
    }

    @Override
    public void onTrackedPokemonRemoved(SpawnAlertTrackedPokemon tracked, long now, SpawnAlertSystem system) {
        // Removing the UUID means the same Pokemon would alert again if it is tracked anew.
        alertedPokemonIds.remove(tracked.uuid());
        pendingAlertsByPokemonId.remove(tracked.uuid());
        system.setGlowRequest(FEATURE_ID, tracked.uuid(), null);
    }

    private boolean isEnabled() {
        // Boolean.TRUE.equals treats a null setting as disabled.
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().misc.uncaughtDexSpawnAlertsEnabled);
    }

    private boolean isOperational() {
        if (!isEnabled()) {
            return false;
        }
        // After the first call in a session this returns at once, so checking it on every event
        // stays cheap.
        evaluateSessionDexState();
        return sessionHasEligibleUncaughtSpecies;
    }

    // The full dex scan runs only once per session.
    private void evaluateSessionDexState() {
        // The result holds until onSessionStopped, even if the player catches the last missing
        // species mid-session.
        if (sessionDexCheckCompleted) {
            return;
        }

        sessionDexCheckCompleted = true;
        sessionHasEligibleUncaughtSpecies = hasAnyEligibleUncaughtSpecies();
    }

    private boolean isCaught(SpawnAlertTrackedPokemon tracked) {
        PokedexEntryProgress progress = CobblemonClient.INSTANCE.getClientPokedexData().getHighestKnowledgeForSpecies(
                tracked.entity().getPokemon().getSpecies().getResourceIdentifier()
        );
        // Only OWNED counts as caught; any lower knowledge level still triggers an alert.
        return progress == PokedexEntryProgress.OWNED;
    }

    private void clearCaughtPokemonGlows(long now, SpawnAlertSystem system) {
        if (alertedPokemonIds.isEmpty() || now < nextCaughtStatusCheckAtMs) {
            return;
        }

        // The next check is scheduled before the loop runs; for example, a check at now=5000 sets
        // the next one for 6000.
        nextCaughtStatusCheckAtMs = now + CAUGHT_STATUS_CHECK_INTERVAL_MS;
        for (SpawnAlertTrackedPokemon tracked : system.getTrackedPokemon()) {
            UUID uuid = tracked.uuid();
            if (!alertedPokemonIds.contains(uuid) || !isCaught(tracked)) {
                continue;
            }

            // Later updates for this Pokemon stop at the isCaught test in onTrackedPokemonUpdated,
            // so it is not alerted again.
            alertedPokemonIds.remove(uuid);
            pendingAlertsByPokemonId.remove(uuid);
            system.setGlowRequest(FEATURE_ID, uuid, null);
        }
    }

    private boolean hasAnyEligibleUncaughtSpecies() {
        for (Species species : PokemonSpecies.getSpecies()) {
            int dexNumber = species.getNationalPokedexNumber();
            // Skips species that are not implemented or whose national dex number is outside 1 to
            // 5000.
            if (!species.getImplemented() || dexNumber < MIN_DEX_NUMBER || dexNumber > MAX_DEX_NUMBER) {
                continue;
            }

            PokedexEntryProgress progress = CobblemonClient.INSTANCE.getClientPokedexData()
                    .getHighestKnowledgeForSpecies(species.getResourceIdentifier());
            // The first species that is not OWNED, including one with no progress at all, ends the
            // scan with true.
            if (progress != PokedexEntryProgress.OWNED) {
                return true;
            }
        }

        return false;
    }

    private void queueOrSendAlert(SpawnAlertTrackedPokemon tracked, long now) {
        // The display name is used unless it is blank; sanitize guarantees it is never null.
        PendingAlert pendingAlert = new PendingAlert(
                tracked.uuid(),
                !tracked.displayName().isBlank() ? tracked.displayName() : tracked.speciesName(),
                tracked.blockPos()
        );

        // A queued alert neither updates lastNotificationAtMs nor plays a sound, so the window is
        // measured from the last real send.
        if (isWithinBatchWindow(now)) {
            pendingAlertsByPokemonId.put(tracked.uuid(), pendingAlert);
            return;
        }

        // Flushing first sends any older held alerts before this one; both sends play a sound and
        // reset the window start.
        flushPendingAlertsIfReady(now);
        sendSingleAlertMessage(pendingAlert, now);
    }

    private void flushPendingAlertsIfReady(long now) {
        if (pendingAlertsByPokemonId.isEmpty()) {
            return;
        }

        if (isWithinBatchWindow(now)) {
            return;
        }

        // A single held alert uses the normal single-alert format, with no count.
        if (pendingAlertsByPokemonId.size() == 1) {
            PendingAlert pendingAlert = pendingAlertsByPokemonId.values().iterator().next();
            pendingAlertsByPokemonId.clear();
            sendSingleAlertMessage(pendingAlert, now);
            return;
        }

        // For example, two held alerts become "Pidgey, Rattata" followed by " (2 total)".
        String joinedNames = String.join(
                ", ",
                pendingAlertsByPokemonId.values().stream()
                        .map(PendingAlert::name)
                        .toList()
        );
        // The count is read before clear() empties the map.
        int count = pendingAlertsByPokemonId.size();
        pendingAlertsByPokemonId.clear();
        sendClientMessage(
                class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                        .method_10852(class_2561.method_43470("Uncaught Pokemon spawned: ").method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(joinedNames).method_27692(class_124.field_1065))
                        .method_10852(class_2561.method_43470(" (" + count + " total)").method_27692(class_124.field_1068)),
                true,
                now
        );
    }

    private void sendSingleAlertMessage(PendingAlert pendingAlert, long now) {
        sendAlertMessage(pendingAlert.name(), now);
    }

    private void sendAlertMessage(String name, long now) {
        sendClientMessage(
                class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                        .method_10852(class_2561.method_43470("Uncaught Pokemon spawned: ").method_27692(class_124.field_1054))
                        .method_10852(class_2561.method_43470(name).method_27692(class_124.field_1065)),
                true,
                now
        );
    }

    private void sendClientMessage(class_2561 message, boolean playSound) {
        sendClientMessage(message, playSound, System.currentTimeMillis());
    }

    /**
     * The chat line is shown only when client.field_1724 is non-null, but the timestamp and sound
     * still happen, so the batching window starts either way.
     */
    private void sendClientMessage(class_2561 message, boolean playSound, long now) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(message);
        }

        if (playSound) {
            lastNotificationAtMs = now;
            NotificationManager.INSTANCE.playNotificationSound("uncaughtSpawnAlert", now);
        }
    }

    // Alerts arriving shortly after a notification are collected and sent together later.
    private boolean isWithinBatchWindow(long now) {
        // For example, with the last notification at 1000, now=10999 gives 9999, which is inside
        // the window; now=11000 gives 10000, which is outside it.
        return lastNotificationAtMs >= 0L && now - lastNotificationAtMs < ALERT_BATCH_WINDOW_MS;
    }

    @Environment(EnvType.CLIENT)
    private record PendingAlert(UUID uuid, String name, class_2338 blockPos) {
    }
}
