/*
 * Starts a timed search when a chat line announces a boss spawn, then asks SpawnAlertSystem to
 * make the matching wild Pokémon glow. Chat parsing sets the target name and a deadline three
 * minutes ahead. While that deadline lies ahead, wantsEntityTracking keeps the system tracking,
 * and the add, update and remove callbacks match tracked Pokémon against the target and keep the
 * found one's UUID. tick reasserts the glow and reports when the window ends. clearSearch resets
 * all search state and drops every glow request under this feature's id.
 */
package com.valraria.spawnalert;

import com.valraria.ValraRiaConfigManager;
import com.valraria.NotificationManager;

import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
final class BossSpawnFinderFeature implements SpawnAlertFeature {
    private static final String FEATURE_ID = "boss_spawn_finder";
    /**
     * 3 × 60 × 1000 = 180000 ms, added to the chat message's timestamp in startSearch.
     */
    private static final long SEARCH_DURATION_MS = 3L * 60L * 1000L;
    /**
     * Matching ignores case; the lazy group takes the shortest label that still lets the rest of
     * the whole line match.
     */
    private static final Pattern BOSS_CHAT_PATTERN = Pattern.compile("^\\(!\\) A (.+?) has spawned in .+ biome near .+!$", Pattern.CASE_INSENSITIVE);

    /**
     * A non-null targetName marks a started search and is used in messages, while
     * normalizedTargetName is what matching compares.
     */
    private String targetName = null;
    private String normalizedTargetName = null;
    /**
     * -1 when idle, so every real timestamp is past it.
     */
    private long searchExpiresAtMs = -1L;
    /**
     * Null while still looking; the add and update callbacks look for a new match only while it is
     * null.
     */
    private UUID foundPokemonId = null;

    @Override
    public String id() {
        return FEATURE_ID;
    }

    @Override
    public boolean wantsEntityTracking(long now) {
        // Turns false once the deadline passes or clearSearch sets it back to -1.
        return this.isEnabled() && this.searchExpiresAtMs > now;
    }

    @Override
    public void onSessionStopped(class_310 client, long now, SpawnAlertSystem system) {
        this.clearSearch(system);
    }

    @Override
    public void onChatMessage(String rawText, String plainText, long now, SpawnAlertSystem system) {
        if (!this.isEnabled()) {
            return;
        }

        String parsedTarget = this.parseBossTargetName(plainText);
        if (parsedTarget == null) {
            return;
        }

        // startSearch clears any earlier target, so a new announcement replaces an ongoing search.
        // Pokémon already tracked are scanned here because they will not fire another added
        // callback, and the first available match wins.
        this.startSearch(parsedTarget, now, system);
        for (SpawnAlertTrackedPokemon tracked : system.getTrackedPokemon()) {
            if (tracked.isAvailableForAlerts() && this.matchesTarget(tracked)) {
                this.markFound(tracked, system, true);
                break;
            }
        }
    }

    @Override
    public void onTrackedPokemonAdded(SpawnAlertTrackedPokemon tracked, long now, SpawnAlertSystem system) {
        // After a match, later arrivals are ignored until the found Pokémon is removed.
        if (!this.isSearchActive(now) || this.foundPokemonId != null) {
            return;
        }

        if (tracked.isAvailableForAlerts() && this.matchesTarget(tracked)) {
            this.markFound(tracked, system, true);
        }
    }

    @Override
    public void onTrackedPokemonUpdated(
            SpawnAlertTrackedPokemon tracked,
            SpawnAlertTrackedPokemon.Snapshot previous,
            long now,
            SpawnAlertSystem system
    ) {
        if (!this.isSearchActive(now)) {
            return;
        }

        // For the found Pokémon, leaving the available state ends the whole search; otherwise its
        // ALWAYS glow request is set again.
        if (this.foundPokemonId != null && this.foundPokemonId.equals(tracked.uuid())) {
            if (!tracked.isAvailableForAlerts()) {
                this.sendClientMessage(
                        class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                                .method_10852(class_2561.method_43470(this.targetName + " is now in combat. Stopping boss tracking.")
                                        .method_27692(class_124.field_1061)),
                        true
                );
                this.clearSearch(system);
                return;
            }

            system.setGlowRequest(FEATURE_ID, tracked.uuid(), SpawnAlertSystem.GlowMode.ALWAYS);
            return;
        }

        // A Pokémon that did not match can match after a refresh changes its names or makes it
        // available again.
        if (this.foundPokemonId == null && tracked.isAvailableForAlerts() && this.matchesTarget(tracked)) {
            this.markFound(tracked, system, true);
        }
    }

    @Override
    public void onTrackedPokemonRemoved(SpawnAlertTrackedPokemon tracked, long now, SpawnAlertSystem system) {
        // Only the removal of the found Pokémon matters here.
        if (this.foundPokemonId == null || !this.foundPokemonId.equals(tracked.uuid())) {
            return;
        }

        // Dropping the request and the UUID lets the add and update callbacks match another
        // Pokémon before the deadline; the notice is sent only while the window is still open.
        system.setGlowRequest(FEATURE_ID, tracked.uuid(), null);
        this.foundPokemonId = null;
        if (this.isSearchActive(now)) {
            this.sendClientMessage(
                    class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                            .method_10852(class_2561.method_43470("Lost track of " + this.targetName + ". Continuing search...")
                                    .method_27692(class_124.field_1054)),
                    true
            );
        }
    }

    @Override
    public void tick(class_310 client, long now, SpawnAlertSystem system) {
        // Turning the option off mid-search drops the search and its glow requests without a
        // message.
        if (!this.isEnabled()) {
            this.clearSearch(system);
            return;
        }

        // Expiry is reported once: clearSearch nulls targetName, so later ticks skip both
        // messages.
        if (!this.isSearchActive(now)) {
            if (this.targetName != null) {
                if (this.foundPokemonId == null) {
                    this.sendClientMessage(
                            class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                                    .method_10852(class_2561.method_43470("Could not find " + this.targetName + " ending search.")
                                            .method_27692(class_124.field_1061)),
                            true
                    );
                } else {
                    this.sendClientMessage(
                            class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                                    .method_10852(class_2561.method_43470("Boss finder window ended for " + this.targetName + ".")
                                            .method_27692(class_124.field_1054)),
                            true
                    );
                }
            }
            this.clearSearch(system);
            return;
        }

        // If the found Pokémon is missing or unavailable, the request stays and nothing is
        // reasserted this tick.
        if (this.foundPokemonId != null) {
            SpawnAlertTrackedPokemon tracked = system.getTrackedPokemon(this.foundPokemonId);
            if (tracked == null || !tracked.isAvailableForAlerts()) {
                return;
            }

            system.setGlowRequest(FEATURE_ID, this.foundPokemonId, SpawnAlertSystem.GlowMode.ALWAYS);
        }
    }

    private boolean isEnabled() {
        // Only an explicit TRUE enables the feature; null or FALSE disables it.
        return Boolean.TRUE.equals(ValraRiaConfigManager.INSTANCE.getConfig().misc.bossFinderEnabled);
    }

    private boolean isSearchActive(long now) {
        // Unlike wantsEntityTracking, this ignores the enabled flag but needs a target.
        return this.targetName != null && this.searchExpiresAtMs > now;
    }

    private void startSearch(String parsedTarget, long now, SpawnAlertSystem system) {
        // Clearing first removes the glow from a Pokémon found in an earlier search.
        this.clearSearch(system);
        this.targetName = parsedTarget;
        this.normalizedTargetName = SpawnAlertTrackedPokemon.normalizeKey(parsedTarget);
        this.searchExpiresAtMs = now + SEARCH_DURATION_MS;

        this.sendClientMessage(
                class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                        .method_10852(class_2561.method_43470("Searching for " + this.targetName)
                                .method_27692(class_124.field_1054)),
                true
        );
    }

    private void clearSearch(SpawnAlertSystem system) {
        system.clearGlowRequests(FEATURE_ID);
        this.targetName = null;
        this.normalizedTargetName = null;
        this.searchExpiresAtMs = -1L;
        this.foundPokemonId = null;
    }

    private void markFound(SpawnAlertTrackedPokemon tracked, SpawnAlertSystem system, boolean announce) {
        // setGlowRequest updates glow on a tracked entry at once, so the Pokémon lights up before
        // the next tick.
        this.foundPokemonId = tracked.uuid();
        system.setGlowRequest(FEATURE_ID, tracked.uuid(), SpawnAlertSystem.GlowMode.ALWAYS);
        if (announce) {
            this.sendClientMessage(
                    class_2561.method_43470("[ValraRia] ").method_27692(class_124.field_1075)
                            .method_10852(class_2561.method_43470("Found " + this.targetName).method_27692(class_124.field_1060)),
                    true
            );
        }
    }

    private boolean matchesTarget(SpawnAlertTrackedPokemon tracked) {
        // A blank target matches nothing rather than everything.
        if (this.normalizedTargetName == null || this.normalizedTargetName.isBlank()) {
            return false;
        }

        return this.matchesCandidate(tracked.normalizedDisplayName()) || this.matchesCandidate(tracked.normalizedNickname());
    }

    private boolean matchesCandidate(String candidate) {
        if (candidate == null || candidate.isBlank()) {
            return false;
        }

        // Matches whole words only. For target "boss charizard", the candidates "boss charizard",
        // "shiny boss charizard" and "boss charizard alpha" match, but "boss charizards" does not.
        return candidate.equals(this.normalizedTargetName)
                || candidate.startsWith(this.normalizedTargetName + " ")
                || candidate.endsWith(" " + this.normalizedTargetName)
                || candidate.contains(" " + this.normalizedTargetName + " ");
    }

    private String parseBossTargetName(String plainText) {
        Matcher matcher = BOSS_CHAT_PATTERN.matcher(plainText);
        if (!matcher.matches()) {
            return null;
        }

        String spawnedLabel = matcher.group(1).trim();
        // Text before "boss " is dropped, found without regard to case. For "(!) A Shiny Boss
        // Charizard has spawned in Plains biome near Spawn!" the label is "Shiny Boss Charizard"
        // and the target is "Boss Charizard". A label without "boss " gives null, so no search
        // starts.
        int bossIndex = spawnedLabel.toLowerCase(Locale.ROOT).indexOf("boss ");
        if (bossIndex < 0) {
            return null;
        }

        String bossName = spawnedLabel.substring(bossIndex).trim();
        return bossName.isBlank() ? null : bossName;
    }

    private void sendClientMessage(class_2561 message, boolean playSound) {
        class_310 client = class_310.method_1551();
        // The chat line is added only when client.field_1724 is set, but the sound plays in either
        // case and is stamped with the current wall-clock time.
        if (client.field_1724 != null) {
            client.field_1705.method_1743().method_1812(message);
        }

        if (playSound) {
            NotificationManager.INSTANCE.playNotificationSound("bossFinderNotification", System.currentTimeMillis());
        }
    }
}
